/*
 * Binds a list of Language values to a RecyclerView, one TextView per row built in code and
 * showing the enum constant's name, and passes a tap on a row to the shared Container through
 * setLanguage.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrizo.sdk.ui.Container;

import java.util.List;

/**
 * The GIF keyboard's language strip: tapping a language reloads the content in it.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    /**
     * The list is kept by reference, and getItemCount reads its size on each call, so changes to
     * it only show after the adapter is notified.
     */
    private final List<Language> languages;
    private final Context context;
    private final Container container;

    public LanguageAdapter(List<Language> languages, Context context, Container container) {
        this.languages = languages;
        this.context = context;
        this.container = container;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // The same padding goes on all four sides.
        int padding = PixelUtils.toPixels(context, 8);
        view.setPadding(padding, padding, padding, padding);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // Final so the click listener keeps the language bound at this position; a recycled holder
        // gets a fresh listener on each bind, replacing the old one.
        final Language language = languages.get(position);
        ((TextView) holder.itemView).setText(language.name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setLanguage(language);
            }
        });
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        LanguageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
