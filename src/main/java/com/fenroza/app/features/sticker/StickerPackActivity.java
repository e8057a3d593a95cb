/*
 * Adds a newly cropped sticker to the user's latest sticker pack, or to a fresh pack, shows the
 * pack as a grid, and offers it to an external app through an ENABLE_STICKER_PACK intent. onCreate
 * reads the sticker URI extra and loads the stored packs through StickerPackManager. It then
 * appends to the last pack, or calls createNewPack when no pack exists or the last one is full.
 * onResume runs ValidateTask on currentPack in the background, and the result decides what Done
 * does: a valid pack is finished as an update, otherwise the enable intent is sent.
 * onActivityResult closes the screen when that intent returns any result other than cancelled.
 */
package com.fenroza.app.features.sticker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.GridSpacingItemDecoration;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.StickerAdapter;
import com.fenroza.app.StickerFileUtils;
import com.fenroza.app.StickerPackManager;
import com.fenroza.app.StickerPackValidator;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.WhatsAppHelper;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.sticker.models.Sticker;
import com.fenroza.app.features.sticker.models.StickerPack;
import com.makefriends.status.video.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StickerPackActivity
extends MainActivity {
    @BindView(R.id.imageview_back_button)
    ImageView buttonBack;
    @BindView(R.id.textview_done)
    TextView buttonDone;
    /**
     * The pack being edited and shown. It is set by showPack or in onCreate, and read by the Done
     * handlers, the validation task and sticker removal.
     */
    StickerPack currentPack;
    Uri generatedStickerUri;
    /**
     * Request code for the enable intent. onActivityResult ignores results that carry any other
     * code.
     */
    private int requestCode = 200;
    @BindView(R.id.recyclerview_sticker_holder)
    RecyclerView recyclerViewStickers;
    StickerAdapter stickerAdapter;
    ArrayList<StickerPack> stickerPacks;
    /**
     * Nine tray icons. createNewPack picks index (packNumber - 1) / 9, so packs 1 to 9 use the
     * first icon and packs 10 to 18 the second.
     */
    int[] trayIconIds = new int[]{R.drawable.sticker_tray_icon_1, R.drawable.sticker_tray_icon_2, R.drawable.sticker_tray_icon_3, R.drawable.sticker_tray_icon_4, R.drawable.sticker_tray_icon_5, R.drawable.sticker_tray_icon_6, R.drawable.sticker_tray_icon_7, R.drawable.sticker_tray_icon_8, R.drawable.sticker_tray_icon_9};
    @BindView(R.id.textview_header_title)
    TextView textViewHeaderTitle;
    /**
     * Created anew in every onResume, and cancelled in onPause unless it is already cancelled.
     */
    ValidateTask validationTask;

    private void onBackClicked(View view) {
        FenrozaApp.showToast(this, "Sticker pack not updated");
        this.finish();
    }

    /**
     * Active until validation finishes: it registers all stored packs and sends the enable intent
     * for currentPack, the same as onEnableClicked.
     */
    private void onDoneClicked(View view) {
        WhatsAppHelper.addToWhatsApp(StickerPackManager.getStickerPacks(), this);
        this.enableStickerPack(this.currentPack);
    }

    private void onEnableClicked(View view) {
        WhatsAppHelper.addToWhatsApp(StickerPackManager.getStickerPacks(), this);
        this.enableStickerPack(this.currentPack);
    }

    /**
     * Ignores positions past the end of the list the adapter displays. The sticker is removed from
     * currentPack.stickers, the same list object showPack handed to the adapter, so the adapter
     * already sees the shorter list when notifyItemRemoved runs.
     */
    private void onStickerRemoved(List<Sticker> list, int position, Sticker sticker) {
        if (position >= list.size()) {
            return;
        }
        this.currentPack.stickers.remove(sticker);
        if (this.currentPack.stickers.size() > 3) {
            this.stickerAdapter.notifyItemRemoved(position);
        } else {
            this.stickerAdapter.notifyItemRemoved(position);
            this.recyclerViewStickers.post(() -> this.notifyLastStickerChanged());
        }
        FenrozaApp.logEvent("Clicked on remove sticker");
    }

    private void createNewPack() {
        int packNumber;
        // Builds a new pack with a random identifier. With two packs already stored, packNumber is 3 and
        // the name ends in "Stickers3". The first pack has no number. The publisher falls back to
        // "Adda" when the display name is empty.
        String identifier = UUID.randomUUID().toString();
        // Both referral links embed the stored nick_name preference. The store link has a
        // non-empty default while the website link defaults to an empty string.
        String publisherWebsite = "https://stickers.example?utm_source=" + AppPrefs.getPreferences().getString("nick_name", "") + "&utm_medium=Referral";
        String androidPlayStoreLink = "https://play.google.com/store/apps/details?id=com.makefriends.status.video&referrer=utm_source%3D" + AppPrefs.getPreferences().getString("nick_name", "Adda") + "%26utm_medium%3DSticker";
        String publisher = AppPrefs.getFirstName().equals("") ? "Adda" : AppPrefs.getFirstName();
        // packNumber is assigned inside the name expression and then reused for the tray icon
        // index. It depends on stickerPacks.size() being read before addPack registers the new
        // pack.
        StickerPack stickerPack = new StickerPack(identifier, AppPrefs.getFirstName() + "'s Adda Chats Stickers" + ((packNumber = 1 + this.stickerPacks.size()) == 1 ? "" : Integer.valueOf(packNumber)), publisher, TextFormatter.buildTrayIcon(this, this.trayIconIds[(-1 + packNumber) / 9]), "", publisherWebsite, androidPlayStoreLink, "", "", this);
        // The pack is registered first and then filled with the two pre-filled stickers and the
        // generated one, in that order.
        StickerPackManager.addPack(stickerPack);
        this.addPreFilledStickers(stickerPack);
        this.addStickerFromUri(stickerPack, this.generatedStickerUri);
        this.showPack(stickerPack);
        FenrozaApp.logEvent("Sticker Pack Created");
    }

    /**
     * Installed when validation passed: it registers all packs again and closes without sending
     * the enable intent.
     */
    private void onUpdateDone(View view) {
        FenrozaApp.showToast(this, "Sticker pack updated");
        FenrozaApp.logEvent("Added sticker to Whatsapp");
        WhatsAppHelper.addToWhatsApp(StickerPackManager.getStickerPacks(), this);
        this.finish();
    }

    /**
     * Each built-in drawable is decoded and written to /adda/sticker/ as a new file, so every new
     * pack gets its own copies. A null URI from saving is skipped by addStickerFromUri.
     */
    private void addPreFilledStickers(StickerPack stickerPack) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sticker_pre_filled_1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.sticker_pre_filled_2);
        Uri uri = StickerFileUtils.saveBitmap(bitmap, "/adda/sticker/");
        this.addStickerFromUri(stickerPack, uri);
        Uri uri2 = StickerFileUtils.saveBitmap(bitmap2, "/adda/sticker/");
        this.addStickerFromUri(stickerPack, uri2);
    }

    private void addStickerFromUri(StickerPack stickerPack, Uri uri) {
        if (uri != null) {
            stickerPack.addSticker(uri, this);
            return;
        }
    }

    /**
     * If no activity handles the action, startActivityForResult throws ActivityNotFoundException
     * and a toast is shown instead. The event is logged in both cases.
     */
    private void enableStickerPack(StickerPack stickerPack) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", "com.makefriends.status.video.WhatsAppLicensedCode.StickerContentProvider");
        intent.putExtra("sticker_pack_name", stickerPack.name);
        try {
            this.startActivityForResult(intent, this.requestCode);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
        FenrozaApp.logEvent("Clicked Done on Sticker Pack Screen");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != this.requestCode) {
            return;
        }
        // RESULT_CANCELED keeps the screen open whether or not data came back. Any other result
        // code for this request finishes the activity.
        if (resultCode == RESULT_CANCELED && intent != null) {
            intent.getStringExtra("validation_error");
            return;
        }
        if (resultCode == RESULT_CANCELED) return;
        FenrozaApp.logEvent("Added sticker pack to Whatsapp");
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_sticker_pack);
        ButterKnife.bind(this);
        StickerPackManager.init(this);
        // Null when the screen is opened without the extra, in which case addStickerFromUri adds
        // nothing.
        this.generatedStickerUri = this.getIntent().hasExtra("GENERATED_STICKER_URI") ? Uri.parse(this.getIntent().getStringExtra("GENERATED_STICKER_URI")) : null;
        this.buttonBack.setOnClickListener(view -> this.onBackClicked(view));
        this.buttonDone.setOnClickListener(view -> this.onDoneClicked(view));
        this.stickerPacks = StickerPackManager.getStickerPacks();
        // With no stored packs, createNewPack builds and shows the first pack, so the rest of
        // onCreate is skipped.
        if (this.stickerPacks.size() == 0) {
            this.createNewPack();
            return;
        }
        if (this.stickerPacks.size() != 0) {
            ArrayList<StickerPack> packs = this.stickerPacks;
            // The last pack in the stored list is the one that gets extended, and it is fetched
            // again by identifier from StickerPackManager.
            this.currentPack = StickerPackManager.getPack(packs.get(packs.size() - 1).identifier);
        }
        // A pack holds at most 30 stickers; start a new one when full.
        if (this.currentPack.stickers.size() >= 30) {
            this.createNewPack();
            return;
        }
        // The new sticker is added before showPack, so the grid is built with it already included.
        this.addStickerFromUri(this.currentPack, this.generatedStickerUri);
        this.showPack(this.currentPack);
        FenrozaApp.logEvent("Sticker Added");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.validationTask != null) {
            if (this.validationTask.isCancelled()) return;
            this.validationTask.cancel(true);
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the Done action is chosen again each time the
        // screen becomes visible.
        this.validationTask = new ValidateTask(this);
        this.validationTask.execute(this.currentPack);
    }

    private void notifyLastStickerChanged() {
        // Position size - 1 is the last remaining sticker. This is reached through a post after a
        // removal.
        this.stickerAdapter.notifyItemChanged(this.currentPack.stickers.size() - 1);
    }

    private void setupStickerList(final List<Sticker> list) {
        this.recyclerViewStickers.setLayoutManager(new GridLayoutManager(this, 3));
        // The removal callback closes over the same list the adapter displays, so onStickerRemoved
        // bound-checks positions against that list.
        this.stickerAdapter = new StickerAdapter(this, list, (position, sticker) -> this.onStickerRemoved(list, position, sticker));
        // Three columns with a spacing of 9 dp converted to pixels.
        this.recyclerViewStickers.addItemDecoration(new GridSpacingItemDecoration(3, PixelUtils.toPixels(this, 9)));
        this.recyclerViewStickers.setAdapter(this.stickerAdapter);
    }

    private void showPack(StickerPack stickerPack) {
        this.currentPack = stickerPack;
        this.textViewHeaderTitle.setText(this.currentPack.name);
        this.setupStickerList(this.currentPack.stickers);
    }

    /**
     * Static and holding the activity only weakly, so a task still running after the activity has
     * gone does not keep it in memory and simply returns.
     */
    static final class ValidateTask
    extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackActivity> activityRef;

        ValidateTask(StickerPackActivity stickerPackActivity) {
            this.activityRef = new WeakReference<>(stickerPackActivity);
        }

        @Override
        protected Boolean doInBackground(StickerPack ... packs) {
            // Only the first argument is used. The sole caller, onResume, passes currentPack.
            StickerPack stickerPack = packs[0];
            StickerPackActivity stickerPackActivity = this.activityRef.get();
            if (stickerPackActivity == null) {
                return false;
            }
            return StickerPackValidator.validate(stickerPackActivity, stickerPack.identifier);
        }

        @Override
        protected void onPostExecute(Boolean valid) {
            StickerPackActivity stickerPackActivity = this.activityRef.get();
            if (stickerPackActivity == null) {
                return;
            }
            // A valid pack makes Done call onUpdateDone and an invalid one makes it call
            // onEnableClicked, replacing the listener set in onCreate.
            if (valid.booleanValue()) {
                stickerPackActivity.buttonDone.setOnClickListener(view -> stickerPackActivity.onUpdateDone(view));
                return;
            }
            stickerPackActivity.buttonDone.setOnClickListener(view -> stickerPackActivity.onEnableClicked(view));
        }
    }

}
