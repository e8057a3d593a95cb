/*
 * Feeds a news carousel from a copied list of posts, cycling through at most the first ten of them
 * across an effectively endless range of positions. Each position maps through postIndex to a
 * post. A post titled BANNER_AD becomes a native banner ad slot. Any other post becomes a news
 * card showing its title and a rounded image loaded by Glide, with a background tinted from the
 * image's palette; tapping it opens the post's link in a web view. Rebinding cancels the previous
 * image load, and recycling empties ad views.
 */
package com.fenroza.app;

import android.support.v7.graphics.Palette;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.WebViewActivity;
import com.fenroza.app.datamodel.PostData;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class NewsPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled once from the constructor's list, so later changes to the caller's list do not appear
     * here; this public field itself can still be changed directly.
     */
    public ArrayList<PostData> posts = new ArrayList();
    private LayoutInflater inflater;
    Context context;
    /**
     * onCreateViewHolder treats every type other than the post type as an ad.
     */
    private int viewTypeAd = 1;
    private int viewTypePost = 0;

    public NewsPostAdapter(ArrayList<PostData> data, Context context) {
        posts.addAll(data);
        this.context = context;
    }

    // The list is shown endlessly, repeating every 10 positions.
    @Override
    public final int getItemViewType(int position) {
        // A null title throws. A post titled BANNER_AD marks an ad slot.
        if(posts.get(postIndex(position)).title.equals("BANNER_AD")){
            return viewTypeAd;
        }
        return viewTypePost;
    }

    private int postIndex(int position) {
        // Wraps into the first min(10, size) posts. With 4 posts, position 6 maps to index 2; with
        // 25 posts, position 13 maps to index 3 and posts after index 9 are never shown. An empty
        // list would divide by zero here, which getItemCount avoids by reporting no items.
        return position % Math.min(10, posts.size());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypePost) {
            // Reuses the cached inflater while the parent keeps the same context and creates a new
            // one when it changes.
            if (inflater == null || inflater.getContext() != parent.getContext()) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View itemView = inflater.inflate(R.layout.news_card_view_holder, parent, false);
            return new NewsViewHolder(itemView);
        } else {
            return new NativeAdViewHolder(new NativeBannerAdView(context));
        }
    }

    public final class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        CardView cardView;
        SimpleTarget imageTarget;
        Bitmap paletteBitmap;

        public NewsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.news_image);
            titleView = (TextView) itemView.findViewById(R.id.news_text);
            cardView = (CardView) itemView.findViewById(R.id.root);

            // The bold font is loaded once per created holder rather than on every bind.
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
            titleView.setTypeface(face);

        }

        // Tints the card with a swatch from the image's palette, or a random colour on failure.
        protected final void applyPalette(Bitmap bitmap) {
            // Records which bitmap the palette belongs to, so a result arriving after the holder
            // is rebound to another image is dropped by the check below.
            paletteBitmap = bitmap;
            try {
                Palette.from(bitmap).generate(palette -> {
                    if (paletteBitmap == bitmap) {
                        applySwatchColor(palette);
                    }
                });
            } catch (Exception e) {
                cardView.setCardBackgroundColor(Color.parseColor(ViewUtils.getRandomColorHex()));
            }
        }

        private void applySwatchColor(Palette palette) {
            final Palette.Swatch swatch = palette.getDarkVibrantSwatch();

            // Without a dark vibrant swatch, the card keeps whatever background it already had.
            if (swatch != null) {
                int darkVibrantColor = swatch.getRgb();
                cardView.setCardBackgroundColor(darkVibrantColor);
            }
        }
    }

    public final class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeBannerAdView adView;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adView = (NativeBannerAdView)itemView;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == viewTypeAd) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder)holder;
            adHolder.adView.loadWhenDetached = true;
            adHolder.adView.load(R.layout.news_native_ad_view, context.getResources().getString(R.string.native_banner_ad_unit_news), "Chat Tab News");
            return;
        }

        NewsViewHolder newsHolder = (NewsViewHolder)holder;

        final PostData data = posts.get(postIndex(position));

        newsHolder.titleView.setText(data.title);
            String imageUrl = data.imageUrl;

        // Cancels any load still aimed at this reused holder and clears the palette marker, so an
        // older image or tint cannot land on the new post.
        Glide.with(context).clear(newsHolder.imageTarget);
        newsHolder.paletteBitmap = null;
        newsHolder.imageTarget = Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        Bitmap resource1 = (Bitmap) resource;
                        // Only the displayed copy gets rounded corners, with the radius being 4
                        // passed through PixelUtils.toPixels; the palette is taken from the
                        // unrounded bitmap.
                        Bitmap processedImage = ImageUtils.toRoundedCorners(resource1, PixelUtils.toPixels(context, 4));
                        ImageUtils.loadBitmapInto(context, processedImage, newsHolder.imageView);
                        newsHolder.applyPalette(resource1);
                    }
                });

        newsHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenrozaApp.logEvent("Clicked News on chat summary");
                // Opens the previewLinkUrl captured from the post bound at this position.
                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("webURL", data.previewLinkUrl));
            }
        });
    }

    @Override
    public final int getItemCount() {
        // Reports an effectively endless list, and every position wraps back into the first ten
        // posts. An empty list reports no items.
        return posts.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only ad holders need cleanup; any exception while removing the ad's child views is
        // ignored, so a recycled ad view comes back empty for its next bind.
        if(holder instanceof NativeAdViewHolder){
            try {
                NativeAdViewHolder adHolder = (NativeAdViewHolder)holder;
                if(adHolder.adView != null){
                    adHolder.adView.removeAllViews();
                }
            }catch (Exception e){
                // ignored
            }
        }
    }
}
