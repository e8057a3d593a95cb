/*
 * Shows a paged list of polls under two header views, requesting one page at a time. loadNextPage
 * increments page and asks the API for that page, both at view creation and whenever the endless
 * scroll listener reaches the bottom; retry resets page to 0 first. An empty first page shows the
 * no-polls view. The first empty page after results adds a single POLLS_END item and removes the
 * loading footer, and endOfPolls keeps that marker from repeating.
 */
package com.fenroza.app.features.improvenetwork;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ItemSpacing;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PollsFragment extends QuickReturnFragment {
  private final String tag = "PollsFragment";
  /**
   * Four duration values filled once when the class loads and shared by every instance.
   */
  public static final ArrayList<Long> pollDurations = new ArrayList<>();

  static {
    pollDurations.add(15L);
    pollDurations.add(30L);
    pollDurations.add(60L);
    pollDurations.add(120L);
  }

  PollsAdapter pollsAdapter;
  View rootView;
  ObservableRecyclerView questionList;

  /**
   * loadNextPage increments this before each request, so the first request asks for page 1.
   */
  int page = 0;

  List<String> seenPollIds = new ArrayList<>();
  View footerView, loadingFooter;
  View improveNetworkBackdrop;
  LoadingPage loadingPage;
  AnimatingScrollListener translationAnimator;

  LinearLayout pollHeaderLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // Throws NullPointerException if the stored user info has no "id" entry.
    userId = AppPrefs.getUserInfoMap().get("id").toString();
    rootView = inflater.inflate(R.layout.fragment_tab_polls, container, false);
    // Looked up in the activity's layout, not rootView, so these views belong to the host screen.
    footerView = getActivity().findViewById(R.id.footer);
    improveNetworkBackdrop = getActivity().findViewById(R.id.view_improve_network_backdrop);

    questionList = (ObservableRecyclerView) rootView.findViewById(R.id.question_list);
    questionList.setLayoutManager(new LinearLayoutManager(getContext(),
            LinearLayoutManager.VERTICAL, false));

    // getDimension returns pixels as a float; the cast drops the fraction.
    int spaceInPixels = (int) getResources().getDimension(R.dimen.vertical_margin_8dp);
    questionList.addItemDecoration(ItemSpacing.createSpacing(spaceInPixels));

    // loadNextPage is what fetches the next page.
    questionList.addOnScrollListener(new EndlessRecyclerViewScrollListener(
            (LinearLayoutManager) questionList.getLayoutManager()) {
      @Override
      public void onLoadMore() {
        loadNextPage();
      }
    });

    translationAnimator = new AnimatingScrollListener(new AnimationEffect() {
      @Override
      public void setInitialState(View view, int pos) {
        // Each item starts pushed down by 0.4 of its height times its position, then slides to 0.
        // At position 2, a 200-pixel item starts 160 pixels down.
        view.setTranslationY(view.getHeight() * 0.4f * pos);
      }

      @Override
      public void animateToState(View view, int pos, ViewPropertyAnimator pendingAnimation) {
        pendingAnimation.translationY(0);
      }

    });
    translationAnimator.setMode(600);
    translationAnimator.resetAnimationState();

    pollsAdapter = new PollsAdapter(getContext(), new JsonArray(), new PollsAdapter.PollListener() {
      @Override
      public void onVoteSubmitted(Long pollId) {

      }

      @Override
      public void onVoteChanged(Long pollId) {

      }
    });

    loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
    loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
      @Override
      public void onRetry() {
        // Reset to 0 so the increment in loadNextPage requests page 1 again.
        page = 0;
        loadNextPage();
      }
    });

    // Headers are added in this order, so the fake header sits above the text header.
    View viewFakeHeader = LayoutInflater.from(getContext()).inflate(R.layout.view_fake_header, null);
    pollsAdapter.addHeader(viewFakeHeader);

    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.polls_list_header_text, null);
    pollsAdapter.addHeader(headerView);
    pollHeaderLayout = (LinearLayout) headerView.findViewById(R.id.poll_header_layout);
    pollHeaderLayout.setVisibility(View.VISIBLE);
    // Needed because the instance is retained: a recreated view would otherwise continue from the
    // old page count.
    page = 0;
    questionList.setAdapter(pollsAdapter);
    loadNextPage();
    return rootView;
  }

  public final void loadNextPage() {
    page += 1;
    pollHeaderLayout.setVisibility(View.VISIBLE);
    // Hidden before each request so a no-polls state from an earlier load does not linger.
    rootView.findViewById(R.id.no_polls).setVisibility(View.GONE);
    FenrozaApiClient.getApi().getPolls(seenPollIds, page, new Callback<ApiResponse>() {
      @Override
      public void success(ApiResponse response, Response response2) {
        final JsonObject json = response.getAsJsonObject();
        // Dismissed before the pass check, so a failing reply leaves no spinner.
        loadingPage.dismissLoading();
        if (!FenrozaApiClient.isPassResponse(response, response2)) {
          return;
        }

        JsonArray polls = json.getAsJsonArray("polls");

        // Only page 1 can show the empty view. Returning here also skips adding the footer.
        if (polls.size() == 0 && page == 1) {
          rootView.findViewById(R.id.no_polls).setVisibility(View.VISIBLE);
          return;
        }

        // endOfPolls lets the marker be added once. If pages 3 and 4 are both empty after a full
        // page 2, page 3 gets a POLLS_END item and sets the flag. Page 4 then matches neither
        // branch and passes an empty array on.
        if (polls.size() == 0 && !endOfPolls) {
          polls.add(new JsonParser().parse("{\n" +
                  "    \"type\": \"POLLS_END\"\n" +
                  "}\n").getAsJsonObject());
          endOfPolls = true;
        } else if (polls.size() > 0) {
          endOfPolls = false;
        }

        // The loading footer is created once per instance and reused.
        if (loadingFooter == null) {
          loadingFooter = ViewUtils.createLoaderFooter(getActivity());
          pollsAdapter.addFooter(loadingFooter);
        }

        // Once the end is reached, the footer is removed so no spinner shows below the marker.
        if (endOfPolls && loadingFooter != null) {
          pollsAdapter.removeFooter(loadingFooter);
        }

        pollsAdapter.setItems(polls);
      }

      @Override
      public void failure(RetrofitError error) {
        // Hiding the header leaves only the error view. Retry restores the header through
        // loadNextPage.
        loadingPage.showError(PollsFragment.this.getClass().getSimpleName(), error);
        pollHeaderLayout.setVisibility(View.GONE);
      }
    });
  }

  String userId;

  /**
   * False until an empty page after results is seen; any non-empty page clears it.
   */
  boolean endOfPolls;


}
