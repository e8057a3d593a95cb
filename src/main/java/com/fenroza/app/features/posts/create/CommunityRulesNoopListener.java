package com.fenroza.app.features.posts.create;

import com.fenroza.app.CommunityRulesDialog;

/**
 * Listener for the community rules dialog; accepting does nothing on this screen.
 */
final class CommunityRulesNoopListener
        implements CommunityRulesDialog.CommunityRulesListener {
    final CreatePostRecoActivity activity;

    CommunityRulesNoopListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccepted() {
    }
}
