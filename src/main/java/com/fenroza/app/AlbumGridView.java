/*
 * Shows album photos in a grid and passes taps and scroll-driven load requests to a subclass
 * through two abstract hooks. The constructor inflates the layout and attaches an inner adapter.
 * The adapter reads the outer photos field on every call instead of keeping its own list, so
 * setAlbum only has to swap that field and notify the adapter for the grid to redraw with the new
 * photos.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenroza.app.datamodel.EventAlbumPhoto;
import com.makefriends.status.video.R;

import java.util.List;

public abstract class AlbumGridView extends FrameLayout {

    /**
     * setAlbum casts this grid's adapter to AlbumGridAdapter, so no other adapter type should be
     * set on it.
     */
    GridView grid;
    /**
     * Read by the adapter on each count and cell request, so it must not be null once the grid
     * lays out, because getCount calls size on it.
     */
    List<EventAlbumPhoto> photos;

    public AlbumGridView(Context context, List<EventAlbumPhoto> photos) {
        super(context);

        this.photos = photos;

        View view = LayoutInflater.from(context).inflate(R.layout.cardview_album_grid, this);

        grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(new AlbumGridAdapter());

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter maps each grid position to the same index in photos, so the subclass
                // can use this position to index the list directly.
                onPhotoClicked(position);
            }

        });

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

        grid.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onLoadMore(int totalItemsCount) {
                // The item count passed in is dropped; the subclass only learns that more items
                // are wanted.
                onGridScrolled();
            }
        });
    }

    public abstract void onPhotoClicked(int position);

    public abstract void onGridScrolled();

    public void setAlbum(List<EventAlbumPhoto> photos) {
        // Notifying after the swap makes the grid query getCount and getView again against the new
        // list.
        this.photos = photos;
        ((AlbumGridAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    final class AlbumGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumGridItemView view = null;

            // A recycled cell is reused as it is, which is why its image is cleared below before
            // the new photo is loaded into it.
            if (convertView != null) view = (AlbumGridItemView) convertView;
            else view = new AlbumGridItemView(getContext());

            String imagePath = photos.get(position).uri;

            view.photo.setImageResource(android.R.color.transparent);
            ImageUtils.loadUrlSafe(view.getContext(), imagePath, view.photo);

            return view;
        }
    }

    final class AlbumGridItemView extends FrameLayout {

        ImageView photo;

        public AlbumGridItemView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.cardview_album_grid_item, this);
            photo = (ImageView) findViewById(R.id.photo);
        }
    }
}
