/*
 * Shows the user's existing topics so one can be picked for replacement by a new hashtag. The
 * constructor inflates the popup, writes the new hashtag in bold into the description and hands
 * the given list to the inner adapter. Tapping a row passes that row's summary, the new hashtag
 * and the row position to the caller's listener. The dialog and adapter share the same list
 * object, so changes to it show only once the adapter is notified.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class ReplaceHashtagDialog extends Dialog{

    /**
     * Receives the chosen summary, the hashtag passed to the dialog, and the adapter position of
     * the tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(ChatSummary chatSummary,String hash,int in);
    }

    private RecyclerView hashtagList;
    private TextView descriptionText;
    TextView titleText;
    private ImageView crossIcon;

    private ArrayList<ChatSummary> hashtags;
    private HashtagAdapter adapter;
    private String hashtag;
    private OnItemClickListener listener;


    public ReplaceHashtagDialog(Context context,ArrayList<ChatSummary> hashtagsSummaryList,String hash,OnItemClickListener listener) {
        super(context);
        // The no-title feature is requested before setContentView, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.replace_hashtag_popup);

        hashtags = hashtagsSummaryList;

        hashtagList = (RecyclerView) findViewById(R.id.hashtag_list);
        hashtagList.setLayoutManager(new LinearLayoutManager(context));
        descriptionText = (TextView) findViewById(R.id.description_text);
        titleText =(TextView) findViewById(com.facebook.R.id.title);
        crossIcon = (ImageView) findViewById(R.id.cross_icon);

        crossIcon.setOnClickListener(view -> onCloseClick(view));

        Typeface typefaceBold= Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Black.ttf");
        Typeface typefaceRegular= Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        titleText.setTypeface(typefaceBold);
        descriptionText.setTypeface(typefaceRegular);
        // The hashtag is inserted inside bold tags, so "#hiking" appears in bold within the
        // sentence.
        descriptionText.setText(Html.fromHtml("<font>"+"To add "+"<b>"+hash+"</b>"+", replace one of your existing topics"+"</font>"));

        adapter = new HashtagAdapter(hashtags);
        hashtagList.setAdapter(adapter);

        // Kept so that each item click can hand it back to the listener.
        hashtag = hash;

        this.listener = listener;

    }

    private void onCloseClick(View view){
        dismiss();
    }


    /**
     * Binds each summary to a row with a title and an image. Clicks are handled by the holder,
     * which reads the dialog's listener and hashtag fields.
     */
    final class HashtagAdapter extends RecyclerView.Adapter{

        ArrayList<ChatSummary> hashtags;

        public HashtagAdapter(ArrayList<ChatSummary> hashtags) {
            this.hashtags = hashtags;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.replace_hashtag_view_holder,parent,false);
            return new HashtagViewHolder2(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HashtagViewHolder2 viewHolder = (HashtagViewHolder2) holder;
            ChatSummary summary =  hashtags.get(position);
            // Prefer the meetup title, then the summary's own title
            String title="";
            if (summary.getMeetupData()!=null){
                title = summary.getMeetupData().getTitle();
            }else if (!summary.getTitle().equals("")){
                title = summary.getTitle();
            }
            // Every '#' is removed, so "#hiking" shows as "hiking". With no meetup data and an
            // empty summary title, the row shows empty text.
            viewHolder.hashtagText.setText(title.replaceAll("#",""));

            // Prefer the summary's own image, then the meetup image
            String image="";
            if (!summary.getImage().equals("")){
                image = summary.getImage();
            }else if (summary.getMeetupData()!=null){
                image = summary.getMeetupData().getImage();
            }
            // An image that is still empty after both choices shows the bundled placeholder
            // drawable instead of loading a URL.
            if (image.equals("")){
                ImageUtils.loadResourceInto(getContext(),R.drawable.hashtag_image_viewholder,viewHolder.hashtagImage);
            }else{
                ImageUtils.loadUrlSafe(getContext(),image,viewHolder.hashtagImage);
            }
        }

        @Override
        public final int getItemCount() {
            return hashtags.size();
        }


        /**
         * Each holder builds its own bold typeface from the assets when created and applies it to
         * both the hashtag text and the symbol.
         */
        final class HashtagViewHolder2 extends RecyclerView.ViewHolder {
            TextView hashtagText,hashtagSymbol;
            ImageView hashtagImage;
            Typeface typeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Black.ttf");
            public HashtagViewHolder2(View itemView) {
                super(itemView);

                hashtagText = itemView.findViewById(R.id.textview_hashtag);
                hashtagSymbol = itemView.findViewById(R.id.textview_hashtag_symbol);
                hashtagImage = itemView.findViewById(R.id.imageview_hashtag);

                hashtagText.setTypeface(typeface);
                hashtagSymbol.setTypeface(typeface);

                // Registered once per holder, so a recycled holder keeps the same handler and only
                // its adapter position changes.
                itemView.setOnClickListener(view -> onItemClick2(view));
            }

            private void onItemClick2(View view) {
                int position = getAdapterPosition();
                if (listener!=null && position!=RecyclerView.NO_POSITION){
                    // The position is read at click time. It is -1 when the holder is no longer
                    // bound, and such a click is ignored. A null listener makes the click do
                    // nothing.
                    listener.onItemClick(hashtags.get(position),hashtag,position);
                }

            }

        }

    }


}
