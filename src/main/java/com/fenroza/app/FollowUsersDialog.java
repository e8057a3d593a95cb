/*
 * Dialog with a three-column grid of suggested users. The viewer can follow or unfollow each one
 * by tapping its picture, follow them all at once, or search users by username. users is the list
 * the adapter draws from, and selections holds a follow flag for each suggestion by index; the
 * constructor fills both from its argument. A search replaces the contents of users with the
 * results and makes a tap open the profile, and the cross icon restores the suggestions from the
 * constructor argument. Follow-all notifies on-screen cells through the default EventBus, follows
 * every suggestion not yet selected and closes the dialog two seconds later.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FollowUsersDialog extends Dialog{
    /**
     * The same list object is handed to UserAdapter, so clearing and refilling it, then calling
     * notifyDataSetChanged, changes the grid.
     */
    ArrayList<User> users = new ArrayList<>();
    /**
     * Matches the original suggestions by index; searches never write to it, so its size stays
     * that of the constructor argument.
     */
    ArrayList<Boolean> selections = new ArrayList<>();
    FrameLayout followAllButton;
    RecyclerView usersGrid;
    GridLayoutManager layoutManager;
    UserAdapter adapter;
    ImageView closeIcon;
    TextView headerTitle, followText, searchResultText;
    EditText searchEditText;
    ImageView searchIcon, crossIcon;
    /**
     * True from a tap on the empty search field until the cross is pressed. While it is set, cells
     * show no tick and a tap opens the profile instead of following.
     */
    boolean inSearchMode = false;
    public FollowUsersDialog(Context context, ArrayList<User> users) {
        super(context);
        this.users.addAll(users);
        for(int i=0; i<this.users.size(); i++){
            this.selections.add(i, false);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.follow_users_popup_layout);
        followAllButton = (FrameLayout)findViewById(R.id.follow_all);
        headerTitle = (TextView)findViewById(R.id.header_title);
        crossIcon = (ImageView) findViewById(R.id.cross_icon);
        searchResultText = (TextView) findViewById(R.id.search_result_text);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field starts search mode. usersGrid and searchIcon are assigned
                // further down, but this runs only on a click, after the constructor has set them.
                if(searchEditText.getText().toString().equals("")){
                    usersGrid.setVisibility(View.INVISIBLE);
                    followAllButton.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    crossIcon.setVisibility(View.VISIBLE);
                    inSearchMode = true;
                }
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside this listener, users is the constructor argument, not the field, so the
                // original suggestions come back even after a search replaced the field's
                // contents.
                FollowUsersDialog.this.users.clear();
                FollowUsersDialog.this.users.addAll(users);
                adapter.notifyDataSetChanged();
                usersGrid.setVisibility(View.VISIBLE);
                followAllButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                crossIcon.setVisibility(View.GONE);
                searchResultText.setVisibility(View.GONE);
                searchEditText.setText("");
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(crossIcon.getWindowToken(), 0);
                inSearchMode = false;
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a query. Other actions return false so
                // the system handles them.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    final String query = searchEditText.getText().toString();
                    // A fresh list for each search that shadows the field, so results are gathered
                    // apart and copied in only when there are some.
                    final ArrayList<User> users = new ArrayList<User>();
                    FenrozaApiClient.getApi().searchByUsername(query, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse response, retrofit.client.Response retrofitResponse) {
                            if(FenrozaApiClient.isPassResponse(response, retrofitResponse)){
                                // Each element of the reply's users array must be a JSON object to
                                // build a User.
                                JsonArray array = response.getAsJsonObject().getAsJsonArray("users");
                                for(int i=0; i<array.size(); i++){
                                    User user = new User(array.get(i).getAsJsonObject());
                                    users.add(i, user);
                                }
                                // With no results, the grid keeps what it showed before and only
                                // the message is shown, with the query filled in.
                                if(users.size() == 0){
                                    searchResultText.setText(String.format(getContext().getResources().getString(R.string.no_user_with_id_found), query));
                                    searchResultText.setVisibility(View.VISIBLE);
                                }
                                else {
                                    // selections is left as it is, and inSearchMode keeps the bind
                                    // step from reading it for these entries.
                                    FollowUsersDialog.this.users.clear();
                                    FollowUsersDialog.this.users.addAll(users);
                                    adapter.notifyDataSetChanged();
                                    usersGrid.setVisibility(View.VISIBLE);
                                    searchResultText.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // Its click listener is empty; search starts from the text field and the keyboard action.
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf");
        headerTitle.setTypeface(typeface);
        usersGrid = (RecyclerView)findViewById(R.id.users_grid);
        closeIcon = (ImageView)findViewById(R.id.close_icon);
        adapter= new UserAdapter(this.users);
        // Three users per row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        usersGrid.setLayoutManager(layoutManager);
        usersGrid.setAdapter(adapter);
        followText = (TextView)findViewById(R.id.follow_text);
        followAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button turns grey and reads Done at once, before any follow request is
                // answered.
                followAllButton.setBackground(getContext().getResources().getDrawable(R.drawable.follow_btn_grey));
                followText.setText(R.string.text_done);
                findViewById(R.id.bottom_view).setBackground(getContext().getResources().getDrawable(R.drawable.rounded_grey_bottom));
                // Cells attached to the window receive this event, show their tick and send a
                // follow for their own user. Cells off screen are not registered and are covered
                // only by the loop below.
                EventBus.getDefault().post(new FollowAllEvent());
                // users here is again the constructor argument, so follow-all covers the original
                // suggestions by index, even while search results are displayed. Entries already
                // selected get no further request from this loop.
                for(int i=0; i<users.size(); i++){
                    if(!selections.get(i).booleanValue()){
                        selections.set(i, Boolean.valueOf(true));
                        FenrozaApiClient.getApi().followUser(users.get(i).id, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                }
                // Closes the dialog 2000 ms after the tap, through a Handler on the thread that
                // ran this click.
                new Handler().postDelayed(() -> closeDialog(), 2000L);
            }
            private void closeDialog(){
                dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Keeps the list given to its constructor without copying it, so the empty list in the field
     * initializer is replaced at once.
     */
    public final class UserAdapter extends RecyclerView.Adapter{
        ArrayList<User> users = new ArrayList<>();
        public UserAdapter(ArrayList<User> users){
            this.users = users;
        }
        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_user_view, parent ,false);
            return new UserViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserViewHolder holder2 = (UserViewHolder)holder;
            final User user = users.get(position);
            ImageUtils.loadUrlSafe(getContext(), user.profilePicture, holder2.profileImage);
            // Names shorter than 10 characters are shown whole, and longer ones keep 8 characters
            // plus "..", so "ABCDEFGHIJ" shows as "ABCDEFGH..".
            if(user.firstName.length() < 10){
                holder2.nameText.setText(user.firstName);
            }
            else{
                holder2.nameText.setText(user.firstName.substring(0,8)+"..");
            }
            // Found with indexOf, which equals the position unless an earlier entry equals this
            // user. The click handler below uses the same index into selections.
            final int indexOf = users.indexOf(user);
            // Holders are recycled, so the tick and following flag are set or cleared on every
            // bind from selections rather than left from a previous user. Search results are not
            // in selections and show no tick.
            holder2.following = !inSearchMode && selections.get(indexOf).booleanValue();
            if(holder2.following){
                holder2.tickAnimation.setVisibility(View.VISIBLE);
                holder2.tickAnimation.playAnimation();
            }
            else{
                holder2.tickAnimation.setVisibility(View.GONE);
            }
            holder2.userId = user.id;
            holder2.followCountText.setText(TextFormatter.formatCount(Integer.valueOf(user.followers)));

            holder2.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In search mode a tap opens the profile. Otherwise it toggles following and
                    // keeps the holder flag and the selection at indexOf in step.
                    if(inSearchMode){
                        ProfileActivity.start(getContext(), user.id);
                    }
                    else {
                        if (!holder2.following) {
                            holder2.tickAnimation.setVisibility(View.VISIBLE);
                            holder2.tickAnimation.playAnimation();
                            holder2.following = true;
                            holder2.followUser(user.id);
                            selections.set(indexOf, Boolean.valueOf(true));
                        } else {
                            holder2.tickAnimation.setVisibility(View.GONE);
                            holder2.following = false;
                            String userId = user.id;
                            // The outcome is not checked; the tick and the selection change before
                            // the server replies.
                            FenrozaApiClient.getApi().unfollowUser(userId, new Callback<ApiResponse>() {
                                @Override
                                public void success(ApiResponse apiResponse, Response response) {
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                            selections.set(indexOf, Boolean.valueOf(false));
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers itself on the default EventBus while its view is attached, so every holder on
     * screen takes part in follow-all.
     */
    public final class UserViewHolder extends RecyclerView.ViewHolder{
        TextView nameText, followCountText;
        View itemView;
        /**
         * Mirrors the selection for the bound user and is set on bind, on tap and on follow-all.
         */
        boolean following = false;
        LottieAnimationView tickAnimation;
        CircularImageView profileImage;
        /**
         * Set on each bind, so follow-all sends the request for the user this cell currently
         * shows.
         */
        String userId;
        public UserViewHolder(View itemView) {
            super(itemView);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Attach and detach alternate, so each registration is matched by one
                    // unregister before the next attach.
                    EventBus.getDefault().register(UserViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(UserViewHolder.this);
                }
            });
            this.itemView = itemView;
            profileImage = (CircularImageView) itemView.findViewById(R.id.user_dp);
            nameText = (TextView)itemView.findViewById(R.id.user_name);
            tickAnimation = (LottieAnimationView) itemView.findViewById(R.id.tick_icon);
            followCountText = (TextView) itemView.findViewById(R.id.follow_count);
        }
        /**
         * MAIN mode runs this on the UI thread, which the view updates here require. It sets
         * following but not selections; the follow-all click handler updates those itself.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void showAllAnimation(FollowAllEvent followAllEvent){
            tickAnimation.setVisibility(View.VISIBLE);
            tickAnimation.playAnimation();
            following = true;
            followUser(userId);
        }

        /**
         * Neither callback does anything, so the cell's state does not depend on the reply.
         */
        public void followUser(String userId){
            FenrozaApiClient.getApi().followUser(userId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
