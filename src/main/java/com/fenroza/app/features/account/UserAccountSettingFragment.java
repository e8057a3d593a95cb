/*
 * Builds the account settings screen. When the view is created it reads cached values from the
 * shared preferences, shows or hides sections based on gender, sign-in type and feature flags, and
 * wires each control to a Retrofit call that sends the change to the server. Most toggles update
 * the view and the local preference at once and send the request in the background. A few controls
 * write the preference only after a passing response, so the stored value can trail the control
 * until then. The daily chat-request count stays in a field while the screen is open and is sent
 * only in onStop, while onResume refreshes the Facebook row and the hometown, workplace and
 * college rows from the user-details endpoint.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BirthdateDialog;
import com.fenroza.app.DeleteAccountDialog;
import com.fenroza.app.EmailDialog;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LocationUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.SignOutDialog;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.rangeseekbar.RangeSeekBar;
import com.fenroza.app.custom.widgets.Switch;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener for the fixed buttons registered in onViewCreated; controls that
 * carry their own state get anonymous listeners instead. The view fields are filled once in
 * onViewCreated, so onResume and showCity rely on that having run first.
 */
public class UserAccountSettingFragment extends QuickReturnFragment implements View.OnClickListener {
    /**
     * Holds the same view passed to onViewCreated. onResume and showCity look up their rows
     * through it after creation.
     */
    public View rootView;
    View referralView;
    RangeSeekBar<Integer> chatRequestSeekBar;
    ImageView emailNotificationImage;
    ImageView pushNotificationImage;
    /**
     * Comes from the "KEY_FOCUS_SETTING" argument when present. Only the value "KEY_CHAT_SETTING"
     * has an effect: it makes the screen scroll to the privacy header once layout is done.
     */
    String focusSetting;
    NestedScrollView scrollView;
    SwitchButton allowMessageSwitch;

    SwitchButton hideAgeSwitch;

    private TextView hideAgeMessage;
    TextView privacyHeader;
    private TextView emailText;
    private ImageView privateModeImage;
    private ImageView womenModeImage;
    private LinearLayout womenModeLayout;
    private LinearLayout womenPrivateLayout;
    private LinearLayout hideAgeLayout;
    private LinearLayout womenPostVisibilityLayout;

    private Switch womenPostVisibilitySwitch;
    private TextView womenPostVisibilityMessage;
    private TextView hideInfoMessage;
    private SwitchButton hideInfoSwitch;
    private LinearLayout hideInfoLayout;
    /**
     * Is true only while onViewCreated puts the hide-age and hide-info switches back to their
     * saved state. Both switch listeners return early while it is set, so restoring sends no
     * request and logs no event.
     */
    private boolean restoringPrivacySwitches;

    @Override
    public final void scrollToTop() {
        // 33 is the value of View.FOCUS_UP, so fullScroll jumps to the top of the scroll content.
        // The header-bar click listener set up in onViewCreated also calls this method.
        scrollView.fullScroll(33);
    }

    TextView editHometown;
    TextView editWorkplace;
    TextView editCollege;
    private EmojiconTextView messageText;
    /**
     * Holds the chat-request limit shown by the seek bar. It starts from the stored preference,
     * changes as the user drags, and onStop sends its current value.
     */
    int maxChatRequests;
    private TextView selectedRequestCount;
    /**
     * Holds "first last", built in onViewCreated from the user info map. onResume reuses it as the
     * Facebook account name.
     */
    private String userName = "";
    private View friendRequestSettingLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_acc_setting, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments may be absent, so the null check keeps focusSetting null, and then no scroll
        // is scheduled at the end of setup.
        if (getArguments() != null && getArguments().containsKey("KEY_FOCUS_SETTING")) {
            focusSetting = getArguments().getString("KEY_FOCUS_SETTING");
        }

        rootView = view;
        // The referral-code click handler finds its EditText through this field, and it points at
        // the same root view.
        referralView = view;
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        emailText = (TextView) view.findViewById(R.id.user_account_email);
        messageText = (EmojiconTextView) view.findViewById(R.id.message1);
        // Sets the rating prompt in code, so it replaces any text the layout gives message1.
        messageText.setText("Please take 10 seconds to rate us 5-stars and help us bring more like-minded people to you.\uD83D\uDE4F");

        // Every view registered with this goes through the switch in onClick. The
        // user_account_facebook case there does nothing.
        view.findViewById(R.id.user_account_facebook).setOnClickListener(this);
        view.findViewById(R.id.sign_out).setOnClickListener(this);
        view.findViewById(R.id.referral_code_submit_button).setOnClickListener(this);
        view.findViewById(R.id.user_account_delete).setOnClickListener(this);
        view.findViewById(R.id.view_about_fenroza).setOnClickListener(this);
        view.findViewById(R.id.view_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.view_terms_of_use).setOnClickListener(this);

        // feedback related
        view.findViewById(R.id.feedback_action_1).setTag(UserFeedbackActivity.FEEDBACK_LOVE_IT);
        // The onClick handler reads each tag back. For actions 2 and 3 it sends the tag's string
        // as the feedback type extra. The tags on actions 1 and 4 are set but not read by the code
        // shown.
        view.findViewById(R.id.feedback_action_2).setTag(UserFeedbackActivity.FEEDBACK_LIKE_IT);
        view.findViewById(R.id.feedback_action_3).setTag(UserFeedbackActivity.FEEDBACK_OKAY);
        view.findViewById(R.id.feedback_action_4).setTag(UserFeedbackActivity.FEEDBACK_DONT_LIKE);

        view.findViewById(R.id.feedback_action_1).setOnClickListener(this);
        view.findViewById(R.id.feedback_action_2).setOnClickListener(this);
        view.findViewById(R.id.feedback_action_3).setOnClickListener(this);

