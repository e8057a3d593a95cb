/*
 * Screen that shows a grid of theme images for the interest id in the launching intent and hands
 * the tapped one back to the caller. onCreate requests the themes and, on success, installs a
 * PhotoGridAdapter over the returned JSON array. Each grid cell is a PhotoItemView that keeps the
 * url and id of the theme it currently shows. A click puts both into the result intent, sets
 * RESULT_OK and closes the screen. Without an interestId, or when the request fails, no adapter is
 * set and the grid stays empty.
 */
package com.fenroza.app.features.events.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class ThemePhotoPickerActivity extends com.fenroza.app.MainActivity {

    GridView gridView;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.makefriends.status.video.R.layout.activity_theme_photo_picker);
        gridView = findViewById(com.makefriends.status.video.R.id.theme_picker_grid);
        ((android.widget.TextView) findViewById(com.makefriends.status.video.R.id.headerTextView))
                .setText(com.makefriends.status.video.R.string.title_select_theme_image);
        String interestId = getIntent().getStringExtra("interestId");
        if (interestId != null) {
            com.fenroza.app.FenrozaApiClient.getApi().getThemes(
                    interestId, new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                        @Override
                        public void success(com.fenroza.app.ApiResponse apiResponse, retrofit.client.Response response) {
                            // Each element of "themes" must be an object with "image" and "id"
                            // primitives, which getView reads for every cell it binds.
                            gridView.setAdapter(new PhotoGridAdapter(
                                    apiResponse.getAsJsonObject().get("themes").getAsJsonArray()));
                        }
                        @Override
                        public void failure(retrofit.RetrofitError error) { }
                    }
            );
        }
        bindBackButton();
    }

    final class PhotoItemView extends android.widget.FrameLayout implements View.OnClickListener {

        ImageView photoView;
        /**
         * getView rewrites these every time the cell is bound, so a click returns the values of
         * the theme now on screen, even after the cell has been recycled.
         */
        String photoUrl;
        String themeId;

        public PhotoItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(
                    com.makefriends.status.video.R.layout.cardview_theme_photo_picker_item, this
            );
            photoView = findViewById(com.makefriends.status.video.R.id.theme_photo);
            photoView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("photoUrl", photoUrl);
            intent.putExtra("theme_id", themeId);
            // The result carries "photoUrl" and "theme_id". overridePendingTransition(0, 0) after
            // finish removes the closing animation.
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    final class PhotoGridAdapter extends BaseAdapter {

        private com.google.gson.JsonArray themes;

        public PhotoGridAdapter(com.google.gson.JsonArray themes) {
            this.themes = themes;
        }

        @Override
        public final int getCount() {
            // One cell per element of the array, so an empty array gives an empty grid.
            return this.themes.size();
        }

        @Override
        public final Object getItem(int position) {
            // getItem returns null and every id is 0; nothing in this screen looks items up by
            // them, because each cell stores its own url and id.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PhotoItemView cardView;
            // A recycled view is reused as it is. This adapter only ever creates PhotoItemView
            // cells, so the cast holds.
            if (convertView != null) {
                cardView = ((PhotoItemView) convertView);
            } else {
                cardView = new PhotoItemView(ThemePhotoPickerActivity.this);
            }
            String image = themes.get(position).getAsJsonObject().getAsJsonPrimitive("image").getAsString();
            String id = themes.get(position).getAsJsonObject().getAsJsonPrimitive("id").getAsString();
            cardView.photoUrl = image;
            cardView.themeId = id;
            com.fenroza.app.ImageUtils.loadUrlSafe(cardView.getContext(), image, cardView.photoView);
            return cardView;
        }
    }
}
