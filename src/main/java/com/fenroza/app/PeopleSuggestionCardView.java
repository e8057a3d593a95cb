/*
 * Builds a suggestion card that shows a person's picture, name, gender, age, location, home town,
 * education, workplace and up to five interest chips, and opens their profile on tap. The
 * constructor reads the viewer's own home town, workplace and college names from AppPrefs once, so
 * a card created earlier keeps the old values. The static bindSection fills a SearchInfoSection,
 * an inner class that reads those names from its enclosing card. The adapter calls
 * populateInterests on each bind.
 */
package com.fenroza.app;

import android.support.v4.content.res.ResourcesCompat;
import com.google.gson.JsonObject;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.HorizontalFlowLayout;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.UserProfileActivity;
import com.makefriends.status.video.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class PeopleSuggestionCardView extends FrameLayout {
    /**
     * Set by the adapter on each bind; the click listener reads it at tap time, so the profile
     * opened is that of the user last bound.
     */
    String userId;
    TextView genderAgeView;
    CircularImageView profileImage;
    TextView nameView;
    HorizontalFlowLayout interestsLayout;
    SearchInfoSection homeTownSection;
    SearchInfoSection educationSection;
    SearchInfoSection workplaceSection;
    /**
     * These hold the viewer's own values and are null when missing from preferences. A null never
     * matches, so that section's text is then never bold.
     */
    private String homeTownName;
    private String collegeName;
    private String workplaceName;
    CardView cardView;

    public PeopleSuggestionCardView(Context context) {
        super(context);
        View view = inflate(context, R.layout.cardview_expandable_people, this);
        cardView = ((CardView) findViewById(R.id.people_card_view));

        nameView = ((TextView) findViewById(R.id.name));
        interestsLayout = ((HorizontalFlowLayout) findViewById(R.id.interested_info));
        profileImage = (CircularImageView) findViewById(R.id.user_profile_picture);
        genderAgeView = ((TextView) findViewById(R.id.gender_age));
        final TextView interestedView = (TextView) findViewById(R.id.interested);

        // One listener serves both the card and the picture.
        OnClickListener listener = v -> onCardClick(v);
        cardView.setOnClickListener(listener);
        profileImage.setOnClickListener(listener);
        // The font is loaded from assets each time a card is created.
        Typeface boldFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf");
        nameView.setTypeface(boldFont);
        interestedView.setTypeface(boldFont);

        View cityView = view.findViewById(R.id.people_search_city);
        View companyView = view.findViewById(R.id.people_search_comapny);
        View educationView = view.findViewById(R.id.people_search_education);
        homeTownName = AppPrefs.getPreferences().getString("HOME_TOWN_NAME", null);
        workplaceName = AppPrefs.getPreferences().getString("WORK_PLACE_NAME", null);
        collegeName = AppPrefs.getPreferences().getString("college_name", null);
        // The byte argument is ignored; kind stays 0 until bindSection sets it.
        homeTownSection = new SearchInfoSection(cityView, (byte) 0);
        workplaceSection = new SearchInfoSection(companyView, (byte) 0);
        educationSection = new SearchInfoSection(educationView, (byte) 0);
        int color = ResourcesCompat.getColor(getResources(), R.color.white, null);
        int dpToPix = ViewUtils.dpToPx(getResources(), 2);

        profileImage.setBorderColor(color);
        profileImage.setBorderWidth(dpToPix);
    }

    private void onCardClick(View v) {
        UserProfileActivity.start(getContext(), userId);
    }


    /**
     * Holds the views of one info row and the kind and text to show. text must be set fresh before
     * every updateSection, because that call overwrites it with the HTML-wrapped version and a
     * second call would wrap it again.
     */
    public final class SearchInfoSection {
        byte kind;
        String designation;
        ImageView iconView;
        TextView infoView;
        TextView messageView;
        String text;
        View view;

        SearchInfoSection(View view1, byte b) {
            this(view1);
        }

        private SearchInfoSection(View view) {
            this.view = view;
            this.iconView = (ImageView) this.view.findViewById(R.id.people_serach_info_icon);
            this.messageView = (TextView) this.view.findViewById(R.id.people_serach_info_message);
            this.infoView = (TextView) this.view.findViewById(R.id.people_serach_info);
        }

        final void updateSection() {
            String ownValue = "";
            // The char cases 'U', 'V' and 'W' equal 85, 86 and 87. With kind 0 no case matches, so
            // the icon and message are left alone and ownValue stays "".
            switch (kind) {
                case 'U':
                case 'W':
                    if (kind == 85) {
                        iconView.setImageResource(R.drawable.discover_filter_home_town_icon_white);
                        messageView.setText("is from");
                        iconView.setBackgroundResource(R.drawable.circle_yellow);
                        ownValue = homeTownName;
                    } else {
                        iconView.setImageResource(R.drawable.discover_filter_workplace_icon_white);
                        // designation must not be null here; bindSection always sets it. For
                        // example, "Engineer" gives "is Engineer at", and "" gives "works at".
                        if (!designation.isEmpty()) {
                            messageView.setText("is " + designation + " at");
                        } else {
                            messageView.setText("works at");
                        }
                        iconView.setBackgroundResource(R.drawable.circle_blue);
                        ownValue = workplaceName;
                    }
                    break;
                case 'V':
                    iconView.setImageResource(R.drawable.discover_filter_college_icon_white);
                    messageView.setText("studied");
                    iconView.setBackgroundResource(R.drawable.circle_purple);
                    ownValue = collegeName;
                    break;
            }
            // Values matching the current user's own are shown bold
            if (ownValue == null || !text.equals(ownValue)) {
                // Example: text "Pune" with ownValue "Pune" becomes "<b>Pune</b>"; with ownValue
                // "Delhi" it is wrapped in the font tag instead.
                text = "<font color=\"#4a434e\" size=\"14\">" + text + "</font>";
            } else {
                text = "<b>" + text + "</b>";
            }
            infoView.setText(TextFormatter.fromHtml(text));
        }
    }

    // Kinds: 85 home town, 86 education, 87 workplace; hides the section when there is no name
    static void bindSection(JsonObject json, SearchInfoSection searchInfoSection, byte kind) {
        // A recycled row hidden by an earlier user is shown again below.
        if (json == null || !json.has("name")) {
            searchInfoSection.view.setVisibility(View.GONE);
        } else if (kind != 87) {
            String name = json.getAsJsonPrimitive("name").getAsString();
            if (searchInfoSection.view.getVisibility() != View.VISIBLE) {
                searchInfoSection.view.setVisibility(View.VISIBLE);
            }
            searchInfoSection.kind = kind;
            searchInfoSection.text = name;
            searchInfoSection.updateSection();
        } else {
            String name = json.getAsJsonPrimitive("name").getAsString();
            // A missing or JSON-null designation becomes "", which leads updateSection to the
            // "works at" message.
            String designationText = json.has("designation") && !json.get("designation").isJsonNull() ? json.getAsJsonPrimitive("designation").getAsString() : "";
            if (searchInfoSection.view.getVisibility() != View.VISIBLE) {
                searchInfoSection.view.setVisibility(View.VISIBLE);
            }
            searchInfoSection.kind = kind;
            searchInfoSection.text = name;
            searchInfoSection.designation = designationText;
            searchInfoSection.updateSection();
        }
    }

    final void populateInterests(User user) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Cleared first because a recycled card still holds the previous user's chips.
        interestsLayout.removeAllViews();
        List<SuggestionToMeet> interestedList = user.peopleToMeetList;
        List existingIds = new ArrayList();
        if (interestedList != null) {
            for (int i = 0; i < interestedList.size(); i++) {
                existingIds.add(interestedList.get(i).id);
            }
        }
        // Entries of allPeopleToMeetList whose id is not already present are appended to
        // peopleToMeetList itself, after its own entries. A later bind of the same user finds them
        // present and adds nothing twice. Nothing is merged when peopleToMeetList is null.
        if (user.peopleToMeetList != null) {
            for (int i = 0; i < user.allPeopleToMeetList.size(); i++) {
                if (!existingIds.contains(user.allPeopleToMeetList.get(i).id)) {
                    interestedList.add(user.allPeopleToMeetList.get(i));
                }
            }
        }
        if (interestedList != null && !interestedList.isEmpty()) {
            // Only the first five become chips; for example, 3 entries plus 4 new ones make 7, of
            // which 5 are shown.
            for (int i = 0; i < Math.min(interestedList.size(), 5); i++) {
                SuggestionToMeet interestedPeople = interestedList.get(i);
                TextView textView = (TextView) layoutInflater.inflate(R.layout.interest_chip, interestsLayout, false);
                // Followed entries are made bold through HTML; the others are set as plain text.
                if (interestedPeople.isFollowing) {
                    textView.setText(TextFormatter.fromHtml(MessageFormat.format("<b>{0}</b>", interestedPeople.name)));
                } else {
                    textView.setText(interestedPeople.name);
                }
                interestsLayout.addView(textView);
            }
        }
    }
}
