/*
 * Fills the two view fields of an AdStoryFragment by looking up their ids in the given root view,
 * and clears them again on unbind; the target reference is dropped first, so a binding can be
 * cleared only once.
 */
package com.fenroza.app.features.Stories;

import android.view.View;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.features.ads.StoryAdView;
import com.makefriends.status.video.R;

public class AdStoryFragment_ViewBinding implements Unbinder {
  private AdStoryFragment target;

  public AdStoryFragment_ViewBinding(AdStoryFragment target, View source) {
    this.target = target;

    target.storyAdView = ViewFinder.findRequiredViewAsType(source, R.id.story_ad_view, "field 'storyAdView'", StoryAdView.class);
    target.fenrozaLoaderView = ViewFinder.findRequiredViewAsType(source, R.id.fenroza_loader_view, "field 'fenrozaLoaderView'", FenrozaLoaderView.class);
  }

  @Override
  public void unbind() {
    AdStoryFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyAdView = null;
    target.fenrozaLoaderView = null;
  }
}
