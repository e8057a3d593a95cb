/*
 * Shows a grid of topics read from the local topic database on a background task and lets the user
 * follow them. `followingCount` and `followedTopics` are first filled from the loaded topics and
 * then kept in step by the adapter's follow callback. Each refresh of the next button also asks
 * the server for the matching-people count and shows it. A blank header view is pushed into the
 * grid's header list so the first rows start below an overlaid header. A scroll listener moves
 * that header with a three-state hide-and-return scheme, and on pause the whole followed map is
 * sent to the server.
 */
package com.fenroza.app.features.onboarding;

import com.fenroza.app.ApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.InterestsListAdapter;
import com.fenroza.app.ListHeightCalculator;
import com.fenroza.app.MainActivity;
import com.fenroza.app.TopicDatabaseHelper;
import com.fenroza.app.custom.widgets.GridViewWithHeaderAndFooter;
import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnBoardingTopicsActivity extends MainActivity {
  GridViewWithHeaderAndFooter gridView;
  LinearLayout topicsIntroToast;
  ImageView nextButton;
  TextView topicCountText;
  TextView peopleCountText;
  View stickyShadow;
  View headerLayout;
  ListHeightCalculator stickyHeader;

  // global state used to determine if following more than 5 topics or not
  Map<String, Boolean> followedTopics = new HashMap<String, Boolean>();
  /**
   * Running count of followed topics. The initial load adds to it, and each later adapter callback
   * overwrites it with the adapter's own total.
   */
  int followingCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding_topics);
    topicsIntroToast = (LinearLayout) findViewById(R.id.topics_intro_toast);
    nextButton = (ImageView) findViewById(R.id.next);
    nextButton.setVisibility(View.INVISIBLE);
    gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
    peopleCountText = (TextView) findViewById(R.id.people_count_textview);
    topicCountText = (TextView) findViewById(R.id.topic_count_textview);
    headerLayout = findViewById(R.id.header_layout);
    stickyShadow = findViewById(R.id.sticky_shadow);

    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View fakeHeader = li.inflate(R.layout.view_fake_header, null);
    // Posted so it runs after layout, when the intro toast has a real height. The blank header
    // then takes that height as its minimum, so the first grid row starts below the overlay.
    topicsIntroToast.post(new Runnable() {
      @Override
      public void run() {
        fakeHeader.setMinimumHeight(topicsIntroToast.getHeight());
      }
    });

    // padding topbar
    ListAdapter gridAdapter = gridView.getAdapter();
    // The header must be registered before `setAdapter`. If a plain adapter is already set, there
    // is no wrapper that could show it, so setup fails fast.
    if (gridAdapter != null && !(gridAdapter instanceof GridViewWithHeaderAndFooter.HeaderViewGridAdapter)) {
      throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
    }
    GridViewWithHeaderAndFooter.FixedViewInfo headerInfo = new GridViewWithHeaderAndFooter.FixedViewInfo();
    FrameLayout headerContainer = gridView.new FullWidthFixedViewFrame(gridView.getContext());
    headerContainer.addView(fakeHeader);
    headerInfo.view = fakeHeader;
    headerInfo.viewContainer = headerContainer;
    headerInfo.data = null;
    headerInfo.isSelectable = true;
    gridView.headerViewInfos.add(headerInfo);
    // If a header-aware adapter already exists, it is told its data changed so the new header is
    // laid out.
    if (gridAdapter != null) {
      ((GridViewWithHeaderAndFooter.HeaderViewGridAdapter) gridAdapter).dataSetObservable.notifyChanged();
    }

    stickyHeader = new ListHeightCalculator(findViewById(R.id.header_layout), gridView,
        getResources().getDisplayMetrics().density, true);

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(v.getContext(), OnBoardingQuestionsActivity.class);
        startActivity(i);
        finish();
      }
    });

    // Deferred to the next UI pass so the first refresh runs after the views are attached. It
    // hides the button while nothing is followed and fetches the people count.
    nextButton.post(new Runnable() {
      @Override
      public void run() {
        refreshNextButton();
      }
    });

    new TopicsLoadTask().execute();

    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only recomputed while the first visible position is below 5. Further down, the header
        // keeps whatever translation it last got.
        if (gridView.getFirstVisiblePosition() < 5) {
          int toolbarHeight = headerLayout.getHeight();
          int headerShadowHeight = stickyShadow.getHeight();
          ListHeightCalculator header = stickyHeader;
          int tabsHeight = toolbarHeight - headerShadowHeight;
          int translationY = 0;
          int scrollY;
          if (header.measured) {
            View firstChild = header.listView.getChildAt(0);
            if (firstChild == null) {
              scrollY = 0;
            } else {
              // Scroll offset is the first child's hidden part plus the cached heights of every
              // position above it. For example, if the first visible position is 2, positions 0
              // and 1 are cached at 100 each and the child's top is -30, then `scrollY` is 230.
              // Positions with no cached height add nothing.
              scrollY = -firstChild.getTop();
              header.heightCache.put(header.listView.getFirstVisiblePosition(), firstChild.getHeight());
              for (int position = 0; position < header.listView.getFirstVisiblePosition(); position++) {
                if (header.heightCache.get(position) != null) {
                  scrollY += header.heightCache.get(position).intValue();
                }
              }
            }
          } else {
            scrollY = 0;
          }
          // Scroll is capped at the list's scrollable range before it is subtracted from the
          // container top. With top 0, `scrollY` 230 and a range of 1000, `rawY` is -230.
          int rawY = header.container.getTop()
              - Math.min(Math.abs(header.getListHeight() - header.listView.getHeight()), scrollY);
          // state 0: header shown, 1: header scrolled away, 2: header coming back
          switch (header.state) {
            case 0:
              // Once the header has gone more than a toolbar height off screen, it switches to the
              // scrolled-away state and remembers the lowest position reached.
              if (rawY < -toolbarHeight) {
                header.state = 1;
                header.minRawY = rawY;
              }
              translationY = rawY;
              break;
            case 1:
              // While scrolling keeps going down, the minimum is tracked. The first upward move
              // flips to the coming-back state.
              if (rawY <= header.minRawY) {
                header.minRawY = rawY;
                translationY = rawY;
                break;
              }
              header.state = 2;
              translationY = rawY;
              break;
            case 2:
              // Returning header offset is measured from the remembered minimum less one toolbar
              // height. With `minRawY` -500, toolbar 120 and `rawY` -450, `translationY` is -70.
              // Positive results are clamped to 0 and the minimum is re-based. `rawY` above 0
              // returns to state 0, and going below minus the toolbar height returns to state 1.
              translationY = rawY - header.minRawY - toolbarHeight;
              if (translationY > 0) {
                header.minRawY = rawY - toolbarHeight;
                translationY = 0;
              }
              if (rawY > 0) {
                header.state = 0;
                translationY = rawY;
              }
              if (translationY < -toolbarHeight) {
                header.state = 1;
                header.minRawY = rawY;
              }
              break;
            default:
              break;
          }
          // On these old SDK levels, the position is applied as a zero-length, fill-after
          // animation instead. The method then returns before the clamping below.
          if (Build.VERSION.SDK_INT <= 11) {
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, translationY, translationY);
            animation.setFillAfter(true);
            animation.setDuration(0L);
            header.container.startAnimation(animation);
            return;
          }
          if (header.isEnabled) {
            // When enabled, the header never moves past minus (offset + tabs height), so the tabs
            // part stays visible. A value exactly at that limit matches neither branch and leaves
            // the previous translation in place.
            if (translationY > -(header.offset + tabsHeight)) {
              header.container.setTranslationY(translationY);
            }
            if (translationY < -(header.offset + tabsHeight)) {
              header.container.setTranslationY(-(tabsHeight + header.offset));
            }
          } else {
            header.container.setTranslationY(translationY);
          }
        }
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    // Sends the full map of topic id to followed flag, including false entries for unfollowed
    // topics. Success and failure are both ignored.
    FenrozaApiClient.getApi().processFeedOnTopics(followedTopics, new Callback() {
      @Override
      public void success(Object o, Response response) {

      }

      @Override
      public void failure(RetrofitError retrofitError) {

      }
    });
  }

  /**
   * Hides the button at zero follows and shows it from five follows up; counts 1 to 4 leave its
   * visibility as it was. It then always requests the matching-people count and writes it into
   * `peopleCountText` only when `isPassResponse` accepts the response.
   */
  @TargetApi(21)
  public final void refreshNextButton() {
    if (followingCount == 0) {
      nextButton.animate().alpha(0);
      nextButton.setVisibility(View.INVISIBLE);
    } else if (followingCount >= 5) {
      nextButton.animate().alpha(1);
      nextButton.setVisibility(View.VISIBLE);
    }

    // fetch the count of matching people
    FenrozaApiClient.getApi().getTopicMatchingCount(new Callback() {
      @Override
      public void success(Object o, Response retrofitResponse) {

        final ApiResponse response = (ApiResponse) o;
        final JsonObject json = response.getAsJsonObject();
        if (!FenrozaApiClient.isPassResponse(response, retrofitResponse)) {
          return;
        }
        // Read as a string and shown as is. A missing `total_matching` key would make
        // `getAsJsonPrimitive` return null here.
        final String total_matching = json.getAsJsonPrimitive("total_matching").getAsString();
        peopleCountText.setText(total_matching);
      }

      @Override
      public void failure(RetrofitError retrofitError) {

      }

    });
  }

  @Override
  public void onBackPressed() {
    // Back is swallowed, so the next button is the only way forward off this screen.
    return;
  }

  /**
   * Loads all topics off the UI thread, then builds the adapter and counts on the UI thread.
   */
  final class TopicsLoadTask extends AsyncTask {
    private TopicsLoadTask() {
    }

    protected final Object doInBackground(Object[] params) {
      return TopicDatabaseHelper.getInstance(OnBoardingTopicsActivity.this).getAllTopics();
    }

    protected final void onPostExecute(final Object o) {
      final List<Topic> topicList = (List) o;
      super.onPostExecute(topicList);

      if (topicList != null) {

        // check interests for followed ones
        for (final Topic topic : topicList) {
          // Only followed topics are counted and mapped. Remove followed by put leaves a single
          // entry per id.
          if (topic.isFollowing) {
            followingCount++;
            if (followedTopics.containsKey(topic.id)) {
              followedTopics.remove(topic.id);
            }
            followedTopics.put(topic.id, topic.isFollowing);
          }
          // Sits inside the loop, so the count text and `refreshNextButton`, with its server
          // request, run once for every topic in the list, followed or not.
          topicCountText.setText(Integer.toString(followingCount));
          refreshNextButton();
        }

        final InterestsListAdapter adapter = new InterestsListAdapter(OnBoardingTopicsActivity.this,
            topicList, new InterestsListAdapter.InterestsListAdapterListener() {
          // The adapter reports the new total. The activity adopts it, persists it under
          // "number_of_topics" and records the topic's new state. An unfollow is stored as false
          // rather than removed, so `onPause` still reports it.
          @Override public void onTopicFollowChanged(int followCount, String topicId,
              boolean followed) {
            followingCount = followCount;
            topicCountText.setText(Integer.toString(followingCount));
            AppPrefs.editor.putInt("number_of_topics", followingCount);
            AppPrefs.editor.commit();
            refreshNextButton();
            if (followedTopics.containsKey(topicId)) {
              followedTopics.remove(topicId);
            }
            followedTopics.put(topicId, followed);
          }

          @Override public int getFollowingCount() {
            return followingCount;
          }
        });
        gridView.setAdapter(adapter);
        // Called once the grid has its adapter; the returned height is not used here.
        stickyHeader.getListHeight();
      }
    }
  }
}
