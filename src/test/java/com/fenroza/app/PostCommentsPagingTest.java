package com.fenroza.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The comment paging footer of a post: older and latest pages, and the divider between them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostCommentsPagingTest {

    @Test
    public void footerOffersOlderAndLatestPages() {
        final List<String> calls = new ArrayList<>();
        MoreCommentsFooterView footer = new MoreCommentsFooterView(RuntimeEnvironment.getApplication(),
                new MoreCommentsFooterView.FooterListener() {
                    @Override
                    public void onLoadLatest() {
                        calls.add("latest");
                    }

                    @Override
                    public void onLoadNext() {
                        calls.add("next");
                    }
                });
        View latest = footer.findViewById(R.id.load_latest);
        View divider = footer.findViewById(R.id.divider_bar);

        // On the newest page the latest link goes, and the divider with it.
        footer.setLoadLatestVisible(true);
        assertEquals(View.GONE, latest.getVisibility());
        assertEquals(View.GONE, divider.getVisibility());

        // With both links shown the divider separates them.
        footer.setLoadLatestVisible(false);
        footer.showLoadNext();
        assertEquals(View.VISIBLE, latest.getVisibility());
        assertEquals(View.VISIBLE, divider.getVisibility());

        footer.findViewById(R.id.load_next).performClick();
        latest.performClick();
        assertEquals("[next, latest]", calls.toString());
    }
}
