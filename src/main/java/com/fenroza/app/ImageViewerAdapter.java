/*
 * Pager adapter that shows a list of ImageData, each page a RelativeLayout holding one image view
 * loaded through ImageUtils.loadUrlSafe. viewerType chooses how a page loads and what a tap
 * reports to the ItemActionListener: remove on the feed, view on post details, nothing in the
 * image viewer, and select for any other type. addImages and removeImage change the list and
 * notify the pager, and getItemPosition makes the pager rebuild its pages. listener must be set
 * before a tap on a page that reports one.
 */
package com.fenroza.app;

import android.support.v4.view.PagerAdapter;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenroza.app.custom.widgets.TouchImageView;
import com.fenroza.app.datamodel.ImageData;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public final class ImageViewerAdapter extends PagerAdapter {
	Context context;
	/**
	 * The viewerType values compared in instantiateItem; any value other than the first three
	 * takes the create-post branch.
	 */
	public static String KEY_IMAGE_VIEWER_NAME = "KEY_IMAGE_VIEWER";
	public static String KEY_ON_FEED_NAME = "KEY_ON_FEED";
	public static String KEY_ON_POST_DETAILS_NAME = "KEY_ON_POST_DETAILS";
	public static String KEY_ON_CREATE_POST_NAME = "KEY_ON_CREATE_POST";
	public ItemActionListener listener;
	private boolean touchEnabled = false;
	private String viewerType = KEY_ON_FEED_NAME;
	public ArrayList<ImageData> images;
	/**
	 * These hold only the view of the page built last; each instantiateItem call replaces one of
	 * them.
	 */
	private ImageView imageView;
	private TouchImageView touchImageView;

	/**
	 * A non-null availableImages replaces images entirely, and each element is read as an image
	 * object (id, and image_url or path). Otherwise images must be non-null and is copied into a
	 * fresh list, so removals here leave the caller's list alone.
	 */
	public ImageViewerAdapter(Context context, ArrayList<ImageData> images, JsonArray availableImages, String viewerType, boolean touchEnabled) {
		this.context = context;
		this.viewerType = viewerType;
		this.touchEnabled = touchEnabled;
		if (availableImages != null) {
			this.images = new ArrayList<ImageData>();
			for (int i = 0; i < availableImages.size(); i++) {
				this.images.add(new ImageData(availableImages.get(i).getAsJsonObject(), false));
			}
		} else {
			this.images = new ArrayList<ImageData>();
			this.images.addAll(images);
		}
	}

	/**
	 * Wraps each item in a new ImageData built from it and notifies the pager once at the end.
	 */
	public void addImages(ArrayList<ImageData> imageItems) {
		for (int i = 0; i < imageItems.size(); i++) {
			images.add(new ImageData(imageItems.get(i)));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view is also its key object, since instantiateItem returns the RelativeLayout
		// itself.
		return view == ((RelativeLayout) object);
	}

	/**
	 * position must lie within the list, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void removeImage(int position) {
		images.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// pos is captured so that each tap handler reports the position its page was built for.
		final int pos = position;
		RelativeLayout relativeLayout = new RelativeLayout(context);
		// Only one of the two views is created, chosen by touchEnabled; the feed, post-details and
		// create-post branches draw into imageView.
		if (touchEnabled) {
			touchImageView = new TouchImageView(context);
			touchImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			touchImageView.setAdjustViewBounds(true);
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setAdjustViewBounds(true);
		}

		// File form of the path, used when the path does not parse as a URL and for images not yet
		// uploaded.
		final File file = new File(images.get(position).getPath());

		if (viewerType.equals(KEY_ON_FEED_NAME)) {
			ImageUtils.loadUrlSafe(context, images.get(position).getPath(), imageView);
			relativeLayout.addView(imageView, 0);

			imageView.setOnClickListener(v -> onRemoveClick(pos, v));

		} else if (viewerType.equals(KEY_ON_POST_DETAILS_NAME)) {
			ImageUtils.loadUrlSafe(context, images.get(position).getPath(), imageView);
			relativeLayout.addView(imageView, 0);

			imageView.setOnClickListener(v -> onViewClick(pos, v));
		} else if (viewerType.equals(KEY_IMAGE_VIEWER_NAME)) {
			if (touchEnabled) {
				try {
					// A path that is no URL is loaded as a local file
					new URL(images.get(position).getPath());
					ImageUtils.loadUrlSafe(context, images.get(position).getPath(), touchImageView);
				} catch (MalformedURLException e) {
					ImageUtils.loadUrlSafe(context, file.getPath(), touchImageView);
				}

				relativeLayout.addView(touchImageView, 0);
			} else {
				try {
					new URL(images.get(position).getPath());
					ImageUtils.loadUrlSafe(context, images.get(position).getPath(), imageView);
				} catch (MalformedURLException e) {
					ImageUtils.loadUrlSafe(context, file.getPath(), imageView);
				}

				relativeLayout.addView(imageView, 0);
			}
		} else {

			// Uploaded images may be URLs or files; images not yet uploaded are loaded from the
			// file path.
			if (images.get(position).isUploaded()) {
				try {
					new URL(images.get(position).getPath());
					ImageUtils.loadUrlSafe(context, images.get(position).getPath(), imageView);
				} catch (MalformedURLException e) {
					ImageUtils.loadUrlSafe(context, file.getPath(), imageView);
				}

				imageView.setOnClickListener(v -> onUploadedClick(pos, v));

				relativeLayout.addView(imageView, 0);
			} else {
				imageView.setOnClickListener(v -> onLocalClick(pos, v));

				ImageUtils.loadUrlSafe(context, file.getPath(), imageView);
				relativeLayout.addView(imageView, 0);
			}
		}
		((ViewPager) container).addView(relativeLayout, 0);

		return relativeLayout;
	}

	private void onRemoveClick(int pos, View v) {
		listener.onRemove(pos);
	}

	private void onViewClick(int pos, View v) {
		listener.onView(pos);
	}

	private void onUploadedClick(int pos, View v) {
		listener.onSelect(pos);
	}

	private void onLocalClick(int pos, View v) {
		listener.onSelect(pos);
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager rebuild every page on data changes
		return -2;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	/**
	 * Tap callbacks, each given the position captured when its page was built.
	 */
	public interface ItemActionListener {
		void onRemove(int position);

		void onView(int position);

		void onSelect(int position);
	}
}
