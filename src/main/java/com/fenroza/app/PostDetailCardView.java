/*
 * Header card for a post's detail screen. It inflates one layout and binds the post text, the
 * poster's picture and name, like and comment counts, the link preview, location, match details
 * and a row of users currently viewing the post. It routes taps to the poster's profile, the
 * likers list, the viewers list or the preview link. Subclasses supply loadPreviousComments and
 * set package fields such as postData, postId, userId, sourceType and category, and methods that
 * read postData or userId need them set first. In several places an AppPrefs check on the user id
 * picks the account screen over a profile screen.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.feed.cardview.FeedRateUsCardView;
import com.fenroza.app.features.posts.details.ListUserFollowingPostActivity;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

abstract public class PostDetailCardView extends LinearLayout implements View.OnClickListener {

	Context context;
	private View contentView;

	TextView detailText;
	TextView titleText;

	private TextView matchDetailsText;
	CircularImageView profilePic;
	TextView opNameText;
	View moreArrowView;
	TextView likesCountText;
	private TextView commentsCountText;
	private View linkPreviewView;
	private View previousCommentsView;
	TextView likeButton;

	String postId;
	boolean hidden;
	String genderPrivacy;
	String postType;
	String sourceType;
	String userId;
	JsonObject postData;
    ImageView onlineStatusIndicator;

	String category;

    View onlineUserLayout;
    TextView onlineUserCountText;
    OverlappingQueueLayout onlineUsersQueue;
	/**
	 * Keyed by user id, so addOnlineUser puts each viewer into the queue at most once for the life
	 * of this card.
	 */
	private HashMap<String, User> usersById = new HashMap<>();
    OnlineUserViewFactory onlineUsersHelper;
	boolean isNewPost;
	String creatorGender;
	/** "Likes" or "Followers" beside the likes count. */
	TextView likesLabel;
	/**
	 * Empty strings mean no company, job title or school to show; getMatchDetails checks company,
	 * then school, before any match-based label.
	 */
	String school = "";
	String company = "";
	String jobTitle = "";

	/**
	 * Called from onClick right after the previous-comments link has been swapped for the loading
	 * view; setLoadingVisible(false) swaps them back.
	 */
	abstract public void loadPreviousComments();

	public PostDetailCardView(Context context) {
		super(context);
		
		this.context = context;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.cardview_post_details, this);
				
		detailText = (TextView) contentView.findViewById(R.id.textview_post_detail_text);
		titleText = (TextView) contentView.findViewById(R.id.textview_post_detail_title);
		titleText.setTypeface(null, Typeface.BOLD);
		
		matchDetailsText = (TextView) contentView.findViewById(R.id.activity_post_detail_op_match_details);
		// The layout may lack this view, so its bold style is set only when it is found.
		if (matchDetailsText != null)
			matchDetailsText.setTypeface(null, Typeface.BOLD);
		
		profilePic = (CircularImageView) contentView.findViewById(R.id.activity_post_detail_user_profile_pic);
		opNameText = (TextView) findViewById(R.id.activity_post_detail_op_name);
		
		likesCountText = (TextView) contentView.findViewById(R.id.activity_post_detail_num_likes);
		likesLabel = (TextView) contentView.findViewById(R.id.activity_post_detail_likes_label);
		commentsCountText = (TextView) contentView.findViewById(R.id.activity_post_detail_num_comments);
		linkPreviewView = contentView.findViewById(R.id.post_details_link_preview);
		previousCommentsView = contentView.findViewById(R.id.show_previous_comments);
		likeButton = (TextView) contentView.findViewById(R.id.textview_activity_postdetail_like);
		
		profilePic.setOnClickListener(this);
		linkPreviewView.setOnClickListener(this);
		likesCountText.setOnClickListener(this);
		previousCommentsView.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		
		View matchLayout = findViewById(R.id.linearlayout_feed_post_match_layout);

		// A tap anywhere on the match block opens the poster's profile, the same as a tap on the
		// picture.
		matchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPosterProfile();
			}
		});
        onlineStatusIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar13);

		ViewUtils.tintProgressBar(context,progressBar);
        // Inflated with no parent, so its left margin comes from the layout params built here
        // rather than from the layout file.
        moreArrowView = LayoutInflater.from(context).inflate(R.layout.more_arrow,null);
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.more_arrow_margin);
        moreArrowView.setLayoutParams(layoutParams);
        onlineUserLayout = contentView.findViewById(R.id.online_user_layout);
		onlineUserCountText = (TextView) contentView.findViewById(R.id.online_user_count);
		onlineUsersQueue = (OverlappingQueueLayout) contentView.findViewById(R.id.online_users_queue);
		// Clears any children left from the layout and caps the queue at 6 visible viewers.
		onlineUsersQueue.removeAllViews();
		onlineUsersQueue.setMaxItemCount(6);
		onlineUsersHelper = new OnlineUserViewFactory();
		// One listener is shared by the viewer item views, the viewer layout, the count and the
		// currently-viewing label. All of them open the viewers list with this post's id and
		// gender privacy, read at tap time. It casts the context to MainActivity, so the card must
		// be hosted there.
		View.OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent listViewingIntent = new Intent(PostDetailCardView.this.context, ListUserViewingPostActivity.class);
				listViewingIntent.putExtra("KEY_ARG_POST_ID", postId);
				listViewingIntent.putExtra("KEY_GENDER_PRIVACY", genderPrivacy);
				(((MainActivity) getContext())).startActivity(listViewingIntent);
			}
		};
        onlineUsersHelper.clickListener = onClickListener;
        contentView.findViewById(R.id.online_user_layout).setOnClickListener(onClickListener);
		onlineUserCountText.setOnClickListener(onClickListener);
		findViewById(R.id.text_currently_viewing).setOnClickListener(onClickListener);
		// The previous-comments link starts hidden until a caller shows it with
		// setPreviousCommentsVisible(true).
		setPreviousCommentsVisible(false);
	}

	/**
	 * For another user's post, resets the picture ring to 0 and asks the server for the match on
	 * the post's topic (topic.id in postData). For the user's own post, fills the ring with 1 and
	 * labels it recommended-by-you or asked-by-you from sourceType.
	 */
	void getMatchDetails() {
		final TextView percentageView = (TextView) findViewById(R.id.pecentage_similar_tv);
		if (!AppPrefs.isCurrentUserId(userId)) {
			profilePic.setCircumferenceParameters(0f);
			String topicId = postData.getAsJsonObject("topic").getAsJsonPrimitive("id").getAsString();
			FenrozaApiClient.getApi().getTopicMatch(userId, topicId, new Callback<ApiResponse>() {
				@Override
				public void success(ApiResponse result, Response response) {
					JsonObject matchData = result.getAsJsonObject();
					// Only a passing response changes the view; a failure or a non-passing result
					// leaves the ring at 0 and the labels as they were.
					if (FenrozaApiClient.isPassResponse(result, response)) {
						float percentage = matchData.get("percentage_match").getAsFloat();
						boolean isFenrozaFriend = matchData.get("is_fenroza_friend").getAsBoolean();
						int numCommonPreference = matchData.get("num_common_pref").getAsInt();
						boolean iFollow = matchData.get("notify_me").getAsBoolean();
						// The ring uses the match value even when a company or school label wins
						// below.
						profilePic.setCircumferenceParameters(percentage);
						// Labels are chosen in this order: company, school, fenroza friend,
						// followed, a match of at least 0.50, common interests, and blank
						// otherwise. Example: with no company or school, not a friend and not
						// followed, 0.734 gives "73" and "% similar to you". With 0.42 and 3
						// shared preferences it gives "3" and " common interests".
						if (!company.isEmpty()) {
							matchDetailsText.setText("");
							if (jobTitle.isEmpty())
								percentageView.setText("works at " + company);
							else
								percentageView.setText(jobTitle + " at " + company);
						} else if (!school.isEmpty()) {
							matchDetailsText.setText("");
							percentageView.setText(school);
						} else {
							if (isFenrozaFriend) {
								matchDetailsText.setText("");
								percentageView.setText("Your fenroza friend");
							} else if (iFollow) {
								matchDetailsText.setText("");
								percentageView.setText("You follow");
							} else if (percentage >= 0.50) {
								matchDetailsText.setText(String.valueOf(Math.round(percentage * 100)));
								percentageView.setText("% similar to you");
							} else if (numCommonPreference > 0) {
								matchDetailsText.setText(String.valueOf(numCommonPreference));
								percentageView.setText(" common interests");
							} else {
								matchDetailsText.setText("");
								percentageView.setText("");
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		} else {
			matchDetailsText.setText("");
			profilePic.setCircumferenceParameters(1f);
            percentageView.setVisibility(VISIBLE);
			if (PostType.recommend.equals(sourceType))
				percentageView.setText(R.string.recommended_by_you);
			else
				percentageView.setText(R.string.asked_by_you);
        }
	}
	
	/**
	 * Shows the placeholder block for a preview without an image, labels it with preview_source
	 * and opens preview_link on tap; it returns at once if the layout has no such block.
	 */
	final void showNoPreviewImage() {
		
		final View imageLayout = findViewById(R.id.linearlayout_no_preview_image_layout);
		if (imageLayout == null) return;
		imageLayout.setVisibility(View.VISIBLE);
		
		String previewName = postData.getAsJsonPrimitive("preview_source").getAsString();
		TextView nameView = (TextView) findViewById(R.id.textview_no_preview_source);
		nameView.setText(previewName);
		imageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read at tap time rather than at bind time, so it follows whatever
				// postData holds then.
				String url = postData.getAsJsonPrimitive("preview_link").getAsString();
				ViewUtils.openUrl(getContext(), url, postId);
				FenrozaApp.recordInteraction();
			}
		});
	}
	
	// The city is shown only for non-public posts from the user's own city.
	final void showLocation() {
		TextView locationText = (TextView) findViewById(R.id.textview_feed_post_location);
		View locationLayout = findViewById(R.id.linearlayout_post_details_location);
		// Hidden and cleared first, so a rebound card never keeps the previous post's city,
		// including when the BOOKS check returns early.
		locationLayout.setVisibility(View.GONE);
		locationText.setText("");
		
		if ("BOOKS".equals(category)) return;
		
		JsonArray locations = postData.getAsJsonArray("locations");
		
		String city = "";
		String cityId = "";
		String state = "";
		String country = "";
		
		JsonObject location;
		String locationId = AppPrefs.getCityPlaceId();

		// When several places share a type, the last one in the array wins.
		for (int i = 0; i < locations.size(); i++) {
			location = (JsonObject) locations.get(i);
			Place place = new Place(location);
			if ("AREA".equals(place.getType()))
				state = place.getName();
			if ("CITY".equals(place.getType())) {
				cityId = place.getId();
				city = place.getName();
			}
			if ("COUNTRY".equals(place.getType()))
				country = place.getName();
		}
		
		// Example: with matching city ids, privacy "ALL" still hides the city, while any other
		// privacy shows the posted_in text followed by the city name.
		if ("ALL".equals(postData.getAsJsonPrimitive("privacy").getAsString()) || !locationId.equals(cityId)) {
			locationLayout.setVisibility(View.GONE);
			locationText.setText("");
		} else {
			locationLayout.setVisibility(View.VISIBLE);
			locationText.setText(getContext().getString(R.string.posted_in) + city);
		}
		
	}

    public void setOnlieStatus(boolean show){
        final int visibility = show ? View.VISIBLE : INVISIBLE;
        onlineStatusIndicator.setVisibility(visibility);
    }
	/**
	 * The first viewer added also makes the viewer row visible; item views come from
	 * onlineUsersHelper and the queue cap of 6 limits how many appear.
	 */
	public final void addOnlineUser(User userViewingPost) {
		if (!usersById.containsKey(userViewingPost.id)) {
			usersById.put(userViewingPost.id, userViewingPost);
			onlineUserLayout.setVisibility(VISIBLE);
			View userViewItem = onlineUsersHelper.getOrCreateView(context, userViewingPost);
			onlineUsersQueue.addQueuedView(userViewItem);
		}
	}

	public void setOnlineUserCount(long userCount) {
		if (onlineUserCountText != null) onlineUserCountText.setText(String.valueOf(userCount));
        // Example: a count of 6 shows the more-arrow, and a count of 5 hides it.
        if (moreArrowView != null) moreArrowView.setVisibility((userCount > 5) ? View.VISIBLE : View.GONE);
        }

	/**
	 * The text is set even at zero, so it is ready if the view is shown later. Example: a question
	 * post with 3 answers reads "ANSWERS (3)", and any other sourceType reads "COMMENTS (3)".
	 */
	public void setCommentsCount(int commentsCount) {
		if (commentsCount == 0)
			commentsCountText.setVisibility(View.GONE);
		else 
			commentsCountText.setVisibility(View.VISIBLE);
		String unit = "COMMENTS";
		if (PostType.question.equals(sourceType))
			unit = "ANSWERS";
		commentsCountText.setText(unit + " (" + commentsCount + ")");
	}

	public void setNumberOfLikes(int numberOfLikes) {
		likesCountText.setText(Integer.toString(numberOfLikes));

	}


	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.activity_post_detail_num_likes:
			// The likes count and the like button both open the likers list, marked by
			// KEY_POST_LIKE and the launchedFromPostDetial flag.
			case R.id.textview_activity_postdetail_like: {
                Intent goToListUserFollowingForPost = new Intent(getContext(), ListUserFollowingPostActivity.class);
                goToListUserFollowingForPost.putExtra("launchedFromPostDetial", true);
                goToListUserFollowingForPost.putExtra("postId", postId);
                goToListUserFollowingForPost.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                getContext().startActivity(goToListUserFollowingForPost);
                break;
            }
			case R.id.activity_post_detail_user_profile_pic : {
				openPosterProfile();
				break;
			}
			// The two play icons record an interaction and then fall through to the image and
			// preview cases, so they also open preview_link; an empty link opens nothing.
			case R.id.imageview_post_details_video_play_icon_large:
			case R.id.imageview_post_details_video_play_icon:
				FenrozaApp.recordInteraction();
				
			case R.id.framelayout_post_details_post_image_layout_large:
			case R.id.framelayout_post_details_psot_image_layout:
			case R.id.post_details_link_preview:
				
				String url = postData.getAsJsonPrimitive("preview_link").getAsString();
				if (url.length() > 0)
					ViewUtils.openUrl(getContext(), url, postId);
				break;
			
			// Records the tap, swaps the link for the spinner, then asks the subclass to load.
			case R.id.show_previous_comments:
				FenrozaApp.recordInteraction();
				setLoadingVisible(true);
				loadPreviousComments();
				break;
			
			default:
				break;
		}
	}

	
	/**
	 * Reads the poster id from created_by.id in postData and casts the context to MainActivity to
	 * start the account screen for the current user, or ProfileActivity with "argUserID" for
	 * anyone else.
	 */
	public final void openPosterProfile() {
		String postedBy = postData.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
		MainActivity mainActivity = (MainActivity) getContext();
		if(AppPrefs.isCurrentUserId(postedBy)) {
			Intent intent = new Intent(context, AccountActivity.class);
			mainActivity.startActivity(intent);
		}
		else {
			Intent intent = new Intent(context, ProfileActivity.class);
			intent.putExtra("argUserID", postedBy);
			mainActivity.startActivity(intent);
		}

	}
	
	/**
	 * Each call with true restarts the rating step; false only hides the card.
	 */
	public final void showRateUsCard(boolean show) {
		FeedRateUsCardView rateUsCardView = (FeedRateUsCardView) contentView.findViewById(R.id.feedrateuscardview_post_details);
		if (show) {
			rateUsCardView.setVisibility(View.VISIBLE);
			rateUsCardView.showRatingStep();
		} else {
			rateUsCardView.setVisibility(View.GONE);
		}
	}
	
	public final void setPreviousCommentsVisible(boolean visible) {
		if (previousCommentsView != null) {
			if (visible)
				previousCommentsView.setVisibility(View.VISIBLE);
			else
				previousCommentsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows just one of the spinner and the previous-comments link; if either view is missing,
	 * nothing changes.
	 */
	public final void setLoadingVisible(boolean show) {
		View loadingView = contentView.findViewById(R.id.loading);
		if (previousCommentsView == null || loadingView == null) return;
		
		if (show) {
			loadingView.setVisibility(View.VISIBLE);
			previousCommentsView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			previousCommentsView.setVisibility(View.VISIBLE);
		}
			
	}
}
