/*
 * Runs the public feed tab on top of BaseFeedFragment. It keeps one header view in feedAdapter and
 * swaps it between a link-recommendation card, an empty card and a card for a post being created.
 * It reacts to EventBus events for the "ALL_FEED" tab as a post is uploaded, created or fails. On
 * resume it checks saved preferences for a post that did not finish, then either restarts the
 * upload service or shows a retry card. A Timer, started in onResume and cancelled in onPause,
 * onDestroy and onDetach, reshuffles users in the top bar every few seconds by switching to the UI
 * thread through the attached Activity.
 */
package com.fenroza.app.features.feed;

import com.google.gson.Gson;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.fenroza.app.ChatSummary;
import com.fenroza.app.CreatePostData;
import com.fenroza.app.CreatePostParams;
import com.fenroza.app.FeedCardListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.FenrozaItCard;
import com.fenroza.app.MessageSummaryHolder;
import com.fenroza.app.MultiImagePostView;
import com.fenroza.app.PostFromLinkView;
import com.fenroza.app.PostParams;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.PulsarLayout;
import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.features.posts.details.OnlineUsersTopBar;
import com.fenroza.app.features.posts.details.SmartTopBar;
import com.fenroza.app.features.posts.details.NotificationRibbonListener;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.service.CreatePostIntentService;
import com.makefriends.status.video.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllFeedFragment extends BaseFeedFragment {
	/**
	 * Card for a post in progress; it is assigned only in loadCachedFeed, so it is null until that
	 * runs.
	 */
	private MultiImagePostView feedAdapter2;
	/**
	 * Read from preferences in initListeners; decides whether the first header is the link card or
	 * the empty card.
	 */
	private boolean showPostFromLink;
	/**
	 * Starts true and is cleared in onPause; onResume rebuilds the link header only when it is
	 * false.
	 */
	private boolean isActive = true;
	/**
	 * Set in onAttach and cast to Activity so timer ticks can reach the UI thread.
	 */
	private Context attachedContext;
	boolean shownTabIntro;
	/**
	 * Stays true until a CreatePostOngoing event for this tab arrives; while true, onResume asks
	 * for post data if the upload service is running.
	 */
	private boolean pendingRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		feedKey = "ALL";
		filterTags = new ArrayList<>();
		feedType = "ALL";
		city = "No new posts here, yet!<br/> Liven things up, post something you love.";
		// Registered here and unregistered in onDestroy, so the @Subscribe handlers below get
		// events between those two calls.
		EventBus.getDefault().register(this);
	}

	@Override
	protected final void onPageChanged(int page) {
		super.onPageChanged(page);

		if (page == 1) {
			if (showPostFromLink) {
				feedAdapter.addHeader(currentView);
			}
		}
	}

	@Override
	public final void initViews() {
		super.initViews();
		// topBar may be null; only when it exists does a tap open ListUserViewingPostActivity with
		// the saved country place id, or "" if none is saved.
		if (topBar != null)
			topBar.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FenrozaApp.getInstance();
					String placeId = AppPrefs.getPreferences().getString("KEY_COUNTRY_PLACE_ID", "");
					Intent i = new Intent(getContext(), ListUserViewingPostActivity.class);
					i.putExtra("KEY_ARG_PLACE_ID", placeId);
					startActivity(i);
				}
			});
	}

	@Override
	public final void initListeners() {
		super.initListeners();
		shownTabIntro = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_PUBLIC_FEED", false);
		Long appOpenCount = AppPrefs.getAppSessionCount();
		boolean shownOnboardingLoader = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_ONBOARDING_LOADER", false);
		// The loader shows only when the session count is exactly 1 and the flag is unset; the
		// flag is committed at once, so a later pass never shows it again.
		if (appOpenCount.intValue() == 1 && !shownOnboardingLoader) { //only for first session
			AppPreferences.editor.putBoolean("KEY_SHOWN_ONBOARDING_LOADER", true).commit();
			final View onboardingLoader = rootView.findViewById(R.id.ll_onboarding_loader);
			onboardingLoader.setVisibility(View.VISIBLE);

			final PulsarLayout pulsarLayout = (PulsarLayout) onboardingLoader.findViewById(R.id.pulsar_layout);
			pulsarLayout.setVisibility(View.VISIBLE);
			pulsarLayout.startPulse();

			ImageView owl = (ImageView) rootView.findViewById(R.id.iv_onboard_owl_anim);
			owl.setVisibility(View.VISIBLE);
			owl.setBackgroundResource(R.drawable.frame_owl_blink);
			final AnimationDrawable owlAnimation = (AnimationDrawable) owl.getBackground();
			owlAnimation.start();

			final TextSwitcher loadingMessages = (TextSwitcher) rootView.findViewById(R.id.tv_onboard_message);
			// Index 0 shows at once, index 1 after 4 s and index 2 after 6 s; the loader is
			// removed at 8 s.
			final String[] messages = new String[]{"Finding <b>like-minded</b> people in your <b>interests...</b>", "Fetching <b>new</b> posts from <b>like-minded people...</b>", "<b>Preparing your feed...</b>"};
			final Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			// The incoming text waits 400 ms and then fades for 300 ms, so the outgoing text (300
			// ms) is gone before the new one appears.
			in.setStartOffset(400);
			in.setDuration(300);
			final Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			out.setDuration(300);
			loadingMessages.setInAnimation(in);
			loadingMessages.setOutAnimation(out);
			// The factory must be set before setText, because TextSwitcher builds its two child
			// TextViews from it.
			loadingMessages.setFactory(new LoaderTextFactory(this));
			loadingMessages.setText(TextFormatter.fromHtml(messages[0]));
			loadingMessages.postDelayed(new LoaderSecondTextTask(this, loadingMessages, messages), 4000);
			loadingMessages.postDelayed(new LoaderThirdTextTask(this, loadingMessages, messages), 6000);
			// The feed fades in as the loader fades out and leaves the layout.
			loadingMessages.postDelayed(new FeedRevealTask(this, onboardingLoader), 8000);
		}

		// The link card is only built here; onPageChanged adds it when page 1 loads, while the
		// empty card is added as a header at once.
		showPostFromLink = (boolean) AppPreferences.getValue("KEY_SHOW_POST_FROM_LINK", "BOOLEAN");
		String recoIt = (String) AppPreferences.getValue("KEY_LAST_POST_FROM_LINK", "STRING");
		if (showPostFromLink) {
			currentView = createLinkPostView(recoIt);
		}
		else {
			currentView = createEmptyView();
			feedAdapter.addHeader(currentView);
		}

		trackScreen("PUBLIC_FEED");

		if (noPostsView != null) {
			noPostsView.setMessage("<b>No new posts to show.</b><br/>Post something you love & meet people who like it too!");
			noPostsView.setCTA("POST NOW");
		}
		// Intervals in milliseconds: 30000, 180000, 300000 and 480000 (half a minute, then 3, 5
		// and 8 minutes).
		ArrayList<Long> times = new ArrayList<>();
		times.add(DateUtils.MINUTE_IN_MILLIS / 2);
		times.add(DateUtils.MINUTE_IN_MILLIS * 3);
		times.add(DateUtils.MINUTE_IN_MILLIS * 5);
		times.add(DateUtils.MINUTE_IN_MILLIS * 8);
		setAutoRefreshIntervals(times);
	}

	@Override
	public final String getPlaceId() {
		return AppPrefs.getPreferences().getString("KEY_COUNTRY_PLACE_ID", "");
	}

	@Override
	public final void onEmptyFeed() {
		super.onEmptyFeed();
		// currentRequest is set only by createEmptyView; null means the empty card was never
		// built, so there is nothing to remove.
		if (currentRequest != null) {
			feedAdapter.removeHeader(currentRequest);
		}
	}

	/**
	 * Replaced in every onResume, because a cancelled java.util.Timer cannot be scheduled again.
	 */
	private Timer refreshTimer = new Timer();
	/**
	 * Set before each cancel, so a tick already running on the timer thread returns without
	 * touching the UI.
	 */
	private boolean timerStopped = false;

	@Override
	public void onResume() {
		super.onResume();

		// This must be cleared before scheduling, or every tick would return early in
		// postOnlineUsersRotation.
		timerStopped = false;
		refreshTimer = new Timer();
		// Random interval of 3 to 7 seconds, used as both delay and period
		int interval = (new Random().nextInt(5) + 3) * 1000;
		// Example: nextInt returns 2, giving 5000 ms, so the first rotation comes after 5 s and
		// then one every 5 s on the timer thread.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				postOnlineUsersRotation();
			}
		}, interval, interval);

		boolean showPostFromLink = (boolean) AppPreferences.getValue("KEY_SHOW_POST_FROM_LINK", "BOOLEAN");
		String recoIt = (String) AppPreferences.getValue("KEY_LAST_POST_FROM_LINK", "STRING");
		String postCreated = (String) AppPreferences.getValue("KEY_LAST_POST_CREATED", "STRING");
		String gender = (String) AppPreferences.getValue("KEY_LAST_POST_GENDER_PRIVACY", "STRING");

		// A pending post exists when the saved state is anything other than POST_CREATED and its
		// gender privacy is ALL.
		if ((postCreated != null && !postCreated.equals("POST_CREATED")) && (gender != null && gender.equals("ALL"))) {
			// With the service idle, POST_FAILED shows a retry card and any other state restarts
			// the upload; the return skips the header refresh in the else branch.
			if (!CreatePostIntentService.isRunning()) {
				if (postCreated.equals("POST_FAILED")) {
					resumePendingPost(false);
				}
				else {
					resumePendingPost(true);
				}
				return;
			}
			else if (pendingRefresh) {
				EventBus.getDefault().post(new CreatePostParams.CreatePostDataHolder());
			}
		}
		else {
			// Only after an onPause: if the link card is enabled it is rebuilt from the latest
			// saved text, and the list jumps to the top when the first fully visible item is at
			// index 2 or less.
			boolean canRefresh = isActive;
			if (!canRefresh) {
				canRefresh = true;
				if (showPostFromLink) {
					feedAdapter.removeHeader(currentView);
					currentView = createLinkPostView(recoIt);
					feedAdapter.addHeader(currentView);
				}
				else {
					canRefresh = false;
				}
				if (canRefresh)
					if (((LinearLayoutManager) playerContainer.getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 2) {
						playerContainer.scrollToPosition(0);
					}
			}
		}
	}

	/**
	 * Rebuilds the post saved under KEY_CREATE_POST_DETAILS: the images, post_info and map as
	 * string maps, people_to_meet as a string list, and the CreatePostData. With continuePost it
	 * restarts CreatePostIntentService with these as extras. Otherwise it installs the in-progress
	 * card and hands it the parts for a retry.
	 */
	private void resumePendingPost(boolean continuePost) {
		Gson gson = new Gson();
		// The saved JSON must hold all five keys; for a missing key get returns null and the
		// following getAs call throws.
		JsonObject response = gson.fromJson(
				AppPrefs.getPreferences().getString("KEY_CREATE_POST_DETAILS", null),
				ApiResponse.class).getAsJsonObject();
		JsonArray image_data = response.get("image_list").getAsJsonArray();
		JsonObject post_info = response.get("post_info").getAsJsonObject();
		JsonObject map = response.get("map").getAsJsonObject();
		JsonArray people_to_meet = response.get("people_to_meet").getAsJsonArray();
		JsonObject createPostData = response.get("create_post_data").getAsJsonObject();

		ArrayList<ImageData> imageData = new ArrayList<>();
		for (int i = 0; i < image_data.size(); i++) {
			JsonObject jsonObject = image_data.get(i).getAsJsonObject();
			ImageData imageData1 = gson.fromJson(jsonObject, ImageData.class);
			imageData.add(imageData1);
		}

		// TypeToken keeps the generic types, so Gson builds HashMap<String, String> and
		// List<String> instead of raw collections.
		Type typeToken = new TypeToken<HashMap<String, String>>() {
		}.getType();
		Type typeTokenList = new TypeToken<List<String>>() {
		}.getType();
		HashMap<String, String> stringStringHashMap = gson.fromJson(post_info, typeToken);
		HashMap<String, String> stringMap = gson.fromJson(map, typeToken);
		List<String> peopleToMeet = gson.fromJson(people_to_meet, typeTokenList);
		CreatePostData data = gson.fromJson(createPostData, CreatePostData.class);

		if (continuePost) {
			// Images travel as one JSON string extra, and people_to_meet goes in a Bundle as an
			// ArrayList copy.
			String image_list = new Gson().toJson(imageData);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("people_to_meet", new ArrayList<>(peopleToMeet));
			intent.putExtra("image_list", image_list);
			intent.putExtra("post_info", stringStringHashMap);
			intent.putExtra("map", stringMap);
			intent.putExtras(bundle);
			intent.setClass(getContext(), CreatePostIntentService.class);
			CreatePostIntentService.start(getContext(), intent);
		}
		else {
			// loadCachedFeed must come first: it creates feedAdapter2, which bindPageData and
			// setRetryHandler then use.
			loadCachedFeed();
			bindPageData(null, data);
			feedAdapter2.setRetryHandler(null, imageData, stringStringHashMap, stringMap, peopleToMeet);
		}
	}

	@Override
	public void onPause() {
		// isActive is never set back to true here; onResume reads it to decide whether to rebuild
		// the link header.
		isActive = false;
		timerStopped = true;
		refreshTimer.cancel();
		refreshTimer.purge();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);

		timerStopped = true;
		refreshTimer.cancel();
		refreshTimer.purge();

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Timer.cancel has no effect on a timer that is already cancelled, so repeating it here
		// and in onPause and onDestroy does no harm.
		timerStopped = true;
		refreshTimer.cancel();
		refreshTimer.purge();

		super.onDetach();
	}

	/**
	 * The single header this fragment manages; every swap removes the old value from feedAdapter
	 * before adding the new one.
	 */
	View currentView;

	/**
	 * Either button on the link card replaces it with the empty card. The listener reads the field
	 * currentView, not the local of the same name, so it removes whatever header is current at
	 * click time.
	 */
	private View createLinkPostView(String recoIt) {
		final PostFromLinkView currentView = new PostFromLinkView(getContext(), new PostFromLinkView.PostFromLinkListener() {
			@Override
			public void onCloseClicked() {
				feedAdapter.removeHeader(AllFeedFragment.this.currentView);
				AllFeedFragment.this.currentView = createEmptyView();
				feedAdapter.addHeader(AllFeedFragment.this.currentView);
			}

			@Override
			public void onRecommendClicked() {
				feedAdapter.removeHeader(AllFeedFragment.this.currentView);
				AllFeedFragment.this.currentView = createEmptyView();
				feedAdapter.addHeader(AllFeedFragment.this.currentView);
			}
		}, recoIt);
		currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return currentView;
	}

	/**
	 * Builds a FenrozaItCard whose listener ignores all four callbacks, and stores it in
	 * currentRequest so onEmptyFeed can remove it.
	 */
	public final View createEmptyView() {
		currentRequest = new FenrozaItCard(getContext(), new FeedCardListener() {

			@Override
			public void onCardItemChanged(int topPosition, JsonObject jsonObject) {

			}

			@Override
			public void onSuggestionSelected(SuggestionToMeet suggestionToMeet) {

			}

			@Override
			public void onCardAction() {

			}

			@Override
			public void onCardViewClicked(View view, int position) {

			}
		});
		currentRequest.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return currentRequest;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSingleImageUploaded(CreatePostParams.PostImageParams event) {
		// Each event names a tab; only ALL_FEED events update this card's upload progress.
		if (event.getTab().equals("ALL_FEED")) {
			feedAdapter2.showImageProgress(event.getTotalImageUploaded(), event.getPostImagePath());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPageSwitched(CreatePostParams.CreatePostOngoing event) {
		// Starting a post makes the in-progress card the header and clears pendingRefresh, so
		// onResume stops asking for post data.
		if (event.getTab().equals("ALL_FEED")) {
			scrollToTopIfNeeded(true);
			pendingRefresh = false;
			loadCachedFeed();
			bindPageData(event, null);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostCreated(CreatePostParams.PostIdTabParams event) {
		// feedAdapter2 is null until a post flow has started. Otherwise the card shows its created
		// state, and 3 s later the post is fetched and the header removed.
		if (!event.getTab().equals("ALL_FEED") || feedAdapter2 == null) return;
		feedAdapter2.showCreatedState();
		loadFeedDelayed(3000, event.getPostID(), true, false);
	}

	/**
	 * new Handler() binds to the calling thread's Looper; the callers are MAIN-thread subscribers,
	 * so requestFeed runs on the UI thread.
	 */
	private void loadFeedDelayed(final int time, final String postId, final boolean removeFirstItem, final boolean scrollToTop) {
		new Handler().postDelayed(() -> requestFeed(postId, removeFirstItem, scrollToTop), time);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostFailed(CreatePostParams.PostListParams event) {
		if (event.getTab().equals("ALL_FEED")) {
			// Passes the failure event with null parts, unlike resumePendingPost, which passes the
			// saved parts.
			feedAdapter2.setRetryHandler(event, null, null, null, null);
		}
	}

	/**
	 * Runs on the Timer thread; attachedContext must be an Activity for the cast to work.
	 */
	public final void postOnlineUsersRotation() {
		if (timerStopped) return;
		((Activity) attachedContext).runOnUiThread(() -> rotateOnlineUsers());
	}

	/**
	 * Removes and re-adds a random user rand + 1 times, but only while the bar holds more than 5
	 * users; for example, rand 2 gives three passes.
	 */
	private void rotateOnlineUsers() {
		OnlineUsersTopBar onlineUser = topBar;
		int rand = onlineUser.getRandomNumber();
		for (int i = 0; i <= rand; i++) {
			if (onlineUser.usersById.size() > 5) {
				User user = onlineUser.getRandomUser();
				onlineUser.removeUser(user);
				onlineUser.addUser(user);
			}
		}
	}

	/**
	 * Binds the event's data when an event is given, otherwise createPostData; feedAdapter2 must
	 * already exist.
	 */
	private void bindPageData(CreatePostParams.CreatePostOngoing event, CreatePostData createPostData) {
		if (event != null) {
			feedAdapter2.bind(event.getCreatePostData());
		}
		else {
			feedAdapter2.bind(createPostData);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostCreated(PostParams.PostTabParams event) {
		// This handler does not check the tab. After 800 ms it fetches the post, keeps the header
		// and scrolls to the top.
		loadFeedDelayed(800, event.getPostId(), false, true);
	}

	/**
	 * Swaps the current header for a new in-progress card from createFooterView only when
	 * feedAdapter has a header; with no header, feedAdapter2 stays as it was.
	 */
	private void loadCachedFeed() {
		setFooterVisible(false);

		if (feedAdapter.getHeaderCount() > 0) {
			feedAdapter.removeHeader(currentView);

			feedAdapter2 = createFooterView();
			feedAdapter.addHeader(feedAdapter2);
			currentView = feedAdapter2;
			scrollToTopIfNeeded(true);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachedContext = context;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSmartTopBarEvent(MessageSummaryHolder holder) {
		if (holder.getMessageSummaryModel() != null) {
			SmartTopBar bar = topBar;
			ChatSummary messageSummary = holder.getMessageSummaryModel();
			// Every summary is queued, but only the first one starts the display. A visible bar
			// fades its viewing layout out and NotificationRibbonListener takes over. Otherwise
			// the ribbon fades in at once and the next item is scheduled after countDownTime.
			bar.notificationQueue.add(messageSummary);
			// Only the first queued notification swaps the bar over to notification mode
			if (bar.getNotificaitonListCount() == 1) {
				if (bar.getVisibility() == View.VISIBLE) {
					bar.currentlyViewingLayout.animate().alpha(0.0F).setDuration(SmartTopBar.animDuration).setListener(new NotificationRibbonListener(bar)).start();
					return;
				}
				bar.currentlyViewingLayout.setVisibility(View.GONE);
				bar.setNotificationInfo(messageSummary);
				bar.ribbonLayout.setAlpha(0.0F);
				bar.ribbonLayout.setVisibility(View.VISIBLE);
				bar.ribbonLayout.animate().alpha(1.0F).setListener(null).setDuration(SmartTopBar.animDuration).start();
				bar.notificationIndicator.start();
				bar.scheduleNextNotification(SmartTopBar.countDownTime);
			}
		}
	}

	/**
	 * Fetches one post by id and inserts it at index 0 as {type: FEED_POST, post: ...}. The header
	 * is removed only when removeFirstItem is true and scrollToTop is false. The insert is skipped
	 * when the feed is empty, and a failed request changes nothing.
	 */
	private void requestFeed(final String postId, final boolean removeFirstItem, final boolean scrollToTop) {
		setFooterVisible(false);
		FenrozaApiClient.getApi().getSinglePostById(postId, new Callback<ApiResponse>() {
			@Override
			public void success(ApiResponse baseResponse, Response response) {
				if (FenrozaApiClient.isPassResponse(baseResponse, response)) {
					if (!scrollToTop && removeFirstItem) {
						if (feedAdapter.getHeaderCount() > 0) {
							feedAdapter.removeHeader(currentView);
						}
					}
					JsonObject postInfo = extractFirstPost(baseResponse);
					JsonObject post = new JsonObject();
					post.addProperty("type", "FEED_POST");
					post.add("post", postInfo);
					if (feedAdapter.feedItems.size() != 0)
						feedAdapter.insertItem(0, post);
					scrollToTopIfNeeded(scrollToTop);
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

}
