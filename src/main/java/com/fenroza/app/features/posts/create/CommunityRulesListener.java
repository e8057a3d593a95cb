package com.fenroza.app.features.posts.create;

import com.fenroza.app.CommunityRulesDialog;

/**
 * Listener for the community rules dialog; accepting submits the post that the dialog held back.
 */
final class CommunityRulesListener
        implements CommunityRulesDialog.CommunityRulesListener {
    final CreatePostRecoActivity activity;

    CommunityRulesListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccepted() {
        CreatePostRecoActivity.submitPost(activity);
    }
}
