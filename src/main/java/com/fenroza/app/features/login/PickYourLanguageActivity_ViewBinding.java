/*
 * Connects a PickYourLanguageActivity instance to the views of an inflated layout and later
 * releases them. The constructor looks up eleven views by resource id through ViewFinder and
 * stores each in a field of the activity, passing a description naming the target field. unbind
 * must then be called once to null those same fields and drop the held activity.
 */
package com.fenroza.app.features.login;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.makefriends.status.video.R;

public class PickYourLanguageActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields were filled; unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private PickYourLanguageActivity activity;

  public PickYourLanguageActivity_ViewBinding(PickYourLanguageActivity activity, View vi) {
    this.activity = activity;

    // navBar and backButton are fetched without a target class; the rest use
    // findRequiredViewAsType with the class given in the last argument.
    activity.navBar = ViewFinder.findRequiredView(vi, R.id.frameLayout_NavBar, "field 'navBar'");
    activity.navBarTitle = ViewFinder.findRequiredViewAsType(vi, R.id.textView_NavBarTitle, "field 'navBarTitle'", TextView.class);
    activity.backButton = ViewFinder.findRequiredView(vi, R.id.ll_back_button, "field 'backButton'");
    activity.languageListRecyclerView = ViewFinder.findRequiredViewAsType(vi, R.id.recyclerView_Language_List, "field 'languageListRecyclerView'", RecyclerView.class);
    activity.layoutDone = ViewFinder.findRequiredViewAsType(vi, R.id.linearlayout_Done, "field 'layoutDone'", LinearLayout.class);
    activity.textViewNext = ViewFinder.findRequiredViewAsType(vi, R.id.textView_Next, "field 'textViewNext'", TextView.class);
    activity.imgVwArrowInDone = ViewFinder.findRequiredViewAsType(vi, R.id.imgVw_arrow_in_done_btn, "field 'imgVwArrowInDone'", ImageView.class);
    activity.layoutLoader = ViewFinder.findRequiredViewAsType(vi, R.id.linearlayout_loader, "field 'layoutLoader'", LinearLayout.class);
    activity.loadingView = ViewFinder.findRequiredViewAsType(vi, R.id.loading_page, "field 'loadingView'", LoadingPage.class);
    activity.nativeBannerAdView = ViewFinder.findRequiredViewAsType(vi, R.id.bannerAdView, "field 'nativeBannerAdView'", NativeBannerAdView.class);
    activity.fenrozaLoaderView = ViewFinder.findRequiredViewAsType(vi, R.id.fenroza_loader_view, "field 'fenrozaLoaderView'", FenrozaLoaderView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the activity's fields can still be nulled after this.activity is reset.
    PickYourLanguageActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so any later unbind hits the exception above instead of running twice.
    this.activity = null;

    activity.navBar = null;
    activity.navBarTitle = null;
    activity.backButton = null;
    activity.languageListRecyclerView = null;
    activity.layoutDone = null;
    activity.textViewNext = null;
    activity.imgVwArrowInDone = null;
    activity.layoutLoader = null;
    activity.loadingView = null;
    activity.nativeBannerAdView = null;
    activity.fenrozaLoaderView = null;
  }
}
