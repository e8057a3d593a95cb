package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.ImageUtils;

/**
 * Displays images fetched from a URL through ImageUtils.loadUrlSafe, passing along the context it
 * was built with.
 */
public class TopicTileImageView extends ImageView {


    /**
     * Kept to pass to the ImageUtils calls.
     */
    private Context context;

    public TopicTileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);

    }

    public final void loadTopicImage(String topicId,String url){
        // Fails with NumberFormatException if the topic id is not numeric
        Integer.parseInt(topicId);
        // The topic id is used only for the numeric check; the image always comes from the URL.
        ImageUtils.loadUrlSafe(context,url,this);

    }

    public final void loadImage(String url){
        ImageUtils.loadUrlSafe(context,url,this);
    }


}
