/*
 * Binds FollowerListActivity's views by id. The constructor looks up each required view in the
 * given root view and assigns it to the matching field on the activity, and unbind releases the
 * binder's reference.
 */
package com.fenroza.app.features.account;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class FollowerListActivity_ViewBinding implements Unbinder {
  private FollowerListActivity target;

  public FollowerListActivity_ViewBinding(FollowerListActivity target, View source) {
    this.target = target;

    target.loadingPage = ViewFinder.findRequiredViewAsType(source, R.id.loading_page, "field 'loadingPage'", LoadingPage.class);
    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.activity_post_following_listview, "field 'recyclerView'", ObservableRecyclerView.class);
    target.nativeBannerAdViewHeader = ViewFinder.findRequiredViewAsType(source, R.id.banner_adView, "field 'nativeBannerAdViewHeader'", NativeBannerAdView.class);
    target.nativeBannerAdViewFooter = ViewFinder.findRequiredViewAsType(source, R.id.adView, "field 'nativeBannerAdViewFooter'", NativeBannerAdView.class);
    target.imageViewBackButton = ViewFinder.findRequiredViewAsType(source, R.id.header_back_button, "field 'imageViewBackButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Only the binder's reference to the activity is dropped. The view fields already set on the
    // activity keep their values.
    this.target = null;
  }
}
