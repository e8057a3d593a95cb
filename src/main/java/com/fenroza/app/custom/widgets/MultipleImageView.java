/*
 * A RelativeLayout that inflates a pager of images with a page counter, a dot indicator, a "select
 * more" button and a delete button, and passes user actions on to a MultipleImageListener.
 * setImages builds or extends an ImageViewerAdapter and attaches it to the AutoScrollViewPager. It
 * then decides which controls are shown from the image count and from the purpose string stored by
 * setUsedForFeed. The constructor replaces the pager's internal scroller through reflection so
 * page changes take a fixed duration, which setScrollDuration can change later. setUsedForFeed and
 * setEnableTouchZoom must run before setImages, because their values are passed to the adapter
 * only when it is built.
 */
package com.fenroza.app.custom.widgets;

import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.FixedDurationScroller;
import com.fenroza.app.ImageViewerAdapter;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.custom.widgets.AutoScrollViewPager.AutoScrollViewPager;
import com.fenroza.app.datamodel.ImageData;
import com.google.gson.JsonArray;
import com.makefriends.status.video.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MultipleImageView extends RelativeLayout {

    public ImageViewerAdapter adapter;

    public ImageView selectMoreButton;

    private TextView imageCountView;
    public ImageView deleteButton;

    public AutoScrollViewPager viewPager;
    private CircleIndicator indicator;
    private int pendingCount = 0;

    /**
     * Stays null until the constructor's reflection step assigns it.
     */
    private FixedDurationScroller scroller = null;
    private Field scrollerField;

    private MultipleImageListener listener;

    private boolean enableTouchZoom = false;
    /**
     * Decides in setImages which editing controls stay hidden, and is passed to each newly built
     * adapter.
     */
    private String feedType = ImageViewerAdapter.KEY_ON_FEED_NAME;

    public MultipleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.multiple_image_view, this);

        selectMoreButton = (ImageView) findViewById(R.id.imageButton_select_more_image);
        imageCountView = (TextView) findViewById(R.id.textView_image_count);

        selectMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener receives how many images the adapter already holds.
                    listener.onSelectMore(adapter.getCount());
                }
            }
        });

        deleteButton = (ImageView) findViewById(R.id.imageButton_delete_image);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before the removal, so the current item index still points
                // at the image being deleted.
                if (listener != null)
                    listener.onImageDeleted(viewPager.getCurrentItem());

                // Removing the last image hides the delete button and the counter, then reports
                // that no images are left.
                if (adapter.getCount() == 1) {
                    deleteButton.setVisibility(GONE);
                    imageCountView.setVisibility(GONE);

                    adapter.removeImage(viewPager.getCurrentItem());

                    listener.onImagesEmpty();

                } else {
                    adapter.removeImage(viewPager.getCurrentItem());
                }

                // Rebinding the indicator makes its dots match the adapter's new size.
                indicator.setViewPager(viewPager);
            }
        });

        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager_multiple_images);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback; for example, position 0 of 3 images shows "1/3".
                imageCountView.setText((position + 1) + "/" + adapter.getCount());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Replace the pager's scroller so page changes use a fixed duration
        try {
            // ViewPager keeps its scroller in a private field; it is swapped here for one with a
            // fixed duration. Any exception is only printed, and the pager keeps its default
            // scrolling.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new FixedDurationScroller(viewPager.getContext());
            // Every page change takes this duration until setScrollDuration sets another.
            scroller.duration = 1500;
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        indicator = (CircleIndicator) findViewById(R.id.circleIndicator);
    }

    public void setEnableTouchZoom(boolean enableTouchZoom) {
        this.enableTouchZoom = enableTouchZoom;
    }

    public void setMultipleImageViewListener(MultipleImageListener listener) {
        this.listener = listener;
    }

    /**
     * The feed mode auto-scrolls without cycling, and the post-details mode auto-scrolls with
     * cycling. Any other value is stored but leaves auto-scroll unchanged.
     */
    public void setUsedForFeed(String purpose) {
        feedType = purpose;
        if (feedType.equals(ImageViewerAdapter.KEY_ON_FEED_NAME)) {
            viewPager.startAutoScroll();
            viewPager.cycleEnabled = false;
        } else if (feedType.equals(ImageViewerAdapter.KEY_ON_POST_DETAILS_NAME)) {
            viewPager.startAutoScroll();
            viewPager.cycleEnabled = true;
        }
    }

    /**
     * startPosition is also the page shown first. Zero, or no adapter yet, builds a fresh adapter
     * for these images; otherwise they are appended to the existing one.
     */
    public final void setImages(final int startPosition, final ArrayList<ImageData> images, JsonArray postImageTags) {

        // For example, startPosition 0 discards the earlier images and builds a new adapter, while
        // startPosition 3 with an existing adapter appends the new images to it.
        if (startPosition == 0 || adapter == null) {
            adapter = new ImageViewerAdapter(getContext(), images, postImageTags, feedType, enableTouchZoom);
            try {
                // The adapter's onRemove is passed on as onPageSelected and its onView as
                // onImageRemoved. onSelect passes along the list given to this call.
                adapter.listener = new ImageViewerAdapter.ItemActionListener() {
                    @Override
                    public void onRemove(int position) {
                        listener.onPageSelected(position);
                    }

                    @Override
                    public void onView(int position) {
                        listener.onImageRemoved(position);
                    }

                    @Override
                    public void onSelect(int position) {
                        listener.onImageTapped(position, images);
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            adapter.addImages(images);
        }

        // The adapter is set again even when images were only appended, so the pager rebuilds its
        // pages.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
        // At exactly 10 images the select-more button is hidden. This method never shows it again.
        if (adapter.getCount() == 10) {
            setSelectMoreButtonVisibility(false);
        }

        if (adapter.getCount() > 0) {
            deleteButton.setVisibility(VISIBLE);
            imageCountView.setVisibility(VISIBLE);
        }

        // In these three viewing modes, the select-more and delete buttons are hidden whatever the
        // count, which overrides the VISIBLE set just above.
        if (feedType.equals(ImageViewerAdapter.KEY_ON_FEED_NAME) ||
                feedType.equals(ImageViewerAdapter.KEY_IMAGE_VIEWER_NAME) ||
                feedType.equals(ImageViewerAdapter.KEY_ON_POST_DETAILS_NAME)) {
            selectMoreButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
        }

        // The indicator and counter appear only for two or more images. With a single image the
        // counter is hidden again, even though it was made visible above.
        if (adapter.getCount() > 1) {
            indicator.setViewPager(viewPager);
            indicator.setVisibility(VISIBLE);
            imageCountView.setVisibility(VISIBLE);
        } else {
            imageCountView.setVisibility(GONE);
            indicator.setVisibility(GONE);
        }
    }

    public void setSelectMoreButtonVisibility(boolean enabled) {
        if (enabled) {
            selectMoreButton.setVisibility(VISIBLE);
        } else {
            selectMoreButton.setVisibility(GONE);
        }
    }

    public void setImageUploadFailed(int imageKey) {
        // Needs an adapter from setImages. Only the first image with a matching key is marked
        // failed and refreshed; if no key matches, nothing changes.
        ImageViewerAdapter adapter = this.adapter;
        for (int i = 0; i < adapter.images.size(); i++) {
            if (adapter.images.get(i).getImageKey() == imageKey) {
                adapter.images.get(i).setUploadFailed(true);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public void setImageCountTopMargin(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageCountView.getLayoutParams();
        // Only the top margin is variable. The right margin is fixed at 6 dp, converted to pixels,
        // and the left and bottom margins are zero.
        params.setMargins(0, topMargin, PixelUtils.toPixels(imageCountView.getContext(), 6), 0);
        imageCountView.setLayoutParams(params);
    }

    public void setSwitchIndicatorVisibility(boolean visible) {
        // Fades by alpha only, so both views keep their space in the layout while hidden.
        imageCountView.animate().alpha(visible ? 1.0f : 0.0f);
        indicator.animate().alpha(!visible ? 0.0f : 1.0f);
    }

    public void setScrollDuration(int duration) {
        scroller.duration = duration;
    }

    /**
     * The callbacks through which the host receives this widget's button presses and the adapter's
     * item events.
     */
    public interface MultipleImageListener {
        void onSelectMore(int totalImageCount);

        void onImageDeleted(int currentPosition);

        void onPageSelected(int currentPosition);

        void onImageTapped(int currentPosition, ArrayList<ImageData> images);

        void onImagesEmpty();

        void onImageRemoved(int currentPosition);

    }
}
