/*
 * Screen for adding or editing the user's college, relation (student or alumni), joining and
 * graduation years and department. onCreate wires every widget, fills both year spinners from one
 * shared list and loads the stored info from the server, filling in and locking each field that
 * already has a value. Every edit listener stores a pending value, reset to null when it equals
 * the server's, and calls updateSaveButton, which enables Save only when something is pending and
 * a college is known. A college picked elsewhere arrives through shared preferences read in
 * onResume, and Save sends all pending values and finishes on success.
 */
package com.fenroza.app.features.college;

import com.google.gson.JsonObject;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.custom.widgets.Switch;
import com.makefriends.status.video.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditCollegeInfoActivity extends MainActivity {

  Spinner joiningYearSpinner, graduationYearSpinner;
  Switch relationSwitch;
  EditText departmentEdit;
  TextView writeToUsView, collegeNoteView;
  TextView collegeNameView;
  ScrollView scrollView3;
  LinearLayout footerLayout;
  Button saveButton;
  /**
   * Screen density, used to turn dp sizes into pixels: the 200 dp spinner popup height and the 100
   * dp keyboard threshold.
   */
  float density;
  /**
   * College id loaded from the server; once it is non-empty onResume stops taking a picked
   * college, and it alone lets updateSaveButton enable Save.
   */
  String serverCollegeId;

  /**
   * Set from the app_start_flag extra. When true the server is told the screen was seen, the
   * header reads Add, and a successful save opens home with the same flag before finishing.
   */
  boolean startFlag = false;

  /**
   * Switch states: checked means student and unchecked alumni, since the relation click handler
   * compares isChecked against isStudentChecked.
   */
  boolean isAlumniChecked = false;
  boolean isStudentChecked = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_college);

    Bundle bundle = getIntent().getExtras();

    if (bundle != null) {
      if (bundle.get("app_start_flag") != null) {
        startFlag = bundle.getBoolean("app_start_flag");
      }
    }

    if (startFlag) {
      // Only a passing response sets seen_college_info locally; a failure is ignored and the
      // preference stays unset.
      FenrozaApiClient.getApi().setSeenCollegeInfo(new Callback<ApiResponse>() {
        @Override
        public void success(ApiResponse apiResponse, Response response) {
          JsonObject jsonResponse = apiResponse.getAsJsonObject();
          if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            AppPrefs.editor.putBoolean("seen_college_info", true);
            AppPrefs.editor.commit();
          }
        }

        @Override
        public void failure(RetrofitError retrofitError) {

        }
      });

      ((TextView) findViewById(R.id.headerTextView)).setText("Add college info");
    } else {

      ((TextView) findViewById(R.id.headerTextView)).setText("Edit college info");
    }

    density = getResources().getDisplayMetrics().density;

    writeToUsView = (TextView) findViewById(R.id.activity_edit_college_write_to_us);

    writeToUsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(EditCollegeInfoActivity.this, UserFeedbackActivity.class);
        startActivity(intent);
      }
    });

    collegeNoteView = (TextView) findViewById(R.id.college_name_edit_note);

    collegeNameView = (TextView) findViewById(R.id.activity_edit_college_name_edittext);

    departmentEdit = (EditText) findViewById(R.id.activity_edit_college_department_edittext);

    relationSwitch = (Switch) findViewById(R.id.activity_edit_college_relation_switch);
    // Starts unchecked, the alumni position, until server data says otherwise.
    relationSwitch.setChecked(isAlumniChecked);

    joiningYearSpinner = (Spinner) findViewById(R.id.spinner_joining_year);

    graduationYearSpinner = (Spinner) findViewById(R.id.spinner_graduation_year);

    scrollView3 = (ScrollView) findViewById(com.facebook.R.id.scrollView);

    footerLayout = (LinearLayout) findViewById(R.id.footer);

    saveButton = (Button) findViewById(R.id.activity_edit_college_save);

    // Clearing the transformation method drops any all-caps transform, so the label shows as
    // written.
    saveButton.setTransformationMethod(null);

    // Save starts disabled. updateSaveButton() turns it on once something has changed.
    saveButton.setEnabled(false);

    saveButton.setSelected(false);

    joiningYearSpinner.setEnabled(true);

    graduationYearSpinner.setEnabled(true);

    relationSwitch.setEnabled(true);

    collegeNameView.setEnabled(true);

    // The same two spinners as the fields above, held in final locals that the listeners below
    // capture.
    final Spinner gradSpinner = (Spinner) findViewById(R.id.spinner_graduation_year);

    final Spinner joinSpinner = (Spinner) findViewById(R.id.spinner_joining_year);

    // Index 0 is the placeholder, then years run from 2022 down to 1950, so a larger position
    // means an earlier year: position 1 is 2022 and position 73 is 1950.
    yearList.add("------");
    for (Integer year = 2022; year > 1949; year--) {

      yearList.add(year.toString());
    }

    // Both adapters wrap the same yearList, so a year string sits at the same position in either
    // spinner and the position comparisons below line up.
    ArrayAdapter<String> ArrayAdap = new ArrayAdapter<String>(this, R.layout.view_year_spinner_layout, R.id.year, yearList);
    ArrayAdap.setDropDownViewResource(R.layout.view_college_year_spinner_item);
    joinSpinner.setAdapter(ArrayAdap);

    ArrayAdapter<String> ArrayAdap2 = new ArrayAdapter<String>(this, R.layout.view_year_spinner_layout, R.id.year, yearList);
    ArrayAdap2.setDropDownViewResource(R.layout.view_college_year_spinner_item);
    gradSpinner.setAdapter(ArrayAdap2);

    // Caps each dropdown at 200 dp by reaching Spinner's private mPopup field through reflection,
    // for example 400 px at density 2. If the field is missing, inaccessible or not a
    // ListPopupWindow, the exception is swallowed and the default height stays.
    try {
      int maxHeight = (int) (200 * density);
      Field popup = Spinner.class.getDeclaredField("mPopup");
      popup.setAccessible(true);
      Object popupWindow = popup.get(joinSpinner);
      ((ListPopupWindow) popupWindow).setHeight(maxHeight);

      Field popup2 = Spinner.class.getDeclaredField("mPopup");
      popup2.setAccessible(true);
      Object popupWindow2 = popup2.get(gradSpinner);
      ((ListPopupWindow) popupWindow2).setHeight(maxHeight);
    } catch (NoClassDefFoundError e) {
    } catch (ClassCastException e) {
    } catch (NoSuchFieldException e) {
    } catch (IllegalAccessException e) {
    }

    collegeNameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(EditCollegeInfoActivity.this, SearchCollegeActivity.class);
        // A negative request code means no result is delivered back; the picked college is read
        // from preferences in onResume instead.
        startActivityForResult(intent, -1);
      }
    });

    joinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      // Stores the picked joining year as pending, or null for the placeholder or a year equal to
      // the server's, so the server callback selecting the stored year does not count as an edit.
      @Override
      public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

        // position 0 is the placeholder entry
        if (position != 0) {
          // A year equal to the server's value is reset to null, so updateSaveButton() treats it as
          // unchanged.
          joiningYear = yearList.get(position);

          if (serverJoiningYear != null && joiningYear != null) {
            if (serverJoiningYear.equals(joiningYear)) {
              joiningYear = null;
            }
          }
        } else {
          joiningYear = null;
        }
        int grap2 = gradSpinner.getSelectedItemPosition();
        int joap2 = joinSpinner.getSelectedItemPosition();

        // Rejects a joining year after the graduation year. Positions run backwards in time, so
        // with joining 2018 at position 5 and graduation 2015 at position 8, 8 > 5 resets the
        // joining spinner to the placeholder. Equal years are allowed.
        if (joap2 != 0 && grap2 != 0) {

          if (grap2 > joap2) {
            joiningYear = null;
            joinSpinner.setSelection(0);
            Toast.makeText(EditCollegeInfoActivity.this, "Joining year should be lesser than graduation year", Toast.LENGTH_SHORT)
              .show();
          }
        }
        updateSaveButton();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {

      }
    });

    // Mirrors the joining listener, except that on a clash it is the graduation year that is
    // cleared and reset to the placeholder.
    gradSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
        if (position != 0) {
          graduationYear = yearList.get(position);

          if (serverGraduationYear != null && graduationYear != null) {
            if (serverGraduationYear.equals(graduationYear)) {
              graduationYear = null;
            }
          }
        } else {
          graduationYear = null;
        }
        int grap = gradSpinner.getSelectedItemPosition();
        int joap = joinSpinner.getSelectedItemPosition();

        if (joap != 0 && grap != 0) {
          if (grap > joap) {
            graduationYear = null;
            gradSpinner.setSelection(0);
            Toast.makeText(EditCollegeInfoActivity.this, "Graduation year should be greater than joining year", Toast.LENGTH_SHORT)
              .show();
          }
        }
        updateSaveButton();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {

      }
    });

    departmentEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Trimmed text; an empty field gives an empty string rather than null, so it counts as a
        // change unless the server value is also empty.
        department = departmentEdit.getText().toString().trim();
        if (serverDepartment != null && department != null) {

          if (serverDepartment.equals(department)) {
            department = null;
          }
        }
        updateSaveButton();
      }
    });

    relationSwitch.setEnabled(true);

    relationSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Checked gives STUDENT and unchecked ALUMNI. Unlike the other fields this is not compared
        // with serverRelation, so any click marks relation as pending; once the server has a
        // relation the switch is disabled.
        if (relationSwitch.isChecked() == isStudentChecked) {

          relation = "STUDENT";
        } else {

          relation = "ALUMNI";
        }
        updateSaveButton();
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // With a picked college and the switch never touched, relation defaults to ALUMNI,
        // matching the switch's unchecked start. Values never edited are sent as null.
        if (collegeId != null && collegeId.length() > 0) {
          if (relation == null) {
            relation = "ALUMNI";
          }
        }

        FenrozaApiClient.getApi()
          .setUserCollege(collegeId, relation, joiningYear, graduationYear, department, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
              if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                Toast.makeText(EditCollegeInfoActivity.this, getString(R.string.college_info_update_success), Toast.LENGTH_SHORT)
                  .show();
                // The relation is cached under college_relation only when a college is known,
                // either from the server or picked here.
                if (serverCollegeId != null || collegeId != null) {
                  if (relation != null) {
                    AppPrefs.editor.putString("college_relation", relation);
                    AppPrefs.editor.commit();
                  }
                }

                // At app start the flow continues to home with the flag; otherwise finishing
                // returns to the previous screen. A response that fails isPassResponse shows
                // nothing and leaves the screen open.
                if (startFlag) {

                  Intent intent = ActivityNavigator.createHomeIntent(EditCollegeInfoActivity.this);
                  intent.putExtra("app_start_flag", true);
                  startActivity(intent);
                }
                finish();
              }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
              Toast.makeText(EditCollegeInfoActivity.this, "Could not save college info. Please try again.", Toast.LENGTH_SHORT)
                .show();
            }
          });
      }
    });

    final View activityRootView = findViewById(R.id.activityRoot);
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        // Root view height minus this layout's height; above 100 dp (300 px at density 3) it is
        // taken as the soft keyboard being open, and the form scrolls to the bottom. This runs on
        // every layout pass while the gap persists.
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if (heightDiff > (int) (100 * density)) { // a large height difference usually means the soft keyboard is showing
          // Posting defers the scroll until after the current layout pass.
          scrollView3.post(new Runnable() {
            public void run() {
              scrollView3.fullScroll(ScrollView.FOCUS_DOWN);
            }
          });
        }
      }
    });

    bindBackButton();

    FenrozaApiClient.getApi().getUserCollegeInfo(new Callback<ApiResponse>() {
      @Override
      public void success(ApiResponse apiResponse, Response response) {
        JsonObject jsonResponse = apiResponse.getAsJsonObject();
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
          JsonObject college = jsonResponse.getAsJsonObject("college");

          // Server values are cached before the widgets are touched, because the listeners that
          // react to the selections and text set below compare against them.
          serverCollegeName = college.get("name").getAsString();
          serverCollegeId = college.get("id").getAsString();
          String collegeStatus = college.get("status").getAsString();
          serverRelation = jsonResponse.get("college_relation").getAsString();
          serverGraduationYear = jsonResponse.get("end_date").getAsString();
          serverJoiningYear = jsonResponse.get("join_date").getAsString();
          serverDepartment = jsonResponse.get("department").getAsString();

          // A stored college name locks the picker and shows the second note; an empty one leaves
          // it tappable with the first note.
          if (serverCollegeName.length() > 0) {
            collegeNameView.setEnabled(false);
            collegeNameView.setText(serverCollegeName);
            collegeNoteView.setText(getString(R.string.college_info_note_2));
          } else {
            collegeNameView.setEnabled(true);
            collegeNoteView.setText(getString(R.string.college_info_note));
          }

          // A known relation sets and locks the switch; any other value leaves it editable.
          if ("STUDENT".equals(serverRelation)) {
            relationSwitch.setChecked(isStudentChecked);
            relationSwitch.setEnabled(false);
          } else if ("ALUMNI".equals(serverRelation)) {
            relationSwitch.setChecked(isAlumniChecked);
            relationSwitch.setEnabled(false);
          } else {
            relationSwitch.setEnabled(true);
          }

          // indexOf matches the exact string, so a year outside 1950 to 2022 returns -1 and leaves
          // the spinner on the placeholder and editable; 2019, for example, gives position 4,
          // which is selected and locked.
          int gradYearIndex = yearList.indexOf(serverGraduationYear);
          if (gradYearIndex < 0) {
            graduationYearSpinner.setEnabled(true);
          } else {
            graduationYearSpinner.setSelection(gradYearIndex);
            graduationYearSpinner.setEnabled(false);
          }

          int joiningYearIndex = yearList.indexOf(serverJoiningYear);
          if (joiningYearIndex < 0) {
            joiningYearSpinner.setEnabled(true);
          } else {
            joiningYearSpinner.setSelection(joiningYearIndex);
            joiningYearSpinner.setEnabled(false);
          }
          // Setting the text fires the department watcher, which finds it equal to
          // serverDepartment and leaves department null.
          departmentEdit.setText(serverDepartment);
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        // On load failure all five inputs are locked and the server fields stay null; the Save
        // button is not touched here.
        collegeNameView.setEnabled(false);
        relationSwitch.setEnabled(false);
        joiningYearSpinner.setEnabled(false);
        graduationYearSpinner.setEnabled(false);
        departmentEdit.setEnabled(false);
        Toast.makeText(EditCollegeInfoActivity.this, "Could not load college info. Please try again.", Toast.LENGTH_SHORT)
          .show();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // super runs first, then a launch carrying the redirectedActivity extra also opens home.
    super.onBackPressed();
    if (getIntent() != null && getIntent().getBooleanExtra("redirectedActivity", false)) {
      Intent intent = ActivityNavigator.createHomeIntent(this);
      startActivity(intent);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Only while no college is loaded from the server, a college_id in preferences becomes the
    // pending collegeId and its name is shown. The three keys are then cleared whether or not one
    // was found, so each pick is taken once.
    if (serverCollegeId == null || serverCollegeId.trim().length() == 0) {
      String pickedCollegeId = AppPrefs.getPreferences().getString("college_id", null);
      if (pickedCollegeId != null) {
        collegeId = pickedCollegeId;
        String collegeSearchName = AppPrefs.getPreferences().getString("college_name", "");
        collegeStatus = AppPrefs.getPreferences().getString("college_status", "");

        collegeNameView.setText(collegeSearchName);
        updateSaveButton();
      }

      AppPrefs.editor.putString("college_id", null);
      AppPrefs.editor.putString("college_name", "");
      AppPrefs.editor.putString("college_status", "");
      AppPrefs.editor.commit();
    }
  }

  /**
   * Routes this hook through onBackPressed so the redirectedActivity handling applies here too.
   */
  @Override
  public final void goBack() {

    onBackPressed();
  }

  /**
   * Pending edits, where null means unchanged or never set. collegeId is set only by the
   * preference pickup in onResume.
   */
  String collegeId = null;
  String relation = null;
  String joiningYear = null;
  String graduationYear = null;
  String department = null;
  /**
   * Values loaded from the server; they stay null if loading fails, and then any real selection
   * counts as pending.
   */
  String serverRelation = null;
  String serverCollegeName = null;
  String serverJoiningYear = null;
  String serverGraduationYear = null;
  String serverDepartment = null;
  String collegeStatus = null;

  /**
   * Filled once in onCreate and shared by both spinner adapters and the server callback's lookups.
   */
  ArrayList<String> yearList = new ArrayList<String>();

  /**
   * Disables Save when no pending value exists; otherwise enables it only when a college is known,
   * from the server or picked. A typed department with no college, for example, leaves Save
   * disabled.
   */
  private void updateSaveButton() {
    if (department == null && relation == null && graduationYear == null && joiningYear == null && collegeId == null) {

      saveButton.setEnabled(false);
      saveButton.setSelected(false);
    } else {

      int grap2 = graduationYearSpinner.getSelectedItemPosition();
      int joap2 = graduationYearSpinner.getSelectedItemPosition();

      if (joap2 != 0 && grap2 != 0) {

        if (grap2 < joap2) {
          Toast.makeText(EditCollegeInfoActivity.this, "Invalid Years", Toast.LENGTH_SHORT).show();
          return;
        }
      }
      if (serverCollegeId != null || collegeId != null) {

        saveButton.setEnabled(true);
        saveButton.setSelected(true);
      } else {

        saveButton.setEnabled(false);
        saveButton.setSelected(false);
      }
    }
  }
}
