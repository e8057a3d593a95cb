/*
 * Builds one plain TextView per category, marks the row at selectedPosition as selected, and on a
 * tap moves the selection, rebinds every row so only the tapped one stays selected, scrolls the
 * container to it and hands the container the category's search query and name.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrizo.sdk.ui.Container;

import java.util.List;

/**
 * The GIF keyboard's category strip. Tapping a category selects it and shows its content under
 * its name; the selection starts on the first category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<KeyboardCategory> categories;
    private final Context context;
    private final Container container;
    /**
     * Starts at 0 so the first row is selected; the -1 set by clearSelection matches no row.
     */
    private int selectedPosition = 0;

    public CategoryAdapter(List<KeyboardCategory> categories, Context context, Container container) {
        this.categories = categories;
        this.context = context;
        this.container = container;
    }

    public void setCategoryList(List<KeyboardCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void selectItemAt(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8 is in dp and is converted to pixels for the device's density.
        int padding = PixelUtils.toPixels(context, 8);
        view.setPadding(padding, padding, padding, padding);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        final KeyboardCategory category = categories.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(category.getName());
        // Reapplied on every bind, since a recycled view keeps the selected state of its previous
        // row.
        view.setSelected(position == selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position, which the bound position
                // argument may no longer match after the list changes.
                selectItemAt(holder.getAdapterPosition());
                container.scrollToPosition(holder.getAdapterPosition());
                container.setKeyword(category.getSearchQuery(), category.getName());
            }
        });
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
