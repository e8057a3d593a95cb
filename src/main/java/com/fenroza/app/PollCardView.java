/*
 * Renders one poll as a card whose option rows show vote bars and send votes to the server. The
 * adapter builds the card. On each bind it sets poll, items, position, listener and topic, then
 * adds one OpinionView per option in the order of the poll's options array. Tapping a row reverts
 * any earlier vote and submits the new one; on success applyVote rewrites the poll JSON and
 * redraws every row through updateState. Because items is the adapter's own array, the updated
 * poll is written back into the list the adapter binds from.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class PollCardView extends LinearLayout {

    Context context;
    private String userId;
    TextView question;
    ImageView questionImage;
    ImageView overlayImage;
    LinearLayout optionsLayout;
    TextView questionTopic;

    /**
     * Set by the adapter on every bind. The rows read total_votes, is_voted, voted_option and
     * is_matched_option from it, and applyVote changes it in place.
     */
    JsonObject poll;
    /**
     * The adapter's content array and this card's index in it. applyVote replaces the entry at
     * position with a new {"poll": poll} wrapper.
     */
    JsonArray items;
    int position;
    PollsAdapter.PollListener listener;
    TextView optionCount;
    View opinionCountView;
    /**
     * Each OpinionView constructor assigns this, so it ends up holding the rippler of the last
     * option row built.
     */
    View rippler;

    // Moves the local vote to the given option, updates the counts and refreshes every option row.
    private void applyVote(int optionId, boolean animate) {
        // With no earlier vote, prev_voted_option stays 0 and the total rises by one. When a vote
        // moves, the total is unchanged because one option loses a vote and another gains one.
        // Example: total 10, vote moves from option 3 (4 votes) to option 5 (2 votes); the total
        // stays 10, option 3 drops to 3 and option 5 rises to 3.
        Long vc = poll.getAsJsonPrimitive("total_votes").getAsLong();
        Long prev_voted_option = Long.valueOf(0);
        if (poll.getAsJsonPrimitive("is_voted").getAsBoolean()) {
            prev_voted_option = poll.getAsJsonPrimitive("voted_option").getAsLong();
            // Choosing the option already voted changes nothing here, although the click handler
            // has still reverted and re-voted on the server before reaching this point.
            if (prev_voted_option == optionId) return;
        } else {
            vc++;
            optionCount.setText(vc.toString());
        }

        poll.addProperty("voted_option", optionId);
        poll.addProperty("is_voted", true);
        poll.addProperty("total_votes", vc);

        JsonArray options = poll.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) {

            JsonObject option = options.get(i).getAsJsonObject();
            Long votes = option.getAsJsonPrimitive("votes").getAsLong();

            Long id = option.getAsJsonPrimitive("id").getAsLong();
            // The Long id is unboxed and compared numerically with the int values. The decrement
            // stops at zero so a count never goes negative.
            if (id == prev_voted_option.intValue()) {
                if (votes > 0) votes--;
                // Counts are written back as strings; Gson's getAsLong parses them again on the
                // next read.
                option.addProperty("votes", String.valueOf(votes));
            } else if (id == optionId) {
                option.addProperty("votes", String.valueOf(votes + 1));
            }

            options.set(i, option);
            // Child i is taken to be the row for option i. This holds because
            // onBindContentViewHolder adds one row per option in array order.
            OpinionView opinion = (OpinionView) optionsLayout.getChildAt(i);
            opinion.option = option;
            // Setting the row's animate field makes updateState run the bar animation from 0. The
            // animate argument, which the click handler passes as the match result, only controls
            // the Lottie highlight.
            opinion.animate = true;
            opinion.updateState(animate, true);
        }
        poll.add("options", options);

        // The wrapper keeps the adapter's entry in the {"poll": ...} shape that
        // onBindContentViewHolder reads on the next bind.
        JsonObject p = new JsonObject();
        p.add("poll", poll);
        items.set(position, p);
    }

    /**
     * Resets only the three poll-level vote fields; option counts and the rows on screen are left
     * as they were. It runs after a revert succeeded but the new vote failed.
     */
    private void clearVote() {
        Long vc = poll.getAsJsonPrimitive("total_votes").getAsLong();
        poll.addProperty("voted_option", -1);
        poll.addProperty("is_voted", false);
        poll.addProperty("total_votes", vc - 1);
    }

    /**
     * Inflates the card layout with this view as root and caches its child views; poll data
     * arrives later through the adapter's bind.
     */
    public PollCardView(Context context) {
        super(context);
        this.context = context;
        View v = LayoutInflater.from(this.context).inflate(R.layout.cardview_polls_layout, this);
        question = (TextView) v.findViewById(R.id.question);
        questionTopic = (TextView) v.findViewById(R.id.questionTopic);
        optionCount = (TextView) v.findViewById(R.id.optionCount);
        questionImage = (ImageView) v.findViewById(R.id.question_image);
        overlayImage = (ImageView) v.findViewById(R.id.question_overlayimage);
        optionsLayout = (LinearLayout) v.findViewById(R.id.opinions_layout);
        opinionCountView = v.findViewById(R.id.opinion_count_view);
    }

    /**
     * One option row. option holds that choice's JSON, and animate is the flag updateState checks
     * before animating the bar.
     */
    final class OpinionView extends LinearLayout {
        JsonObject option;
        boolean animate;
        private ImageView radioSelected;
        private ImageView radioNormal;
        private TextView opinionText;
        private ProgressBar progressBar;
        private LinearLayout opinionLayout;
        LottieAnimationView animationView;

        /**
         * Redraws the row from option and poll. animate together with justAnswered marks a fresh
         * matched vote, while justAnswered false is the plain redraw done at construction.
         */
        void updateState(final boolean animate, final boolean justAnswered) {
            int optionId = option.getAsJsonPrimitive("id").getAsInt();
            Long votes = option.getAsJsonPrimitive("votes").getAsLong();
            Long totalVotes = poll.getAsJsonPrimitive("total_votes").getAsLong();

            // Integer division truncates: 3 votes of 11 gives 300 / 11 = 27. A zero total yields 0
            // instead of dividing by zero.
            int percentage = totalVotes != 0 ? (int) (votes * 100 / totalVotes) : 0;
            boolean isVoted = poll.getAsJsonPrimitive("is_voted").getAsBoolean();
            Long votedOption = isVoted ?
                    poll.getAsJsonPrimitive("voted_option").getAsLong() :
                    0;

            boolean isMatchedOption = poll.getAsJsonPrimitive("is_matched_option").getAsBoolean();

            progressBar.setProgress(percentage);
            progressBar.setBackgroundColor(context.getResources().getColor(R.color.progressbar_bg));

            // votedOption is unboxed, so this is a numeric comparison with the int id.
            if (votedOption == optionId) {
                radioSelected.setVisibility(VISIBLE);
                radioNormal.setVisibility(GONE);
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.customprogressbar_unmatched));

                animationView.setVisibility(GONE);
                // For a fresh matched vote the Lottie view is made visible but fully transparent,
                // so the animator's end callback can reveal it after the bar fills.
                if (animate && justAnswered) {
                    animationView.setAlpha(0);
                    animationView.setVisibility(VISIBLE);
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.customprogressbar_answered));
                }

            } else {
                radioSelected.setVisibility(GONE);
                radioNormal.setVisibility(VISIBLE);
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.customprogressbar));

                animationView.setVisibility(GONE);
            }

            if (isVoted) {
                progressBar.setVisibility(VISIBLE);

                // This reads the field, not the parameter. It is false for newly built rows and
                // true only after applyVote sets it, so bars animate only after a vote made on
                // this card.
                if (this.animate) {
                    ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, percentage);
                    // The duration is at least 250 ms. percentage * 2 exceeds that only above 125,
                    // so any percentage up to 125 runs for 250 ms.
                    animator.setDuration(Math.max(250, percentage * 2));
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);


                            // Here animate is the captured parameter, the server's match result,
                            // so the highlight plays only for a matched fresh vote.
                            if (animate && justAnswered) {
                                animationView.setAlpha(1);

                                animationView.playAnimation();
                                animationView.resumeAnimation();
                            }

                        }
                    });
                    animator.start();
                }
            } else {
                // Before any vote the bar is hidden but keeps its space in the layout, unlike
                // GONE.
                progressBar.setVisibility(INVISIBLE);
            }

            // Covers rows built for a poll already answered with a matched option. The highlight
            // plays at once, without waiting for a bar animation.
            if (!justAnswered && isMatchedOption && votedOption == optionId) {
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.customprogressbar_answered));

                animationView.setAlpha(1);
                animationView.setVisibility(VISIBLE);
                animationView.playAnimation();
                animationView.resumeAnimation();

            }
        }

        /**
         * Builds the row, draws its first state without animation, and wires the click that
         * submits a vote.
         */
        public OpinionView(Context context, final JsonObject option) {
            super(context);

            this.option = option;
            this.animate = false;

            // Inflates with this row as root, so v is the row itself and the layout params apply
            // to it.
            View v = LayoutInflater.from(PollCardView.this.context).inflate(R.layout.cardview_questions_opinion, this);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            radioSelected = (ImageView) v.findViewById(R.id.opinion_radio_selected);
            radioNormal = (ImageView) v.findViewById(R.id.opinion_radio_normal);
            opinionText = (TextView) v.findViewById(R.id.opinion_textview);
            progressBar = (ProgressBar) v.findViewById(R.id.opinion_progressbar);
            opinionLayout = (LinearLayout) v.findViewById(R.id.opinion_layout);
            animationView = (LottieAnimationView) v.findViewById(R.id.animation_view);
            rippler = v.findViewById(R.id.rippler);

            opinionText.setText(option.getAsJsonPrimitive("option").getAsString());

            // animate is still false here, so the first draw sets the bar value directly.
            updateState(false, false);

            // The option id is stored as a Long tag and read back by the click handler.
            opinionLayout.setTag(Long.valueOf(option.getAsJsonPrimitive("id").getAsLong()));
            // A one-element array lets the anonymous callbacks write the match result. It lives as
            // long as the row, so a response without is_matched_option reuses the row's last
            // value.
            final boolean[] isMatched = new boolean[1];

            opinionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    HashMap<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("topic", topic);
                    FenrozaApp.logEvent("Answer_Poll", eventParams);

                    // A null user id is replaced with an empty string before votePoll sends it.
                    if (getUserId() == null) {
                        setUserId("");
                    }

                    final Long optionId = (Long) view.getTag();
                    boolean isVoted = poll.getAsJsonPrimitive("is_voted").getAsBoolean();
                    final Long pollId = poll.getAsJsonPrimitive("id").getAsLong();

                    if (isVoted) {
                        // An earlier vote is removed first, then the new option is submitted.
                        FenrozaApiClient.getApi().revertPoll(pollId, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                // If the revert response fails this check, no vote is sent and
                                // local state is left untouched.
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                                    FenrozaApiClient.getApi().votePoll(getUserId(),optionId, new Callback<ApiResponse>() {
                                        @Override
                                        public void success(ApiResponse apiResponse, Response response) {

                                            // A null body counts as no match. A body without
                                            // is_matched_option keeps the earlier value in
                                            // isMatched.
                                            if (apiResponse != null) {
                                                if (apiResponse.getAsJsonObject().has("is_matched_option")) {
                                                    isMatched[0] = apiResponse.getAsJsonObject().get("is_matched_option").getAsBoolean();
                                                }
                                            } else {
                                                isMatched[0] = false;
                                            }

                                            // The listener is told before the local poll is
                                            // updated.
                                            listener.onVoteChanged(pollId);
                                            poll.addProperty("is_matched_option", isMatched[0]);
                                            applyVote(optionId.intValue(), isMatched[0]);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // The revert already succeeded, so the local poll is
                                            // marked as not voted.
                                            clearVote();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The server still holds the earlier vote, so local state stays.
                            }
                        });
                    } else {
                        FenrozaApiClient.getApi().votePoll(getUserId(), optionId, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                if (apiResponse != null) {
                                    if (apiResponse.getAsJsonObject().has("is_matched_option")) {
                                        isMatched[0] = apiResponse.getAsJsonObject().get("is_matched_option").getAsBoolean();
                                    }
                                } else {
                                    isMatched[0] = false;
                                }

                                // A first vote is reported through onVoteSubmitted rather than
                                // onVoteChanged.
                                listener.onVoteSubmitted(pollId);
                                poll.addProperty("is_matched_option", isMatched[0]);
                                // isMatched is passed as the animate argument, so a matched vote
                                // plays the highlight while an unmatched one only animates the
                                // bars.
                                applyVote(optionId.intValue(), isMatched[0]);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Nothing was applied locally, so nothing is rolled back.
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Set by the adapter from the poll's first topic and sent as the topic parameter of the
     * Answer_Poll event.
     */
    String topic;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String value) {
        userId = value;
    }
}
