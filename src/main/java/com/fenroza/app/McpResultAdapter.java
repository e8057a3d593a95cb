/*
 * Shows result items in a list, each with a title, a description, a source URL, an optional
 * thumbnail and a video badge. Binding clears every field and then fills it from the item, and it
 * stores the row position on the holder. The holder's click handler uses that position to look up
 * the item and notifies the listener after a short delay.
 */
package com.fenroza.app;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.datamodel.MCPResultItemData;
import com.makefriends.status.video.R;

import java.util.List;

public final class McpResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public McpResultListener listener;
    Context context;
    List<MCPResultItemData> results;

    public McpResultAdapter(Context context, List<MCPResultItemData> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public final int getItemCount() {
        return results.size();
    }

    public final void setResults(List<MCPResultItemData> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        McpResultViewHolder viewHolder;
        View view;

        // The row is inflated without a parent and then given full-width, wrap-height params,
        // because it has no parent params to inherit.
        view = LayoutInflater.from(context).inflate(R.layout.cardview_mcp_result_list_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewHolder = new McpResultViewHolder(view);

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        McpResultViewHolder resultViewHolder = (McpResultViewHolder) holder;

        // The click handler reads this position, so it has to be refreshed on every bind.
        resultViewHolder.position = position;

        MCPResultItemData data = results.get(position);

        // All fields are reset first so that nothing from a recycled row shows through if a value
        // is missing.
        resultViewHolder.titleView.setText("");
        resultViewHolder.descView.setText("");
        resultViewHolder.sourceView.setText("");
        resultViewHolder.thumbnailView.setImageDrawable(null);

        resultViewHolder.titleView.setText(data.title);

        resultViewHolder.descView.setText(data.description);

        // The thumbnail container is shown or hidden based on thumbNail, but the image is loaded
        // from thumbNailSmall.
        if (data.thumbNail != null && data.thumbNail.length() > 0) {
            resultViewHolder.itemView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            ImageUtils.loadUrlSafe(context, data.thumbNailSmall,
                    resultViewHolder.thumbnailView);
        } else {
            resultViewHolder.itemView.findViewById(R.id.layout).setVisibility(View.GONE);
        }

        resultViewHolder.sourceView.setText(data.sourceUrl);

        // The video badge is set on every bind, so recycled rows never keep a stale icon.
        if(data.isVideo){
            resultViewHolder.videoIcon.setVisibility(View.VISIBLE);
        }else {
            resultViewHolder.videoIcon.setVisibility(View.GONE);
        }

    }

    public interface McpResultListener {
        void onResultClicked(MCPResultItemData item);
    }

    public final class McpResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int position;

        TextView titleView;
        TextView descView;
        TextView sourceView;
        ImageView thumbnailView;
        ImageView videoIcon;

        public McpResultViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.mcp_result_title_textview);
            descView = (TextView) itemView.findViewById(R.id.mcp_result_desc_textview);
            thumbnailView = (ImageView) itemView.findViewById(R.id.mcp_result_thumbnail_imageview);
            sourceView = (TextView) itemView.findViewById(R.id.mcp_result_source_textview);
            videoIcon = (ImageView) itemView.findViewById(R.id.mcp_result_video_icon_imageview);

            // Only the view with id layout reacts to taps, and bind hides that same view for items
            // without a thumbnail.
            itemView.findViewById(R.id.layout).setOnClickListener(this);

        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // The listener is called 500 ms after the tap, on the tapping thread's looper. The
                // result is read from results at the tap, using the position stored at
                // bind.
                final MCPResultItemData item = results.get(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onResultClicked(item);
                    }
                }, 500);


            }
        }
    }
}
