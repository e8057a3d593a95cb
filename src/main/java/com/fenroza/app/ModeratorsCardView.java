/*
 * Shows a meetup's moderators in a horizontal RecyclerView card and fetches the first page as soon
 * as the card is constructed. The inner adapter reads and replaces the card's moderators array.
 * The API callback refills that array, reports the page-1 count to an optional listener and hides
 * the see-all link for short lists. Tapping any part of a moderator row opens that user's profile,
 * and see-all opens the full moderator screen for the same meetup id.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.meetups.ModeratorsActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ModeratorsCardView extends LinearLayout {

  private RecyclerView moderatorsRecycler;
  /**
   * Backing list for the adapter: setItems replaces the reference, and getModeratorsList appends
   * into whichever array is current.
   */
  private JsonArray moderators = new JsonArray();
  private ModeratorsAdapter adapter;
  ModeratorsCountListener moderatorsListener;
  /**
   * Reassigned on every bind, so it holds only the most recently bound row's listener; each row
   * keeps its own listener, which captures that row's user.
   */
  View.OnClickListener itemClickListener = null;
  private String meetupId;
  private TextView seeAllView;

  public ModeratorsCardView(final Context ctx, String meetupId) {
    super(ctx);
    this.meetupId = meetupId;
    LayoutInflater.from(getContext()).inflate(R.layout.moderators_card,this  );
    moderatorsRecycler = (RecyclerView) findViewById(R.id.top_glynkers_rv);
    TextView textView = (TextView)findViewById(R.id.textview_top_glynkers_card);
    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    seeAllView = (TextView)findViewById(R.id.see_all);
    moderatorsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    moderatorsRecycler.setItemAnimator(new FadeInAnimator());
    adapter = new ModeratorsAdapter();
    // Starts empty so the list has a working adapter before the request returns.
    adapter.setItems(new JsonArray());
    moderatorsRecycler.setAdapter(adapter);
    getModeratorsList();
    seeAllView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), ModeratorsActivity.class);
        intent.putExtra("KEY_MEETUP_ID", ModeratorsCardView.this.meetupId);
        getContext().startActivity(intent);

      }
    });
  }

  final class ModeratorsAdapter extends RecyclerView.Adapter {
    /**
     * Swaps the given array in as the card's backing list and redraws every row.
     */
    public final void setItems(JsonArray values) {
      moderators = values;
      notifyDataSetChanged();
    }

    public ModeratorsAdapter() {
      super();
    }

    @Override
    public ModeratorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.moderators_item, viewGroup, false);
      return new ModeratorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      final ModeratorViewHolder moderatorViewHolder = (ModeratorViewHolder) viewHolder;
      final JsonObject moderatorObject = moderators.get(position).getAsJsonObject();
      final User user = new User(moderatorObject);
      moderatorViewHolder.nameView.setText(user.firstName);
      String age = user.age;
      String gender = "";
      // Gender becomes M or F, or an empty prefix for any other value, and is joined directly to
      // the age: female with 24 gives F24, and an unknown gender with 30 gives 30.
      if (user.gender.equals("male")) {
        gender = "M";
      } else if (user.gender.equals("female")) {
        gender = "F";
      }
      moderatorViewHolder.ageView.setText(String.format("%s%s",gender, age));
      ImageUtils.loadUrlSafe(getContext(), user.profilePicture, moderatorViewHolder.picView);
      itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getContext(), ProfileActivity.class);
          intent.putExtra("argUserID", user.id);
          getContext().startActivity(intent);
        }
      };
      // The same listener goes on every sub-view, so a tap anywhere on the item opens the profile.
      moderatorViewHolder.imageContainer.setOnClickListener(itemClickListener);
      moderatorViewHolder.rootView.setOnClickListener(itemClickListener);
      moderatorViewHolder.picView.setOnClickListener(itemClickListener);
      moderatorViewHolder.nameView.setOnClickListener(itemClickListener);
      moderatorViewHolder.ageView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
      return moderators.size();
    }

    public final class ModeratorViewHolder extends RecyclerView.ViewHolder {
      CircularImageView picView;
      TextView nameView;
      TextView ageView;
      RelativeLayout rootView;
      FrameLayout imageContainer;
      public ModeratorViewHolder(View view) {
        super(view);
        picView = (CircularImageView) view.findViewById(R.id.circular_imageview_popular_glynkers_item);
        ageView = (TextView) view.findViewById(R.id.age_tv);
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        nameView = (TextView) view.findViewById(R.id.name_tv);
        imageContainer = (FrameLayout) view.findViewById(R.id.moderator_image);
      }
    }
  }

  public interface ModeratorsCountListener {
    /**
     * Receives the number of moderators on the first page, not a total; it is 0 when the meetup
     * has none.
     */
    void onCountLoaded(int count);
  }

  public final void setModeratorsCardListener(ModeratorsCountListener listener) {
    this.moderatorsListener = listener;
  }

  @Override
  public final void setOnClickListener(OnClickListener onClickListener) {
    super.setOnClickListener(onClickListener);
  }

  public final void getModeratorsList() {
    FenrozaApiClient.getApi().getMeetupModerators(meetupId, 1, new Callback() {
      @Override
      public void success(Object data, Response response) {
        ApiResponse apiData = (ApiResponse) data;
        final JsonObject jsonData = apiData.getAsJsonObject();
        if (FenrozaApiClient.isPassResponse(apiData, response)) {
          // This local array shadows the field, which is why the append below uses
          // ModeratorsCardView.this.
          JsonArray moderators = jsonData.getAsJsonArray("users");
          int page = jsonData.getAsJsonPrimitive("page").getAsInt();
          // Resets the field to a fresh empty array before either branch, so the later addAll
          // holds only this response's users.
          adapter.setItems(new JsonArray());
          // With no moderators on page 1, the listener still receives 0 and the list stays empty.
          if (moderators.size() == 0 && page == 1) {
            if (moderatorsListener != null) {
              moderatorsListener.onCountLoaded(moderators.size());
            }
            return;
          } else {
            if (moderatorsListener != null) {
              moderatorsListener.onCountLoaded(moderators.size());
            }
            // Fewer than 10 users hides see-all; 10 or more leave it as it was.
            if (moderators.size() < 10) {
              seeAllView.setVisibility(GONE);
            }
            ModeratorsCardView.this.moderators.addAll(moderators);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
          }
        }
      }

      @Override
      public void failure(RetrofitError error) {
      }
    });
  }

}
