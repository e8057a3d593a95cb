/*
 * Onboarding screen that collects a first and last name, a gender and an adult-content preference.
 * Names and gender already in AppPrefs are restored, and prefilled names are locked against
 * editing. Next stays dimmed and unselected until the trimmed first name has at least three
 * characters and a gender is set; the name watcher and both gender options re-run that check.
 * Tapping Next repeats the check with a toast for the first failure, commits the values to
 * AppPrefs, logs events, opens the next screen and sends the values to the server without waiting
 * on the reply. Back must be pressed twice within three seconds to leave.
 */
package com.fenroza.app.features.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.UserDropHelper;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectBasicUserDetails extends MainActivity {

    TextWatcher nameWatcher;
    /**
     * An empty gender means none is chosen; the gender options set "male" or "female". referrer is
     * the screen name passed to the drop-off record in onPause.
     */
    String gender = "",
            referrer = "SET_GENDER";
    /**
     * backPressedOnce marks a first back press that is still inside its three-second window.
     */
    boolean genderSubmitted = false, nameSubmitted = false,
            backPressedOnce = false;
    EditText lastNameInput, firstNameInput;
    LinearLayout nextButton;
    NativeBannerAdView adBanner;
    View maleOption, femaleOption;
    ImageView maleGenderDot, femaleGenderDot;
    /**
     * These initializers, like numPeopleToMeet below, read AppPrefs once when the activity object
     * is constructed, before onCreate, so later preference writes do not change them.
     */
    boolean genderEmpty = AppPrefs.getPreferences().getString("gender", "").length() == 0,
            facebookLinked = AppPrefs.getPreferences().getString("facebook_id", "").length() > 0;
    CheckBox adultContentCheckBox;
    int numPeopleToMeet = AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_basic_details);

        Typeface lato = Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf");
        TextView headerTitle = (TextView) findViewById(R.id.tv_header_title);

        firstNameInput = (EditText) findViewById(R.id.edittext_first_name);
        lastNameInput = (EditText) findViewById(R.id.edittext_last_name);
        // Done on the keyboard hides it and consumes the action; any other action returns false so
        // the default handling still runs.
        lastNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        maleOption = findViewById(R.id.ll_gender_male);
        TextView maleText = (TextView) findViewById(R.id.tv_gender_male);
        final ImageView maleIcon = (ImageView) findViewById(R.id.male_icon);
        maleGenderDot = (ImageView) findViewById(R.id.iv_gender_male_dot);

        femaleOption = findViewById(R.id.ll_gender_female);
        TextView femaleText = (TextView) findViewById(R.id.tv_gender_female);
        final ImageView femaleIcon = (ImageView) findViewById(R.id.female_icon);
        femaleGenderDot = (ImageView) findViewById(R.id.iv_gender_female_dot);

        adultContentCheckBox = (CheckBox) findViewById(R.id.checkBox_allow_adult_content);
        adultContentCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenrozaApp.logEvent("Clicked on Adult Content Checkbox");
            }
        });

        // nextButton must be found before setText on prefilled names, because that setText fires
        // nameWatcher and updateNextButton reads nextButton.
        nextButton = (LinearLayout) findViewById(R.id.ll_next);
        TextView nextButtonText = (TextView) findViewById(R.id.textView_Next);

        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.length();
                // Fires for every change in either name field, though only the first name counts
                // toward enabling Next.
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        firstNameInput.addTextChangedListener(nameWatcher);
        lastNameInput.addTextChangedListener(nameWatcher);

        // Set view fonts
        headerTitle.setTypeface(lato);
        nextButtonText.setTypeface(lato);

        firstNameInput.setTypeface(lato);
        lastNameInput.setTypeface(lato);

        String firstName = AppPrefs.getPreferences().getString("first_name", "");
        String lastName = AppPrefs.getPreferences().getString("last_name", "");

        if (!firstName.isEmpty()) {
            // setText fires nameWatcher, so Next is re-evaluated here; the field is then made
            // unfocusable so a stored name cannot be edited, while an empty stored name leaves the
            // field open.
            firstNameInput.setText(firstName);
            firstNameInput.clearFocus();
            firstNameInput.setFocusable(false);
            firstNameInput.setFocusableInTouchMode(false);
        }

        if (!lastName.isEmpty()) {
            lastNameInput.setText(lastName);
            lastNameInput.setClickable(false);
            lastNameInput.clearFocus();
            lastNameInput.setFocusable(false);
            lastNameInput.setFocusableInTouchMode(false);
        }

        final Typeface lato_bold = lato;

        // Selecting male fills its dot with pink, swaps both icons to the male-selected pair,
        // bolds its label and resets the female label to the default typeface; the female option
        // mirrors this.
        maleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "male";
                maleGenderDot.setImageResource(R.drawable.pink_dot);
                maleIcon.setImageResource(R.drawable.male_selected);
                femaleIcon.setImageResource(R.drawable.female_default_icon);
                femaleGenderDot.setImageResource(R.drawable.opinion_card_unselected_radio_button);
                maleText.setTypeface(lato_bold);
                hideKeyboard();
                femaleText.setTypeface(null);
                // Runs after gender is set so the Next state reflects the new choice.
                updateNextButton();
            }
        });

        femaleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "female";
                femaleGenderDot.setImageResource(R.drawable.pink_dot);
                femaleIcon.setImageResource(R.drawable.female_selected);
                maleIcon.setImageResource(R.drawable.male_default_icon);
                maleGenderDot.setImageResource(R.drawable.opinion_card_unselected_radio_button);
                femaleText.setTypeface(lato_bold);
                maleText.setTypeface(null);
                hideKeyboard();
                updateNextButton();
            }
        });

        registerKeyboardListener(findViewById(R.id.root_view), new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {

            }
        });

        // The saved gender is restored after the listeners are set. updateNextButton at the end then
        // reflects it in the Next state.
        gender = AppPrefs.getPreferences().getString("gender", "");

        final LinearLayout.LayoutParams underlineParams = new LinearLayout.LayoutParams(
                PixelUtils.toPixels(getApplicationContext(), 100),
                PixelUtils.toPixels(getApplicationContext(), 2)
        );
        underlineParams.gravity = Gravity.START;

        // Taps reach onNextClicked even while the button is dimmed, so that method repeats the
        // checks itself.
        nextButton.setOnClickListener(this::onNextClicked);
        updateNextButton();

        adBanner = (NativeBannerAdView) findViewById(R.id.adView);

        adBanner.load(getResources().getString(R.string.native_banner_ad_unit_name_gender), null, "Collect Name Gender Screen");

    }

    @Override
    public void onBackPressed() {

        // A new toast is built on each press; only the first press of a pair shows it.
        Toast exitMessage = Toast.makeText(this, R.string.doubleback_exit_message, Toast.LENGTH_SHORT);

        if (backPressedOnce) {
            exitMessage.cancel();
            // A second press within three seconds sends the task to the background and finishes
            // this activity.
            moveTaskToBack(true);
            finish();
            return;
        }

        this.backPressedOnce = true;
        exitMessage.show();

        // The handler is created on the main thread, where back presses arrive, so the reset runs
        // there 3000 ms later and reopens the one-press window.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The drop-off screen, SET_GENDER, is recorded for user "LOGIN" every time this activity pauses.
        UserDropHelper.saveUserDropScreen(this, "LOGIN", referrer);
    }

    void updateNextButton() {
        // Example: "  Al " trims to "Al", two characters, so Next stays at half alpha and
        // unselected even with a gender; "Ana" with "female" raises it to full alpha and selected.
        String userName = firstNameInput.getText().toString().trim();
        if (userName.length() >= 3 && !gender.trim().isEmpty()) {
            nextButton.animate().alpha(1.0f);
            nextButton.setSelected(true);
        } else {
            nextButton.animate().alpha(0.5f);
            nextButton.setSelected(false);
        }
    }

    private void onNextClicked(View v) {

        String firstName = "";
        String lastName = "";
        String chkBoxResult;

        String userName = firstNameInput.getText().toString().trim();

        // Checks run name first and then gender, so only the first failing rule is reported and
        // nothing is saved or sent.
        if (userName.length() < 3) {
            Toast.makeText(this, R.string.name_need_to_be_at_least_3_characters_long, Toast.LENGTH_SHORT).show();
            return;
        } else if (gender.trim().isEmpty()) {
            Toast.makeText(this, R.string.you_need_to_select_your_gender, Toast.LENGTH_SHORT).show();
            return;
        } else {
            firstName = firstNameInput.getText().toString().trim();
            lastName = lastNameInput.getText().toString().trim();
            // The checkbox state is kept as the string "true" or "false" for the event map and the
            // API call, and turned back into a boolean for the stored preference.
            chkBoxResult = Boolean.toString(adultContentCheckBox.isChecked());
            boolean adultContentPref = chkBoxResult.equals("true");
            AppPrefs.editor.putBoolean("KEY_ADULT_CONTENT_MODE", adultContentPref).commit();
        }

        // Save the info locally, and upload the info to server in the background regardless
        if (!"".equals(firstName)) {
            // Validation guarantees a trimmed first name of three or more characters, so this
            // block runs on every successful tap; the gender block below does too, since a gender
            // that is non-blank after trimming is non-empty.
            nameSubmitted = true;
            // Each value is committed on its own, and the last name may be stored empty.
            AppPrefs.editor.putString("first_name", firstName).commit();
            AppPrefs.editor.putString("last_name", lastName).commit();
            FenrozaApp.flushEvents(CollectBasicUserDetails.this);
            FenrozaApp.logEvent("Name_Added", new HashMap());
        }

        if (!"".equals(gender)) {
            genderSubmitted = true;
            AppPrefs.editor.putString("gender", gender).commit();
            FenrozaApp.flushEvents(CollectBasicUserDetails.this);
            FenrozaApp.logEvent("Gender_Selection", new HashMap());
        }

        HashMap userInfo = new HashMap();
        userInfo.put("Show Adult Content On Feed", chkBoxResult);
        FenrozaApp.logEvent("Clicked Next on Tell Us About Yourself", userInfo);

        // The next screen opens before the upload starts, and nothing on this screen waits for the
        // reply; the stored preferences hold the values either way.
        startActivity(ActivityNavigator.getNextIntent(CollectBasicUserDetails.this));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        FenrozaApiClient.getApi().setNameGender(firstName, lastName, gender, chkBoxResult, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                FenrozaApiClient.isPassResponse(apiResponse, response);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
