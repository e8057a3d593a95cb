/*
 * Shows each LanguageModel in the public languages array as a card with its native name, image,
 * user count and a dot for the selected state. The owning activity replaces the array and calls
 * the notify methods itself, and getItemCount simply follows the array's length. Both bind entry
 * points end in bindLanguage, which redraws a whole card from languages[position].
 */
package com.fenroza.app.features.login;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.fenroza.app.ImageUtils;
import com.fenroza.app.LanguageModel;
import com.fenroza.app.custom.widgets.RoundedCornerImageView;
import com.makefriends.status.video.R;

import java.util.Collections;
import java.util.List;

final class LanguageSelectionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts as an empty array rather than null, so getItemCount returns 0 and nothing binds until
     * data is set.
     */
    public LanguageModel[] languages = new LanguageModel[]{};
    private Boolean isForChangeLanguage = false;

    public LanguageSelectionAdapter(Context context, Boolean isForChangeLanguage) {
        this.context = context;
        this.isForChangeLanguage = isForChangeLanguage;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        List<Object> payloads = Collections.emptyList();
        bindLanguage(holder1, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ViewHolder holder1 = (ViewHolder) holder;
        super.onBindViewHolder(holder1, position, payloads);
        bindLanguage(holder1, position);
    }

    /**
     * position must index into languages, or the array access throws. Clearing the image request
     * first stops a late load for the card's previous language from landing after the new one
     * starts.
     */
    private void bindLanguage(ViewHolder holder, int position) {
        // Clear any pending image request on the recycled view
        Glide.with(context)
                .clear(holder.imageViewLanguage);

        holder.textViewLanguageName.setText(languages[position].getNativeText());
        ImageUtils.loadUrlSafe(context, languages[position].getImage(), holder.imageViewLanguage);
        holder.textViewUsersCount.setText(languages[position].getUsersCount());

        // Both branches set a drawable, so a recycled card never keeps the dot of the language it
        // showed before.
        if (languages[position].getSelected()) {
            holder.imageViewSelectionDot.setBackgroundResource(R.drawable.circle_language_selected);
        } else {
            holder.imageViewSelectionDot.setBackgroundResource(R.drawable.circle_language_not_selected);
        }
    }

    @Override
    public final int getItemCount() {
        return languages.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.cardview_language, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Fields are package-visible so the binding class can assign and clear them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageView_Language)
        RoundedCornerImageView imageViewLanguage;
        @BindView(R.id.textView_LanguageName)
        TextView textViewLanguageName;
        @BindView(R.id.imageView_Selection_Dot)
        ImageView imageViewSelectionDot;
        @BindView(R.id.textView_UsersCount)
        TextView textViewUsersCount;
        @BindView(R.id.imgaview_UsersCount)
        ImageView imgaviewUsersCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Keeps the layout's type family and only adds bold.
            textViewLanguageName.setTypeface(textViewLanguageName.getTypeface(), Typeface.BOLD);
        }
    }
}
