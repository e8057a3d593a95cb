/*
 * A header view with an overlapping queue of people and a bold "show all" button. A click on the
 * header, the queue or the button shows an interstitial ad. When that ad finishes,
 * ChatRequestListActivty opens with requestCount as "keyRequestCount". The owner sets requestCount
 * directly, and it is 0 until then.
 */
package com.fenroza.app.features.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenroza.app.AdsManager;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.makefriends.status.video.R;

public class ChatRequestListHeader extends FrameLayout implements View.OnClickListener {


    TextView showAllButton;
    public OverlappingQueueLayout queueLayout;
    public int requestCount = 0;

    public ChatRequestListHeader(Context context) {
        super(context);
        setup(context);
    }

    public ChatRequestListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Shared by both constructors. The queue's overlap comes from a dimension resource.
     */
    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.caht_request_list_header, this);
        queueLayout = (OverlappingQueueLayout) findViewById(R.id.people_list);
        queueLayout.setOnClickListener(this);
        queueLayout.setOverlap(getResources().getDimensionPixelSize(R.dimen.vertical_margin_8dp));

        showAllButton = (TextView) findViewById(R.id.action_show_all);
        showAllButton.setOnClickListener(this);
        showAllButton.setTypeface(showAllButton.getTypeface(), Typeface.BOLD);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Navigation is tied only to onInterstitialFinished; the banner and failure callbacks do
        // nothing.
        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onInterstitialShown() {
                AdsManager.trackAdLocation("Chat Request List Header");
            }

            @Override
            public void onInterstitialFinished() {
                // requestCount is read when the ad finishes, not when the click happened.
                getContext().startActivity(new Intent(getContext(), ChatRequestListActivty.class).putExtra("keyRequestCount", requestCount));
            }

            @Override
            public void onAdFailed() {

            }
        });
    }

    public int getRequestsCount() {
        return requestCount;
    }
}
