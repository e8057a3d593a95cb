/*
 * Follows a selfie from the account screen into a sticker pack. The sticker button starts a camera
 * intent, and the test writes a 100 x 60 PNG to the uri it was given and returns RESULT_OK. The
 * cropper started next previews an 80 x 48 centre crop. Picking the circle shape and tapping Next
 * start the pack screen with the generated sticker's uri, which must be a 48 x 48 image and the
 * third sticker of the last pack. Done then starts the enable-pack intent carrying that pack's
 * identifier.
 */
package com.fenroza.app.features.sticker;

import static com.fenroza.app.features.login.LoginTestSupport.assertShows;
import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fenroza.app.ShapeAdapter;
import com.fenroza.app.StickerPackManager;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.sticker.models.StickerPack;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/** A selfie from the profile card is cropped to a round sticker, which joins the user's pack. */
@RunWith(RobolectricTestRunner.class)
public class StickerCropperTest {

    /** The device's media scanner, asked about the file the camera is to write: it keeps the file's uri. */
    public static final class Scanner extends ContentProvider {
        /**
         * Returns a bundle whose EXTRA_STREAM holds a file uri built from the path argument; the
         * method name and extras are ignored.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * onCreate reports success; the remaining provider methods do nothing and return null or
         * 0, since only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void aSelfieFromTheProfileCardBecomesARoundStickerInThePack() throws Exception {
        server();
        signIn("Asha", "female", true);
        // Both permissions are granted before the account screen opens, so the permission checks
        // in the flow pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        // Registers Scanner under "media", the authority MediaStore uses, so the app's MediaStore
        // provider calls reach it.
        Robolectric.setupContentProvider(Scanner.class, "media");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen fills in after setup, and the sticker button may not exist until it
        // has.
        waitFor(() -> account.findViewById(R.id.sticker_button) != null);

        // The sticker button opens the camera, which writes a 100 x 60 photo.
        account.findViewById(R.id.sticker_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is the standard image-capture extra naming where the camera must write its
        // photo.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content uri the camera may write: a plain file uri may not leave the app.
        assertEquals("content", output.getScheme());
        // Without the write-grant flag the camera could not open the content uri, so the test
        // insists on it.
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFF0000);
        // The test writes the photo itself, through the account screen's content resolver, to the
        // very uri handed to the camera.
        try (OutputStream out = account.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result intent is enough, because the photo already sits at the EXTRA_OUTPUT
        // uri.
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(account).getNextStartedActivity();
        assertEquals(StickerCropperActivity.class.getName(), crop.getComponent().getClassName());

        // The cropper previews the middle 80% of the photo in each shape; the circle is picked.
        StickerCropperActivity cropper = Robolectric.buildActivity(StickerCropperActivity.class, crop).setup().get();
        // The cropper's source bitmap is set some time after setup returns, so the test polls for
        // it.
        waitFor(() -> cropper.stickerAdapter.sourceBitmap != null);
        // Worked example: 80% of 100 is 80, and 80% of 60 is 48.
        assertEquals(80, cropper.stickerAdapter.sourceBitmap.getWidth());
        assertEquals(48, cropper.stickerAdapter.sourceBitmap.getHeight());
        // Next shows on screen, with a size to tap and its word.
        assertShows(cropper.linearLayoutNextButton, "Next");
        // Measuring with zero, that is unspecified, specs and then laying out at 1080 x 400 makes
        // the recycler bind item views, so findViewByPosition can return row 1.
        cropper.recyclerViewStickerHolder.measure(0, 0);
        cropper.recyclerViewStickerHolder.layout(0, 0, 1080, 400);
        // Position 1 is the circle, as the next assertion confirms against ShapeAdapter.CIRCLE.
        cropper.recyclerViewStickerHolder.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(ShapeAdapter.CIRCLE, cropper.stickerAdapter.selectedPosition);
        cropper.linearLayoutNextButton.performClick();

        Intent packIntent = shadowOf(cropper).getNextStartedActivity();
        StickerPackActivity pack = Robolectric.buildActivity(StickerPackActivity.class, packIntent).setup().get();
        List<StickerPack> packs = StickerPackManager.getStickerPacks();
        assertEquals("Asha's Adda Chats Stickers", pack.textViewHeaderTitle.getText().toString());
        // The sticker: the crop's shorter side squared, the newest in the new pack.
        Bitmap sticker = BitmapFactory.decodeFile(Uri.parse(packIntent.getStringExtra("GENERATED_STICKER_URI")).getPath());
        // Worked example: the 80 x 48 crop's shorter side is 48, so the sticker is 48 x 48.
        assertEquals(48, sticker.getWidth());
        assertEquals(48, sticker.getHeight());
        StickerPack made = packs.get(packs.size() - 1);
        // A new pack holds two pre-filled stickers plus the generated one, which is therefore at
        // index 2.
        assertEquals(3, made.stickers.size());
        assertEquals(packIntent.getStringExtra("GENERATED_STICKER_URI"), made.stickers.get(2).imageUri.toString());

        // Done hands the pack to WhatsApp.
        pack.buttonDone.performClick();
        Intent whatsApp = shadowOf(pack).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", whatsApp.getAction());
        // The enable intent names the pack by its identifier, tying the hand-off to the pack just
        // made.
        assertEquals(made.identifier, whatsApp.getStringExtra("sticker_pack_id"));
    }
}
