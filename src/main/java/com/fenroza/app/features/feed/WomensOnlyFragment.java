/*
 * Runs the women-only feed tab on top of BaseFeedFragment and tracks this tab's own post creation.
 * Event-bus messages tagged "WOMEN_ONLY" move a create-post header view through its stages. It is
 * shown while uploading, updated for each uploaded image, switched to a created state, or given a
 * retry handler on failure. Once a post exists, its ID is fetched after a delay on the main thread
 * and the result is put at the top of the feed. On resume, a post left unfinished in preferences
 * is either resent through CreatePostIntentService or restored into the header for a manual retry.
 */
package com.fenroza.app.features.feed;

import com.google.gson.Gson;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CreatePostData;
import com.fenroza.app.CreatePostParams.CreatePostDataHolder;
import com.fenroza.app.CreatePostParams.CreatePostOngoing;
import com.fenroza.app.CreatePostParams.PostIdTabParams;
import com.fenroza.app.CreatePostParams.PostImageParams;
import com.fenroza.app.CreatePostParams.PostListParams;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MultiImagePostView;
import com.fenroza.app.PostParams.PostIdParams;
import com.fenroza.app.PostParams.PostTabParams;
import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.service.CreatePostIntentService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WomensOnlyFragment extends BaseFeedFragment {

  /**
   * The view currently installed as the adapter header. swapWomenOnlyHeader and fetchFeedPage
   * remove the header by this reference, so it must point at the header actually added.
   */
  View view;
  private MultiImagePostView createPostView;
  /**
   * Stays true until a CreatePostOngoing event for this tab arrives. While it is true, onResume
   * asks again for the ongoing post data when the upload service is still running.
   */
  private boolean isFirst = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    feedKey = "WOMEN_ONLY";
    filterTags = new ArrayList<>();
    feedType = "WOMEN_ONLY";
    // city holds the empty-feed message as HTML, with <br/> as the line break.
    city = "No new posts here, yet!<br/> Liven things up, post something you love.";
    // Registered here and unregistered in onDestroy, so the subscribers below receive events for
    // the whole fragment lifetime, not just while the fragment is visible.
    EventBus.getDefault().register(this);
  }

  @Override
  public final void bindViewingPresence() {

  }

  @Override
  public final void initListeners() {
    super.initListeners();
    trackScreen("WOMENS_ONLY_FEED");
    if (noPostsView != null) {
      noPostsView.setMessage("<b>No new posts by women.</b><br/>Inspire other women on Friendora with a "
          + "post.");
    }
    // Auto-refresh steps of 30 s, 3 min, 5 min and 8 min, given in milliseconds.
    ArrayList<Long> refreshIntervals = new ArrayList<>();
    refreshIntervals.add(30000L);
    refreshIntervals.add(180000L);
    refreshIntervals.add(300000L);
    refreshIntervals.add(480000L);
    setAutoRefreshIntervals(refreshIntervals);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPostCreated(PostTabParams event) {
    // Only events for this tab are handled. The 800 ms path passes firstPage=true, so the header
    // stays and the feed scrolls to the top.
    if (event.getTab().equals("WOMEN_ONLY")) {
      loadPostDelayed(800, event.getPostId(), false, true);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    String postError = (String) AppPreferences.getValue("KEY_LAST_POST_CREATED", "STRING");
    String postTypeKey = (String) AppPreferences.getValue("KEY_LAST_POST_GENDER_PRIVACY", "STRING");
    // Acts only when the last saved post did not finish and was marked for women. Any other stored
    // value, including null, leaves the feed as it is.
    if (postError != null && !postError.equals("POST_CREATED")
        && postTypeKey != null && postTypeKey.equals("WOMEN")) {
      // If the service is idle, "POST_FAILED" restores the post into the header for a manual
      // retry, and any other unfinished state resends it at once. If the service is still running,
      // only the first resume asks for the ongoing post data so the header can be rebuilt.
      if (!CreatePostIntentService.isRunning()) {
        if (postError.equals("POST_FAILED")) {
          restorePendingPost(false);
        } else {
          restorePendingPost(true);
        }
      } else if (isFirst) {
        EventBus.getDefault().post(new CreatePostDataHolder());
      }
    }
  }

  private void loadPostDelayed(int delayed, final String postId,
      final boolean removeTempPost, final boolean firstPage) {
    final WomensOnlyFragment fragment = this;
    // new Handler() binds to the calling thread's looper. Every caller here is a MAIN-thread
    // subscriber or onResume, so the fetch runs on the UI thread after the given number of
    // milliseconds.
    new Handler().postDelayed(() -> fragment.fetchFeedPage(postId, removeTempPost,
        firstPage), delayed);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSingleImageUploaded(PostImageParams params) {
    if (params.getTab().equals("WOMEN_ONLY")) {
      createPostView.showImageProgress(params.getTotalImageUploaded(),
          params.getPostImagePath());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPageSwitched(CreatePostOngoing event) {
    if (event.getTab().equals("WOMEN_ONLY")) {
      scrollToTopIfNeeded(true);
      // Cleared so that later resumes stop asking again for the ongoing post data.
      isFirst = false;
      swapWomenOnlyHeader();
      showCreatePost(event, null);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPostCreated(PostIdTabParams params) {
    if (params.getTab().equals("WOMEN_ONLY")) {
      createPostView.showCreatedState();
      // Waits 3000 ms, then fetches with removeTempPost=true and firstPage=false. That removes the
      // create-post header before the new post is inserted.
      loadPostDelayed(3000, params.getPostID(), true, false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPostFailed(PostListParams event) {
    if (event.getTab().equals("WOMEN_ONLY")) {
      createPostView.setRetryHandler(event, null, null, null, null);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRecoPost(PostIdParams event) {
    // Not filtered by tab, unlike the other handlers.
    loadPostDelayed(800, event.getPostId(), false, true);
  }

  /**
   * When an event is given its data is bound; otherwise the explicit data is bound.
   */
  private void showCreatePost(CreatePostOngoing event, CreatePostData data) {
    if (event != null) {
      createPostView.bind(event.getCreatePostData());
    } else {
      createPostView.bind(data);
    }
  }

  private void swapWomenOnlyHeader() {
    setFooterVisible(false);
    // Swaps only when a header exists; otherwise createPostView and view keep their old values.
    if (feedAdapter.getHeaderCount() > 0) {
      feedAdapter.removeHeader(view);
      createPostView = createFooterView();
      feedAdapter.addHeader(createPostView);
      createPostView.applyWomenOnlyStyle();
      view = createPostView;
      scrollToTopIfNeeded(true);
    }
  }

  private void startCreatePostService(ArrayList<ImageData> imageDataList,
      HashMap<String, String> postInfo,
      HashMap<String, String> map, List<String> people) {
    Intent intent = new Intent();
    Gson mapper = new Gson();
    String imageList = mapper.toJson(imageDataList);
    Bundle bundle = new Bundle();
    // The people list goes in a Bundle merged by putExtras, the images as one JSON string, and
    // both maps as Serializable HashMap extras.
    bundle.putStringArrayList("people_to_meet", new ArrayList<>(people));
    intent.putExtra("image_list", imageList);
    intent.putExtra("post_info", postInfo);
    intent.putExtra("map", map);
    intent.putExtras(bundle);
    intent.setClass(getContext(), CreatePostIntentService.class);
    CreatePostIntentService.start(getContext(), intent);
  }

  private void restorePendingPost(boolean resend) {
    Gson mapper = new Gson();
    // Expects the preference to hold a JSON object with the keys image_list, post_info, map,
    // people_to_meet and create_post_data. The get calls below assume every one of these keys is
    // present.
    String unparsed = AppPrefs.getPreferences().getString(
        "KEY_CREATE_POST_DETAILS", null);
    JsonObject object = mapper.fromJson(unparsed, ApiResponse.class)
        .getAsJsonObject();
    JsonArray imageDataJsonArray = object.get("image_list").getAsJsonArray();
    JsonObject postInfoJson = object.get("post_info").getAsJsonObject();
    JsonObject mapJson = object.get("map").getAsJsonObject();
    JsonArray peopleToMeetJsonArray = object.get("people_to_meet")
        .getAsJsonArray();
    JsonObject createPostDataJson = object.get("create_post_data")
        .getAsJsonObject();
    ArrayList<ImageData> imageDataList = new ArrayList<>();
    for (int i = 0; i < imageDataJsonArray.size(); i++) {
      imageDataList.add(mapper.fromJson(imageDataJsonArray.get(i)
          .getAsJsonObject(), ImageData.class));
    }
    // TypeToken keeps the generic parameters that erasure would lose, so Gson builds
    // HashMap<String, String> and List<String> rather than raw types.
    Type hashMapType = new TypeToken<HashMap<String, String>>() {
    }.getType();
    Type listType = new TypeToken<List<String>>() {
    }.getType();
    HashMap<String, String> postInfo = mapper.fromJson(postInfoJson,
        hashMapType);
    HashMap<String, String> map = mapper.fromJson(mapJson, hashMapType);
    List<String> people = mapper.fromJson(peopleToMeetJsonArray, listType);
    CreatePostData data = mapper.fromJson(createPostDataJson,
        CreatePostData.class);
    // resend=true hands the rebuilt data straight back to the service. resend=false shows the
    // saved post in the header and attaches the same data to its retry handler.
    if (resend) {
      startCreatePostService(imageDataList, postInfo, map, people);
    } else {
      swapWomenOnlyHeader();
      showCreatePost(null, data);
      createPostView.setRetryHandler(null, imageDataList, postInfo, map, people);
    }
  }

  private void fetchFeedPage(String postId, boolean scrollToTop, boolean firstPage) {
    setFooterVisible(false);
    FenrozaApiClient.getApi().getSinglePostById(postId, new Callback<ApiResponse>() {
      @Override
      public final void success(ApiResponse apiResponse, Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
          // The second argument arrives as removeTempPost. When it is true and firstPage is false
          // (the 3000 ms path), the create-post header is removed; the 800 ms paths keep it.
          if (!firstPage && scrollToTop && feedAdapter.getHeaderCount() > 0) {
            feedAdapter.removeHeader(view);
          }
          JsonObject postObject = extractFirstPost(apiResponse);
          JsonObject feedObject = new JsonObject();
          feedObject.addProperty("type", "FEED_POST");
          feedObject.add("post", postObject);
          // The post is wrapped as a FEED_POST item and put at index 0 only when the feed already
          // holds items. On an empty feed nothing is inserted.
          if (feedAdapter.feedItems.size() != 0) {
            feedAdapter.insertItem(0, feedObject);
          }
          scrollToTopIfNeeded(firstPage);
        }
      }

      @Override
      public final void failure(RetrofitError error) {
      }
    });
  }
}
