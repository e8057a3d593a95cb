/*
 * Hosts a StoryAdView in its own inflated layout and keeps a loader showing over it until the ad
 * view calls back through its load listener, at which point the loader is hidden.
 */
package com.fenroza.app.features.Stories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.common.fragment.BaseFragment;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.features.ads.StoryAdView;
import com.makefriends.status.video.R;

public class AdStoryFragment extends BaseFragment {

    @BindView(R.id.story_ad_view)
    StoryAdView storyAdView;
    @BindView(R.id.fenroza_loader_view) FenrozaLoaderView fenrozaLoaderView;

    public static AdStoryFragment newInstance() {
        return new AdStoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_story_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loader is made visible before the listener is registered, and it is hidden again
        // only when the ad view invokes this listener.
        fenrozaLoaderView.setVisibility(View.VISIBLE);
        storyAdView.setAdLoadListener(() -> {fenrozaLoaderView.setVisibility(View.GONE);});
    }
}
