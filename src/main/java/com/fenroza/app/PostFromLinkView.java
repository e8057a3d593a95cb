/*
 * Shows a card that offers to recommend a copied link as a post, with close and recommend buttons
 * reported to an optional listener. The constructor shows the raw link and asks the API for a
 * preview. On success, showLinkPreview replaces the link with a preview card; on failure, the raw
 * link stays. linkPreviewFound records whether that replacement happened and is passed on when the
 * recommend screen starts, so a tap before the answer arrives passes false.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class PostFromLinkView extends LinearLayout {
    private boolean linkPreviewFound = false;
    private PostFromLinkListener listener;
    private String link;

    public interface PostFromLinkListener {
        void onCloseClicked();

        void onRecommendClicked();
    }

    public PostFromLinkView(Context context, final PostFromLinkListener listener, String link) {
        super(context);
        this.listener = listener;
        this.link = link;
        // View.inflate with this view as the root attaches the layout and returns this view, so
        // the cast to LinearLayout holds.
        LinearLayout root = (LinearLayout) inflate(getContext(), R.layout.post_from_link_layout, this);
        root.findViewById(R.id.recommend_post_button).setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                // Logs the event, then opens the recommend screen before notifying the listener.
                FenrozaApp.getInstance();
                FenrozaApp.logEvent("Create_Post_From_Copied_Link_Card");
                startRecommend();
                if (listener != null) {
                    listener.onRecommendClicked();
                }
            }
        });
        root.findViewById(R.id.recommend_close).setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        TextView titleView = root.findViewById(R.id.recommend_link);
        titleView.setText(link);
        // The same variable is reused to bold the heading once the link text is set.
        titleView = (TextView) findViewById(R.id.recommend_title);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        FenrozaApiClient.getApi().fetchPreview(link, new Callback() {
            public final void success(Object previewresponse, Response response) {
                ApiResponse result = (ApiResponse) previewresponse;
                PostFromLinkView.this.showLinkPreview(result);
            }

            // A failed fetch leaves the plain link shown and linkPreviewFound false.
            public final void failure(RetrofitError error) {
            }
        });
    }

    // Replaces the plain link with a preview card when the server returned any preview data.
    private void showLinkPreview(ApiResponse response) {
        JsonObject data = response.getAsJsonObject();
        // All three preview fields must exist as JSON primitives; empty strings count as having no
        // preview data.
        String imageUrl = data.getAsJsonPrimitive("preview_image_url").getAsString();
        String title = data.getAsJsonPrimitive("preview_title").getAsString();
        String domain = data.getAsJsonPrimitive("preview_source").getAsString();
        if (imageUrl.isEmpty() && title.isEmpty() && domain.isEmpty()) {
            linkPreviewFound = false;
            return;
        }
        linkPreviewFound = true;
        findViewById(R.id.recommend_link).setVisibility(GONE);
        ViewStubCompat stub = (ViewStubCompat) findViewById(R.id.tempView);
        stub.setLayoutResource(R.layout.feed_header_link_preview_recommend);
        // A view stub can be inflated only once, and this method runs once, from the single fetch
        // callback.
        View inflated = stub.inflate();
        ImageView preview = (ImageView) inflated.findViewById(R.id.recommend_preview_image);
        TextView tvPreviewTitle = (TextView) inflated.findViewById(R.id.reccomend_preview_title_1);
        TextView tvPreviewDomain =  inflated.findViewById(R.id.recommend_domain);
        if (!imageUrl.isEmpty()) {
            ImageUtils.loadUrlSafe(getContext(), imageUrl, preview);
        } else {
            // Without an image, the image view is hidden and the domain text gets an 8 dp top
            // margin.
            preview.setVisibility(GONE);
            int margin = ViewUtils.dpToPx(getResources(), 8);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPreviewDomain.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.topMargin);
        }
        tvPreviewTitle.setText(title);
        tvPreviewDomain.setText(domain);
        // A title on two lines sets the domain's top margin to 5 dp, replacing the 8 dp set above.
        if (tvPreviewTitle.getLineCount() == 2) {
            int margin = ViewUtils.dpToPx(getResources(), 5);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPreviewDomain.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.topMargin);
        }
    }

    private void startRecommend() {
        CreatePostRecoActivity.start2(getContext(), link, linkPreviewFound);
    }
}
