/*
 * Walks the onboarding and profile-detail screens under Robolectric against the stub server that
 * LoginTestSupport provides. The steps covered are name and gender, the photo step with pick, crop
 * and upload, city search, interests, intro topics and polls, the college prompt, hometown,
 * college search and suggestion, the first favourite post, and the drop reminder. Each test signs
 * in a user with some details already filled or left empty, builds one activity at a time, and
 * feeds each screen the intent the previous screen started, so a whole chain of screens runs
 * without real navigation. Checks read started intents, toasts, shared preferences and the JSON
 * user the server holds, and the tests wait for background saves where they happen. Two helpers
 * collect the interest tiles from a view tree and tap them.
 */
package com.fenroza.app.features.onboarding;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.TopicDatabaseHelper;
import com.fenroza.app.WhomToMeetTile;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.college.EditCollegeInfoActivity;
import com.fenroza.app.features.college.SearchCollegeActivity;
import com.fenroza.app.features.college.SuggestCollegeActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.PreferenceSelectionActivity;
import com.fenroza.app.service.AppNotificationManager.OnboardingDropNotificationReceiver;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Name and gender, interests, and college search and suggestion. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void startServer() {
        // server() is called for its effect before each test, and its return value is dropped.
        server();
    }

    @Test
    public void nameAndGenderGoToTheServerAndOnToTheNextStep() {
        // Signed in with no name and no gender, so the name step starts empty.
        JsonObject user = signIn(null, null, false);
        CollectBasicUserDetails activity = Robolectric.buildActivity(CollectBasicUserDetails.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_first_name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.edittext_last_name)).setText("Verma");
        activity.findViewById(R.id.ll_gender_female).performClick();
        activity.findViewById(R.id.ll_next).performClick();

        // The next step is checked before waiting for the save, so moving on does not wait for the
        // server's answer.
        assertEquals(CollectLocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // gender can be JSON null until the save lands, and getAsString on a JsonNull throws, so
        // the null case is mapped to null first.
        waitFor(() -> "female".equals(user.get("gender").isJsonNull() ? null : user.get("gender").getAsString()));
        assertEquals("Asha", user.get("first_name").getAsString());
        assertEquals("Verma", user.get("last_name").getAsString());
        // Gender is also kept in local preferences.
        assertEquals("female", AppPrefs.getPreferences().getString("gender", ""));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void thePhotoStepUploadsTheCroppedPictureAndMovesOn() throws Exception {
        JsonObject user = signIn(null, null, false);
        CollectBasicUserDetails details = Robolectric.buildActivity(CollectBasicUserDetails.class).setup().get();
        ((EditText) details.findViewById(R.id.edittext_first_name)).setText("Asha");
        details.findViewById(R.id.ll_gender_female).performClick();
        details.findViewById(R.id.ll_next).performClick();
        // The intent that the name step starts is reused to build the next screen,
        // CollectLocationActivity, which here shows the photo step.
        Intent photoStep = shadowOf(details).getNextStartedActivity();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // Registers a content provider under the authority "media" before the photo step is built.
        Robolectric.setupContentProvider(com.fenroza.app.features.sticker.StickerCropperTest.Scanner.class, "media");
        CollectLocationActivity activity = Robolectric.buildActivity(CollectLocationActivity.class, photoStep).setup().get();
        assertEquals("Show my photo to everyone", ((TextView) activity.findViewById(R.id.photo_privacy_switch_colllect_user_details_switch)).getText().toString());
        View frame = activity.findViewById(R.id.add_profile_pic_frame);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // The photo frame must be shown, laid out, and end within the decor view's height, so it
        // is on screen without scrolling.
        assertTrue(frame.isShown() && frame.getHeight() > 0 && at[1] + frame.getHeight() <= activity.getWindow().getDecorView().getHeight());

        // The picker hands back a photo, the cropper squares it and hands the crop back.
        activity.findViewById(R.id.add_profile_pic_frame).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker is answered with a file Uri of a 60 x 40 PNG written just above.
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The picked photo starts the cropper for a result with request code 73.
        assertEquals(73, crop.requestCode);
        com.fenroza.app.common.activity.ImageCropperActivity cropper =
                Robolectric.buildActivity(com.fenroza.app.common.activity.ImageCropperActivity.class, crop.intent).setup().get();
        // The first touchable view of the cropper is tapped, and its result code and intent are
        // then handed back to the photo step as the crop's answer.
        cropper.getWindow().getDecorView().getTouchables().get(0).performClick();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The server holds the picture as the user's default; the step shows it and Next moves on.
        waitFor(() -> user.has("profile_pictures"));
        String url = user.get("profile_picture").getAsString();
        // The pink circle becomes visible once the step shows the uploaded picture.
        waitFor(() -> activity.findViewById(R.id.pink_circle).getVisibility() == View.VISIBLE);
        assertEquals(url, AppPrefs.getPreferences().getString("profile_picture", ""));
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.profile_pic)).getDrawable() != null);
        activity.findViewById(R.id.ll_next).performClick();
        assertEquals(PreferenceSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNameOfTwoLettersIsRefused() {
        signIn(null, null, false);
        CollectBasicUserDetails activity = Robolectric.buildActivity(CollectBasicUserDetails.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_first_name)).setText(" Al ");
        activity.findViewById(R.id.ll_gender_male).performClick();
        activity.findViewById(R.id.ll_next).performClick();

        assertEquals(activity.getString(R.string.name_need_to_be_at_least_3_characters_long), ShadowToast.getTextOfLatestToast());
        // The refused name starts no next screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCityPickedFromTheSuggestionsIsSavedAndTheGroupsTabOpens() {
        JsonObject user = signIn("Asha", "female", true);
        CollectLocationActivity activity = Robolectric.buildActivity(CollectLocationActivity.class,
                new Intent().putExtra("location", true)).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_city_search_box)).setText("Pu");
        ((EditText) activity.findViewById(R.id.edittext_city_search_box)).setText("Pun");
        ListView suggestions = activity.findViewById(R.id.listview_autosuggestion_results);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);

        // getView with no recycled view builds the row; clicking it puts "Pune" in the box.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        assertEquals("Pune", ((EditText) activity.findViewById(R.id.edittext_city_search_box)).getText().toString());
        activity.findViewById(R.id.ll_next).performClick();

        // The next screen starts only after the save, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeTabScreenActivity.class.getName(), groups.getComponent().getClassName());
        // The home screen opens with the tab extra set to 1.
        assertEquals(1, groups.getIntExtra("keyWhichTab", 0));
        // The place id and name come from the picked suggestion.
        assertEquals("city-pune", user.getAsJsonObject("city_place").get("place_id").getAsString());
        assertEquals("Pune", user.getAsJsonObject("city_place").get("name").getAsString());
    }

    @Test
    public void aPickedCityEditedToAnotherIsSavedAsTyped() {
        JsonObject user = signIn("Asha", "female", true);
        CollectLocationActivity activity = Robolectric.buildActivity(CollectLocationActivity.class,
                new Intent().putExtra("location", true)).setup().get();
        EditText box = activity.findViewById(R.id.edittext_city_search_box);
        box.setText("Pun");
        ListView suggestions = activity.findViewById(R.id.listview_autosuggestion_results);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
        suggestions.getAdapter().getView(0, null, suggestions).performClick();

        // Editing the text after a pick drops the picked place: the name is saved as typed and
        // place_id as an empty string.
        box.setText("Nashik");
        activity.findViewById(R.id.ll_next).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Nashik", user.getAsJsonObject("city_place").get("name").getAsString());
        assertEquals("", user.getAsJsonObject("city_place").get("place_id").getAsString());
    }

    @Test
    public void afterThePhotoStepTheIntroTopicsAndPollsLeadHome() {
        JsonObject user = signIn("Asha", "female", false);
        // Interests picked on an earlier install: the interests step is left out.
        user.addProperty("num_people_to_meet", 6);
        AppPrefs.saveUser(new ApiResponse(server().store.session(user.get("id").getAsString())));
        CollectLocationActivity location = Robolectric.buildActivity(CollectLocationActivity.class).setup().get();
        location.findViewById(R.id.ll_next).performClick();
        Intent introIntent = shadowOf(location).getNextStartedActivity();
        assertEquals(FenrozaIntroActivity.class.getName(), introIntent.getComponent().getClassName());

        FenrozaIntroActivity intro = Robolectric.buildActivity(FenrozaIntroActivity.class, introIntent).setup().get();
        intro.findViewById(R.id.linearlayout_share_something).performClick();
        Intent topicsIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(OnBoardingTopicsActivity.class.getName(), topicsIntent.getComponent().getClassName());

        List<Topic> topics = new ArrayList<>();
        // Six local topics with ids 31 to 36 are stored in the topic database before the topics
        // screen is built, so the grid has them to show.
        String[] titles = {"Movies", "Books", "Music", "Food", "Travel", "Fitness"};
        for (int i = 0; i < titles.length; i++) {
            Topic topic = new Topic();
            topic.id = String.valueOf(31 + i);
            topic.title = titles[i];
            topic.imageUrl = "";
            topic.colorCode = "7800c2";
            topic.uniqueId = titles[i].toLowerCase();
            topics.add(topic);
        }
        TopicDatabaseHelper.getInstance(intro).saveTopics(topics);
        org.robolectric.android.controller.ActivityController<OnBoardingTopicsActivity> topicsController =
                Robolectric.buildActivity(OnBoardingTopicsActivity.class, topicsIntent).setup();
        OnBoardingTopicsActivity topicsScreen = topicsController.get();
        GridView grid = topicsScreen.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        View next = topicsScreen.findViewById(R.id.next);
        // Before each of the first five taps (0 to 4 followed) Next stays invisible; after the
        // fifth follow it is visible and the counter reads 5.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.INVISIBLE, next.getVisibility());
            // Row 0 is the header that keeps the grid below the intro toast.
            grid.getAdapter().getView(i + 1, null, grid).findViewById(R.id.topic_layout).performClick();
            int followed = i + 1;
            // Each follow is waited for, so the count is checked only after it has gone up by one.
            waitFor(() -> topicsScreen.followingCount == followed);
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("5", ((TextView) topicsScreen.findViewById(R.id.topic_count_textview)).getText().toString());
        next.performClick();
        Intent pollsIntent = shadowOf(topicsScreen).getNextStartedActivity();
        assertEquals(OnBoardingQuestionsActivity.class.getName(), pollsIntent.getComponent().getClassName());
        // The topics screen is paused, as when it is left, before the server's followed_topics is
        // checked.
        topicsController.pause();
        // followed_topics is a comma-joined list, here of five ids.
        waitFor(() -> user.has("followed_topics") && user.get("followed_topics").getAsString().split(",").length == 5);
        assertEquals(5, user.get("number_of_topics").getAsInt());

        // The server asks for 3 answers before the network is built.
        for (String question : new String[]{"Tea or coffee?", "Beach or hills?", "Books or films?", "Cats or dogs?"}) {
            FeedRoutes.addPoll(question, "The first", "The second");
        }
        OnBoardingQuestionsActivity polls = Robolectric.buildActivity(OnBoardingQuestionsActivity.class, pollsIntent).setup().get();
        android.support.v7.widget.RecyclerView list = polls.findViewById(R.id.question_list);
        waitFor(() -> polls.pollAdapter.items.size() == 4);
        TextView left = polls.findViewById(R.id.textview_onboarding_polls_count);
        // The counter starts at the three answers still needed.
        assertEquals("3", left.getText().toString());
        for (int i = 0; i < 3; i++) {
            // Row 0 is the header; each poll's first option is its first row.
            android.support.v7.widget.RecyclerView.ViewHolder holder = polls.pollAdapter.createViewHolder(list, polls.pollAdapter.getItemViewType(i + 1));
            polls.pollAdapter.bindViewHolder(holder, i + 1);
            ((ViewGroup) holder.itemView.findViewById(R.id.opinions_layout)).getChildAt(0).findViewById(R.id.opinion_layout).performClick();
            int answered = i + 1;
            waitFor(() -> polls.answeredCount == answered);
        }
        // After the third answer the screen starts home on its own, flagged as a new user, and the
        // preference number_of_opinions is 3.
        waitFor(() -> shadowOf(polls).peekNextStartedActivity() != null);
        Intent home = shadowOf(polls).getNextStartedActivity();
        assertEquals(HomeTabScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("NEW_USER_FLAG", false));
        assertEquals(3, AppPrefs.getPreferences().getInt("number_of_opinions", 0));
    }

    @Test
    public void leavingOnboardingSchedulesOneReminderThatOpensHome() throws Exception {
        signIn(null, null, false);
        // Pausing and stopping the name step records SET_GENDER as the drop screen and schedules
        // the reminder alarm.
        Robolectric.buildActivity(CollectBasicUserDetails.class).setup().pause().stop();
        assertEquals("SET_GENDER", com.fenroza.app.AppPreferences.getPreferences().getString("KEY_USER_DROP_SCREEN", ""));
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Whole minutes by integer division, so time passing before this read can drop a value by
        // one; for example a trigger 180000 ms ahead, read 200 ms later, gives 179800 / 60000 = 2.
        long minutes = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue(minutes >= 2 && minutes <= 3);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OnboardingDropNotificationReceiver.class.getName(), fired.getComponent().getClassName());

        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The receiver is run directly with the alarm's saved intent rather than waiting for the
        // alarm.
        new OnboardingDropNotificationReceiver().onReceive(app, fired);
        android.app.Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Your feed is now ready. Tap to open and meet people like you!", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeTabScreenActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("NEW_USER_FLAG", false));

        // It is shown once.
        notifications.cancelAll();
        // After cancelAll a second run posts nothing, so the reminder is shown only once.
        new OnboardingDropNotificationReceiver().onReceive(app, fired);
        assertEquals(null, shadowOf(notifications).getNotification(0));
    }

    /**
     * Depth-first search that collects every WhomToMeetTile in view order and does not look inside
     * a tile once it is found.
     */
    private static List<WhomToMeetTile> tiles(View root) {
        List<WhomToMeetTile> found = new ArrayList<>();
        if (root instanceof WhomToMeetTile) {
            found.add((WhomToMeetTile) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(tiles(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static void tap(WhomToMeetTile tile) {
        // The click goes to the tile's inner layout rather than to the tile view itself.
        tile.findViewById(R.id.linearlayout_whom_to_meet_tile).performClick();
    }

    @Test
    public void fiveToFifteenInterestsAreSavedAndTheHomeScreenOpens() {
        JsonObject user = signIn("Asha", "male", false);
        PreferenceSelectionActivity activity = Robolectric.buildActivity(PreferenceSelectionActivity.class).setup().get();
        View next = activity.findViewById(R.id.linearlayout_whom_to_meet_next);
        // Top interests come first and the other interests after, so indexes 0 to 15 can span both
        // groups.
        List<WhomToMeetTile> tiles = tiles(activity.findViewById(R.id.flowlayout_whom_to_meet_top_intersets));
        tiles.addAll(tiles(activity.findViewById(R.id.flowlayout_whom_to_meet_other_intersets)));
        for (int i = 0; i < 4; i++) {
            tap(tiles.get(i));
        }
        // Four picks leave Next disabled, and its label asks for one more, so five is the minimum.
        assertFalse(next.isEnabled());
        assertEquals("CHOOSE 1 MORE", ((TextView) activity.findViewById(R.id.textview_whom_to_meet_next)).getText().toString());
        for (int i = 4; i < 16; i++) {
            tap(tiles.get(i));
        }
        // The 16th pick is refused.
        assertEquals(activity.getString(R.string.max_interest_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(tiles.get(15).getIsChosen());
        assertTrue(next.isEnabled());

        next.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeTabScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("NEW_USER_FLAG", false));
        assertTrue(AppPrefs.isOnboarded());
        waitFor(() -> user.has("people_to_meet"));
        // people_to_meet is a comma-joined list of the fifteen ids, in the order they were picked,
        // with tile 0 first.
        assertEquals(15, user.get("people_to_meet").getAsString().split(",").length);
        assertEquals(tiles.get(0).getSuggestionToMeet().id, user.get("people_to_meet").getAsString().split(",")[0]);
    }

    @Test
    public void anUnseenCollegePromptAfterOnboardingSavesTheSearchedCollegeAndGoesHome() {
        JsonObject user = signIn("Asha", "female", false);
        user.addProperty("num_people_to_meet", 6);
        // With people to meet and topics already on the session, Next on the location step opens
        // the college prompt.
        user.addProperty("number_of_topics", 5);
        AppPrefs.saveUser(new ApiResponse(server().store.session(user.get("id").getAsString())));
        CollectLocationActivity location = Robolectric.buildActivity(CollectLocationActivity.class).setup().get();
        location.findViewById(R.id.ll_next).performClick();
        Intent prompt = shadowOf(location).getNextStartedActivity();
        assertEquals(EditCollegeInfoActivity.class.getName(), prompt.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<EditCollegeInfoActivity> controller =
                Robolectric.buildActivity(EditCollegeInfoActivity.class, prompt).setup();
        EditCollegeInfoActivity edit = controller.get();
        assertEquals("Add college info", ((TextView) edit.findViewById(R.id.headerTextView)).getText().toString());
        // Opening the prompt marks seen_college_info on the server user.
        waitFor(() -> user.has("seen_college_info") && user.get("seen_college_info").getAsBoolean());
        View save = edit.findViewById(R.id.activity_edit_college_save);
        // The save button sits two levels under the scroll view, so it scrolls with the form.
        assertSame(edit.findViewById(R.id.scrollView), save.getParent().getParent());
        // With no keyboard open the form stays at its top.
        assertEquals(0, edit.findViewById(R.id.scrollView).getScrollY());
        // Save stays disabled until the form is filled.
        assertFalse(save.isEnabled());

        edit.findViewById(R.id.activity_edit_college_name_edittext).performClick();
        Intent searchIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(SearchCollegeActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchCollegeActivity search = Robolectric.buildActivity(SearchCollegeActivity.class, searchIntent).setup().get();
        ListView results = search.findViewById(R.id.search_college_list_view);
        ((EditText) search.findViewById(R.id.activity_search_college_name)).setText("Bombay");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        results.getAdapter().getView(0, null, results).findViewById(R.id.search_college_layout).performClick();
        // The search screen only stores the pick, and the form shows it after a pause and a
        // resume.
        controller.pause().resume();
        assertEquals("IIT Bombay", ((TextView) edit.findViewById(R.id.activity_edit_college_name_edittext)).getText().toString());
        ((android.widget.Spinner) edit.findViewById(R.id.spinner_joining_year)).setSelection(5);
        ((android.widget.Spinner) edit.findViewById(R.id.spinner_graduation_year)).setSelection(1);
        ((EditText) edit.findViewById(R.id.activity_edit_college_department_edittext)).setText("Physics");
        // Turning the relation switch on gives the relation STUDENT.
        edit.findViewById(R.id.activity_edit_college_relation_switch).performClick();
        // Runs the posted main-thread work so the save button's enabled state is updated before it
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(save.isEnabled());
        save.performClick();

        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(HomeTabScreenActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // college_id on the user points into the server's colleges map.
        assertEquals("IIT Bombay", server().login.colleges.get(user.get("college_id").getAsString()).get("name").getAsString());
        assertEquals("STUDENT", user.get("college_relation").getAsString());
        assertEquals("2018", user.get("join_date").getAsString());
        assertEquals("2022", user.get("end_date").getAsString());
        assertEquals("Physics", user.get("department").getAsString());
        assertEquals("STUDENT", AppPrefs.getPreferences().getString("college_relation", ""));
    }

    @Test
    public void aHometownTypedFromTheSettingsIsSavedOnTheProfile() {
        JsonObject user = signIn("Asha", "female", true);
        com.fenroza.app.features.account.UserAccountSettingActivity settings =
                Robolectric.buildActivity(com.fenroza.app.features.account.UserAccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.textview_edit_hometown).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        com.fenroza.app.features.account.GetCollegeWorkHometownActivity screen =
                Robolectric.buildActivity(com.fenroza.app.features.account.GetCollegeWorkHometownActivity.class, open).setup().get();
        View update = screen.findViewById(R.id.linearlayout_next_action);
        assertEquals("UPDATE", ((TextView) screen.findViewById(R.id.textview_next_action_text)).getText().toString());
        // Nothing given yet: the tap sends nothing.
        update.performClick();
        assertFalse(screen.isFinishing());

        EditText hometown = screen.findViewById(R.id.edittext_where_you_from);
        // A touch down on the hometown field brings up the search box on the same screen.
        hometown.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        EditText search = screen.findViewById(R.id.edittext_search_box);
        search.setText("Nashik");
        // Done on the search box copies its text into the hometown field.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Nashik", hometown.getText().toString());
        update.performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("Nashik", user.getAsJsonObject("hometown").get("name").getAsString());
        assertEquals("Updated details successfully!", ShadowToast.getTextOfLatestToast());
        // A successful update sets the KEY_UPDATE_ABOUT_INFO flag.
        assertTrue(AppPrefs.getPreferences().getBoolean("KEY_UPDATE_ABOUT_INFO", false));
    }

    @Test
    public void searchingCollegesListsTheMatchesAndPickingOneKeepsIt() {
        signIn("Asha", "female", true);
        SearchCollegeActivity activity = Robolectric.buildActivity(SearchCollegeActivity.class).setup().get();
        ListView results = activity.findViewById(R.id.search_college_list_view);
        ((EditText) activity.findViewById(R.id.activity_search_college_name)).setText("IIT");
        // At least two matches are expected for "IIT".
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 2);

        View row = null;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View candidate = results.getAdapter().getView(i, null, results);
            String text = ((TextView) candidate.findViewById(R.id.search_college_text)).getText().toString();
            // Each result row starts with the query; a row shows the name and city, yet only the
            // name ("IIT Bombay") is kept as college_name.
            assertTrue(text.startsWith("IIT "));
            if (text.equals("IIT Bombay, Mumbai")) {
                row = candidate;
            }
        }
        // If no row matched, row is still null and this click throws, which fails the test.
        row.findViewById(R.id.search_college_layout).performClick();
        assertEquals("IIT Bombay", AppPrefs.getPreferences().getString("college_name", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingCollegeCanBeSuggestedOnceNameAndCityAreGiven() {
        signIn("Asha", "female", true);
        SuggestCollegeActivity activity = Robolectric.buildActivity(SuggestCollegeActivity.class).setup().get();
        View send = activity.findViewById(R.id.activity_suggest_send_button);
        ((EditText) activity.findViewById(R.id.activity_suggest_college_name_edittext)).setText("NIT Trichy");
        // Send is enabled only once both the name and the city are filled.
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(R.id.activity_suggest_college_city_edittext)).setText("Tiruchirappalli");
        assertTrue(send.isEnabled());
        send.performClick();

        StubServer server = server();
        waitFor(() -> {
            // The colleges map is read while holding the store's monitor, so the read does not
            // interleave with other code that locks the store.
            synchronized (server.store) {
                return server.login.colleges.values().stream().anyMatch(c -> c.get("name").getAsString().equals("NIT Trichy"));
            }
        });
        // The thanks shows once the server's answer is back.
        waitFor(() -> activity.getString(R.string.college_suggest_success_toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFirstFavouritePostGoesOutWithThePickedResult() {
        JsonObject user = signIn("Asha", "female", true);
        JsonObject picked = new JsonObject();
        picked.addProperty("id", "tt2350496");
        picked.addProperty("title", "The Lunchbox");
        picked.addProperty("source", "imdb.com");
        picked.addProperty("url", "https://www.imdb.com/title/tt2350496/");
        // The picked result goes in as a JSON string in the mcp extra, together with the interest
        // title, id, search text and image.
        Intent start = new Intent().putExtra("mcp", picked.toString()).putExtra("title", "Movies")
                .putExtra("interest", "17").putExtra("search", "lunchbox").putExtra("image", "");
        OnboardingMCPPostActivity activity = Robolectric.buildActivity(OnboardingMCPPostActivity.class, start).setup().get();
        // The scroll view that the step keeps at its end is the one that holds the form.
        assertTrue(activity.findViewById(R.id.container_mcp).findViewById(R.id.ll_next) != null);
        StubServer server = server();
        int postsBefore = server.login.posts.size();

        // With no text, the first tap only asks for it.
        activity.findViewById(R.id.ll_next).performClick();
        assertEquals("POST", ((TextView) activity.findViewById(R.id.button_text)).getText().toString());
        assertEquals(postsBefore, server.login.posts.size());

        ((EditText) activity.findViewById(R.id.description_edit_text)).setText("Letters that change two lives");
        activity.findViewById(R.id.ll_next).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeTabScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The newest post is the last in the list; its preview_text comes from the picked title,
        // its text from the description, and created_by from the signed-in user.
        JsonObject post = server.login.posts.get(server.login.posts.size() - 1);
        assertEquals("The Lunchbox", post.get("preview_text").getAsString());
        assertEquals("Letters that change two lives", post.get("text").getAsString());
        assertEquals(user.get("id").getAsString(), post.getAsJsonObject("created_by").get("id").getAsString());
    }
}
