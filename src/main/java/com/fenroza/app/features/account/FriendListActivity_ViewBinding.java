/*
 * Binds the five views of FriendListActivity by resource id and clears them again, in the form
 * ButterKnife.bind expects. The constructor looks up each id under source and assigns the cast
 * view to the matching field; unbind nulls those fields and its own target reference.
 */
package com.fenroza.app.features.account;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.ads.NativeBannerAdView;
import butterknife.internal.Utils;
import com.makefriends.status.video.R;

public class FriendListActivity_ViewBinding implements Unbinder {
  private FriendListActivity target;

  public FriendListActivity_ViewBinding(FriendListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.loadingPage = Utils.findRequiredViewAsType(source, R.id.loading_page, "field 'loadingPage'", LoadingPage.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_post_following_listview, "field 'recyclerView'", ObservableRecyclerView.class);
    target.nativeBannerAdViewHeader = Utils.findRequiredViewAsType(source, R.id.banner_adView, "field 'nativeBannerAdViewHeader'", NativeBannerAdView.class);
    target.nativeBannerAdViewFooter = Utils.findRequiredViewAsType(source, R.id.adView, "field 'nativeBannerAdViewFooter'", NativeBannerAdView.class);
    target.imageViewBackButton = Utils.findRequiredViewAsType(source, R.id.header_back_button, "field 'imageViewBackButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    FriendListActivity target = this.target;
    // A second unbind call fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingPage = null;
    target.recyclerView = null;
    target.nativeBannerAdViewHeader = null;
    target.nativeBannerAdViewFooter = null;
    target.imageViewBackButton = null;
  }
}
