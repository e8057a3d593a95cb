/*
 * Checks how generated stickers are filed into packs. Each test builds a StickerPackActivity whose
 * intent carries the uri of a 64 x 48 bitmap saved through StickerFileUtils. The first sticker
 * creates a pack named from the first name in prefs, holding three stickers, and a second sticker
 * joins that pack even after StickerPackManager re-reads storage. Once a pack is filled to 30
 * stickers, the next one starts a second pack with a numbered name. setUp starts the stub server
 * and stores the first name before any activity is built.
 */
package com.fenroza.app.features.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.StickerFileUtils;
import com.fenroza.app.StickerPackManager;
import com.fenroza.app.features.sticker.models.StickerPack;
import com.fenroza.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A cropped sticker goes into the user's newest pack, or a new pack when there is none. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // commit writes synchronously, so the first name is in prefs before the pack name is made
        // from it.
        AppPrefs.editor.putString("first_name", "Asha").commit();
    }

    /**
     * Saves a 64 x 48 bitmap of the given colour under the sticker folder and returns an intent
     * for the pack screen, carrying the saved uri as a string in the extra the cropper also uses.
     */
    private static Intent withSticker(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Uri uri = StickerFileUtils.saveBitmap(bitmap, "/adda/sticker/");
        return new Intent(RuntimeEnvironment.getApplication(), StickerPackActivity.class)
                .putExtra("GENERATED_STICKER_URI", uri.toString());
    }

    @Test
    public void firstStickerMakesAPackAndTheNextJoinsIt() {
        StickerPackActivity first = Robolectric.buildActivity(StickerPackActivity.class, withSticker(0xFFFF0000)).setup().get();
        // Idling the main looper runs any work the activity posted during setup before the packs
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // A new pack holds the two pre-filled stickers and the generated one.
        assertEquals(1, StickerPackManager.getStickerPacks().size());
        StickerPack pack = StickerPackManager.getStickerPacks().get(0);
        assertEquals("Asha's Adda Chats Stickers", pack.name);
        assertEquals(3, pack.stickers.size());
        assertEquals("Asha's Adda Chats Stickers", first.textViewHeaderTitle.getText().toString());

        // The next sticker joins the same pack, also after the packs are read back from storage.
        StickerPackManager.init(RuntimeEnvironment.getApplication());
        StickerPackActivity second = Robolectric.buildActivity(StickerPackActivity.class, withSticker(0xFF00FF00)).setup().get();
        assertEquals(1, StickerPackManager.getStickerPacks().size());
        // The 3 stickers already there plus the new one make 4, and the screen's list shows the
        // same 4.
        assertEquals(4, StickerPackManager.getStickerPacks().get(0).stickers.size());
        assertEquals(4, second.recyclerViewStickers.getAdapter().getItemCount());

        // Leaving with back says the pack was not updated.
        second.buttonBack.performClick();
        assertEquals("Sticker pack not updated", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aFullPackStartsASecondOne() {
        Robolectric.buildActivity(StickerPackActivity.class, withSticker(0xFF0000FF)).setup();
        StickerPack pack = StickerPackManager.getStickerPacks().get(0);
        // Stickers are added straight to the model, with file uris numbered by the current size,
        // until the pack holds 30; no screen is involved.
        while (pack.stickers.size() < 30) {
            pack.addSticker(Uri.parse("file:///sticker" + pack.stickers.size() + ".png"), RuntimeEnvironment.getApplication());
        }
        Robolectric.buildActivity(StickerPackActivity.class, withSticker(0xFF0000FF)).setup();
        // With 30 stickers in the first pack, the next sticker opens a second pack instead of
        // becoming a 31st entry.
        assertEquals(2, StickerPackManager.getStickerPacks().size());
        // The second pack's name is the first's with 2 appended, and like any new pack it starts
        // with three stickers.
        assertEquals("Asha's Adda Chats Stickers2", StickerPackManager.getStickerPacks().get(1).name);
        assertEquals(3, StickerPackManager.getStickerPacks().get(1).stickers.size());
    }
}
