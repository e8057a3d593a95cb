/*
 * Fills a news card's horizontal list from a news API response, replacing the previous posts and
 * revealing the card once at least one item has arrived; failures are ignored.
 */
package com.fenroza.app.features;

import com.google.gson.JsonArray;
import android.view.View;

import com.fenroza.app.AdsManager;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NewsPostAdapter;
import com.fenroza.app.datamodel.PostData;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class NewsFeedCallback implements Callback {
    final NewsFeedCardView cardView;

    public NewsFeedCallback(NewsFeedCardView view) {
        this.cardView = view;
    }

    @Override
    public final void success(Object o, Response response) {
        ApiResponse apiResponse = (ApiResponse) o;
        if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
            JsonArray data = apiResponse.getAsJsonObject().getAsJsonArray("news");
            java.util.ArrayList posts = new ArrayList();
            // An empty news array leaves the old posts and the card's visibility unchanged.
            if(data.size() != 0) {
                NewsPostAdapter adapter = this.cardView.newsAdapter;
                if(adapter.posts != null) {
                    adapter.posts.clear();
                }

                for(int i = 0; i < data.size(); ++i) {
                    // a banner ad goes in as the third item unless ads are disabled
                    if(i == 2 && !AdsManager.isAdsDisabled()) {
                        PostData bannerData = new PostData();
                        bannerData.title = "BANNER_AD";
                        posts.add(bannerData);
                    }
                    PostData post = new PostData();
                    // Each item must carry title, image and url strings; a missing key makes get
                    // return null and the getAsString call throws.
                    post.title = data.get(i).getAsJsonObject().get("title").getAsString();
                    post.imageUrl = data.get(i).getAsJsonObject().get("image").getAsString();
                    post.previewLinkUrl = data.get(i).getAsJsonObject().get("url").getAsString();
                    posts.add(post);
                }

                adapter = this.cardView.newsAdapter;
                // New posts are appended in one batch after the clear, so the adapter is notified
                // once per response.
                adapter.posts.addAll(posts);
                adapter.notifyDataSetChanged();
                this.cardView.contentView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public final void failure(RetrofitError error) {
    }
}
