/*
 * Pages through album photos in a ViewPager, one zoomable image per page, and shows the picture,
 * name and match percentage of the uploader of the page in view. The inner pager adapter creates a
 * page for a photo when the pager asks for it. A page-change listener keeps the public position
 * field in step, fires the onLastPhotoReached and onPhotoChanged hooks, and refreshes the uploader
 * details. Taps on the uploader info area or the uploader picture open that uploader's profile,
 * chosen by the current position.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.TouchImageView;
import com.fenroza.app.datamodel.EventAlbumPhoto;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.util.List;

public abstract class AlbumSlideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Keeps the list reference it was given at construction and creates each page only when the
     * pager requests it.
     */
    static final class AlbumSlidePagerAdapter extends PagerAdapter {

        List<EventAlbumPhoto> photos;
        Context context;

        AlbumSlidePagerAdapter(List<EventAlbumPhoto> photos, Context context) {

            this.context = context;
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key object, so the same object
            // can be removed from the container directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView photoView = new TouchImageView(container.getContext());

            ImageUtils.loadUrlSafe(context, photos.get(position).uri, photoView);
            container.addView(photoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key object and the page view are the same instance, so identity is enough to
            // match them.
            return (view == o);
        }
    }

    List<EventAlbumPhoto> photos;

    /**
     * Index of the page in view. It is set from the constructor argument, updated on each page
     * selection, and read by onClick to pick the uploader.
     */
    public int position;

    public ViewPager photoPager;
    TextView uploaderName;
    TextView percentageMatch;
    CircularImageView uploaderPicture;

    public abstract void onPhotoChanged(int position);

    public abstract void onLastPhotoReached();

    public AlbumSlideView(Context context, List<EventAlbumPhoto> photos, int position) {
        super(context);

        this.photos = photos;
        this.position = position;

        View view = LayoutInflater.from(context).inflate(R.layout.cardview_album_slide, this);

        photoPager = (ViewPager) view.findViewById(R.id.photoPager);
        uploaderPicture = (CircularImageView) view.findViewById(R.id.uploader_picture);
        uploaderName = (TextView) view.findViewById(R.id.photo_uploader_name);
        percentageMatch = (TextView) view.findViewById(R.id.percentage_match);

        view.findViewById(R.id.uploader_info_container).setOnClickListener(this);

        photoPager.setAdapter(new AlbumSlidePagerAdapter(this.photos, context));
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                AlbumSlideView.this.position = position;

                // Example: with 5 photos, selecting index 4 gives 4 + 1 == 5, so
                // onLastPhotoReached fires before onPhotoChanged.
                if (AlbumSlideView.this.position + 1 == AlbumSlideView.this.photos.size()) {
                    onLastPhotoReached();
                }

                onPhotoChanged(position);
                // Update profile picture of photo uploader
                EventAlbumPhoto photo = AlbumSlideView.this.photos.get(position);

                ImageUtils.loadUrlSafe(getContext(), photo.uploadedBy.profilePicture, uploaderPicture);

                uploaderName.setText(photo.uploadedBy.firstName + " " + photo.uploadedBy.lastName);
                // percentageMatch is a fraction. For example, 0.734 becomes 73.4, the int cast
                // truncates it to 73, and the label reads "73% similar to you".
                percentageMatch.setText(Integer.toString((int) (photo.percentageMatch * 100)) + "% similar to you");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        };
        photoPager.addOnPageChangeListener(pageChangeListener);

        uploaderPicture.setOnClickListener(this);

        // ViewPager reports a selection only when the item changes. At position 0 nothing is
        // reported, so the listener is called by hand below to fill in the uploader details for
        // the first photo.
        photoPager.setCurrentItem(this.position, false);
        // The empty check keeps the manual call from reading index 0 of an empty list.
        if (this.position == 0 && !this.photos.isEmpty()) {
            pageChangeListener.onPageSelected(0);
        }

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uploader_info_container:
            case R.id.uploader_picture: {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                // Uses the position field, so the profile that opens belongs to the uploader of
                // the page currently shown.
                intent.putExtra("argUserID", photos.get(position).uploadedBy.id);
                getContext().startActivity(intent);
            }
            break;
        }
    }

    public final void setPhotos(List<EventAlbumPhoto> photos, int position) {
        this.position      = position;
        this.photos        = photos;
        photoPager.getAdapter().notifyDataSetChanged();
        photoPager.setCurrentItem(this.position);
    }

}
