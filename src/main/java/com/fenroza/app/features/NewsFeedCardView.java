/*
 * Shows a hidden horizontal news strip that snaps to items and scrolls itself for a while after
 * creation; NewsFeedCallback fills its adapter and makes it visible. A Timer drives the
 * auto-scroll and is cancelled after 40 seconds, or as soon as the user drags the list.
 */
package com.fenroza.app.features;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.MainActivity;
import com.fenroza.app.NewsPostAdapter;
import android.support.v7.widget.LinearSnapHelper;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFeedCardView extends LinearLayout {
    View contentView;
    private RecyclerView newsList;
    NewsPostAdapter newsAdapter;
    private TextView trendingText;
    private Timer autoScrollTimer;

    public NewsFeedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.news_card_view, this);
        contentView.setVisibility(View.GONE);
        autoScrollTimer = new Timer();
        Typeface latoBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf");
        trendingText = (TextView) contentView.findViewById(R.id.trending_text);
        trendingText.setTypeface(latoBold);
        newsList = (RecyclerView) contentView.findViewById(R.id.news_list);
        newsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        newsAdapter = new NewsPostAdapter(new ArrayList<>(), context);
        newsList.setAdapter(newsAdapter);
        new LinearSnapHelper().attachToRecyclerView(newsList);
        // The Timer thread cannot touch views, so each tick posts a 600-pixel smooth scroll to the
        // UI thread of the hosting MainActivity; the view's context must be that activity or the
        // cast fails.
        autoScrollTimer.scheduleAtFixedRate(new TimerTask() {

            private void scrollNews() {
                newsList.smoothScrollBy(600, 0);
            }

            @Override
            public void run() {
                MainActivity mainActivity = ((MainActivity) newsList.getContext());
                mainActivity.runOnUiThread(() -> {
                    scrollNews();
                });
            }
        }, 10000, 5000);
        // Ticks fire at 10 s and then every 5 s, so cancelling at 40 s allows about seven scrolls.
        // The Handler uses the constructing thread's looper.
        new Handler().postDelayed(() -> {
            stopAutoScrollAfterDelay();
        }, 40000);
        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    // A user drag stops auto-scroll for good, since a cancelled Timer cannot be
                    // scheduled again.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        FenrozaApp.logEvent("Scrolled News");
                        stopAutoScroll();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }

    private void stopAutoScrollAfterDelay() {
        stopAutoScroll();
    }


    public final void stopAutoScroll() {
        // Cancel and purge may run twice, once from the drag and once from the delayed stop; a
        // second cancel has no effect.
        try {
            autoScrollTimer.cancel();
            autoScrollTimer.purge();
        } catch (Exception ignore) {
        }
    }
}
