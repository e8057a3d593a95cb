/*
 * Footer for a comment list with two text links, load-latest and load-next, a divider between them
 * and an icon beside load-next. Taps on either link go to the FooterListener passed to the
 * constructor. Each method that changes a link's visibility then calls updateDividerVisibility, so
 * the divider follows the current pair.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class MoreCommentsFooterView extends LinearLayout
{
    private FooterListener listener;

    /**
     * Implemented by the list owner; each method is called once per tap on its link.
     */
    public interface FooterListener
    {

        public abstract void onLoadLatest();

        public abstract void onLoadNext();
    }


    View dividerBar;
    TextView loadLatestText;
    TextView loadNextText;
    ImageView showNextIcon;

    public MoreCommentsFooterView(Context context, FooterListener footerListener)
    {
        super(context);
        listener = footerListener;
        LayoutInflater.from(getContext()).inflate(R.layout.more_comments_footer, this);
        showNextIcon = (ImageView)findViewById(R.id.icon_show_next);
        loadNextText = (TextView)findViewById(R.id.load_next);
        loadLatestText = (TextView)findViewById(R.id.load_latest);
        dividerBar = findViewById(R.id.divider_bar);
        loadNextText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // A null listener is allowed and makes the link do nothing.
                if(listener != null)
                    listener.onLoadNext();
            }
        });
        loadLatestText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                if(listener != null)
                    listener.onLoadLatest();
            }
        });
    }

    /**
     * The divider shows only when both links are visible. Call this after any change to either link.
     */
    private void updateDividerVisibility()
    {
        if(loadLatestText.getVisibility() == View.VISIBLE && loadNextText.getVisibility() == View.VISIBLE)
        {
            dividerBar.setVisibility(View.VISIBLE);
            return;
        } else
        {
            dividerBar.setVisibility(View.GONE);
            return;
        }
    }

    // Passing true hides the load-latest link.
    public final void setLoadLatestVisible(boolean hidden)
    {
        TextView latestView = loadLatestText;
        int visibility;
        // 8 and 0 are View.GONE and View.VISIBLE, so true removes the link from the layout instead
        // of leaving an empty gap.
        if(hidden)
            visibility = 8;
        else
            visibility = 0;
        latestView.setVisibility(visibility);
        updateDividerVisibility();
    }

    /**
     * Reveals the load-next link and its icon together, then rechecks the divider so it appears if
     * load-latest is also showing.
     */
    public final void showLoadNext()
    {
        loadNextText.setVisibility(View.VISIBLE);
        showNextIcon.setVisibility(View.VISIBLE);
        updateDividerVisibility();
    }
}
