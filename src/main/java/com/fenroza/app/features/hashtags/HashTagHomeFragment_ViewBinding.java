/*
 * Binds the views of a HashTagHomeFragment layout to the fragment's fields, and clears them again.
 * The constructor looks up each view in source by id and assigns it to its field with the expected
 * type. unbind may run only once and sets the same fields back to null.
 */
package com.fenroza.app.features.hashtags;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.MonitoringEditText;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.makefriends.status.video.R;

public class HashTagHomeFragment_ViewBinding implements Unbinder {
  private HashTagHomeFragment target;

  /**
   * Each lookup passes the layout id, a text naming the target field, and the expected class. The
   * fields are filled in order, one per id.
   */
  public HashTagHomeFragment_ViewBinding(HashTagHomeFragment target, View source) {
    this.target = target;

    target.editTextHashTag = ViewFinder.findRequiredViewAsType(source, R.id.edittext_hashtag_search, "field 'editTextHashTag'", MonitoringEditText.class);
    target.editTextHashTagContainer = ViewFinder.findRequiredViewAsType(source, R.id.hashtag_edit_text_container, "field 'editTextHashTagContainer'", RelativeLayout.class);
    target.editTextHashTagcounter = ViewFinder.findRequiredViewAsType(source, R.id.hashtag_edit_text_count, "field 'editTextHashTagcounter'", TextView.class);
    target.linearLayoutAutoSuggest = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_autosuggest, "field 'linearLayoutAutoSuggest'", LinearLayout.class);
    target.observableRecyclerViewHastTagResult = ViewFinder.findRequiredViewAsType(source, R.id.listview_auto_suggest, "field 'observableRecyclerViewHastTagResult'", ObservableRecyclerView.class);
    target.appBarLayout = ViewFinder.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.recyclerViewHashtag = ViewFinder.findRequiredViewAsType(source, R.id.reyclerview_hashtag, "field 'recyclerViewHashtag'", RecyclerView.class);
    target.toolbar = ViewFinder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textViewHeaderTitle = ViewFinder.findRequiredViewAsType(source, R.id.header_title, "field 'textViewHeaderTitle'", TextView.class);
    target.nestedScrollViewHashtagListContainer = ViewFinder.findRequiredViewAsType(source, R.id.nestedscrollview, "field 'nestedScrollViewHashtagListContainer'", NestedScrollView.class);
    target.loadingView = ViewFinder.findRequiredViewAsType(source, R.id.loading_page, "field 'loadingView'", LoadingPage.class);
    target.relativeLayoutHashtagListContainer = ViewFinder.findRequiredViewAsType(source, R.id.relativelayout_hashtag_list_container, "field 'relativeLayoutHashtagListContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local so its fields can still be cleared after the member is set to
    // null.
    HashTagHomeFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call fails the check above.
    this.target = null;

    // Setting every bound field to null leaves the fragment with no references to these views
    // after unbinding.
    target.editTextHashTag = null;
    target.editTextHashTagContainer = null;
    target.editTextHashTagcounter = null;
    target.linearLayoutAutoSuggest = null;
    target.observableRecyclerViewHastTagResult = null;
    target.appBarLayout = null;
    target.recyclerViewHashtag = null;
    target.toolbar = null;
    target.textViewHeaderTitle = null;
    target.nestedScrollViewHashtagListContainer = null;
    target.loadingView = null;
    target.relativeLayoutHashtagListContainer = null;
  }
}
