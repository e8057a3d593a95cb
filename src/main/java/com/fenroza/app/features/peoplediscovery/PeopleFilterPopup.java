/*
 * A filter panel for people discovery. The user picks one "people to meet" suggestion from a list
 * loaded from the server, toggles hometown, workplace and college filters, then applies or
 * dismisses. The constructor reads the stored hometown, workplace and college names, builds a
 * FilterItem for each, and starts the suggestion request. SuggestionAdapter and SuggestionItemView
 * draw that list and write the tapped choice back into selectedSuggestion. A tap on the background
 * or an upward fling calls FilterActionListener.onDismiss. Apply passes the chosen suggestion and
 * the three flags to onApply before dismissing.
 */
package com.fenroza.app.features.peoplediscovery;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.custom.widgets.TopicTileImageView;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.account.GetCollegeWorkHometownActivity;
import com.fenroza.app.features.interests.InterestSelectionActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeopleFilterPopup extends LinearLayout implements GestureDetector.OnGestureListener, View.OnClickListener {
    /**
     * Starts null. It becomes the All entry when suggestions arrive and changes when a list row is
     * tapped.
     */
    public SuggestionToMeet selectedSuggestion;
    public TextView selectedSuggestionText;
    public FilterItem hometownFilter;
    public FilterItem workplaceFilter;
    public FilterItem collegeFilter;
    public View popupRoot;
    private FilterActionListener filterActionListener;
    private Context context;
    private View listContainer;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Read by SuggestionAdapter. It is empty until the suggestion request succeeds, and then
     * replaced as a whole rather than modified.
     */
    private List<SuggestionToMeet> suggestions;
    Button applyButton;
    Button clearButton;
    public PeopleFilterPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.discover_people_filter_popup, this);
        // Read only once, here; a name added later on another screen appears only when the popup
        // is built again.
        String homeTownName = AppPrefs.getPreferences().getString("HOME_TOWN_NAME", null);
        String workPlaceName = AppPrefs.getPreferences().getString("WORK_PLACE_NAME", null);
        String collegeName = AppPrefs.getPreferences().getString("college_name", null);


        View hometownFilterItem = rootView.findViewById(R.id.home_town_discover_filter);
        View workplaceFilterItem = rootView.findViewById(R.id.workplace_discover_filter);
        applyButton = (Button) rootView.findViewById(R.id.action_apply);
        clearButton = (Button) rootView.findViewById(R.id.action_clear);
        View collegeFilterItem = rootView.findViewById(R.id.college_discover_filter);
        final GestureDetector gestureScanner = new GestureDetector(this.context, this);
        // filter types: -119 hometown, -118 workplace, -127 college
        hometownFilter = new FilterItem(hometownFilterItem, (byte) -119, homeTownName);
        workplaceFilter = new FilterItem(workplaceFilterItem, (byte) -118, workPlaceName);
        collegeFilter = new FilterItem(collegeFilterItem, (byte) -127, collegeName);


        // A tap on the background behind the panel dismisses, through the listener if one is set.
        rootView.findViewById(R.id.popup_background).setOnClickListener(this::dismiss);
        // Every touch on the panel is fed to the gesture detector, so that an upward fling can
        // dismiss.
        findViewById(R.id.popup_view).setOnTouchListener((v, event) -> onPopupTouch(gestureScanner, v, event));

        // Starts as an empty list, so the adapter reports zero rows until the request below
        // succeeds.
        suggestions = Collections.<SuggestionToMeet>emptyList();
        getAutoSuggestOptions();

        TextView whorView = (TextView) rootView.findViewById(R.id.whor_are);
        whorView.setTypeface(whorView.getTypeface(), Typeface.BOLD);
        TextView interestedInView = (TextView) rootView.findViewById(R.id.interested_in);
        interestedInView.setTypeface(interestedInView.getTypeface(), Typeface.BOLD);
        selectedSuggestionText = (TextView) rootView.findViewById(R.id.selected_suggestion);
        selectedSuggestionText.setTypeface(selectedSuggestionText.getTypeface(), Typeface.BOLD);
        ListView suggestionList = (ListView) rootView.findViewById(R.id.suggestion_list);
        suggestionAdapter = new SuggestionAdapter();
        suggestionList.setAdapter(suggestionAdapter);
        listContainer = rootView.findViewById(R.id.list_container);
        rootView.findViewById(R.id.selected_suggestion_container).setOnClickListener(this);
        rootView.findViewById(R.id.action_preference_setting).setOnClickListener(this);
        applyButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * e1 is where the gesture started. A start lower on screen than the end means an upward fling,
     * which dismisses. Flings in other directions are consumed and ignored.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getY() > e2.getY()) {
            if (filterActionListener != null) {
                filterActionListener.onDismiss();
            }
        }
        return true;
    }

    private void dismiss(View view) {
        if (filterActionListener != null) {
            filterActionListener.onDismiss();
        }
    }

    /**
     * Always returns true, so the panel keeps receiving the whole gesture, including the final up
     * event the detector needs in order to report a fling.
     */
    private static boolean onPopupTouch(GestureDetector gestureDetector, View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Its false return is not passed on, because onPopupTouch returns true regardless.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * On a passing response, builds a new list: an All entry with id "-1" first, then one
     * SuggestionToMeet per people_to_meet item. For example, two server items give three rows. All
     * becomes the selection and the list is collapsed. A failed request leaves the list empty and
     * the selection null.
     */
    private void getAutoSuggestOptions() {
        FenrozaApiClient.getApi().getMyPeopleToMeetOptions(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonData = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray jsonSuggestions = jsonData.getAsJsonArray("people_to_meet");
                    SuggestionToMeet all = new SuggestionToMeet();
                    all.name = "All";
                    all.id = "-1";
                    selectedSuggestionText.setText("All");
                    List<SuggestionToMeet> suggestions = new ArrayList<>();
                    suggestions.add(all);
                    for (int i = 0; i < jsonSuggestions.size(); i += 1) {
                        SuggestionToMeet suggestion = new SuggestionToMeet();
                        suggestion.bindJsonData(jsonSuggestions.get(i).getAsJsonObject());
                        suggestions.add(suggestion);
                    }
                    PeopleFilterPopup.this.suggestions = suggestions;
                    selectedSuggestion = all;
                    selectedSuggestionText.setText(selectedSuggestion.name);
                    listContainer.setVisibility(INVISIBLE);
                    suggestionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Needed before Apply, Clear or the dismiss action is tapped, since those branches call the
     * listener directly.
     */
    public void setFilterActionListener(FilterActionListener filterActionListener) {
        this.filterActionListener = filterActionListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Apply reports the current suggestion and each filter item's selected flag, then
            // dismisses.
            case R.id.action_apply:
                boolean selectedHometown = hometownFilter.selected;
                boolean selectedWorkPlace = workplaceFilter.selected;
                boolean selectedCollege = collegeFilter.selected;
                filterActionListener.onApply(selectedSuggestion, selectedHometown, selectedWorkPlace, selectedCollege);
                filterActionListener.onDismiss();
                break;
            // Clear only dismisses; the suggestion and the filter selections keep their current
            // values.
            case R.id.action_clear:
                filterActionListener.onDismiss();
                break;
            // Opens the interest selection screen without closing the popup.
            case R.id.action_preference_setting:
                Intent intent = new Intent(getContext(), InterestSelectionActivity.class);
                context.startActivity(intent);
                break;
            case R.id.dismis_action:
                filterActionListener.onDismiss();
                break;
            case R.id.selected_suggestion_container:
                // The header row toggles the list. It collapses again only once a suggestion is
                // selected, so before the request succeeds the list stays open after the first
                // tap.
                if (listContainer.getVisibility() != VISIBLE) {
                    listContainer.setVisibility(VISIBLE);
                } else if (selectedSuggestion != null) {
                    listContainer.setVisibility(INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public interface FilterActionListener {
        void onDismiss();

        void onApply(SuggestionToMeet suggestion, boolean selectedHometown, boolean selectedWorkPlace, boolean selectedCollege);
    }

    /**
     * Serves the suggestions field by position; getItem and getItemId carry no data, so rows read
     * the list directly.
     */
    final class SuggestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuggestionItemView view;
            if (convertView != null) {
                view = (SuggestionItemView) convertView;
            } else {
                view = new SuggestionItemView(context);
            }
            view.suggestion = suggestions.get(position);
            // The All entry, recognised by its name, uses a bundled drawable, because it is built
            // locally with only a name and an id.
            if ("All".equals(view.suggestion.name)) {
                view.image.setImageResource(R.drawable.all);
            } else {
                view.image.loadImage(view.suggestion.imageUrl);
            }
            view.title.setText(view.suggestion.name);
            return view;
        }
    }

    /**
     * One suggestion row. Tapping it makes its suggestion the selection, updates the header text
     * and collapses the list.
     */
    final class SuggestionItemView extends LinearLayout implements OnClickListener {
        SuggestionToMeet suggestion;
        TextView title;
        TopicTileImageView image;

        public SuggestionItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.people_filter_suggestion_item, this);
            title = (TextView) findViewById(com.facebook.R.id.title);
            image = (TopicTileImageView) findViewById(com.facebook.R.id.image);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectedSuggestion = suggestion;
            selectedSuggestionText.setText(suggestion.name);
            listContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * One of the three filter rows. A row whose stored name is non-empty shows that name and
     * toggles selected on each tap. A row without one is greyed, shows the add prompt, and opens
     * GetCollegeWorkHometownActivity instead.
     */
    public final class FilterItem implements OnClickListener {
        /**
         * One of the three codes given in the constructor comment; it chooses the icon, circle
         * colour and default label.
         */
        private final byte filterType;
        private final View itemView;
        ImageView icon;
        TextView label;
        TextView infoNotAdded;
        ImageView selectedIcon;
        TextView addLabel;
        /**
         * Starts false for every row; only a tap on a row that has a value changes it.
         */
        boolean selected;
        private boolean hasValue;
        private String value;

        FilterItem(View itemView, byte filterType, String value) {
            this.filterType = filterType;
            this.itemView = itemView;
            this.value = value;
            icon = (ImageView) itemView.findViewById(R.id.icon_discover_filter_item);
            label = (TextView) itemView.findViewById(R.id.filter_text);
            infoNotAdded = (TextView) itemView.findViewById(R.id.info_not_added);
            selectedIcon = (ImageView) itemView.findViewById(R.id.discover_filter_item_selected);
            addLabel = (TextView) itemView.findViewById(R.id.discover_filter_item_add);

            // A null or empty stored name leaves hasValue false.
            if (value != null && !value.isEmpty()) {
                hasValue = true;
            }

            // The default branch covers college (-127) and any other code.
            switch (this.filterType) {
                case -119: // hometown
                    icon.setImageResource(R.drawable.discover_filter_home_town_icon_white);
                    label.setText("HomeTown");
                    icon.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case -118: // workplace
                    icon.setImageResource(R.drawable.discover_filter_workplace_icon_white);
                    label.setText("Workplace");
                    icon.setBackgroundResource(R.drawable.circle_purple);
                    break;
                default:
                    icon.setImageResource(R.drawable.discover_filter_college_icon_white);
                    label.setText("College");
                    icon.setBackgroundResource(R.drawable.circle_blue);
            }

            addLabel.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // With a value, the stored name replaces the default label and the selected indicator
            // is shown in the primary text colour.
            if (hasValue) {
                label.setText(this.value);
            }

            if (hasValue) {
                addLabel.setVisibility(GONE);
                selectedIcon.setVisibility(VISIBLE);
                infoNotAdded.setVisibility(GONE);

                int colorResId = getResources().getColor(R.color.textColorPrimary);
                label.setTextColor(colorResId);
                label.setText(this.value);
            } else {
                selected = false;
                addLabel.setVisibility(VISIBLE);
                selectedIcon.setVisibility(GONE);
                infoNotAdded.setVisibility(VISIBLE);
                int colorId = Color.parseColor("#B1B1B1");
                label.setTextColor(colorId);
            }
        }

        /**
         * Image resource 0 clears the check mark when the row is deselected, and the background
         * switches between the pink and unselected circles.
         */
        public final void setSelected(boolean selected) {
            this.selected = selected;
            selectedIcon.setImageResource(this.selected ? R.drawable.event_invite_button_accepted : 0);
            selectedIcon.setBackgroundResource(this.selected ? R.drawable.circle_pink : R.drawable.unselect_circle);
        }

        @Override
        public final void onClick(View v) {
            // Rows with no value never become selected, so Apply reports false for them.
            if (hasValue) {
                setSelected(!selected);
            } else {
                Intent intent = new Intent(getContext(), GetCollegeWorkHometownActivity.class);

                // Each listed code starts the same intent with no extras; a code outside the three
                // starts nothing.
                switch (this.filterType) {
                    case -119: // hometown
                        getContext().startActivity(intent);
                        break;
                    case -118: // workplace
                        getContext().startActivity(intent);
                        break;
                    case -127: // college
                        getContext().startActivity(intent);
                }
            }
        }
    }
}
