/*
 * Handles a tap on a ContentCardView. It logs the post type to analytics and, when the post has an
 * image, opens UserStoryActivity for that post.
 */
package com.fenroza.app.features.feed.cardview;

import android.content.Intent;
import android.view.View;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.Stories.UserStoryActivity;

import java.util.HashMap;

public final class PostClickListener implements View.OnClickListener {

  final ContentCardView cardView;
  final int position;

  public PostClickListener(ContentCardView cardView, int position) {
    this.cardView = cardView;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    if (cardView.post == null) {
      return;
    }
    String typeInString;
    // Video takes priority over the media-URI flag, so a post flagged as both is logged as
    // "Video".
    if(cardView.post.isVideo) {
      typeInString = "Video";
    } else if (cardView.post.isMediaUri){
      typeInString = "GIF";
    } else {
      typeInString = "Image";
    }

    HashMap<String, String> analyticsData = new HashMap<>();
    analyticsData.put("Post type", typeInString);
    FenrozaApp.logEvent("Opened post on Feed", analyticsData);

    // No story is opened when the image string is empty, but the analytics event has already been
    // logged.
    if (cardView.post != null && !cardView.post.getImage().isEmpty()) {
      Intent intent = new Intent(cardView.getContext(), UserStoryActivity.class);
      intent.putExtra("is_group_story", true);
      intent.putExtra("from_discover_tab", true);
      intent.putExtra("image", cardView.post.getImage());
      intent.putExtra("meetup_id", cardView.post.getMeetupId());
      // position % 8 keeps fake_id between 0 and 7 for non-negative positions; position 13, for
      // example, gives "5".
      intent.putExtra("fake_id", String.valueOf(position % 8));
      intent.putExtra("post_id", cardView.post.getId());
      cardView.getContext().startActivity(intent);
    }
  }
}
