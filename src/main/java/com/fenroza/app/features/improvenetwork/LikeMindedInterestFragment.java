/*
 * Shows the user's interest choices as tiles inside the header of a RecyclerView whose adapter
 * holds no items. loadSuggestions fetches the people-to-meet options and builds one WhomToMeetTile
 * per entry. It places each tile in the women-only, top or other flow layout by its
 * peopleToMeetType, and seeds followingIds from the entries already followed. Tapping a tile flips
 * its chosen state, keeps followingIds in step and sets interestsChanged, which onPause turns into
 * a cleared tab-image sync flag. The women-only section is visible only for a stored gender of
 * "female", and a one-time arrow animation draws attention to it.
 */
package com.fenroza.app.features.improvenetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.CommentsAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostActionListener;
import com.fenroza.app.SessionState;
import com.fenroza.app.WhomToMeetTile;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.HorizontalFlowLayout;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LikeMindedInterestFragment extends QuickReturnFragment {

  /**
   * Tiles indexed like the server array; an entry stays null when its tile was skipped because the
   * fragment had no activity.
   */
  public WhomToMeetTile[] suggestionItems;

  ObservableRecyclerView recyclerView;

  /**
   * Ids of the chosen tiles, rebuilt on each view creation and load and then changed by one id per
   * tap.
   */
  public ArrayList<String> followingIds;

  /**
   * Set by any tile toggle and never reset here, so every later pause of this instance clears the
   * sync flag.
   */
  boolean interestsChanged = false;

  HorizontalFlowLayout womenOnlyFlowLayout, topInterestsFlowLayout, otherInterestsFlowLayout;

  LoadingPage loadingPage;

  LinearLayout headerLayout, interestSection;

  /**
   * Read once when the fragment object is built; because the instance is retained, a gender saved
   * later is not seen until a new instance is created.
   */
  private String gender = AppPrefs.getPreferences().getString("gender", "");
  boolean isFemale = gender.equals("female");
  private LinearLayout womensOnlySection;
  TextView womenOnlyText;
  ImageView highlightArrow;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this object and its fields across activity recreation; onViewCreated still runs for
    // each new view and reloads the tiles.
    setRetainInstance(true);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (interestsChanged) {
      AppPrefs.editor.putBoolean("KEY_ARE_TAB_IMAGES_SYNCED", false).commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_like_minded_interest, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    recyclerView = (ObservableRecyclerView) view.findViewById(R.id.listview);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setFlingFactor(0.5f);
    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.my_interests_list_headerview, null);

    headerLayout = (LinearLayout) headerView.findViewById(R.id.my_interest_header_layout);
    headerLayout.setVisibility(View.VISIBLE);

    // The adapter starts with an empty array, so the list shows only the header added below. The
    // listener callbacks do nothing.
    CommentsAdapter adapter = new CommentsAdapter(getActivity(), new JsonArray(), new PostActionListener() {
      @Override
      public void onDataChanged() {

      }

      @Override
      public void onPostDeleted(String postId) {

      }

      @Override
      public void onCommentAdded(String postId, String body) {

      }

      @Override
      public void onLikeChanged(boolean isLiked) {

      }

      @Override
      public void onCommentRemoved(String postId, int commentsCount) {

      }
    });

    adapter.addHeader(headerView);
    recyclerView.setAdapter(adapter);

    womenOnlyFlowLayout = (HorizontalFlowLayout) headerView.findViewById(R.id.flowlayout_whom_to_meet_women_only_interests);
    topInterestsFlowLayout = (HorizontalFlowLayout) headerView.findViewById(R.id.flowlayout_whom_to_meet_top_intersets);
    otherInterestsFlowLayout = (HorizontalFlowLayout) headerView.findViewById(R.id.flowlayout_whom_to_meet_other_intersets);
    womensOnlySection = (LinearLayout) headerView.findViewById(R.id.womens_only_interest_section);
    interestSection = (LinearLayout) headerView.findViewById(R.id.interest_section);
    highlightArrow = (ImageView) headerView.findViewById(R.id.highlight_arrow);
    womenOnlyText = (TextView) headerView.findViewById(R.id.women_only_text);
    loadingPage = (LoadingPage) view.findViewById(R.id.loading_page);

    if (!isFemale) {
      womensOnlySection.setVisibility(View.GONE);
    } else {
      womensOnlySection.setVisibility(View.VISIBLE);
    }

    // Retry reruns the same fetch, which also makes the header visible again after a failure hid
    // it.
    loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
      @Override
      public void onRetry() {
        loadSuggestions();
      }
    });

    followingIds = new ArrayList<>();

    // The flag is stored before the animation starts, so the hint plays only on the first view
    // creation ever, even if it is cut short.
    if (!AppPrefs.getPreferences().getBoolean("KEY_IS_WOMEN_SHOWN", false)) {
      AppPrefs.editor.putBoolean("KEY_IS_WOMEN_SHOWN", true).commit();
      highlightArrow.setVisibility(View.VISIBLE);
      highlightArrow.setAlpha(1f);
      // Moves the arrow horizontally between -5 and +2 pixels. At 600 ms per pass, 9 repeats in
      // REVERSE mode give 10 passes, about 6 seconds of back-and-forth.
      TranslateAnimation anim = new TranslateAnimation(
              Animation.ABSOLUTE, -5f, Animation.ABSOLUTE, 2f,
              Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
      anim.setDuration(600);
      anim.setRepeatCount(9);
      anim.setRepeatMode(Animation.REVERSE);
      anim.setInterpolator(new AccelerateInterpolator());
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // After the last pass the arrow fades out and the label gets the fixed #4a434e colour.
          highlightArrow.animate().alpha(0f).start();
          womenOnlyText.setTextColor(Color.parseColor("#4a434e"));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      highlightArrow.setAnimation(null);
      highlightArrow.startAnimation(anim);

      // ArgbEvaluator is needed because textColor is a packed ARGB int; plain int interpolation
      // would pass through unrelated colours. Duration and repeats match the arrow, so both pulse
      // in step.
      ObjectAnimator colorFade = ObjectAnimator.ofInt(womenOnlyText, "textColor", Color.parseColor("#b1b1b1"), Color.parseColor("#666666"));
      colorFade.setEvaluator(new ArgbEvaluator());
      colorFade.setRepeatMode(ValueAnimator.REVERSE);
      colorFade.setRepeatCount(9);
      colorFade.setDuration(600);
      colorFade.start();
    }
    loadSuggestions();
  }

  private void loadSuggestions() {
    headerLayout.setVisibility(View.VISIBLE);
    FenrozaApiClient.getApi().getPeopleToMeetOptions(new Callback<ApiResponse>() {
      @Override
      public void success(ApiResponse response, Response response2) {
        // Dismissed before the pass check, so a reply that fails the check leaves neither spinner
        // nor error view.
        loadingPage.dismissLoading();
        final JsonObject json = response.getAsJsonObject();

        if (!FenrozaApiClient.isPassResponse(response, response2)) {

          return;
        }

        JsonArray peopleToMeetArray = json.getAsJsonArray("people_to_meet");
        int size = peopleToMeetArray.size();
        // An empty array returns without touching followingIds, suggestionItems or the flow
        // layouts.
        if (size > 0) {
          followingIds.clear();
          suggestionItems = new WhomToMeetTile[size];
          int unselectedColor = Color.parseColor("#4a434e");
          for (int position = 0; position < size; position++) {

            SuggestionToMeet sugg = new SuggestionToMeet((JsonObject) peopleToMeetArray.get(position));

            // The fragment may be detached when the reply arrives. Without an activity no tile can
            // be built, so that position is skipped.
            if (getActivity() == null) {
              continue;
            }

            WhomToMeetTile whomToMeetTile = new WhomToMeetTile(getActivity()) {

              @Override
              public void onChosenChanged(WhomToMeetTile tile, boolean isChosen) {
                SuggestionToMeet suggestionToMeet = tile.getSuggestionToMeet();
                SessionState.secondaryCache = null;
                tile.setIsChosen(!isChosen);
                if (isChosen) {
                  followingIds.remove(suggestionToMeet.id);
                } else {
                  followingIds.add(suggestionToMeet.id);
                }
                int interestSize = followingIds.size();

                interestsChanged = true;

              }
            };
            interestSection.setVisibility(View.VISIBLE);
            whomToMeetTile.setColors(unselectedColor, unselectedColor);
            whomToMeetTile.bind(sugg);
            suggestionItems[position] = whomToMeetTile;

//            women only interest section in gender specific topic
            if (whomToMeetTile.getSuggestionToMeet().peopleToMeetType.equals("WOMEN_ONLY")) {
              whomToMeetTile.setGenderIconVisible(true);
              womenOnlyFlowLayout.addView(whomToMeetTile);
            }

//            top interest section
            if (whomToMeetTile.getSuggestionToMeet().peopleToMeetType.equals("TOP")) {
              topInterestsFlowLayout.addView(whomToMeetTile);
              whomToMeetTile.setGenderIconVisible(false);
            }

//            other interest section under top interests
            if (whomToMeetTile.getSuggestionToMeet().peopleToMeetType.equals("OTHER")) {
              otherInterestsFlowLayout.addView(whomToMeetTile);
              whomToMeetTile.setGenderIconVisible(false);
            }

            // Adds entries the server already marks as followed to the chosen set.
            if (sugg.isFollowing) {
              followingIds.add(sugg.id);
            }

          }
          int interestSize = followingIds.size();

        }

      }

      @Override
      public void failure(RetrofitError error) {
        // The error view is labelled with this class's simple name. Hiding the header leaves only
        // the error view until retry.
        loadingPage.showError(LikeMindedInterestFragment.this.getClass().getSimpleName(), error);
        headerLayout.setVisibility(View.GONE);
      }
    });
  }
}
