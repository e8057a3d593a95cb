/*
 * Collects a user's hometown, college and workplace plus a job designation, then sends them all in
 * one update call. onCreate wires every listener. Touching a details field hides the details panel
 * and shows a shared search box. Once its text is longer than two characters, that box queries a
 * city, school or company search chosen by activeField. Picking a SearchResultAdapter row stores
 * the raw JSON in one of three selection fields, pressing Done instead sets the matching edited
 * flag, and the designation list fills jobFunctionValue. The next button builds the update request
 * from that state, and updateNextButton restyles the button from the same state.
 */
package com.fenroza.app.features.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiClients;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.ResponseCallback;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.Map;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs in two modes, chosen by the launching intent. With redirectedActivity true it is an
 * onboarding step that shows NEXT and skip. Otherwise it is an UPDATE screen that first loads the
 * user's saved details to prefill or hide sections.
 */
public class GetCollegeWorkHometownActivity extends MainActivity {

    /**
     * Defaults to VIEW_ADD and is only replaced when the intent carries ARG_VIEW_TYPE. Only
     * VIEW_ADD turns on the refocusing done when the keyboard hides.
     */
    String viewType = "VIEW_ADD";
    LinearLayout detailsView;
    LinearLayout autosuggestView;
    EditText hometownField;
    EditText workplaceField;
    EditText collegeField;
    EditText workplaceDesignation;
    /**
     * Names which search the shared search box serves: HOMETOWN, WORKPLACE, COLLEGE or
     * DESIGNATION, or empty before any field is touched. Search dispatch, row rendering and row
     * clicks all branch on it, so it has to be set before a new SearchResultAdapter draws its
     * rows.
     */
    String activeField = "";
    /**
     * Picks which field gets focus at start. Any value other than COLLEGE, WORKPLACE or HOMETOWN
     * leaves focus wherever the layout puts it.
     */
    String focusField = "HOMETOWN";
    FrameLayout autosuggestResults;
    FrameLayout workFunctionContainer;
    /**
     * Last designation list fetched. It is replaced on each dropdown or job-function click.
     */
    JsonArray designations;
    TextView skipView;
    EditText searchBox;
    TextView autosuggestTitle;
    RelativeLayout headerContainer;
    ListView autosuggestList;
    JsonObject hometownSelection,workplaceSelection,collegeSelection;
    /**
     * Intent extra key that is read, together with ARG_VIEW_TYPE, to choose the initially focused
     * field.
     */
    public static String keyFocusField = "KEY_FOCUS_FIELD";
    public static String argFocusField = "ARG_FOCUS_FIELD";
    LinearLayout nextAction;
    TextView nextActionText;

    ImageView nextIcon;
    ImageView dropDown;
    /**
     * Created on the first empty hometown response and reused after that, so later empty responses
     * show the same toast object again instead of making new ones.
     */
    Toast toast;
    /**
     * Each flag is set when Done is pressed in the search box for that field, and cleared when the
     * field is touched again. A set flag marks the field's text as typed rather than picked, so
     * the next button sends that text with a random id.
     */
    boolean hometownEdited = false;
    boolean workplaceEdited = false;
    boolean collegeEdited = false;

    EditText jobFunctionDetails;
    EditText jobFunction;
    ListView workFunctionList;
    DesignationAdapter workFunctionAdapter;

    TextView welcomeText;
    /**
     * Null until a designation row is picked. A non-null value is enough on its own to enable the
     * next button, and it is sent as-is to the update call.
     */
    String jobFunctionValue;

