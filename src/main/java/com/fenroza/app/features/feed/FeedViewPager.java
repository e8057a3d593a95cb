/*
 * ViewPager that keeps its adapter in a field and connects it only while the view is in a window:
 * detaching clears the adapter, and reattaching sets it again and notifies it. Plain setAdapter
 * never connects anything; it only notifies the argument. Callers use attachAdapter, which waits
 * for attachment, or setAdapterForced, which connects at once.
 */
package com.fenroza.app.features.feed;

import android.support.v4.view.PagerAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;


public class FeedViewPager extends ViewPager {
	PagerAdapter adapter;

	public FeedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// super.setAdapter bypasses the override below; the adapter field is kept so
		// onAttachedToWindow can restore it.
		super.setAdapter(null);
	}

	@Override
	public void setAdapter(final PagerAdapter pagerAdapterBase) {
		pagerAdapterBase.notifyDataSetChanged();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter != null) {
			super.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	public void setAdapterForced(PagerAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
		this.adapter.notifyDataSetChanged();
	}

	public final void attachAdapter(final PagerAdapter pagerAdapterBase) {
		this.adapter = pagerAdapterBase;
		// isAttachedToWindow exists only from API 19, so older devices connect the adapter at
		// once.
		if (Build.VERSION.SDK_INT < 19 || isAttachedToWindow()) {
			super.setAdapter(pagerAdapterBase);
			pagerAdapterBase.notifyDataSetChanged();
		}
	}

}
