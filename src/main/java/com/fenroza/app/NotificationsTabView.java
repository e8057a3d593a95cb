package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ads.BannerAdView;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.chat.ChatRequestListHeader;
import com.fenroza.app.features.userprofile.NotificationPopupView;
import com.fenroza.app.service.FCMService;
import com.google.gson.JsonElement;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Notifications tab: a paged notification list with a chat-request header, unread count,
 * mark-all-read action and push prompt.
 */
public final class NotificationsTabView extends BaseTabView {
    float density;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView listView;
    View emptyView;
    LoadingPage loadingPage;
    TextView unseenCountView;
    int iconSizePx;
    ChatRequestListHeader requestHeader;
    NotificationAdapter adapter;
    EndlessRecyclerViewScrollListener scrollListener;
    int page;
    int loadedPage;
    private int unreadCount;
    NotificationPopupView promptView;
    View markAllReadView;
    NativeBannerAdView bannerAd;

    public NotificationsTabView(Context context) {
        super(context);
        page = 0;
        loadedPage = 0;
        unreadCount = 0;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.notifications_tab;
    }

    @Override
    protected final void onViewCreated(View view) {
        // Paired with unregister in onDetach. Events arrive on the main thread.
        EventBus.getDefault().register(this);
        promptView = (NotificationPopupView) findViewById(R.id.notification_prompt_view);
        markAllReadView = findViewById(R.id.activity_notifications_mark_all_read);
        markAllReadView.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // Items are marked read locally before either server call. Both responses are
                // ignored, so a failed call still leaves the list shown as read.
                for (JsonElement element : adapter.notifications) {
                    ((JsonObject) element).getAsJsonObject().addProperty("is_read", Boolean.TRUE);
                }
                adapter.notifyDataSetChanged();
                markAllReadView.setVisibility(View.GONE);
                NotificationsTabView notificationsTabView = NotificationsTabView.this;

                notificationsTabView.unreadCount = 0;
                FenrozaApiClient.getApi().resetUnseenNotificationNum("NOTIFS", new Callback() {
                    public final void success(Object result, Response response) {
                    }

                    public final void failure(RetrofitError retrofitError) {
                    }
                });

                FenrozaApiClient.getApi().markAllNotificationsAsRead(new Callback() {
                    public final void success(Object result, Response response) {
                    }

                    public final void failure(RetrofitError retrofitError) {
                    }
                });
            }
        });
        unseenCountView = (TextView) findViewById(R.id.new_notif_count);
        unseenCountView.setTypeface(unseenCountView.getTypeface(), Typeface.BOLD);
        density = getResources().getDisplayMetrics().density;
        // This is 16dp in pixels, rounded up. For example, density 2.75 gives 44.
        iconSizePx = (int) Math.ceil(density * 16);
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            public final void onRetry() {
                reload();
            }
        });
        requestHeader = new ChatRequestListHeader(getContext());
        listView = (RecyclerView) findViewById(R.id.notification_listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(ItemSpacing.createSpacing((int) getResources().getDimension(R.dimen.padding_4dp)));
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) listView.getLayoutManager()) {
            public final void onLoadMore() {
                getData();
            }
        };
        listView.addOnScrollListener(scrollListener);
        adapter = new NotificationAdapter(host, new JsonArray(), new NotificationCardView.NotificationClickListener() {
            public final void onNotificationClick(JsonObject activity) {
                if (!activity.get("is_read").getAsBoolean()) {
                    unreadCount--;
                    updateUnseenCount(NotificationsTabView.this.unreadCount);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_2);
        swipeRefresh.setProgressViewOffset(false, -50, 100);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                reload();
            }
        });

        AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_NOTIFICATION", false);
        bannerAd = (NativeBannerAdView) findViewById(R.id.bannerAdView);
        reload();

    }

    /**
     * Resetting both counters lets the guard in getData pass and request page 1 again.
     */
    private void reload() {
        page = 0;
        loadedPage = 0;
        getData();
    }

    @Override
    public final void onScrollToTop() {
        if (((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() > 5) {
            listView.scrollToPosition(5);
        }
        listView.smoothScrollToPosition(0);
    }

    public final void getData() {
        // Page differing from loadedPage means a request is in flight, so scroll-triggered calls
        // are dropped. A failed request leaves page ahead of loadedPage, so further pages load
        // only after reload().
        if (page != loadedPage) {
            return;
        }
        page++;

        if (page == 1 && emptyView != null) { // first page
            emptyView.setVisibility(View.GONE);
        }

        FenrozaApiClient.getApi().getNotifications(page, new Callback() {
            public final void success(Object result, Response response) {
                ApiResponse apiResponse = (ApiResponse) result;


                if (loadingPage != null) {
                    loadingPage.dismissLoading();
                }

                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    JsonObject data = apiResponse.getAsJsonObject();
                    JsonArray notifications = data.getAsJsonArray("notifications");
                    int serverPage = data.get("page").getAsInt();

                    // The guard is synced to the page number the server reports, not the number
                    // requested.
                    loadedPage = serverPage;

                    // Server page 1 means a fresh load, so the existing list is replaced rather
                    // than appended to.
                    if (serverPage == 1 && adapter != null) { // reload
                        adapter.notifications = new JsonArray();
                        adapter.notifyDataSetChanged();
                        scrollListener.loading = false;
                    }

                    View noNotification = findViewById(R.id.no_notifications);

                    if (notifications.size() == 0 && serverPage == 1) {
                        noNotification.setVisibility(View.VISIBLE);
                    } else {
                        BannerAdView adView = (BannerAdView) findViewById(R.id.adView_no_notification);
                        if (adView.adView != null) {
                            adView.adView.destroy();
                        }
                        adView.setVisibility(View.GONE);
                        noNotification.setVisibility(View.GONE);

                        // The server's unread count replaces the locally tracked count on every
                        // non-empty page.
                        unreadCount = data.get("unread_notifs").getAsInt();
                        updateUnseenCount(unreadCount);
                        if (adapter != null) {
                            // Entries are filtered before they are appended, so the adapter only
                            // ever holds supported types.
                            removeUnsupportedNotifications(notifications);
                            adapter.notifications.addAll(notifications);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (emptyView != null) {
                        if (notifications.size() < 10) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                // Chat requests are refreshed after every successful callback, even when the
                // response did not pass.
                getChatRequests();
            }

            public final void failure(RetrofitError retrofitError) {
                loadingPage.showError(NotificationsTabView.this.getClass().getSimpleName(), retrofitError);
            }
        });
    }

    public final void updatePrompt(boolean isEnabled) {
        // Posted so it runs on the UI thread. It always rewrites the message and never forces the
        // prompt visible.
        post(() -> updatePromptState(true, isEnabled, false));
    }

    /**
     * The prompt stays hidden when notifications are enabled. forceShow shows it without a close
     * button. Otherwise it shows only if the user has not closed it before.
     */
    private void updatePromptState(final boolean firstTime, final boolean notificationSettingEnabled, boolean forceShow) {

        // Assume by default prompt is hidden
        promptView.setVisibility(View.GONE);
        if (firstTime) {
            promptView.messageView.setText(Html.fromHtml("<font>Push notifications are currently off.<b> Tap to turn on.</b></font>"));
            promptView.autoStartMode = false;
        }
        if (notificationSettingEnabled) {
            promptView.setVisibility(View.GONE);
        } else if (forceShow) {
            promptView.closeButton.setVisibility(View.GONE);
            promptView.setVisibility(VISIBLE);
        } else {
            promptView.closeButton.setVisibility(View.VISIBLE);

            boolean isManuallyClosed = AppPrefs.getPreferences().getBoolean("IS_NOTIFICATION_CLOSED", false);
            if (!isManuallyClosed) {
                promptView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onShown() {
        AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_NOTIFICATION", false);
        // When ads are disabled, adRequested stays false, so every call returns here without
        // marking notifications seen or clearing pushes.
        if (!adRequested) {
            AppPreferences.editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_NOTIFICATION", true);
            AppPreferences.editor.commit();
            if (!AppPrefs.getPreferences().getBoolean("KEY_ADS_ENABLED", true)) {
                return;
            }
            adRequested = true;
        }
        markAllSeen();
        AppPrefs.editor.putInt("KEY_NUM_NOTIFICATION_ANIMATION_INDEX", 0);
        AppPrefs.editor.commit();
        FCMService.clearPushNotification(host);
        if (bannerAd != null) {
            bannerAd.load(getResources().getString(R.string.native_banner_ad_unit_notification_tab_screen), null, "Notification Tab Screen Footer");
        }
    }

    /**
     * This resets only the local count. The unread badge is not refreshed here, and the server
     * response is ignored.
     */
    final void markAllSeen() {
        unreadCount = 0;
        FenrozaApiClient.getApi().resetUnseenNotificationNum("NOTIFS", new Callback() {
            public final void success(Object result, Response response) {
            }

            public final void failure(RetrofitError retrofitError) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNotificationEvent(NotificationCount notificationCount) {
        // Only events reporting unseen notifications trigger a full reload from page 1.
        if (notificationCount.unseenNotifs > 0) {
            reload();
        }
    }

    public final void getChatRequests() {
        int page = 1;
        FenrozaApiClient.getApi().getChatRequests(page, new Callback() {
            public final void success(Object result, Response response) {
                ApiResponse apiResponse = (ApiResponse) result;
                JsonObject data = apiResponse.getAsJsonObject();
                if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    return;
                }

                JsonArray chatRequests = data.getAsJsonArray("chat_requests");
                int totalRequests = data.get("total_chat_requests").getAsInt();
                if (totalRequests <= 0) {
                    // Only the chat-request header is removed, and only if some header is present.
                    if (NotificationsTabView.this.requestHeader != null && adapter.getHeaderCount() > 0) {
                        adapter.removeHeader(NotificationsTabView.this.requestHeader);
                    }
                } else {

                    // Bubbles are rebuilt only when the total changes. A different set of users
                    // with the same total keeps the old bubbles.
                    if (NotificationsTabView.this.requestHeader != null &&
                            NotificationsTabView.this.requestHeader.getRequestsCount() != totalRequests) {
                        ChatRequestListHeader header = NotificationsTabView.this.requestHeader;
                        header.requestCount = totalRequests;
                        ArrayList<User> users = new ArrayList<>();
                        header.queueLayout.removeAllViews();
                        // Show at most five requesting users
                        for (int i = 0; i < Math.min(chatRequests.size(), 5); i++) {
                            JsonObject request = (JsonObject) chatRequests.get(i);
                            users.add(new User(request.getAsJsonObject("user")));
                        }
                        for (User user : users) {
                            View bubble = LayoutInflater.from(header.getContext())
                                    .inflate(R.layout.chat_request_user_bubble, null);
                            CircularImageView userPic = (CircularImageView) bubble.findViewById(R.id.user_pic);
                            userPic.setBorderWidth(2);
                            userPic.setOnClickListener(header);
                            header.queueLayout.addView(bubble);
                            ImageUtils.loadUrlSafe(header.getContext(), user.profilePicture, userPic);
                        }
                        View countView = LayoutInflater.from(header.getContext())
                                .inflate(R.layout.user_request_count_view, null);
                        ((TextView) countView.findViewById(R.id.requests_count)).setText(String.valueOf(totalRequests));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        header.queueLayout.addView(countView, params);
                    }

                    // The header is removed and then re-added at the front, so it stays first and
                    // is never added twice.
                    if (NotificationsTabView.this.adapter.getHeaderCount() > 0 && NotificationsTabView.this.requestHeader != null) {
                        NotificationsTabView.this.adapter.removeHeader(NotificationsTabView.this.requestHeader);
                    }

                    // It is re-added only while fewer than two headers are present, and the list
                    // scrolls up so it is visible.
                    if (NotificationsTabView.this.adapter.getHeaderCount() < 2) {
                        NotificationsTabView.this.adapter.addHeaderToFront(NotificationsTabView.this.requestHeader);
                        NotificationsTabView.this.listView.scrollToPosition(0);
                    }
                }
            }

            public final void failure(RetrofitError retrofitError) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void chatRequestEvent(ChatRequestEvent message) {
        this.getChatRequests();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    private void updateUnseenCount(int unreadCount) {
        // A count of zero or below hides the mark-all-read row and leaves the old badge text in
        // place.
        if (unreadCount <= 0) {
            markAllReadView.setVisibility(View.GONE);
            return;
        }
        if (unseenCountView != null && markAllReadView != null) {
            unseenCountView.setText(String.valueOf(unreadCount) + " ");
            markAllReadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whitelist filter, in place. Unlisted types are removed. The index advances only when an
     * entry is kept, because remove shifts later entries down. Every entry must have a string
     * "type" field, or this throws.
     */
    private static void removeUnsupportedNotifications(JsonArray notifications) {
        int i = 0;
        while (i < notifications.size()) {
            String type = notifications.get(i).getAsJsonObject().get("type").getAsString();
            if ("FOLLOW_POST".equals(type) ||
                    "FRIEND_CREATED_POST".equals(type) ||
                    "COMMENT_ON_POST".equals(type) ||
                    "LIKE_POST_COMMENT".equals(type) ||
                    "FENROZA_POST".equals(type) ||
                    "MEETUP_JOIN".equals(type) ||
                    "FENROZA_HASHTAG".equals(type) ||
                    "MEETUP_COMMENT".equals(type) ||
                    "MEETUP_JOIN_REQUEST".equals(type) ||
                    "MEETUP_JOIN_APPROVE".equals(type) ||
                    "FENROZA_MEETUP".equals(type) ||
                    "ADDA_CASH_CREDIT_ON_ONBOARDED".equals(type) ||
                    "ADDA_CASH_CREDIT_ON_LOGIN_EVERYDAY".equals(type) ||
                    "ADDA_CASH_CREDIT_ON_FRIEND_JOINS".equals(type) ||
                    "INVITE_ACTIVITY".equals(type) ||
                    "ADDA_CASH_CREDIT_ON_SEND_FRIEND_REQUEST".equals(type) ||
                    "ADDA_CASH_CREDIT_ON_ACCEPT_FRIEND_REQUEST".equals(type) ||
                    "FOLLOW".equals(type) ||
                    "FAVOURITE".equals(type) ||
                    "FORCE_UPDATE".equals(type)) {
                i++;
            } else {
                notifications.remove(i);
            }
        }
    }
}