    /**
     * Set to true after a workplace row is picked, so that writing the picked name into the search
     * box does not start another company search. It is reset on back and after a designation is
     * picked.
     */
    boolean workplaceFromSearch = false;
    /**
     * Set in onCreate when the intent has redirectedActivity. It suppresses the success toast and
     * the about-info flag, and it lets back leave without a dialog when all three fields are
     * empty.
     */
    boolean redirected = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_work_hometown);
        Bundle extras = getIntent().getExtras();
        // Both extras are read only when ARG_VIEW_TYPE is present. Without it, viewType stays
        // VIEW_ADD and focusField stays HOMETOWN.
        if(extras !=null){
            if(extras.get("ARG_VIEW_TYPE") !=null){
               viewType = extras.getString("ARG_VIEW_TYPE");
               focusField = extras.getString(keyFocusField);
            }
        }

        //View initialisations
        detailsView = (LinearLayout) findViewById(R.id.ll_details_view);
        headerContainer = (RelativeLayout)findViewById(R.id.header_container);
        autosuggestView = (LinearLayout) findViewById(R.id.ll_autosuggest_view);
        autosuggestList = (ListView) findViewById(R.id.listview_autosuggestion_results);
        hometownField = (EditText) findViewById(R.id.edittext_where_you_from);
        workplaceField = (EditText) findViewById(R.id.edittext_where_you_work);
        collegeField = (EditText) findViewById(R.id.edittext_college);
        welcomeText = (TextView) findViewById(R.id.welcome_fenroza);
        dropDown = (ImageView)findViewById(R.id.drop_down);
        autosuggestResults = (FrameLayout)findViewById(R.id.autosuggest_results);
        workFunctionContainer = (FrameLayout)findViewById(R.id.work_function_suggestion_container);
        jobFunction = (EditText)findViewById(R.id.job_function);
        // Loads the bold font from assets once. It is reused for the three section titles and,
        // further down, for the job details field.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Bold.ttf");
        TextView hometownTitle = (TextView) findViewById(R.id.textview_title_where_you_from);
        TextView collegeTitle = (TextView) findViewById(R.id.textview_title_college);
        TextView workplaceTitle = (TextView)findViewById(R.id.textview_title_where_you_work);

        hometownTitle.setTypeface(typeface);
        collegeTitle.setTypeface(typeface);
        workplaceTitle.setTypeface(typeface);
        workFunctionList = (ListView)findViewById(R.id.work_function_suggestions);

        // Focus requested here can be moved again later by the keyboard listener in VIEW_ADD mode
        // when the keyboard hides.
        if(focusField.equals("COLLEGE")){
            collegeField.requestFocus();
        }
        else if(focusField.equals("WORKPLACE")){
            workplaceField.requestFocus();
        }
        else if(focusField.equals("HOMETOWN")){
            hometownField.requestFocus();
        }

        searchBox = (EditText) findViewById(R.id.edittext_search_box);
        autosuggestTitle = (TextView)findViewById(R.id.textview_autosuggest_title);
        nextAction = (LinearLayout)findViewById(R.id.linearlayout_next_action);
        nextActionText = (TextView)findViewById(R.id.textview_next_action_text);
        nextIcon = (ImageView)findViewById(R.id.imageview_next_icon);
        nextAction.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Same condition as updateNextButton. Nothing is sent unless at least one field
                // was picked or typed, or a designation was chosen, so a tap on the greyed button
                // does nothing.
                if((hometownSelection!=null)||(workplaceSelection!=null)||(collegeSelection!=null)||(hometownEdited)||(collegeEdited)||(workplaceEdited)||(jobFunctionValue!=null)){

                    // Each section below reuses selection as an alias of its own field. When the
                    // selection is null, the code falls back to the field's typed text only if the
                    // matching edited flag says Done was pressed.
                    JsonObject selection = (hometownSelection != null) ? hometownSelection : null;
                    String hometownPlaceId = "";
                    String hometownName = "";

                    // Random stand-in id for values typed in by hand
                    Random random = new Random();
                    // One random int serves every typed-in field in this tap. For example, a typed
                    // hometown and a typed college sent together get the same id.
                    Integer dummyId = random.nextInt();
                    //Hometown info preparation
                    if(selection!=null){
                        // Hometown predictions carry place_id and structured_formatting.main_text.
                        // main_text is sent as the name, not the longer description that the list
                        // row showed.
                        String placeId = selection.getAsJsonPrimitive("place_id").getAsString();
                        hometownPlaceId = placeId;
                        String name = selection.getAsJsonObject("structured_formatting").getAsJsonPrimitive("main_text").getAsString();
                        hometownName = name;
                        // The picked hometown name is also saved to prefs under HOME_TOWN_NAME.
                        // Typed hometowns are not saved there.
                        AppPrefs.editor.putString("HOME_TOWN_NAME", hometownName).commit();
                    } else {
                        // Typed text counts only when Done marked it edited and it is not empty.
                        // Otherwise the hometown name and id stay empty strings.
                        if((hometownEdited)&&(!hometownField.getText().toString().isEmpty())){
                            hometownName = hometownField.getText().toString();
                            hometownPlaceId = dummyId.toString();
                        }
                    }

                    //Workplace info preparation
                    selection = (workplaceSelection!=null)? workplaceSelection : null;
                    String workplaceName = "";
                    String workplaceId = "";

                    if(selection!=null){
                        // A workplace selection without a result object leaves the name and id
                        // empty, even though a selection exists.
                        if(selection.has("result")) {
                            String name = workplaceSelection.getAsJsonObject("result").getAsJsonPrimitive("name").getAsString();
                            String placeId = workplaceSelection.getAsJsonObject("result").getAsJsonPrimitive("@id").getAsString();
                            workplaceId = placeId;
                            workplaceName = TextFormatter.fromHtml(name).toString();
                        }
                    } else {
                        // Without a selection, text that was never confirmed with Done is still
                        // sent as the name, with an empty id. This is the path for a company name
                        // prefilled from getUserDetails in update mode.
                        if(workplaceEdited){
                            if(!workplaceField.getText().toString().isEmpty()){
                                workplaceName = workplaceField.getText().toString();
                                workplaceId = dummyId.toString();
                            }
                        } else {
                            workplaceName = workplaceField.getText().toString();
                        }
                    }

                    // Runs the name through the HTML formatter, so typed or loaded text gets the
                    // same treatment as picked names. The result is stored in prefs under
                    // WORK_PLACE_NAME even when it is empty.
                    workplaceName = TextFormatter.fromHtml(workplaceName).toString();
                    AppPrefs.editor.putString("WORK_PLACE_NAME", workplaceName);
                    AppPrefs.editor.commit();

                    //College info preparation
                    selection = (collegeSelection!=null)?collegeSelection: null;
                    String schoolName = "";
                    String schoolId = "";
                    String schoolLogo = "";

                    if(selection!=null){
                        // The college name goes to prefs under college_name only for picked
                        // colleges. The logo url is sent only when result has image.url; otherwise
                        // it stays an empty string.
                        if(collegeSelection.has("result")){
                            JsonObject collegeResult = collegeSelection.getAsJsonObject("result");
                            String name = collegeResult.getAsJsonPrimitive("name").getAsString();
                            schoolName = name;
                            AppPrefs.editor.putString("college_name", schoolName).commit();
                            String placeId = collegeResult.getAsJsonPrimitive("@id").getAsString();
                            schoolId = placeId;

                            if(collegeResult.has("image") && collegeResult.getAsJsonObject("image").has("url")){
                                String logoUrl = collegeResult.getAsJsonObject("image").getAsJsonPrimitive("url").getAsString();
                                schoolLogo = logoUrl;
                            }
                        }
                    } else {
                        if(collegeEdited){
                            if(!collegeField.getText().toString().isEmpty()){
                                schoolName = collegeField.getText().toString();
                                schoolId = dummyId.toString();
                            }
                        }
                    }

                    // In onboarding mode home is opened before the update call is made, and the
                    // update still runs. If it succeeds, this screen finishes behind home.
                    if(getIntent().getBooleanExtra("redirectedActivity", false)){
                        FenrozaApp.logEvent("Next_WhatsYourStory");
                        navigateToHome();
                    }

                    // The fifth argument is always an empty string. jobFunctionValue may be null
                    // when no designation was picked, and the empty strings built above are sent
                    // for fields left blank.
                    FenrozaApiClient.getApi().updateHomeWorkCollege(hometownPlaceId, hometownName, workplaceId, workplaceName,
                            "",
                            jobFunctionValue,
                            schoolId, schoolName, schoolLogo, new Callback<ApiResponse>() {
                                @Override
                                public void success(ApiResponse apiResponse, Response response) {
                                    // Only a response that isPassResponse accepts finishes the
                                    // screen; any other response changes nothing on screen. A
                                    // network failure shows a retry toast and keeps the screen
                                    // open.
                                    if(FenrozaApiClient.isPassResponse(apiResponse, response)){
                                        if(!redirected){
                                            // KEY_UPDATE_ABOUT_INFO is written to prefs only in
                                            // update mode, together with the success toast.
                                            AppPrefs.editor.putBoolean("KEY_UPDATE_ABOUT_INFO", true).commit();
                                            FenrozaApp.showToast(getApplicationContext(), "Updated details successfully!");
                                        }
                                        GetCollegeWorkHometownActivity.this.finish();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    FenrozaApp.showToast(getApplicationContext(), "Could not update details. Please try again.");
                                }
                            });
                }}
        } );

        View progressView = findViewById(R.id.progress);
        // In onboarding mode the back button is hidden. After a half-second delay the progress bar
        // gets a 2 dp height with start gravity. progressView is captured by the runnable.
        if(getIntent().getBooleanExtra("redirectedActivity", false)){
            findViewById(R.id.back_button).setVisibility(View.GONE);
            Handler handler = new Handler();
            redirected = true;
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    PixelUtils.toPixels(getApplicationContext(), 2));
            params.gravity = Gravity.START;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressView.setLayoutParams(params);
                }
            }, 500);
        } else {
            // Update mode hides the header icon and the progress bar, shrinks the header to 76 dp
            // and retitles the screen.
            findViewById(R.id.imageview_header_icon).setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            headerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PixelUtils.toPixels(getBaseContext(), 76)));
            welcomeText.setText("Update Info");
        }
        skipView = (TextView)findViewById(R.id.textview_skip);
        skipView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Skip logs an event and opens home without sending anything. This activity is not
                // finished by the click.
                FenrozaApp.logEvent("Skip_WhatsYourStory");
                navigateToHome();
            }
        });
        // Runs before any listener has changed state, so with every selection null it takes the
        // greyed branch and leaves skip as set above.
        updateNextButton();

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first, then onBackPressed decides between closing the
                // search panel and leaving.
                hideKeyboard();
                onBackPressed();
            }
        });

        jobFunctionDetails = (EditText)findViewById(R.id.job_function_details);
        final TextView hometownTitleView = (TextView)findViewById(R.id.textview_title_where_you_from);
        final TextView workplaceTitleView = (TextView)findViewById(R.id.textview_title_where_you_work);
        final TextView collegeTitleView = (TextView)findViewById(R.id.textview_title_college);

        // Bold style for the title and input fields
        autosuggestTitle.setTypeface(autosuggestTitle.getTypeface(), Typeface.BOLD);
        hometownField.setTypeface(hometownField.getTypeface(), Typeface.BOLD);
        workplaceField.setTypeface(workplaceField.getTypeface(), Typeface.BOLD);
        collegeField.setTypeface(collegeField.getTypeface(), Typeface.BOLD);
        searchBox.setTypeface(searchBox.getTypeface(), Typeface.BOLD);
        jobFunctionDetails.setTypeface(typeface);

        // Touching a field switches to the autosuggest view for it.
        hometownField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching clears hometownEdited. Text typed earlier is then dropped from the
                // update unless a selection exists or Done is pressed again.
                hometownEdited = false;
                activeField = "HOMETOWN";
                detailsView.setVisibility(View.GONE);
                autosuggestView.setVisibility(View.VISIBLE);
                autosuggestTitle.setText(hometownTitleView.getText());
                searchBox.setHint(hometownField.getHint());
                autosuggestList.setVisibility(View.VISIBLE);
                showKeyboard(searchBox);
                // Clearing the box fires onTextChanged, but empty text is under the
                // three-character threshold, so no search runs.
                searchBox.setText("");
                jobFunction.setVisibility(View.GONE);
                dropDown.setVisibility(View.GONE);

                // An empty adapter wipes rows left from another field. SearchResultAdapter reads
                // each row by activeField, so older rows would be drawn against the wrong JSON
                // shape.
                SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                autosuggestList.setAdapter(adapter);
                return false;
            }
        });

        jobFunctionDetails.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the job details field reopens the workplace search. With a picked
                // workplace the designation controls stay visible. With text already in the
                // workplace field, the box is prefilled and the designation list is fetched at
                // once through the dropdown click.
                workplaceEdited = false;
                activeField = "WORKPLACE";
                detailsView.setVisibility(View.GONE);
                autosuggestView.setVisibility(View.VISIBLE);
                autosuggestTitle.setText(workplaceTitleView.getText());
                searchBox.setHint(workplaceField.getHint());
                autosuggestList.setVisibility(View.VISIBLE);

                workplaceField.clearFocus();
                showKeyboard(searchBox);
                if(workplaceSelection!=null){
                    jobFunction.setVisibility(View.VISIBLE);
                    dropDown.setVisibility(View.VISIBLE);
                }

                if(workplaceField.getText().toString().isEmpty()){
                    searchBox.setText("");
                } else {
                    // Prefilling the box runs onTextChanged. A company search starts for that text
                    // unless workplaceFromSearch is still true from an earlier pick.
                    searchBox.setText(workplaceField.getText().toString());
                    dropDown.performClick();
                    searchBox.clearFocus();
                }

                SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                autosuggestList.setAdapter(adapter);
                return false;
            }
        });
        workplaceField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Unlike the job details path, this touch always hides the designation controls
                // and starts from an empty search.
                workplaceEdited = false;
                activeField = "WORKPLACE";
                detailsView.setVisibility(View.GONE);
                autosuggestView.setVisibility(View.VISIBLE);
                autosuggestTitle.setText(workplaceTitleView.getText());
                searchBox.setHint(workplaceField.getHint());
                workplaceField.clearFocus();
                autosuggestList.setVisibility(View.VISIBLE);
                showKeyboard(searchBox);
                jobFunction.setVisibility(View.GONE);
                dropDown.setVisibility(View.GONE);
                searchBox.setText("");
                // Focus is put on the search box explicitly because workplaceField has just given
                // it up.
                searchBox.requestFocus();

                SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                autosuggestList.setAdapter(adapter);
                return false;
            }
        });



        collegeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same flow as the hometown touch, for the college search.
                collegeEdited = false;
                activeField = "COLLEGE";
                detailsView.setVisibility(View.GONE);
                autosuggestView.setVisibility(View.VISIBLE);
                autosuggestTitle.setText(collegeTitleView.getText());
                searchBox.setHint(collegeField.getHint());
                showKeyboard(searchBox);
                autosuggestList.setVisibility(View.VISIBLE);
                jobFunction.setVisibility(View.GONE);
                dropDown.setVisibility(View.GONE);
                searchBox.setText("");

                SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                autosuggestList.setAdapter(adapter);
                return false;
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
                // Done button pressed: take the typed text as the field value.
                if(actionCode == EditorInfo.IME_ACTION_DONE){
                    // Rows and the loader are cleared first, so late results are not left under
                    // the committed text.
                    SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                    autosuggestList.setAdapter(adapter);
                    autosuggestList.setVisibility(View.GONE);
                    findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);

                    // activeField decides which field takes the text and which edited flag is set.
                    // With DESIGNATION or an empty activeField, nothing is copied.
                    if(searchBox.getText()!=null){
                        if(activeField.equals("WORKPLACE")){
                            workplaceField.setText(searchBox.getText().toString());
                            workplaceEdited = true;
                        } else if(activeField.equals("HOMETOWN")){
                            hometownEdited = true;
                            hometownField.setText(searchBox.getText().toString());
                        } else if(activeField.equals("COLLEGE")){
                            collegeEdited = true;
                            collegeField.setText(searchBox.getText().toString());
                        }
                    }
                    // After a typed workplace the designation controls appear and the designation
                    // list is fetched straight away.
                    if(activeField.equals("WORKPLACE")){
                        jobFunction.setVisibility(View.VISIBLE);
                        dropDown.setVisibility(View.VISIBLE);
                        dropDown.performClick();
                    }
                    // Returning false lets the input method carry on with its own Done handling.
                    return false;
                }
                return false;
            }
        });

        // Fires on each keyboard show or hide. For the workplace search it only refocuses the
        // search box after 200 ms, so the search panel stays open when the keyboard closes.
        // DESIGNATION and the empty initial value take the else branch with hometown and college.
        registerKeyboardListener(findViewById(R.id.root_view), new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if(activeField.equals("WORKPLACE")){
                    searchBox.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchBox.requestFocus();
                        }
                    }, 200);

                } else {
                    // Keyboard shown: the search panel is kept or brought up, and focus moves to
                    // the search box after 200 ms.
                    if(visible){
                        detailsView.setVisibility(View.GONE);
                        autosuggestView.setVisibility(View.VISIBLE);
                        searchBox.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchBox.requestFocus();
                            }
                        }, 200);
                        return;
                    }
                    // Keyboard hidden on the city or school search drops all rows and the loader.
                    // The adapter check below then sees a count of zero, so these two searches
                    // always return to details here.
                    if(activeField.equals("COLLEGE")||activeField.equals("HOMETOWN")){
                        autosuggestList.setVisibility(View.GONE);
                        autosuggestResults.setVisibility(View.GONE);
                        autosuggestList.setAdapter(new SearchResultAdapter(new JsonArray()));
                        if(findViewById(R.id.fenroza_loader_view).getVisibility()==View.VISIBLE){
                            findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                        }
                    }
                    // Either an empty search box or an empty list sends the user back to the
                    // details panel. A non-empty list with text keeps the search panel open.
                    if(searchBox.getText().toString().length()==0){
                        detailsView.setVisibility(View.VISIBLE);
                        autosuggestView.setVisibility(View.GONE);
                    }

                    if((autosuggestList.getAdapter()!=null)&&((autosuggestList.getAdapter().getCount())==0)){
                        detailsView.setVisibility(View.VISIBLE);
                        autosuggestView.setVisibility(View.GONE);
                    }

                    // Move focus to the first field that has no picked value yet
                    if(viewType.equals("VIEW_ADD")){
                        // Runs 200 ms later and checks hometown, then college, then workplace,
                        // focusing the first one without a pick. Fields filled only by typing
                        // still count as missing.
                        detailsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(hometownSelection == null){
                                    hometownField.requestFocus();
                                } else{
                                    if(collegeSelection == null){
                                        collegeField.requestFocus();
                                    } else if(workplaceSelection == null) {
                                        workplaceField.requestFocus();
                                    }
                                }
                            }
                        }, 200);
                    }
                }
            }
        });


        searchBox.addTextChangedListener(new TextWatcher() {
           @Override
           public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
               // The trimmed text must be longer than two characters. For example, "ab" or " ab "
               // does nothing, while "abc" starts a request, and each further keystroke above that
               // starts another one.
               final String searchText = searchBox.getText().toString().trim();

               if(searchText.length() > 2){
                   autosuggestList.getAdapter();

                   // The results frame and the loader are shown before the request. Each callback
                   // below hides the loader on success and on failure.
                   autosuggestResults.setVisibility(View.VISIBLE);

                   findViewById(R.id.fenroza_loader_view).setVisibility(View.VISIBLE);
                   if(activeField.equals("COLLEGE")){
                       ApiClients.getKnowledgeGraphApi().searchEducationalOrganizations(
                               searchText, new ResponseCallback(searchText) {
                                   @Override
                                   public void success(Object result, Response response) {
                                       handleResponse((ApiResponse) result);
                                   }

                                   @Override
                                   public void handleResponse(ApiResponse response) {
                                       // Ignore results for a query that is no longer in the search box
                                       String query = searchBox.getText().toString();
                                       // Returning early here leaves the loader showing until
                                       // another callback, a Done press or a keyboard hide clears
                                       // it.
                                       if(!name.equals(query)){
                                           return;
                                       }

                                       JsonObject responseObject = response.getAsJsonObject();
                                       // A missing or empty itemListElement shows a short toast
                                       // and keeps the earlier adapter, so previous rows stay
                                       // listed.
                                       if(responseObject.has("itemListElement")){
                                           JsonArray jsonArray = responseObject.getAsJsonArray("itemListElement");
                                           if(jsonArray.size()>0){
                                               SearchResultAdapter adapter = new SearchResultAdapter(jsonArray);
                                               autosuggestList.setAdapter(adapter);
                                               findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                                           } else {
                                               Toast.makeText(getApplicationContext(), "No results found", Toast.LENGTH_SHORT).show();
                                               findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                                           }

                                       } else {
                                           Toast.makeText(getApplicationContext(), "No results found", Toast.LENGTH_SHORT).show();
                                           findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                                       }
                                   }

                                   @Override
                                   public void failure(RetrofitError error) {
                                       findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                                   }
                               }
                       );
                   } else if(activeField.equals("HOMETOWN")){
                       // The cities response is used even when it carries error_message: the error
                       // is reported first, then predictions is read. An empty predictions array
                       // still replaces the list, clearing it, and shows the shared toast.
                       ApiClients.getMapsApi().autocompleteCities(searchText, new Callback<ApiResponse>() {
                           @Override
                           public void success(ApiResponse apiResponse, Response response) {
                               JsonObject jsonObject = apiResponse.getAsJsonObject();
                               if(jsonObject.has("error_message")){
                                   FenrozaApiClient.reportIssue("AUTO_COMPLETE_CITIES_API_FAIL", jsonObject.toString());
                               }

                               JsonArray jsonArray = jsonObject.getAsJsonArray("predictions");
                               if(jsonArray.size()==0){
                                   if(toast==null){
                                       toast = Toast.makeText(GetCollegeWorkHometownActivity.this,"No results found", Toast.LENGTH_SHORT);
                                   }

                                   toast.setText("No results found");
                                   toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                   toast.show();
                               }
                               SearchResultAdapter adapter = new SearchResultAdapter(jsonArray);
                               autosuggestList.setAdapter(adapter);
                               findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                           }

                           @Override
                           public void failure(RetrofitError error) {
                               findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                           }
                       });
                   } else if(activeField.equals("WORKPLACE")){
                       // Skipped while workplaceFromSearch is true, which is the case right after
                       // a row pick writes the picked name into the box. Unlike the college
                       // branch, responses are not matched against the current query, and an empty
                       // array keeps the old rows.
                       if(!workplaceFromSearch){
                           ApiClients.getKnowledgeGraphApi().searchCorporations(searchText, new Callback<ApiResponse>() {
                               @Override
                               public void success(ApiResponse apiResponse, Response response) {
                                   JsonObject jsonObject = apiResponse.getAsJsonObject();
                                   JsonArray jsonArray = jsonObject.getAsJsonArray("itemListElement");
                                   if(jsonArray.size()> 0){
                                       SearchResultAdapter adapter = new SearchResultAdapter(jsonArray);
                                       autosuggestList.setAdapter(adapter);
                                   }
                                   findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                               }

                               @Override
                               public void failure(RetrofitError error) {
                                   findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
                               }
                           });
                       }


                   }
               }


           }

           @Override
           public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

           }

           @Override
           public void afterTextChanged(Editable editable) {

           }
       });

        if(getIntent().getBooleanExtra("redirectedActivity", false)){
            // Onboarding shows NEXT with its icon plus skip. Update mode shows UPDATE and loads
            // the saved profile to prefill or hide sections.
            nextIcon.setVisibility(View.VISIBLE);
            nextActionText.setText("NEXT");
            skipView.setVisibility(View.VISIBLE);
        } else {
            nextIcon.setVisibility(View.GONE);
            nextActionText.setText("UPDATE");
            skipView.setVisibility(View.GONE);
            FenrozaApiClient.getApi().getUserDetails(AppPrefs.getUserId(), new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    if(FenrozaApiClient.isPassResponse(apiResponse, response)){
                        JsonArray usersArray = apiResponse.getAsJsonObject().getAsJsonArray("users");

                        // An empty users array leaves the form as it is.
                        if(usersArray.size()==0){
                            return;
                        }

                        JsonObject user = usersArray.get(0).getAsJsonObject();

                        // Sections already filled on the server are hidden: the hometown title and
                        // input when hometown has a name, and the college section and title when
                        // education has one. The workplace is prefilled into its field instead,
                        // and the next button then sends it as unconfirmed text.
                        if(user.getAsJsonObject("hometown").has("name")){
                            findViewById(R.id.textview_title_where_you_from).setVisibility(View.GONE);
                            findViewById(R.id.hometown_et_container).setVisibility(View.GONE);
                        }
                        JsonObject workplace = user.getAsJsonObject("workplace");
                        if(workplace.has("name")){
                            String company = workplace.getAsJsonPrimitive("name").getAsString();
                            workplaceField.setText(company );
                        }
                        if(user.getAsJsonObject("education").has("name")){
                            findViewById(R.id.ll_college_section).setVisibility(View.GONE);
                            findViewById(R.id.textview_title_college).setVisibility(View.GONE);
                        }
                        // The designation text goes into the job details field, not into
                        // jobFunctionValue. It is therefore only sent again if a designation is
                        // picked from the list.
                        String job = user.getAsJsonPrimitive("designation").getAsString();

                        jobFunctionDetails.setText(job);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            // Runs right after the request is queued, before its response arrives. The college
            // section is shown first and may be hidden again when the response lands.
            findViewById(R.id.ll_college_section).setVisibility(View.VISIBLE);
        }

        dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard and clears focus before fetching. On success activeField
                // becomes DESIGNATION, which changes how the keyboard listener and search rows
                // behave until a field is touched again.
                hideKeyboard();
                searchBox.clearFocus();
                workplaceField.clearFocus();
                findViewById(R.id.work_function_loader).setVisibility(View.VISIBLE);
                FenrozaApiClient.getApi().getWorkDesignation(new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if(FenrozaApiClient.isPassResponse(apiResponse, response)){
                            designations = apiResponse.getAsJsonObject().getAsJsonArray("designations");
                            findViewById(R.id.work_function_loader).setVisibility(View.GONE);
                            // The designation frame and the new adapter appear only for a response
                            // that isPassResponse accepts.
                            workFunctionContainer.setVisibility(View.VISIBLE);
                            activeField = "DESIGNATION";
                            workFunctionAdapter = new DesignationAdapter(designations);
                            workFunctionList.setAdapter(workFunctionAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        findViewById(R.id.work_function_loader).setVisibility(View.GONE);
                    }
                });
            }
        });

        findViewById(R.id.details_drop_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the workplace search with the designation controls already shown. Unlike
                // the field touch, it leaves workplaceEdited as it was.
                activeField = "WORKPLACE";
                detailsView.setVisibility(View.GONE);
                autosuggestView.setVisibility(View.VISIBLE);
                autosuggestTitle.setText(workplaceTitleView.getText());
                searchBox.setHint(workplaceField.getHint());
                showKeyboard(searchBox);
                autosuggestList.setVisibility(View.VISIBLE);
                jobFunction.setVisibility(View.VISIBLE);
                dropDown.setVisibility(View.VISIBLE);
                if(workplaceField.getText().toString().isEmpty()){
                    searchBox.setText("");
                } else {
                    searchBox.setText(workplaceField.getText().toString());
                    dropDown.performClick();
                }
                searchBox.requestFocus();
                SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                autosuggestList.setAdapter(adapter);
            }
        });
        // Same designation fetch as the dropdown arrow, but this click also makes the search list
        // visible.
        jobFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                workplaceField.clearFocus();
                autosuggestList.setVisibility(View.VISIBLE);
                searchBox.clearFocus();
                findViewById(R.id.work_function_loader).setVisibility(View.VISIBLE);
                FenrozaApiClient.getApi().getWorkDesignation(new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if(FenrozaApiClient.isPassResponse(apiResponse, response)){
                            designations = apiResponse.getAsJsonObject().getAsJsonArray("designations");
                            findViewById(R.id.work_function_loader).setVisibility(View.GONE);
                            workFunctionContainer.setVisibility(View.VISIBLE);
                            activeField = "DESIGNATION";
                            workFunctionAdapter = new DesignationAdapter(designations);
                            workFunctionList.setAdapter(workFunctionAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        findViewById(R.id.work_function_loader).setVisibility(View.GONE);
                    }
                });
            }
        });

        workFunctionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FenrozaApp.logEvent("Picked_JobDescription");
                JsonObject data = (JsonObject)workFunctionAdapter.getItem(position);
                // Each designation row is an object whose values are read as strings. The loop
                // keeps the last value, so a row with a single key yields that key's value.
                for(Map.Entry<String, JsonElement> entry : data.entrySet()){
                    String function = entry.getValue().getAsJsonPrimitive().getAsString();
                    jobFunctionValue = function;
                }
                jobFunction.setText(jobFunctionValue);
                jobFunctionDetails.setText(jobFunctionValue);
                // Returns to the details panel. updateNextButton then enables the next button
                // because jobFunctionValue is now non-null.
                detailsView.setVisibility(View.VISIBLE);
                autosuggestView.setVisibility(View.GONE);
                workFunctionContainer.setVisibility(View.GONE);
                autosuggestResults.setVisibility(View.GONE);
                hideKeyboard();
                workplaceFromSearch = false;
                updateNextButton();

                // Both lists are emptied, so the next search or designation fetch starts from
                // blank rows.
                SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                autosuggestList.setAdapter(adapter);
                DesignationAdapter workFunctionAdapter = new DesignationAdapter(new JsonArray());
                workFunctionList.setAdapter(workFunctionAdapter);
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Back first closes the search panel, clearing both lists, the designation frame and the
        // loader. From the details panel it asks for confirmation every time in update mode. In
        // onboarding mode it asks when any of the three fields has text, and leaves directly only
        // when all three are empty.
        workplaceFromSearch = false;
        if(autosuggestView.getVisibility()==View.VISIBLE){
            autosuggestView.setVisibility(View.GONE);
            autosuggestResults.setVisibility(View.GONE);
            workFunctionContainer.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);
            workFunctionList.setAdapter(new DesignationAdapter(new JsonArray()));
            if(autosuggestList!=null){
                autosuggestList.setAdapter(new SearchResultAdapter(new JsonArray()));
                findViewById(R.id.fenroza_loader_view).setVisibility(View.GONE);
            }
        } else {
            if(!((hometownField.getText().toString().equals(""))&&(collegeField.getText().toString().equals(""))&&(workplaceField.getText().toString().equals(""))) ||
                    !redirected){
                YesNoDialog dialog = new YesNoDialog(this) {
                    @Override
                    public void onYesClicked() {
                        // Yes finishes the screen without sending anything. No keeps it open.
                        finish();
                    }

                    @Override
                    public void onNoClicked() {

                    }
                };
                dialog.setIconResource(R.drawable.dialog_delete_confirmation);
                dialog.setTitleResource(R.string.c_event_unsaved_popup_title);
                dialog.setMessageResource(R.string.c_collegeWorkHomeTown_unsaved_popup_message);
                dialog.setYesText("Yes");
                dialog.setNoText("No");
                dialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Lists the designation objects from getWorkDesignation. Positions serve as ids, and a row
     * view handed back by the list is reused instead of inflating a new one.
     */
    public final class DesignationAdapter extends BaseAdapter {
        private JsonArray items ;

        DesignationAdapter(JsonArray jsonArray){
            items = jsonArray;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DesignationItemView designationItemView;
            if(convertView==null){
                designationItemView = new DesignationItemView(GetCollegeWorkHometownActivity.this);
            } else {
                designationItemView = (DesignationItemView)convertView;
            }

            JsonObject data = (JsonObject)this.getItem(position);
            // Shows the last value of the object. This matches how the click handler picks
            // jobFunctionValue, so the label and the stored value agree.
            for(Map.Entry<String, JsonElement> entry : data.entrySet()){
                String suggestion = "";
                suggestion = entry.getValue().getAsJsonPrimitive().getAsString();
                designationItemView.titleText.setText(suggestion);
            }

            return designationItemView;
        }

        final class DesignationItemView extends LinearLayout {
            private View itemView;
            TextView titleText;

            public DesignationItemView(Context context) {
                super(context);
                // Inflating with this row as the root attaches the layout to the row and returns
                // the row itself, so the text lookup searches inside it.
                itemView = LayoutInflater.from(context).inflate(R.layout.dropdown_list_item, this);
                titleText = (TextView)itemView.findViewById(com.facebook.R.id.text);
            }
        }
    }


    /**
     * Renders rows for whichever field activeField names at draw time, so a new adapter should be
     * set whenever activeField changes. Each row keeps its JSON so that a click can store it as
     * the selection.
     */
    public final class SearchResultAdapter extends BaseAdapter {
        public JsonArray items;

        public SearchResultAdapter(JsonArray items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            SearchItemView searchItemView;
            if (convertView == null) {
                searchItemView = new SearchItemView(GetCollegeWorkHometownActivity.this);
            } else {
                searchItemView = (SearchItemView) convertView;
            }
            // Drawing any workplace row hides the designation controls until a row is picked.
            if(activeField.equals("WORKPLACE")){
                jobFunction.setVisibility(View.GONE);
                dropDown.setVisibility(View.GONE);
            }

            JsonObject data = (JsonObject) this.getItem(position);
            searchItemView.item = data;
            // Hometown rows read description and show a location icon. College and workplace rows
            // read result.name as HTML and hide the card when the name is missing.
            if(activeField.equals("HOMETOWN")){
                JsonObject suggestion = data;
                String name = suggestion.getAsJsonPrimitive("description").getAsString();
                searchItemView.suggestionText.setText(name);
                searchItemView.suggestionIcon.setVisibility(View.VISIBLE);
                searchItemView.suggestionIcon.setImageResource(R.drawable.location_icon_grey);
            } else if(activeField.equals("COLLEGE")){

                // A college item without a result object returns the view unchanged, so a reused
                // row keeps whatever it showed before.
                JsonObject suggestion = data.getAsJsonObject().getAsJsonObject("result");
                if(suggestion==null){
                    return searchItemView;
                }

                if(suggestion.has("name")){
                    searchItemView.cardView.setVisibility(View.VISIBLE);
                    String name = suggestion.getAsJsonPrimitive("name").getAsString();
                    searchItemView.suggestionText.setText(TextFormatter.fromHtml(name));

                } else {
                    searchItemView.cardView.setVisibility(View.GONE);
                }
            } else if(activeField.equals("WORKPLACE")){
                JsonObject suggestion = data.getAsJsonObject().getAsJsonObject("result");
                if(suggestion.has("name")){
                    searchItemView.cardView.setVisibility(View.VISIBLE);
                    String name = suggestion.getAsJsonPrimitive("name").getAsString();
                    searchItemView.suggestionText.setText(TextFormatter.fromHtml(name));
                } else {
                    searchItemView.cardView.setVisibility(View.GONE);
                    return searchItemView;
                }
            }
            else {
                // Any other activeField value, such as DESIGNATION, hides the card.
                searchItemView.cardView.setVisibility(View.GONE);
            }
            return searchItemView;
        }


        @Override
        public boolean hasStableIds() {
            return false;
        }



        final class SearchItemView extends LinearLayout implements View.OnClickListener {
            View cardView;
            ImageView suggestionIcon;
            TextView suggestionText;
            JsonObject item;

            public SearchItemView(Context context) {
                super(context);

                // Inflating with this as the root returns the row itself. cardView is therefore
                // the whole row: hiding it hides the row's contents, and the click listener covers
                // the whole row.
                cardView = LayoutInflater.from(context).inflate(R.layout.autosuggest_cardview, this);
                suggestionText = (TextView)cardView.findViewById(R.id.textview_autosuggest_text);
                suggestionIcon = (ImageView)cardView.findViewById(R.id.imageview_autosuggest_icon);
                cardView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Stores the clicked JSON as the field's selection. A workplace pick stays in the
                // search panel so a designation can be chosen next, while hometown and college
                // picks return to the details panel.
                if(activeField.equals("HOMETOWN")){
                    JsonObject suggestion = item;
                    FenrozaApp.logEvent("Picked_Hometown");
                    String name = suggestion.getAsJsonPrimitive("description").getAsString();
                    hometownSelection = item;
                    hometownField.setText(name);

                } else if(activeField.equals("WORKPLACE")) {
                    JsonObject suggestion = item.getAsJsonObject().getAsJsonObject("result");
                    // A workplace result without a name is ignored, so it never becomes
                    // workplaceSelection.
                    if(!suggestion.has("name")){
                        return;
                    }

                    workplaceSelection = item;

                    FenrozaApp.logEvent("Picked_Workplace");

                    // Set before the search text is written, so the text watcher skips a company
                    // search for the picked name.
                    workplaceFromSearch = true;
                    String name = suggestion.getAsJsonPrimitive("name").getAsString();
                    workplaceField.setText(TextFormatter.fromHtml(name));
                    searchBox.setText(TextFormatter.fromHtml(name));
                    workplaceField.clearFocus();
                    searchBox.clearFocus();

                    jobFunction.setVisibility(View.VISIBLE);
                    dropDown.setVisibility(View.VISIBLE);
                    autosuggestResults.setVisibility(View.GONE);
                } else if(activeField.equals("COLLEGE")){
                    collegeSelection = item;
                    FenrozaApp.logEvent("Picked_College");
                    JsonObject suggestion = item.getAsJsonObject("result");
                    String name = suggestion.getAsJsonPrimitive("name").getAsString();
                    collegeField.setText(TextFormatter.fromHtml(name));
                    collegeField.clearFocus();
                    hideKeyboard();
                }
                // A workplace pick alone does not restyle the next button until updateNextButton
                // runs again, for example after a designation pick.
                if(activeField.equals("WORKPLACE")){
                    SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                    autosuggestList.setAdapter(adapter);
                    hideKeyboard();
                } else {
                    detailsView.setVisibility(View.VISIBLE);
                    autosuggestView.setVisibility(View.GONE);
                    autosuggestResults.setVisibility(View.GONE);
                    hideKeyboard();

                    // Hometown and college picks call updateNextButton. With a selection now set,
                    // this enables the button and hides skip.
                    updateNextButton();
                    SearchResultAdapter adapter = new SearchResultAdapter(new JsonArray());
                    autosuggestList.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public final void hideKeyboard(){
        // Uses the autosuggest panel's window token, which belongs to the activity window, so the
        // keyboard closes whichever field has focus.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autosuggestView.getWindowToken(), 0);
    }

    private void navigateToHome(){
        // Starts the home tabs with app_start_flag and NEW_USER_FLAG set to true. This activity is
        // not finished here.
        Intent intent = new Intent(this, com.fenroza.app.features.hometabscreens.HomeTabScreenActivity.class);
        intent.putExtra("app_start_flag", true);
        intent.putExtra("NEW_USER_FLAG", true);
        startActivity(intent);
    }

    public final void updateNextButton(){
        // Enabled when any selection, edited flag or designation is set. Enabling also closes the
        // keyboard, shows the details panel and hides skip, so a call made from a search path
        // brings the user back to details.
        if((hometownSelection != null)||(workplaceSelection != null)||(collegeSelection != null)||(hometownEdited)||
                (collegeEdited)||(workplaceEdited)||(jobFunctionValue!=null)){
            hideKeyboard();
            detailsView.setVisibility(View.VISIBLE);
            autosuggestView.setVisibility(View.GONE);
            nextActionText.setTextColor(Color.parseColor("#ffffff"));
            nextIcon.setImageResource(R.drawable.next_button_white);
            nextAction.setBackgroundResource(R.drawable.curved_edge_pink_2dp);
            skipView.setVisibility(View.GONE);
        } else {
            // The disabled branch only greys the button. It does not show skip again or change
            // which panel is visible.
            nextActionText.setTextColor(Color.parseColor("#d1d1d1"));
            nextIcon.setImageResource(R.drawable.next_button_lightgrey);
            nextAction.setBackgroundResource(R.drawable.curved_edge_f5f5f5_2dp);
        }
    }


}
