/*
 * Holds the post detail screen and acts as the acceptance listener for CommunityRulesDialog,
 * switching that screen's comment footer when the rules are accepted.
 */
package com.fenroza.app;

import android.view.View;

import com.makefriends.status.video.R;

final class CommunityRulesAcceptListener implements CommunityRulesDialog.CommunityRulesListener
{
    final PostDetailActivity activity;
    
    CommunityRulesAcceptListener(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onAccepted() {
        // Both footers are looked up on each call; if the layout lacks either id, findViewById
        // returns null and the setVisibility call on it throws.
        final View activeFooter = this.activity.findViewById(R.id.c_footer_active);
        final View normalFooter = this.activity.findViewById(R.id.c_footer_normal);
        // Once the rules are accepted, the active footer replaces the normal one.
        activeFooter.setVisibility(View.VISIBLE);
        normalFooter.setVisibility(View.GONE);
    }
}
