/*
 * Turns a list of User objects into PeopleSuggestionCardView rows, which are the content rows of a
 * HeaderFooterRecyclerAdapter, all of view type 0. Each bind writes the user's id, an "F"/"M" line
 * with age and location, the name, the picture, three info sections and the interest chips into a
 * recycled card.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenroza.app.datamodel.User;

import java.util.List;

public final class PeopleAdapter extends HeaderFooterRecyclerAdapter {
    protected Context context;
    /**
     * The list passed to the constructor is kept, not copied; addUsers appends to it and rebinds
     * every row.
     */
    public List<User> users;

    final class PeopleViewHolder extends RecyclerView.ViewHolder {
        PeopleSuggestionCardView card;

        public PeopleViewHolder(View view) {
            super(view);
            this.card = (PeopleSuggestionCardView) view;
        }
    }

    public PeopleAdapter(Context context, List<User> list) {
        this.context = context;
        this.users = list;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int viewType) {
        PeopleSuggestionCardView peopleSuggestionCardView = new PeopleSuggestionCardView(this.context);
        peopleSuggestionCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PeopleViewHolder(peopleSuggestionCardView);
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        PeopleSuggestionCardView peopleSuggestionCardView = ((PeopleViewHolder) holder).card;
        User user = this.users.get(position);
        peopleSuggestionCardView.userId = user.id;
        String fullName = user.firstName + " " + user.lastName;
        // Any gender other than "female", ignoring case, shows "M". For example, "Female", age 24
        // and location "Delhi" give "F 24, Delhi".
        String genderInitial = user.gender.equalsIgnoreCase("female") ? "F" : "M";
        peopleSuggestionCardView.genderAgeView.setText(genderInitial + " " + user.age + ", " + user.location);
        peopleSuggestionCardView.nameView.setText(fullName);
        ImageUtils.loadUrlSafe(peopleSuggestionCardView.getContext(), user.profilePicture, peopleSuggestionCardView.profileImage);
        JsonObject homeTown = user.homeTown;
        JsonObject education = user.education;
        JsonObject workplace = user.workplace;
        // The designation goes into the workplace object for bindSection to read, when there is
        // one; bindSection accepts null.
        if (workplace != null) {
            // This changes the user's own workplace object. Gson stores a null designation as
            // JsonNull, which bindSection reads as "", and the card then shows "works at".
            workplace.addProperty("designation", user.designation);
        }
        PeopleSuggestionCardView.bindSection(homeTown, peopleSuggestionCardView.homeTownSection, (byte) 85);
        PeopleSuggestionCardView.bindSection(education, peopleSuggestionCardView.educationSection, (byte) 86);
        PeopleSuggestionCardView.bindSection(workplace, peopleSuggestionCardView.workplaceSection, (byte) 87);
        peopleSuggestionCardView.populateInterests(user);
    }

    @Override
    public final int getContentCount() {
        return this.users.size();
    }

    public final void addUsers(List<User> list) {
        this.users.addAll(list);
        // Rebinds every row rather than notifying a ranged insert.
        notifyDataSetChanged();
    }

    @Override
    public final int getContentItemViewType(int position) {
        return 0;
    }
}
