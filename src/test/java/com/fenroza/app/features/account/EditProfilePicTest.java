/*
 * Drives the profile picture editor against a freshly started stub server, with the user's
 * pictures held in a `JsonArray` that the server mutates. `await` pumps the main looper in bounded
 * rounds until a condition holds. `pickAndCrop` feeds a gallery result and the cropper's result
 * back into the screen. The first test moves the default, deletes a picture, adds one in the freed
 * slot and checks that only one reload follows. The second checks that a cancelled edit followed
 * by an addition keeps the original picture. The `@Before` hook clears the cache that FileProvider
 * holds in a static field, so each test starts without it.
 */
package com.fenroza.app.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EditProfilePicTest {

    /** Runs the main thread's due tasks, at most 50 a round, so that a reload that never ends can't hold it. */
    private static void await(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !condition.call(); i++) {
            for (int task = 0; task < 50 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            Thread.sleep(10);
        }
    }

    /**
     * Builds one picture entry with the given id and default flag, empty image URLs and every
     * social-source flag false.
     */
    private static JsonObject picture(String id, boolean isDefault) {
        JsonObject pic = new JsonObject();
        pic.addProperty("id", id);
        pic.addProperty("is_default", isDefault);
        pic.addProperty("profile_picture", "");
        pic.addProperty("profile_picture_large", "");
        pic.addProperty("is_facebook_dp", false);
        pic.addProperty("is_insta_dp", false);
        pic.addProperty("is_google_dp", false);
        return pic;
    }

    /** FileProvider keeps the first test's cache dir for the class; each test has a dir of its own. */
    @Before
    public void forgetTheEarlierTestsCacheDir() {
        // `sCache` is read by reflection because FileProvider exposes no way to reset it.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /**
     * Makes the second picture the default, deletes the third, fills the freed slot with a new
     * default, then checks that the reload it triggers happens only once.
     */
    @Test
    public void anotherPictureIsMadeDefaultAndOneIsDeleted() throws Exception {
        StubServer server = StubServer.start();
        final JsonObject me = server.store.createUser("en");
        me.addProperty("first_name", "Asha");
        me.addProperty("gender", "female");
        final JsonArray pictures = new JsonArray();
        pictures.add(picture("p1", true));
        pictures.add(picture("p2", false));
        pictures.add(picture("p3", false));
        me.add("profile_pictures", pictures);
        String id = me.get("id").getAsString();
        // The session cookie, stored user and login hook are set up by hand because this test
        // starts its own server instead of using the shared sign-in helper.
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());

        EditProfilePicActivity screen = Robolectric.buildActivity(EditProfilePicActivity.class).setup().get();
        final AddProfilePicView second = screen.findViewById(R.id.profile_pic2);
        // The test proceeds once the slot view reports disabled, the state it reaches after the
        // pictures load.
        await(() -> !second.isEnabled());

        second.findViewById(R.id.picture).performClick();
        // Tapping the picture makes it the default on the server, which also clears the flag on
        // the first picture.
        await(() -> pictures.get(1).getAsJsonObject().get("is_default").getAsBoolean());
        assertTrue(pictures.get(1).getAsJsonObject().get("is_default").getAsBoolean());
        assertFalse(pictures.get(0).getAsJsonObject().get("is_default").getAsBoolean());

        final AddProfilePicView third = screen.findViewById(R.id.profile_pic3);
        await(() -> !third.isEnabled());
        third.findViewById(R.id.imageview_remove_picture).performClick();
        // The deletion removes the third entry in place, leaving p1 and p2, so p2 is now at index
        // 1.
        await(() -> pictures.size() == 2);
        assertEquals(2, pictures.size());
        assertEquals("p2", pictures.get(1).getAsJsonObject().get("id").getAsString());

        // The freed slot takes a new picture: picked, cropped square, uploaded as the default.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // A media content provider from the sticker cropper test is registered under the `"media"`
        // authority for the picked photo.
        Robolectric.setupContentProvider(com.fenroza.app.features.sticker.StickerCropperTest.Scanner.class, "media");
        pickAndCrop(screen, R.id.profile_pic3);
        await(() -> me.getAsJsonArray("profile_pictures").size() == 3);
        JsonObject added = me.getAsJsonArray("profile_pictures").get(2).getAsJsonObject();
        assertTrue(added.get("is_default").getAsBoolean());
        // The new default's picture URL is copied to the user's top-level `profile_picture` field.
        assertEquals(added.get("profile_picture").getAsString(), me.get("profile_picture").getAsString());

        // The new default is saved on the device once; the reload that its save brings ends there.
        final android.content.SharedPreferences prefs = screen.getSharedPreferences("UserData", 0);
        // The local copy of the new default is recorded in the UserData preferences; an empty path
        // means it is not saved yet.
        await(() -> !prefs.getString("KEY_PROFILE_PICTURE_LOCAL_PATH", "").isEmpty());
        final JsonArray saved = screen.profilePictures;
        // The first awaited replacement of `profilePictures` is the reload brought by the save.
        await(() -> screen.profilePictures != saved);
        final JsonArray reloaded = screen.profilePictures;
        // This wait is expected to time out after its 500 rounds; `assertSame` then shows that no
        // second reload replaced the array.
        await(() -> screen.profilePictures != reloaded);
        assertSame(reloaded, screen.profilePictures);
    }

    /**
     * With one picture, an edit backed out of must not mark that picture for replacement, so a
     * later pick in slot 2 adds a second picture.
     */
    @Test
    public void aCancelledEditDoesNotDeleteThePictureWhenAnotherIsAdded() throws Exception {
        StubServer server = StubServer.start();
        final JsonObject me = server.store.createUser("en");
        me.addProperty("first_name", "Asha");
        final JsonArray pictures = new JsonArray();
        pictures.add(picture("p1", true));
        me.add("profile_pictures", pictures);
        String id = me.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());

        final EditProfilePicActivity screen = Robolectric.buildActivity(EditProfilePicActivity.class).setup().get();
        final AddProfilePicView first = screen.findViewById(R.id.profile_pic1);
        await(() -> !first.isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Robolectric.setupContentProvider(com.fenroza.app.features.sticker.StickerCropperTest.Scanner.class, "media");
        // edit on the only picture, then the picker is backed out of
        first.findViewById(R.id.imageview_edit_picture).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        // Delivers RESULT_CANCELED with no data for the edit request, as a back press from the
        // picker would.
        shadowOf(screen).receiveResult(edit.intent, android.app.Activity.RESULT_CANCELED, null);

        // a new picture in the empty slot is an addition, not a replacement
        pickAndCrop(screen, R.id.profile_pic2);
        await(() -> screen.profilePictures.size() == 2);
        assertEquals(2, me.getAsJsonArray("profile_pictures").size());
        // The original picture stays first, showing that the new upload was added rather than
        // substituted for it.
        assertEquals("p1", me.getAsJsonArray("profile_pictures").get(0).getAsJsonObject().get("id").getAsString());
    }

    /** The slot is tapped, a 60x40 photo is picked from the gallery and the cropper's crop is taken. */
    private static void pickAndCrop(EditProfilePicActivity screen, int slot) throws Exception {
        // Tapping the slot starts the gallery picker for a result, which is read back from the
        // shadow activity.
        screen.findViewById(slot).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A blank 60x40 bitmap is written as PNG, so the picture is wider than tall and the
            // cropper has to square it.
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        com.fenroza.app.common.activity.ImageCropperActivity cropper =
                Robolectric.buildActivity(com.fenroza.app.common.activity.ImageCropperActivity.class, crop.intent).setup().get();
        // The cropper's first touchable view is clicked to confirm the crop, which sets the
        // cropper's result.
        cropper.getWindow().getDecorView().getTouchables().get(0).performClick();
        // The cropper's result code and intent are passed to the screen under the crop request,
        // completing the pick.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
