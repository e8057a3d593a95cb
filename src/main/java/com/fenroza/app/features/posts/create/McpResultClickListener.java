package com.fenroza.app.features.posts.create;

import com.fenroza.app.McpResultAdapter;
import com.fenroza.app.datamodel.MCPResultItemData;

/**
 * Clicking a search result makes it the selection and clears any image URL picked earlier, so the
 * result replaces it.
 */
final class McpResultClickListener
        implements McpResultAdapter.McpResultListener{
    final CreatePostRecoActivity activity;

    McpResultClickListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultClicked(MCPResultItemData resultItemData) {
        this.activity.setSearchProgressVisible(true);
        this.activity.searchResult = resultItemData;
        if (!this.activity.imageUrl.equals("")) {
            this.activity.imageUrl = "";
        }
        this.activity.selectedResultView.bindResultItem(resultItemData);
    }
}
