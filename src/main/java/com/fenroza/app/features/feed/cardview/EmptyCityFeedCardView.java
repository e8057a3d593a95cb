/*
 * Inflates the empty city-feed card and makes its create-post text open CreatePostRecoActivity.
 */
package com.fenroza.app.features.feed.cardview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

public class EmptyCityFeedCardView extends LinearLayout {

  public EmptyCityFeedCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.cardview_empty_city_feed, this);
    TextView tvCreatePost = findViewById(R.id.tv_create_post);
    tvCreatePost.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        Intent intent = new Intent(getContext(), CreatePostRecoActivity.class);
        // ARG_ENTRY_POINT tells the opened activity which screen started it, here this card's
        // class name.
        intent.putExtra("ARG_ENTRY_POINT", "EmptyCityFeedCardView");
        getContext().startActivity(intent);
      }
    });
  }
}
