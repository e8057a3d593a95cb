package com.fenroza.app.features.posts.create;

import com.fenroza.app.CommunityRulesDialog;

/**
 * Listener for the community rules dialog; accepting does nothing on this screen.
 */
final class CreatePostRecoActivity$7
        implements CommunityRulesDialog.CommunityRulesListener {
    final CreatePostRecoActivity activity;

    CreatePostRecoActivity$7(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccepted() {
    }
}
