/*
 * Presents a collapsible picker of activities: the constructor inflates the layout, starts with
 * the list expanded and asks the backend for every activity, filling a vertical RecyclerView once
 * the reply arrives. Tapping a row collapses the list and selects that activity, while tapping the
 * header toggles the list only after something is selected and selection is enabled. Selection and
 * expand changes are reported to an optional SelectionListener, and the expanded field holds the
 * list state that the header toggle flips.
 */
package com.fenroza.app.features.posts.create;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.Activity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Custom View that allows user to select an {@link com.fenroza.app.datamodel.Activity}
 * Fetches all possible values from Backend
 */
public class ActivitySelectionLayout extends FrameLayout {

    RecyclerView recyclerView;
    TextView selectedTitle;
    private Activity selectedActivity;
    private SelectionListener selectionListener;
    private boolean selectionDisabled;
    private boolean expanded;

    public ActivitySelectionLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_selection_layout, this);
        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The header toggle flips this flag rather than reading the view, so it records the list
        // as open until setExpanded changes it.
        expanded = true; //start expanded

        selectedTitle = findViewById(R.id.selected_title);
        selectedTitle.setTypeface(selectedTitle.getTypeface(), Typeface.BOLD);

        TextView tvWhat = (TextView) findViewById(R.id.what_header);
        tvWhat.setTypeface(tvWhat.getTypeface(), Typeface.BOLD);

        //set click listeners
        View selectedInfoContainer = findViewById(R.id.selected_info_container);
        selectedInfoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled layout never toggles and falls through to the toast below, and with
                // no selection yet an enabled layout ignores the tap entirely.
                if (selectedActivity != null && !selectionDisabled) {
                    //prevent flip if header not selected yet
                    setExpanded(!expanded);
                }
                if (selectionDisabled) {
                    FenrozaApp.showToast(getContext(), R.string.cant_edit);
                }
            }
        });


        //call the API
        FenrozaApiClient.getApi().getAllActivities(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // Expects the reply body to be an object whose "activities" array holds one JSON
                // object per activity; each becomes an Activity, kept in server order.
                JsonArray activityArray = apiResponse.getAsJsonObject().getAsJsonArray("activities");
                int count = activityArray.size();
                // An empty array leaves the RecyclerView without an adapter, so the list shows no
                // rows.
                if (count > 0) {
                    List<Activity> activities = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        JsonObject activityObject = (JsonObject) activityArray.get(i);
                        Activity activity = new Activity(activityObject);
                        activities.add(activity);
                    }

                    // Replaces any previous adapter; rows are inflated with the context captured
                    // by the constructor.
                    recyclerView.setAdapter(new ActivityListAdapter(context, activities));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Disabling hides the drop-down arrow and makes header taps show a toast; it does not collapse
     * an open list, and it does not stop row taps or setActivity from selecting.
     */
    public void setSelectionDisabled(boolean disable) {
        this.selectionDisabled = disable;
        View ddArrow = findViewById(R.id.drop_down_arrow);
        ddArrow.setVisibility(disable ? GONE : VISIBLE);
    }

    public void setActivitySelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Always updates the title and notifies the listener, even when the same activity is already
     * selected, and leaves the expanded state unchanged.
     */
    public void setActivity(Activity activity) {
        selectActivity(activity);
    }

    final class ActivityListAdapter extends RecyclerView.Adapter {

        private List<Activity> activities;
        private Context context;

        ActivityListAdapter(Context context, List<Activity> activities) {
            this.context = context;
            this.activities = activities;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating without a parent drops the root's XML layout params, so full width and
            // wrapped height are set explicitly.
            View view = inflater.inflate(R.layout.interest_list_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ActivityItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ActivityItemHolder itemHolder = (ActivityItemHolder) holder;
            Activity activity = activities.get(position);
            // The bound activity is kept on the holder so a tap knows which item the row shows
            // after recycling.
            itemHolder.activity = activity;
            ImageUtils.loadUrlSafe(getContext(), activity.iconUrl, itemHolder.iconView);
            itemHolder.titleView.setText(activity.title);
        }

        @Override
        public int getItemCount() {
            return activities.size();
        }
    }

    final class ActivityItemHolder extends RecyclerView.ViewHolder implements OnClickListener {

        ImageView iconView;
        TextView titleView;
        Activity activity;

        public ActivityItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(com.facebook.R.id.image);
            titleView = itemView.findViewById(com.facebook.R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any row tap collapses the list, but the selection callback fires only when the
            // tapped activity differs from the current one by equals.
            setExpanded(false);
            if (selectedActivity == null || !selectedActivity.equals(activity)) {
                //select the activity
                selectActivity(activity);
            }
        }
    }

    private void selectActivity(Activity activity) {
        selectedTitle.setText(activity.title);
        selectedActivity = activity;
        if (selectionListener != null) {
            selectionListener.onActivitySelected(activity);
        }
    }

    /**
     * Notifies the listener before changing the visibility, and does so on every call even if the
     * state is unchanged.
     */
    public final void setExpanded(boolean expand) {
        if (selectionListener != null) {
            selectionListener.onExpandedChanged(expand);
        }

        findViewById(R.id.list_container).setVisibility(expand ? VISIBLE : GONE);
        expanded = expand;
    }

    public interface SelectionListener {

        void onActivitySelected(Activity activity);

        void onExpandedChanged(boolean expanded);

    }
}
