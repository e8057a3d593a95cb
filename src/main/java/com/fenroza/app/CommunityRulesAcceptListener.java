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
        final View viewById = this.activity.findViewById(R.id.c_footer_active);
        final View viewById2 = this.activity.findViewById(R.id.c_footer_normal);
        // Once the rules are accepted, the active footer replaces the normal one; 0 is VISIBLE and
        // 8 is GONE.
        viewById.setVisibility(0);
        viewById2.setVisibility(8);
    }
}