        // Action 4 gets its own listener instead of this, so it always opens
        // DontLikeAppFeedbackActivity, and the onClick switch has no case for it.
        view.findViewById(R.id.feedback_action_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DontLikeAppFeedbackActivity.class);
                startActivity(intent);
            }
        });

        emailNotificationImage = (ImageView) view.findViewById(R.id.user_account_email_notification);
        pushNotificationImage = (ImageView) view.findViewById(R.id.user_account_push_notification);

        // The null checks let the screen run with a layout that has no notification images.
        // setEmailNotificationChecked and setPushNotificationChecked use the same guard.
        if (emailNotificationImage != null) {
            emailNotificationImage.setOnClickListener(this);
        }
        if (pushNotificationImage != null) {
            pushNotificationImage.setOnClickListener(this);
        }

        // The response sets both notification images and their Boolean tags. onClick can flip an
        // image only after its tag exists, so a tap before this returns sends the request but
        // leaves the image as it is.
        FenrozaApiClient.getApi().getUserSettings(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject data = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    boolean isOn = false;
                    // A missing email_notification key counts as off. push_notification is read
                    // without a has check, so the response is expected to contain it.
                    if (data.has("email_notification")) {
                        isOn = data.getAsJsonPrimitive("email_notification").getAsBoolean();
                    }
                    setEmailNotificationChecked(isOn);
                    isOn = data.getAsJsonPrimitive("push_notification").getAsBoolean();
                    setPushNotificationChecked(isOn);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        View peopleDiscoverySettings = view.findViewById(R.id.linearlayout_people_discovery_settings);
        chatRequestSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.chat_request_range_seekbar);

        // Hidden for everyone by default and made visible again only in the female branch below.
        peopleDiscoverySettings.setVisibility(View.GONE);

        privacyHeader = (TextView) view.findViewById(R.id.header_privacy);
        womenModeLayout = (LinearLayout) view.findViewById(R.id.user_setting_fragment_women_mode_ll);
        womenPostVisibilitySwitch = (Switch) view.findViewById(R.id.women_post_visibility_switch);
        womenPostVisibilityMessage = (TextView) view.findViewById(R.id.women_post_visibility_message);
        womenPostVisibilityLayout = (LinearLayout) view.findViewById(R.id.women_post_visibilityll);
        // The switch gets its saved state before the listener is attached, so this setChecked
        // triggers no server update or analytics event.
        boolean isOn = AppPrefs.getPreferences().getBoolean("post_gender_privacy", false);
        if (isOn) {
            womenPostVisibilitySwitch.setChecked(true);
        } else {
            womenPostVisibilitySwitch.setChecked(false);
        }
        // Each change writes the preference at once, updates the message, logs an analytics event
        // and flushes it, and sends "ON" or "OFF" to the server. The success callback writes the
        // same preference again.
        womenPostVisibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    final String onValue = "ON";
                    FenrozaApiClient.getApi().updatePostGenderPrivacy(onValue, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // onValue is always "ON", so this evaluates to true and matches the
                            // value already written below.
                            final boolean onValueBool = onValue.equals("ON");
                            AppPrefs.editor.putBoolean("post_gender_privacy", onValueBool).apply();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    womenPostVisibilityMessage.setText("Your posts will be visible only to women");
                    // Written without waiting for the server, so the preference follows the switch
                    // even when the request fails.
                    AppPrefs.editor.putBoolean("post_gender_privacy", true).apply();
                    FenrozaApp.logEvent("Settings_Post_OnlyWomen");
                    FenrozaApp.flushEvents();

                } else {
                    final String offValue = "OFF";
                    FenrozaApiClient.getApi().updatePostGenderPrivacy(offValue, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // "OFF".equals("ON") is false, so success stores false, the same value
                            // written just below.
                            final boolean offValueBool = offValue.equals("ON");
                            AppPrefs.editor.putBoolean("post_gender_privacy", offValueBool).apply();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    womenPostVisibilityMessage.setText("Your posts will be visible to everyone");
                    AppPrefs.editor.putBoolean("post_gender_privacy", false).apply();
                    FenrozaApp.logEvent("Settings_Post_Everyone");
                    FenrozaApp.flushEvents();
                }
            }
        });
        womenPrivateLayout = (LinearLayout) view.findViewById(R.id.user_setting_fragment_women_private_ll);
        hideAgeLayout = (LinearLayout) view.findViewById(R.id.ll_hide_age);
        hideInfoLayout = (LinearLayout) view.findViewById(R.id.ll_hide_info);
        womenModeImage = (ImageView) view.findViewById(R.id.user_account_women_mode_image_view);
        privateModeImage = (ImageView) view.findViewById(R.id.user_account_private_mode_image_view);
        // Compared case-sensitively against "female" here, while the hide-info listener and
        // onResume use equalsIgnoreCase. An empty value also drives the gender row further down.
        String gender = AppPrefs.getPreferences().getString("gender", "");
        friendRequestSettingLayout = view.findViewById(R.id.ll_max_friend_request_setting);
        if ("female".equals(gender)) {
            peopleDiscoverySettings.setVisibility(View.VISIBLE);
            womenModeLayout.setVisibility(View.VISIBLE);
            womenPrivateLayout.setVisibility(View.VISIBLE);
            womenPostVisibilityLayout.setVisibility(View.VISIBLE);
            // The hide-age row needs a date of birth, and the hide-info row needs at least one
            // non-empty profile name. For example, hometown "", workplace "Acme" and college ""
            // make the inner AND false, so other_info_filled becomes true.
            boolean is_dob_set = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
            boolean other_info_filled = false;
            if (!(AppPrefs.getPreferences().getString("HOME_TOWN_NAME", "").isEmpty() && AppPrefs.getPreferences().getString("WORK_PLACE_NAME", "").isEmpty() && AppPrefs.getPreferences().getString("college_name", "").isEmpty())) {
                other_info_filled = true;
            }
            if (is_dob_set) {
                hideAgeLayout.setVisibility(View.VISIBLE);
            }
            if (other_info_filled) {
                hideInfoLayout.setVisibility(View.VISIBLE);
            }

            privacyHeader.setText("SPECIAL PRIVACY SETTINGS (Exclusive for women)");
            // settings_discover_everyone is true when discovery is open to everyone (the default).
            // This local variable holds that flag, and setWomenModeChecked draws the unselected
            // image when it is true.
            boolean womenOnlyMode = AppPrefs.getPreferences().getBoolean("settings_discover_everyone", true);
            boolean privateMode = AppPrefs.getPreferences().getBoolean("KEY_IS_PRIVATE_MODE", false);

            setPrivateModeChecked(privateMode);
            setWomenModeChecked(womenOnlyMode);

            // Private mode locks the chat-request seek bar and the women-mode toggle and dims both
            // rows to half opacity. The private-mode click handler reverses or reapplies exactly
            // these steps.
            if (privateMode) {
                chatRequestSeekBar.setEnabled(false);
                womenModeImage.setEnabled(false);
                friendRequestSettingLayout.setAlpha(0.5f);
                womenModeLayout.setAlpha(0.5f);
                chatRequestSeekBar.touchDisabled = Boolean.TRUE;
            }
        }

        womenModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mode comes from the preference, not from the image. This handler
                // updates the preference only after a passing response, while the image changes at
                // once.
                boolean everyoneMode = AppPrefs.getPreferences().getBoolean("settings_discover_everyone", true);
                if (everyoneMode) {
                    setWomenModeChecked(false);
                    final boolean boolEveryoneMode = false;
                    // The constant decides the server value. Here boolEveryoneMode is false, so
                    // "GENDER" is sent, and on a passing response settings_discover_everyone
                    // becomes false.
                    String onEveryoneMode = "GENDER";
                    if (boolEveryoneMode) onEveryoneMode = "EVERYONE";
                    String finalOnPrivateMode = onEveryoneMode;
                    FenrozaApiClient.getApi().setDiscoverSettings(finalOnPrivateMode, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                AppPrefs.editor.putBoolean("settings_discover_everyone", boolEveryoneMode);
                                AppPrefs.editor.commit();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    // An analytics event is logged only when switching to women-only discovery,
                    // not when switching back.
                    FenrozaApp.logEvent("Set_Women_Only_Mode");
                    FenrozaApp.flushEvents();
                } else {
                    setWomenModeChecked(true);
                    final boolean boolEveryoneMode = true;
                    String onEveryoneMode = "GENDER";
                    // boolEveryoneMode is true in this branch, so "EVERYONE" is sent and the
                    // stored flag becomes true on a passing response.
                    if (boolEveryoneMode) onEveryoneMode = "EVERYONE";
                    String finalOnPrivateMode = onEveryoneMode;
                    FenrozaApiClient.getApi().setDiscoverSettings(finalOnPrivateMode, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                AppPrefs.editor.putBoolean("settings_discover_everyone", boolEveryoneMode);
                                AppPrefs.editor.commit();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            }
        });
        privateModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the women-mode toggle: read the saved flag, redraw at once, send
                // "ON" or "OFF", and store the new flag only on a passing response.
                boolean isPrivateMode = AppPrefs.getPreferences().getBoolean("KEY_IS_PRIVATE_MODE", false);
                if (isPrivateMode) {
                    setPrivateModeChecked(false);
                    final boolean boolPrivateMode = false;
                    String onPrivateMode = "OFF";
                    if (boolPrivateMode) onPrivateMode = "ON";
                    String finalOnPrivateMode = onPrivateMode;
                    FenrozaApiClient.getApi().setPrivateMode(finalOnPrivateMode, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                AppPrefs.editor.putBoolean("KEY_IS_PRIVATE_MODE", boolPrivateMode);
                                AppPrefs.editor.commit();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    // Turning private mode off restores full opacity and re-enables the seek bar
                    // and women-mode image. touchDisabled is cleared as well, so the bar takes
                    // touches again.
                    chatRequestSeekBar.setEnabled(true);
                    womenModeImage.setEnabled(true);
                    friendRequestSettingLayout.setAlpha(1.0f);
                    womenModeLayout.setAlpha(1.0f);
                    chatRequestSeekBar.setEnabled(true);
                    chatRequestSeekBar.touchDisabled = Boolean.FALSE;
                } else {
                    setPrivateModeChecked(true);
                    final boolean boolPrivateMode = true;
                    String onPrivateMode = "OFF";
                    // boolPrivateMode is true here, so "ON" is sent. Only this direction logs
                    // Set_Private_Mode.
                    if (boolPrivateMode) onPrivateMode = "ON";
                    String finalOnPrivateMode = onPrivateMode;
                    FenrozaApiClient.getApi().setPrivateMode(finalOnPrivateMode, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                AppPrefs.editor.putBoolean("KEY_IS_PRIVATE_MODE", boolPrivateMode);
                                AppPrefs.editor.commit();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    chatRequestSeekBar.setEnabled(false);
                    womenModeImage.setEnabled(false);
                    friendRequestSettingLayout.setAlpha(0.5f);
                    womenModeLayout.setAlpha(0.5f);
                    chatRequestSeekBar.touchDisabled = Boolean.TRUE;
                    FenrozaApp.logEvent("Set_Private_Mode");
                    FenrozaApp.flushEvents();
                }
            }
        });

        // Looks the view up in the host activity's layout, so the host must contain a header_bar.
        // A tap there scrolls this screen to the top.
        getActivity().findViewById(R.id.header_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        // The current limit and the seek bar's upper bound come from two separate keys, each
        // defaulting to 10. For example, with a bound of 10 and a stored limit of 4, the bar spans
        // 0 to 10 with its thumb at 4 and the label reads "4".
        maxChatRequests = AppPrefs.getPreferences().getInt("KEY_MAX_CHAT_REQUESTS_COUNT_PER_DAY", 10);

        selectedRequestCount = (TextView) view.findViewById(R.id.selected_request_count);
        selectedRequestCount.setTypeface(selectedRequestCount.getTypeface(), Typeface.BOLD);
        final TextView requestInfoText = (TextView) view.findViewById(R.id.request_info_text);
        int progress = AppPrefs.getPreferences().getInt("daily_chat_request_limit", 10);
        // With notify-while-dragging on, the count label and info text update during the drag, not
        // only on release.
        chatRequestSeekBar.setNotifyWhileDragging(true);
        chatRequestSeekBar.setRangeValues(0, progress);
        chatRequestSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onValueChanged(Integer givenMaxChatRequests) {
                maxChatRequests = givenMaxChatRequests;
                selectedRequestCount.setText(String.valueOf(maxChatRequests));
                // Zero uses its own string resource. Any positive count is formatted into the "num
                // friends selected" string.
                requestInfoText.setText(maxChatRequests > 0 ? String.format(getResources().getString(R.string.user_accoutn_setting_num_friends_selected), maxChatRequests) : getString(R.string.user_account_setting_0_friend_selected));
            }
        });
        // The label and info text are set directly after placing the thumb, so the first display
        // does not rely on the listener firing for this call.
        chatRequestSeekBar.setSelectedMaxValue(maxChatRequests);
        selectedRequestCount.setText(String.valueOf(maxChatRequests));
        requestInfoText.setText(maxChatRequests > 0 ? String.format(getResources().getString(R.string.user_accoutn_setting_num_friends_selected), maxChatRequests) : getString(R.string.user_account_setting_0_friend_selected));
        String feedbackMessage = getResources().getString(R.string.feedback_msg_5);

        // Turns part of the feedback message into a link. Tapping it opens an email chooser to the
        // support address, with a subject built from the first name and a body that lists version,
        // device, Android version and the user's unique id.
        ClickableSpan pingClick = new ClickableSpan() {
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + AppPrefs.getFirstName());
                    // Builds "name(code)". For version name "2.1" and version code 45, this gives
                    // "2.1(45)".
                    String appBuildVersion = LocationUtils.getAppVersionName(getContext()) + "" + "(" + String.valueOf(LocationUtils.getAppVersionCode(getContext()) + ")");
                    String text = "App Version : " + appBuildVersion + "\n";

                    String deviceName = "Device Name : " + LocationUtils.getDeviceName() + "\n";
                    String androidVersion = "Android Version : " + LocationUtils.getAndroidVersion() + "\n\n";
                    String uniqueId = "Unique Id : " + AppPrefs.getUserUuid() + "\n\n";

                    text = text + deviceName + androidVersion + uniqueId + "User Feedback : ";

                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, "Share your thoughts.."));
                } catch (ActivityNotFoundException e) {
                    CrashlyticsCore.getInstance().logException(e);
                }
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00b7d8"));
            }
        };
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(feedbackMessage);
        // The link covers the 14 characters running from 76 to 62 positions before the end of the
        // message. The resource string must therefore be at least 76 characters long, or setSpan
        // throws IndexOutOfBoundsException.
        spannableStringBuilder.setSpan(pingClick, feedbackMessage.length() - 76, feedbackMessage.length() - 62, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView ping_text = (TextView) view.findViewById(R.id.ping_text);
        ping_text.setText(spannableStringBuilder);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        ping_text.setMovementMethod(LinkMovementMethod.getInstance());

        // The auto-start row appears only where TextFormatter reports the feature. Its pink dot
        // stays visible until the row has been opened once, which is tracked by
        // KEY_AUTO_START_SETTING_SET.
        if (TextFormatter.isAutoStartAvailable(getContext())) {
            if (!AppPreferences.getPreferences().getBoolean("KEY_AUTO_START_SETTING_SET", false)) {
                view.findViewById(R.id.imageview_autostart_pink_dot).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imageview_autostart_pink_dot).setVisibility(View.GONE);
            }
            view.findViewById(R.id.linear_layout_autostart_setting).setVisibility(View.VISIBLE);
            view.findViewById(R.id.linear_layout_autostart_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextFormatter.openAutoStartSettings(getContext());
                    // The flag is saved with commit after the settings screen is launched. The dot
                    // lookup below searches the clicked row, so the dot must sit inside that row
                    // to be hidden.
                    AppPreferences.editor.putBoolean("KEY_AUTO_START_SETTING_SET", true);
                    AppPreferences.editor.commit();
                    view.findViewById(R.id.imageview_autostart_pink_dot).setVisibility(View.GONE);
                    Build.MANUFACTURER.toUpperCase();
                    FenrozaApp.onAutoStartSettingOpened();
                }
            });
        }

        // Age defaults to 0 and is shown only when KEY_IS_DOB_SET is true.
        final int savedAge = AppPrefs.getPreferences().getInt("age", 0);
        final boolean isDobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
        final TextView ageText = (TextView) view.findViewById(R.id.textview_age);
        final TextView dobButton = (TextView) view.findViewById(R.id.textview_set_dob);

        final TextView genderText = (TextView) view.findViewById(R.id.textview_gender);
        final TextView genderButton = (TextView) view.findViewById(R.id.textview_set_gender);

        // The date-of-birth button and the gender button open the same dialog. saveDetails fills
        // both rows at once, and a gender other than "male" or "female" leaves the gender text
        // unchanged.
        final BirthdateDialog birthdateDialog = new BirthdateDialog(getActivity()) {
            @Override
            public final void saveDetails(int completeAge, String gender) {
                dobButton.setVisibility(View.GONE);
                ageText.setVisibility(View.VISIBLE);
                ageText.setText(String.valueOf(completeAge));

                genderButton.setVisibility(View.GONE);
                genderText.setVisibility(View.VISIBLE);
                if ("male".equals(gender)) {
                    genderText.setText("Male");
                } else if ("female".equals(gender)) {
                    genderText.setText("Female");
                }
            }
        };

        // With a date of birth saved, the whole ll_dob row is hidden. Otherwise the button stays
        // visible and opens the birthdate dialog.
        if (isDobSet) {
            view.findViewById(R.id.ll_dob).setVisibility(View.GONE);
            dobButton.setVisibility(View.GONE);
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(String.valueOf(savedAge));
        } else {
            view.findViewById(R.id.ll_dob).setVisibility(View.VISIBLE);
            dobButton.setVisibility(View.VISIBLE);
            ageText.setVisibility(View.GONE);
            dobButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    birthdateDialog.show();
                }
            });
        }
        // A saved gender hides its row and is shown as stored, then replaced by a capitalised
        // label for the two known values. For example, "female" becomes "Female", while any other
        // value keeps its stored spelling.
        if (!gender.isEmpty()) {
            view.findViewById(R.id.ll_gender).setVisibility(View.GONE);
            genderButton.setVisibility(View.GONE);
            genderText.setVisibility(View.VISIBLE);
            genderText.setText(gender);
            if ("male".equals(gender)) {
                genderText.setText("Male");
            } else if ("female".equals(gender)) {
                genderText.setText("Female");
            }
        } else {
            view.findViewById(R.id.ll_gender).setVisibility(View.VISIBLE);
            genderButton.setVisibility(View.VISIBLE);
            genderText.setVisibility(View.GONE);
            genderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    birthdateDialog.show();
                }
            });
        }
        String email = AppPrefs.getPreferences().getString("email", "");
        final TextView emailValueText = (TextView) view.findViewById(R.id.textview_email);
        final TextView setEmailButton = (TextView) view.findViewById(R.id.textview_set_email);
        // A saved email hides the ll_email row. Otherwise the button opens a new EmailDialog on
        // every tap.
        if (!email.isEmpty()) {
            view.findViewById(R.id.ll_email).setVisibility(View.GONE);
            setEmailButton.setVisibility(View.GONE);
            emailValueText.setVisibility(View.VISIBLE);
            emailValueText.setText(email);
        } else {
            view.findViewById(R.id.ll_email).setVisibility(View.VISIBLE);
            setEmailButton.setVisibility(View.VISIBLE);
            emailValueText.setVisibility(View.GONE);
            setEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmailDialog emailDialog = new EmailDialog(getContext()) {
                        @Override
                        public final void onEmailSaved(String email) {
                            // This updates only the button and value text. The ll_email row stays
                            // visible until the screen is rebuilt.
                            setEmailButton.setVisibility(View.GONE);
                            emailValueText.setVisibility(View.VISIBLE);
                            emailValueText.setText(email);
                        }
                    };
                    emailDialog.show();
                }
            });
        }
        final View connectFacebookLayout = view.findViewById(R.id.user_account_connect_facebook);
        // A tap starts verification only while no Facebook account is connected. Once connected,
        // the row still takes taps but does nothing.
        connectFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppPrefs.isFacebookConnected()) {
                    Intent verifyActivityIntent = new Intent(getActivity(), VerifyAccountActivity.class);
                    startActivity(verifyActivityIntent);
                }
            }
        });
        String auth_type = AppPrefs.getPreferences().getString("auth_type", "");
        ImageView emailIcon = (ImageView) view.findViewById(R.id.user_account_facebook_icon);
        // toString is called on first_name, so the user info map must contain it. last_name is
        // added through string concatenation.
        userName = AppPrefs.getUserInfoMap().get("first_name").toString();
        userName = userName + " " + AppPrefs.getUserInfoMap().get("last_name");
        // The sign-in type picks the icon and what the account line shows: the name for "facebook"
        // and "instagram", the email for "google", the phone number for "account_kit". Only
        // "facebook" hides the connect-Facebook row, and any other type leaves the icon, text and
        // row as the layout sets them.
        if ("facebook".equals(auth_type)) {
            emailIcon.setImageResource(R.drawable.settings_page_logoutbar_icon_fb);
            connectFacebookLayout.setVisibility(View.GONE);
            emailText.setText(userName);
        } else if ("instagram".equals(auth_type)) {
            emailIcon.setImageResource(R.drawable.settings_page_logoutbar_icon_insta);
            connectFacebookLayout.setVisibility(View.VISIBLE);
            emailText.setText(userName);
        } else if ("google".equals(auth_type)) {
            emailIcon.setImageResource(R.drawable.settings_page_logoutbar_icon_google);
            connectFacebookLayout.setVisibility(View.VISIBLE);
            emailText.setText(email);
        } else if ("account_kit".equals(auth_type)) {
            emailText.setText(AppPrefs.getPhoneNumber());
            connectFacebookLayout.setVisibility(View.VISIBLE);
        }

        View refreshButton = view.findViewById(R.id.textview_refresh_location);
        // The host must be MainActivity, or the cast fails. The spinner stays up until showCity
        // is called again with the new city.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).useHighAccuracyLocation();
                // The spinner replaces the city text until showCity runs again and swaps them
                // back.
                view.findViewById(R.id.progress_bar_update_city).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textview_user_city).setVisibility(View.GONE);
                FenrozaApp.logEvent("Refresh_Location");
            }
        });

        // Draws the saved city once during setup, which also hides the spinner.
        showCity();

        editHometown = (TextView) view.findViewById(R.id.textview_edit_hometown);
        editWorkplace = (TextView) view.findViewById(R.id.textview_edit_workplace);
        editCollege = (TextView) view.findViewById(R.id.textview_edit_college);

        // One listener serves all three edit buttons. It stores the field to focus in
        // GetCollegeWorkHometownActivity's static argFocusField and also sends it as an extra. An
        // id outside the three cases falls back to "COLLEGE" without logging.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String focusField = "COLLEGE";
                switch (view.getId()) {
                    case R.id.textview_edit_college:
                        FenrozaApp.logEvent("Add_College");
                        focusField = "COLLEGE";
                        GetCollegeWorkHometownActivity.argFocusField = focusField;
                        break;
                    case R.id.textview_edit_hometown:
                        FenrozaApp.logEvent("Add_Hometown");
                        focusField = "HOMETOWN";
                        GetCollegeWorkHometownActivity.argFocusField = focusField;
                        break;
                    case R.id.textview_edit_workplace:
                        FenrozaApp.logEvent("Add_Workplace");
                        focusField = "WORKPLACE";
                        GetCollegeWorkHometownActivity.argFocusField = focusField;
                        break;
                }
                Intent getCollegeWorkHometownActivity = new Intent(getContext(), GetCollegeWorkHometownActivity.class);
                getCollegeWorkHometownActivity.putExtra("ARG_VIEW_TYPE", "VIEW_EDIT");
                getCollegeWorkHometownActivity.putExtra(GetCollegeWorkHometownActivity.keyFocusField, GetCollegeWorkHometownActivity.argFocusField);
                startActivity(getCollegeWorkHometownActivity);
            }
        };

        editHometown.setOnClickListener(listener);
        editWorkplace.setOnClickListener(listener);
        editCollege.setOnClickListener(listener);

        hideInfoSwitch = (SwitchButton) view.findViewById(R.id.hide_info_switch);
        // Both privacy switches get the same track and thumb drawables.
        hideInfoSwitch.setBackDrawableRes(R.drawable.switch_track_selector);
        hideInfoSwitch.setThumbDrawableRes(R.drawable.switch_thumb_people_filter);
        hideInfoMessage = (TextView) view.findViewById(R.id.hide_info_msg);

        hideAgeSwitch = (SwitchButton) view.findViewById(R.id.hide_age_switch);
        hideAgeMessage = (TextView) view.findViewById(R.id.hide_age_message);
        hideAgeSwitch.setBackDrawableRes(R.drawable.switch_track_selector);
        hideAgeSwitch.setThumbDrawableRes(R.drawable.switch_thumb_people_filter);

        if (hideAgeSwitch != null) {
            hideAgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
                    // This guard depends on restoringPrivacySwitches being true only around the
                    // two setChecked calls below.
                    if (restoringPrivacySwitches) return;
                    HashMap<String, String> eventParams = new HashMap<>();
                    if (isChecked) {
                        hideAgeMessage.setText(R.string.hide_age_message_1);
                        eventParams.put("Value", "On");
                        FenrozaApp.logEvent("Show_My_Age", eventParams);
                    } else {
                        hideAgeMessage.setText(R.string.hide_age_message_2);
                        eventParams.put("Value", "Off");
                        FenrozaApp.logEvent("Show_My_Age", eventParams);
                    }
                    // The switch means "show my age", so the stored and sent value is its inverse.
                    // For example, checked gives hide_age false and message_1.
                    final boolean hide_age = !isChecked;
                    AppPrefs.editor.putBoolean("KEY_HIDE_AGE", hide_age).commit();
                    FenrozaApiClient.getApi().setHideAge(hide_age, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            FenrozaApiClient.isPassResponse(apiResponse, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            });
        }
        if (hideInfoSwitch != null) {
            hideInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
                    if (restoringPrivacySwitches) return;
                    HashMap<String, String> eventParams = new HashMap<>();
                    if (isChecked) {
                        hideInfoMessage.setText(R.string.hide_info_message_1);
                        eventParams.put("Value", "On");
                        FenrozaApp.logEvent("Show_My_Info", eventParams);
                    } else {
                        hideInfoMessage.setText(R.string.hide_info_message_2);
                        eventParams.put("Value", "Off");
                        FenrozaApp.logEvent("Show_My_Info", eventParams);
                    }

                    // KEY_HIDE_INFO stores the switch state as it is, while the server receives
                    // its inverse. The request goes out only for female users, and the preference
                    // and analytics are updated for everyone.
                    AppPrefs.editor.putBoolean("KEY_HIDE_INFO", isChecked).commit();
                    String gender = AppPrefs.getPreferences().getString("gender", "");
                    if (gender.equalsIgnoreCase("female")) {
                        FenrozaApiClient.getApi().setHideInfo(!isChecked, new Callback<ApiResponse>() {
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
            });

        }
        // The saved preferences drive the messages here, and the switches are set under the guard
        // flag. For example, KEY_HIDE_AGE true leaves the age switch unchecked with message_2, and
        // KEY_HIDE_INFO true checks the info switch with message_1.
        boolean isHideAge = AppPrefs.getPreferences().getBoolean("KEY_HIDE_AGE", false);
        boolean isHideInfo = AppPrefs.getPreferences().getBoolean("KEY_HIDE_INFO", false);
        if (isHideAge) {
            hideAgeMessage.setText(R.string.hide_age_message_2);
        } else {
            hideAgeMessage.setText(R.string.hide_age_message_1);
        }

        // The listener above is already attached, so it is told to ignore these restoring calls.
        restoringPrivacySwitches = true;
        hideAgeSwitch.setChecked(!isHideAge);
        if (isHideInfo) {
            hideInfoMessage.setText(R.string.hide_info_message_1);
        } else {
            hideInfoMessage.setText(R.string.hide_info_message_2);
        }
        hideInfoSwitch.setChecked(isHideInfo);
        restoringPrivacySwitches = false;

        final View openMessageLayout = view.findViewById(R.id.ll_receive_open_message);
        allowMessageSwitch = (SwitchButton) view.findViewById(R.id.allow_anyone_to_message_switch);
        // The open-message row is shown only when the open-chat feature flag is set. While "allow
        // anyone" is on, the friend-request limit row is hidden, since the two settings are shown
        // as alternatives.
        final boolean isAllowAnyone = AppPrefs.getPreferences().getBoolean("KEY_ALLOW_ANYONE_TO_MESSAGE", false);
        boolean openChat = AppPrefs.getPreferences().getBoolean("KEY_ENABLE_OPEN_CHAT", false);
        if (openChat) {
            openMessageLayout.setVisibility(View.VISIBLE);
            allowMessageSwitch.setBackDrawableRes(R.drawable.switch_track_selector);
            allowMessageSwitch.setThumbDrawableRes(R.drawable.switch_thumb_people_filter);
            allowMessageSwitch.setChecked(isAllowAnyone);
            friendRequestSettingLayout.setVisibility(isAllowAnyone ? View.GONE : View.VISIBLE);
        } else {
            openMessageLayout.setVisibility(View.GONE);
            friendRequestSettingLayout.setVisibility(View.VISIBLE);
        }

        if (allowMessageSwitch != null) {
            // Attached after setChecked above, so restoring the saved state sends nothing. Each
            // change writes the preference with commit and sends the new value.
            allowMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
                    friendRequestSettingLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                    AppPrefs.editor.putBoolean("KEY_ALLOW_ANYONE_TO_MESSAGE", isChecked).commit();
                    FenrozaApiClient.getApi().setAllowAnyoneToMessage(isChecked, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            FenrozaApiClient.isPassResponse(apiResponse, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            });
        }

        // post delays the scroll until after layout, so the header's bounds are measured. With
        // 75dp and a density of 2.0, the offset is 150px, and the view scrolls to the header's
        // bottom minus 150.
        if ("KEY_CHAT_SETTING".equals(focusSetting) && scrollView != null && allowMessageSwitch != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int toolbarHeightDp = 75;
                    final float scale = getActivity().getResources().getDisplayMetrics().density;
                    int toolbarHeightInPx = (int) (toolbarHeightDp * scale);
                    Rect viewBounds = ViewUtils.getViewBounds(view.findViewById(R.id.header_privacy));
                    scrollView.scrollTo(0, viewBounds.bottom - toolbarHeightInPx);
                }
            });
        }
        boolean auto_play_enabled = AppPrefs.getPreferences().getBoolean("KEY_ENABLE_YOUTUBE_PLAYER", false);
        if (auto_play_enabled) {
            // The auto-play icon shows the saved setting, which defaults to on.
            final ImageView autoPlayIcon = (ImageView) rootView.findViewById(R.id.iv_auto_play_status);
            autoPlayIcon.setImageResource(AppPrefs.getPreferences().getBoolean("KEY_AUTO_PLAY_SETTING", true) ? R.drawable.checkbox_selected : R.drawable.account_notification_checkbox);
            autoPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean boolAutoPlay = AppPrefs.getPreferences().getBoolean("KEY_AUTO_PLAY_SETTING", true);
                    // The request value is the inverse of the saved setting, and the icon flips at
                    // once. The preference then takes whatever auto_play value the server returns,
                    // not the requested one.
                    final String onAutoPlayString = boolAutoPlay ? "OFF" : "ON";
                    autoPlayIcon.setImageResource(boolAutoPlay ? R.drawable.account_notification_checkbox : R.drawable.checkbox_selected);
                    FenrozaApiClient.getApi().setAutoPlay(onAutoPlayString, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                if ("ON".equals(apiResponse.getAsJsonObject().getAsJsonPrimitive("auto_play").getAsString())) {
                                    AppPrefs.editor.putBoolean("KEY_AUTO_PLAY_SETTING", true).commit();
                                } else {
                                    AppPrefs.editor.putBoolean("KEY_AUTO_PLAY_SETTING", false).commit();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            });
        } else {
            // Without the YouTube player flag, the auto-play row and its app-settings header are
            // both hidden.
            rootView.findViewById(R.id.ll_autoplay_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.header_app_settings).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns, so the Facebook row reflects a connection made in
        // VerifyAccountActivity. userName was built in onViewCreated, which runs before onResume.
        boolean isFbAccountConnected = AppPrefs.isFacebookConnected();
        View connectFacebook = rootView.findViewById(R.id.ll_connect_facebook);
        TextView fbText = (TextView) rootView.findViewById(R.id.facebook_account_name);
        if (!isFbAccountConnected) {
            connectFacebook.setVisibility(View.VISIBLE);
            fbText.setVisibility(View.GONE);
        } else {
            connectFacebook.setVisibility(View.GONE);
            fbText.setVisibility(View.VISIBLE);
            fbText.setText(userName);
        }
        // The first user in the response fills the hometown, workplace and college rows. The
        // hometown, workplace and education objects must be present, and only their name key is
        // optional.
        FenrozaApiClient.getApi().getUserDetails(AppPrefs.getUserId(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    return;
                }
                JsonArray users = apiResponse.getAsJsonObject().getAsJsonArray("users");
                if (users.size() != 0) {
                    JsonObject userlocation = users.get(0).getAsJsonObject();
                    JsonObject hometownObject = userlocation.getAsJsonObject("hometown");

                    if (hometownObject.has("name")) {
                        String hometownName = hometownObject.getAsJsonPrimitive("name").getAsString();
                        ((TextView) rootView.findViewById(R.id.textview_user_hometown)).setText(hometownName);
                        // With a hometown or college name, the edit button is hidden and, for
                        // female users, a visibility marker is shown. A workplace name keeps its
                        // button, relabelled "EDIT".
                        editHometown.setVisibility(View.GONE);
                        String gender = AppPrefs.getPreferences().getString("gender", "");
                        if (gender.equalsIgnoreCase("female")) {
                            rootView.findViewById(R.id.info_visibility).setVisibility(View.VISIBLE);
                        }
                        // The names are saved so that the next onViewCreated can decide whether to
                        // show the hide-info row.
                        AppPrefs.editor.putString("HOME_TOWN_NAME", hometownName).commit();
                    } else {
                        editHometown.setText("ADD");
                    }
                    JsonObject workplaceObject = userlocation.getAsJsonObject("workplace");
                    if (workplaceObject.has("name")) {
                        String workplaceName = workplaceObject.getAsJsonPrimitive("name").getAsString();
                        ((TextView) rootView.findViewById(R.id.textview_user_workplace)).setText(workplaceName);
                        editWorkplace.setText("EDIT");
                        AppPrefs.editor.putString("WORK_PLACE_NAME", workplaceName).commit();
                    } else {
                        editWorkplace.setText("ADD");
                    }
                    JsonObject collegeObject = userlocation.getAsJsonObject("education");
                    if (collegeObject.has("name")) {
                        String collegeName = collegeObject.getAsJsonPrimitive("name").getAsString();
                        ((TextView) rootView.findViewById(R.id.textview_user_college)).setText(collegeName);
                        editCollege.setVisibility(View.GONE);
                        String gender = AppPrefs.getPreferences().getString("gender", "");
                        if (gender.equalsIgnoreCase("female")) {
                            rootView.findViewById(R.id.info_visibility3).setVisibility(View.VISIBLE);
                        }
                        AppPrefs.editor.putString("college_name", collegeName).commit();
                    } else {
                        editCollege.setText("ADD");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the limit on every stop, whether or not it changed.
        FenrozaApiClient.getApi().updateFriendRequestsPerDay(maxChatRequests, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // The stored value is compared before being overwritten, so the event fires only
                // on a real change. For example, stored 10 and current 5 logs Change_Max_Request
                // with num_requests "5".
                if (AppPrefs.getPreferences().getInt("KEY_MAX_CHAT_REQUESTS_COUNT_PER_DAY", 10) != maxChatRequests) {
                    //maxRequest is changed
                    HashMap<String, String> eventParams = new HashMap<>();
                    eventParams.put("num_requests", String.valueOf(maxChatRequests));
                    FenrozaApp.logEvent("Change_Max_Request", eventParams);
                }
                AppPrefs.editor.putInt("KEY_MAX_CHAT_REQUESTS_COUNT_PER_DAY", maxChatRequests);
                AppPrefs.editor.commit();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * true draws the unselected checkbox and false the selected one. Callers pass the
     * everyone-discovery flag, so the box looks checked while women-only mode is on.
     */
    private void setWomenModeChecked(boolean checked) {
        if (checked) {
            womenModeImage.setImageResource(R.drawable.account_notification_checkbox);
        } else {
            womenModeImage.setImageResource(R.drawable.checkbox_selected);
        }
    }

    private void setPrivateModeChecked(boolean checked) {
        if (checked) {
            privateModeImage.setImageResource(R.drawable.checkbox_selected);
        } else {
            privateModeImage.setImageResource(R.drawable.account_notification_checkbox);
        }
    }

    /**
     * The Boolean tag holds the current state and is what onClick reads to decide the next state.
     * The image is only its drawn form.
     */
    private void setEmailNotificationChecked(boolean checked) {
        if (emailNotificationImage != null) {
            emailNotificationImage.setTag(checked);
            emailNotificationImage.setImageResource(checked ? R.drawable.checkbox_selected : R.drawable.account_notification_checkbox);
        }
    }

    private void setPushNotificationChecked(boolean checked) {
        if (pushNotificationImage != null) {
            pushNotificationImage.setImageResource(checked ? R.drawable.checkbox_selected : R.drawable.account_notification_checkbox);
            pushNotificationImage.setTag(checked);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_account_push_notification:
                // The image toggles at once using the tag. The request names the setting but
                // carries no on/off value, and it is sent even when the tag is still null.
                if (pushNotificationImage != null && pushNotificationImage.getTag() != null) {
                    boolean isOn = (boolean) pushNotificationImage.getTag();
                    setPushNotificationChecked(!isOn);
                    if (isOn) {
                        FenrozaApp.logEvent("Turn_Off_Push_Notification");
                    }
                }
                FenrozaApiClient.getApi().setUserSettings("push_notification", new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                break;
            // Same as push notifications, but turning email off logs no event.
            case R.id.user_account_email_notification:
                if (emailNotificationImage != null && emailNotificationImage.getTag() != null) {
                    boolean isOn = (boolean) emailNotificationImage.getTag();
                    setEmailNotificationChecked(!isOn);
                }
                FenrozaApiClient.getApi().setUserSettings("email_notification", new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                break;
            case R.id.user_account_facebook:
                break;
            // The three info links open URLs from FenrozaApiClient.ApiUrls in an external viewer.
            case R.id.view_about_fenroza:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FenrozaApiClient.ApiUrls.aboutUrl)));
                break;
            case R.id.view_privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FenrozaApiClient.ApiUrls.privacyUrl)));
                break;
            case R.id.view_terms_of_use:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FenrozaApiClient.ApiUrls.termsUrl)));
                break;
            case R.id.sign_out:
                getActivity();
                // The dialog is shown first. The Signout event then records the sign-in type and
                // session count.
                SignOutDialog signOutdialog = new SignOutDialog(getActivity());
                signOutdialog.show();
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("auth_type", AppPrefs.getPreferences().getString("auth_type", ""));
                eventParams.put("num_sessions", AppPrefs.getAppSessionCount().toString());
                FenrozaApp.logEvent("Signout", eventParams);
                break;
            case R.id.user_account_delete:
                // Showing a dialog for an activity that is finishing can throw, so the dialog is
                // skipped in that case.
                if (!getActivity().isFinishing()) {
                    DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(getActivity());
                    deleteAccountDialog.show();
                }
                break;
            case R.id.referral_code_submit_button:
                EditText e = (EditText) referralView.findViewById(R.id.referral_code_edittext);
                // An empty code sends nothing. A passing response shows a toast, and any other
                // outcome is silent.
                if (!e.getText().toString().isEmpty()) {
                    FenrozaApiClient.getApi().submitReferralCode("-1", e.getText().toString(), new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                FenrozaApp.showToast(getContext(), "Referral code submitted");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
                break;
            case R.id.feedback_action_1:
                try {
                    // Opens the app's store listing. Any exception is printed, and the event is
                    // still logged and flushed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenroza.app")));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                FenrozaApp.logEvent("Love_The_App");
                FenrozaApp.flushEvents();
                break;
            case R.id.feedback_action_2:
            // Both actions open the feedback activity and pass the tag set in onViewCreated as the
            // feedback type.
            case R.id.feedback_action_3:
                view.getTag();
                FenrozaApp.onFeedbackStarted();
                Intent intent = new Intent(getContext(), UserFeedbackActivity.class);
                intent.putExtra(UserFeedbackActivity.EXTRA_FEEDBACK_TYPE, view.getTag().toString());
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Shows the saved city, or "Not available" when none is stored, then hides the refresh spinner
     * and shows the text. This undoes the state the refresh-location click sets.
     */
    public final void showCity() {
        TextView cityTextView = (TextView) rootView.findViewById(R.id.textview_user_city);
        String cityName = AppPrefs.getPreferences().getString("KEY_CITY_NAME", "Not available");
        cityTextView.setText(cityName);
        rootView.findViewById(R.id.progress_bar_update_city).setVisibility(View.GONE);
        cityTextView.setVisibility(View.VISIBLE);
    }

}
