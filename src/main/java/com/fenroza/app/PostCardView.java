/*
 * Renders one feed entry as a post card and routes its taps. bindPost reads the entry's JSON into
 * the text, title, counts, link preview and image views, and keeps the object as both post and
 * postData. The click handler and the overflow menu read those fields later, so bindPost must run
 * before any tap is handled. Taps open the story viewer, a link or a detail screen, and the like
 * tap is handed to PostCardView2. The overflow menu is built on each tap from whether the current
 * user wrote the post or comment, and its selections go to the two listeners set through the
 * setters.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.datamodel.PostData;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.meetups.MeetupDetailsActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class PostCardView extends LinearLayout implements View.OnClickListener {
    TextView topicText;
    TextView titleText;
    TextView bodyText;
    TextView timestampText;
    TextView likesCountText;
    ImageView likeButton;
    ImageView typeIcon;
    LinearLayout menuLayout;
    private ImageView postImage;


    /**
     * Shown only when the bound entry has both a preview title and a preview link.
     */
    View linkPreviewLayout;
    private ImageView linkPreviewImage;
    private TextView linkPreviewTitle;
    private TextView linkPreviewSource;
    private ImageView linkPreviewVideoIcon, playIcon;
    /**
     * The entry's preview_link, opened by a tap on the link preview.
     */
    String shareLink;
    /**
     * The entry's view count, shown formatted in postCountText.
     */
    private Integer viewCount;


    /**
     * Receives post-level menu actions. It is used without a null check, so it must be set before
     * a menu item is chosen for a CREATE_POST entry.
     */
    private PostActionListener postsListListener;
    /**
     * Receives comment-level menu actions. It must be set before a menu action runs on a
     * COMMENT_POST entry.
     */
    private StringCallback commentActionListener;

    /**
     * The entry's position in its list, passed along with delete actions.
     */
    int postPosition;
    public static String SIMILARITY_CARD_TYPE = "SIMILARITY_CARD";
    public static String MYPOST_CARD_TYPE = "MYPOST_CARD";

    /**
     * Defaults to the own-post type, under which bindPost shows the overflow menu.
     */
    private String cardType = MYPOST_CARD_TYPE;

    // data
    JsonObject postData;
    /**
     * Like postData, this points at the object last given to bindPost; the menu reads
     * activity_type and the nested post or comment objects from postData.
     */
    JsonObject post;
    JsonObject postCreator;
    private TextView postCountText;
    /**
     * Set from the entry's id on every bind and sent with story, detail and menu actions.
     */
    String postId;
    /**
     * Cleared on every bind; a title tap reaches the meetup screen only when postId is null and
     * this is set.
     */
    String meetupId;

    /**
     * Handles a chosen menu item according to the entry's activity_type. CREATE_POST actions go to
     * postsListListener and COMMENT_POST actions go to commentActionListener; copying the link
     * works for either. It always returns false.
     */
    PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String commentId = "";

            String activityType = postData.getAsJsonPrimitive("activity_type").getAsString();
            String commentBody = "";
            if (PostActionTypes.createPost.equals(activityType)) {
                postData.getAsJsonObject("post").getAsJsonPrimitive("text").getAsString();
            } else if (PostActionTypes.commentPost.equals(activityType)) {
                postData.getAsJsonObject("comment").getAsJsonPrimitive("text").getAsString();
                // Only comment entries carry a comment id; for posts it stays empty.
                commentId = postData.getAsJsonObject("comment").getAsJsonPrimitive("id").getAsString();
            }


            switch (item.getItemId()) {
                case R.id.copy_post_link:

                    PostData data = new PostData(post);
                    String shareLink = data.getShareLink();

                    // The share text and link are joined by a newline, so the text "Look" and a
                    // link L are copied as "Look" on one line and L on the next.
                    String shareMessage = data.getShareText() + "\n" + shareLink;

                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("URL", shareMessage);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(getContext(), "Post link copied!", Toast.LENGTH_SHORT).show();

                    break;

                // Deleting a post sends postId and the card position; deleting a comment sends the
                // comment id and the position instead.
                case R.id.delete_post:
                    if ("CREATE_POST".equals(activityType)) {
                        postsListListener.onCommentRemoved(postId, postPosition);
                    } else if ("COMMENT_POST".equals(activityType)) {
                        commentActionListener.onItemSelectedAt(commentId, postPosition);
                    }
                    break;

                // Editing a post sends postId with the post's type field; editing a comment sends
                // postId, the comment id and the current comment text.
                case R.id.edit_post:
                    if ("CREATE_POST".equals(activityType)) {
                        String postText = postData.getAsJsonObject("post").getAsJsonPrimitive("type").getAsString();
                        postsListListener.onCommentAdded(postId, postText);
                    } else if ("COMMENT_POST".equals(activityType)) {
                        commentBody = postData.getAsJsonObject("comment").getAsJsonPrimitive("text").getAsString();
                        commentActionListener.onItemsChosen(postId, commentId, commentBody);
                    }
                    break;
                // Reporting a post passes only postId to onPostDeleted; reporting a comment passes
                // only the comment id.
                case R.id.report_post:
                    if ("CREATE_POST".equals(activityType)) {
                        postsListListener.onPostDeleted(postId);
                    } else if ("COMMENT_POST".equals(activityType)) {
                        commentActionListener.onItemSelected(commentId);
                    }
            }
            return false;
        }
    };

    /**
     * Looks up every child view once and registers this card as the click handler for the link
     * preview, title, body, menu and outer post layout; the like button is registered in bindPost
     * instead.
     */
    public PostCardView(Context context) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cardview_post, this);
        topicText = (TextView) rootView.findViewById(R.id.fragment_user_profile_post_topic);

        titleText = (TextView) rootView.findViewById(R.id.fragment_user_profile_post_title);
        // Passing null as the typeface uses the default family, in bold.
        titleText.setTypeface(null, Typeface.BOLD);

        playIcon = (ImageView) findViewById(R.id.play_icon);

        bodyText = (TextView) rootView.findViewById(R.id.fragment_user_profile_post_text);
        timestampText = (TextView) rootView.findViewById(R.id.fragment_user_profile_ts);
        likesCountText = (TextView) rootView.findViewById(R.id.fragment_user_profile_post_num_likes);

        likeButton = (ImageView) rootView.findViewById(R.id.fragment_user_profile_post_like);
        typeIcon = (ImageView) rootView.findViewById(R.id.fragment_user_profile_post_icon);
        menuLayout = (LinearLayout) rootView.findViewById(R.id.post_menu);

        linkPreviewLayout = rootView.findViewById(R.id.user_post_link_preview);

        linkPreviewImage = (ImageView) rootView.findViewById(R.id.user_post_link_preview_image);
        linkPreviewTitle = (TextView) rootView.findViewById(R.id.user_post_link_preview_title);
        linkPreviewSource = (TextView) rootView.findViewById(R.id.user_post_link_preview_source);
        linkPreviewVideoIcon = (ImageView) rootView.findViewById(R.id.user_post_link_preview_is_video);
        postCountText = (TextView) rootView.findViewById(R.id.textview_post_count);

        linkPreviewLayout.setOnClickListener(PostCardView.this);
        titleText.setOnClickListener(PostCardView.this);
        bodyText.setOnClickListener(PostCardView.this);
        menuLayout.setOnClickListener(PostCardView.this);

        postImage = (ImageView) rootView.findViewById(R.id.post_image_view_user_post);
        // Opens the single-story viewer only when a post is bound and post.has("image") holds.
        postImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null && post.has("image")) {
                    Intent intent = new Intent(getContext(), UserStoryActivity.class);
                    intent.putExtra("user_id", post.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString());
                    intent.putExtra("image", post.getAsJsonPrimitive("image").getAsString());
                    intent.putExtra("argPostId", postId);
                    intent.putExtra("single_story", true);
                    getContext().startActivity(intent);
                }
            }
        });

        View postView = rootView.findViewById(R.id.user_post_layout);
        postView.setOnClickListener(this);
    }

    /**
     * Dispatches on the tapped view's id; a tap on any view not listed here does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_user_profile_post_text:
            case R.id.user_post_layout: {
                // Without an image key, a tap on the body or the card does nothing.
                JsonObject post = this.post;

                if (post != null && post.has("image")) {
                    Intent intent = new Intent(getContext(), UserStoryActivity.class);
                    intent.putExtra("user_id", post.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString());
                    intent.putExtra("image", post.getAsJsonPrimitive("image").getAsString());
                    intent.putExtra("argPostId", postId);
                    intent.putExtra("single_story", true);
                    getContext().startActivity(intent);

                }
                break;
            }
            case R.id.user_post_link_preview: {
                ViewUtils.openUrl(getContext(), shareLink, postId);
                break;
            }

            case R.id.fragment_user_profile_post_title:
                // A bound card always has a postId, so the meetup branch runs only while postId is
                // null.
                if (postId != null) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("argPostId", postId);
                    launchActivity(intent);
                } else if (meetupId != null) {
                    Intent intent = new Intent(getContext(), MeetupDetailsActivity.class);
                    intent.putExtra("meetupId", meetupId);
                    launchActivity(intent);
                }
                break;
            case R.id.fragment_user_profile_post_like:
                // The like toggle of this card stands in PostCardView2.
                new PostCardView2(this, postsListListener).onClick(v);
                break;
            case R.id.post_menu:
                // The theme wrapper applies MenuStyle to the popup menu.
                Context wrapper = new ContextThemeWrapper(getContext(), R.style.MenuStyle);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);
                // Requires the bound entry to hold a nested post object with created_by.id, and
                // the stored user info to hold an id; otherwise this tap throws.
                JsonObject post = postData.getAsJsonObject("post");
                String postCreatorUserId = post.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
                // Ownership starts with the post author and is replaced by the comment author for
                // comment entries.
                String commentCreatorUserId = postCreatorUserId;
                String currentUserId = AppPrefs.getUserInfoMap().get("id").toString();
                popupMenu.inflate(R.menu.menu_post_details_options);

                Menu menu = popupMenu.getMenu();

                MenuItem editPost = menu.findItem(R.id.edit_post);
                MenuItem savePost = menu.findItem(R.id.save_post);
                MenuItem savedPost = menu.findItem(R.id.saved_post);
                MenuItem deletePost = menu.findItem(R.id.delete_post);
                MenuItem reportPost = menu.findItem(R.id.report_post);
                MenuItem viewProfile = menu.findItem(R.id.view_profile);
                MenuItem sharePost = menu.findItem(R.id.share_post);
                MenuItem stopCommentsPostMenu = menu.findItem(R.id.stop_comments);
                MenuItem followPost = menu.findItem(R.id.follow_post);
                MenuItem suggestChangesPost = menu.findItem(R.id.suggest_changes);
                MenuItem followProfileItem = menu.findItem(R.id.follow);
                MenuItem unfollowProfileItem = menu.findItem(R.id.unfollow);
                MenuItem copyPostLink = menu.findItem(R.id.copy_post_link);

                // Every item this card does not offer is hidden; copy link keeps the visibility
                // from the menu file until the ownership check below sets it.
                editPost.setVisible(false);
                deletePost.setVisible(false);
                reportPost.setVisible(false);
                viewProfile.setVisible(false);
                sharePost.setVisible(false);
                savedPost.setVisible(false);
                savePost.setVisible(false);
                followPost.setVisible(false);
                unfollowProfileItem.setVisible(false);
                suggestChangesPost.setVisible(false);
                followProfileItem.setVisible(false);
                stopCommentsPostMenu.setVisible(false);


                String activityType = postData.getAsJsonPrimitive("activity_type").getAsString();
                if ("CREATE_POST".equals(activityType)) {
                    reportPost.setTitle("Report Post");
                } else if ("COMMENT_POST".equals(activityType)) {
                    reportPost.setTitle("Report Comment");
                    commentCreatorUserId  = postData.getAsJsonObject("comment").getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
                }

                // For example, with current user 42, a comment by 42 on a post by 7 shows edit and
                // delete, while a comment by 7 shows report and copy link.
                if (currentUserId.equals(commentCreatorUserId)) {
                    reportPost.setVisible(false);
                    copyPostLink.setVisible(false);
                    editPost.setVisible(true);
                    deletePost.setVisible(true);
                } else {
                    editPost.setVisible(false);
                    reportPost.setVisible(true);
                    deletePost.setVisible(false);
                    copyPostLink.setVisible(true);
                }

                popupMenu.setOnMenuItemClickListener(menuClickListener);
                popupMenu.show();
                break;


        }
    }

    private void launchActivity(Intent intent) {
        this.getContext().startActivity(intent);
    }

    /**
     * Only the similarity type changes anything here, by hiding the menu. Setting any other type
     * does not show the menu again, though the next bindPost does.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
        if (SIMILARITY_CARD_TYPE.equals(cardType)) {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setPostsListAdapterListener(PostActionListener postsListAdapterListener) {
        this.postsListListener = postsListAdapterListener;
    }


    public void setCommentActionListener(StringCallback commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    /**
     * Fills the card from one feed entry. The entry must contain is_video, id, views,
     * urlized_text, timestamp, num_likes, the four preview strings, image and created_by, because
     * each is read without a presence check; only the title is allowed to be missing.
     */
    public void bindPost(JsonObject post, int position) {
        // update post position for menu action
        meetupId = null;
        this.postPosition = position;
        Context context = getContext();

        this.post = post;
        // The menu and the like toggle read the entry as postData.
        this.postData = post;
        if (post.getAsJsonPrimitive("is_video").getAsBoolean()) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }
        this.postCreator = post.getAsJsonObject("created_by");
        this.postId = post.getAsJsonPrimitive("id").getAsString();
        viewCount = post.get("views").getAsInt();
        postCountText.setText(TextFormatter.formatCount(viewCount));

        String text = post.getAsJsonPrimitive("urlized_text").getAsString();
        text = text.trim();
        // The formatted text is built twice from the same input, so the hashtag offsets found in
        // the first copy match the spannable built from the second.
        text = TextFormatter.normalizeText(text);
        ArrayList<int[]> indices = HashtagSpan.findHashtags(TextFormatter.formatText(text).toString());
        SpannableString spannableString = new SpannableString(TextFormatter.formatText(text));
        for (int i = 0; i < indices.size(); i++) {
            int[] anIndex = indices.get(i);
            // Each index pair holds the start and end offsets of one hashtag, which is wrapped in
            // a HashtagSpan.
            spannableString.setSpan(new HashtagSpan(context), anIndex[0], anIndex[1], 0);
        }
        // Mention spans are added on top of the hashtag-spanned text, and postId is passed along
        // with the entry's user_mentions.
        SpannableString spannableString2 = MentionSpan.applyMentionSpans(getContext(), spannableString, " post comment ", postId, post.getAsJsonArray("user_mentions"));

        // A body that is empty after trimming hides the text view instead of showing a blank line.
        if (!text.trim().equals("")) {
            ViewUtils.setLinkedText(context, bodyText, spannableString2);
            bodyText.setVisibility(View.VISIBLE);
        } else {
            bodyText.setVisibility(View.GONE);
        }
        // getAsJsonPrimitive returns null for a missing title, which hides the title just as a
        // blank one does.
        if (post.getAsJsonPrimitive("title") != null) {
            String title = post.getAsJsonPrimitive("title").getAsString();

            if (title.trim().length() > 0) {
                ArrayList<int[]> indicesTitle = HashtagSpan.findHashtags(title);
                SpannableString spannableStringTitle = new SpannableString(title);
                for (int i = 0; i < indicesTitle.size(); i++) {
                    int[] anIndex = indicesTitle.get(i);
                    spannableStringTitle.setSpan(new HashtagSpan(getContext()), anIndex[0], anIndex[1], 0);
                }
                // The link movement method makes the title's hashtag spans respond to taps.
                this.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                this.titleText.setText(spannableStringTitle);
                this.titleText.setVisibility(View.VISIBLE);
            } else {
                this.titleText.setVisibility(View.GONE);
            }
        } else {
            this.titleText.setVisibility(View.GONE);
        }

        timestampText.setText(TimeUtils.getTimeAgo(TimeUtils.parseDate(post.getAsJsonPrimitive("timestamp").getAsString())));
        likesCountText.setText(TextFormatter.formatCount(Integer.valueOf(post.getAsJsonPrimitive("num_likes").getAsInt())));

        shareLink = post.getAsJsonPrimitive("preview_link").getAsString();
        String linkPreviewImageUrl = post.getAsJsonPrimitive("preview_image").getAsString();
        String linkPreviewTitle = post.getAsJsonPrimitive("preview_title").getAsString();
        String linkPreviewSource = post.getAsJsonPrimitive("preview_source").getAsString();

        // The preview needs both a title and a link; its image is optional and shown only when the
        // image URL is non-empty.
        if (!linkPreviewTitle.isEmpty() && !shareLink.isEmpty()) {
            linkPreviewLayout.setVisibility(View.VISIBLE);
            if (!linkPreviewImageUrl.isEmpty()) {
                // Clears any image left from an earlier bind before the new one loads.
                this.linkPreviewImage.setImageResource(android.R.color.transparent);
                this.linkPreviewImage.setVisibility(View.VISIBLE);
                ImageUtils.loadUrlSafe(context, linkPreviewImageUrl, this.linkPreviewImage);
            } else {
                this.linkPreviewImage.setVisibility(View.GONE);
            }
            this.linkPreviewTitle.setText(linkPreviewTitle);
            this.linkPreviewSource.setText(linkPreviewSource);
        } else {
            linkPreviewLayout.setVisibility(View.GONE);
        }

        // Registered here rather than in the constructor; taps on the like button then reach the
        // PostCardView2 branch in onClick.
        likeButton.setOnClickListener(this);

        // The menu is shown again on each bind unless the card is a similarity card.
        if (!SIMILARITY_CARD_TYPE.equals(cardType)) {
            menuLayout.setVisibility(View.VISIBLE);
        }

        if (!post.getAsJsonPrimitive("image").getAsString().isEmpty()) {
            this.postImage.setVisibility(View.VISIBLE);
            String imageUrl = post.getAsJsonPrimitive("image").getAsString();
            String type = TextFormatter.getFileExtension(imageUrl);
            // The load flag is true only when getFileExtension returns "gif"; every other
            // extension passes false.
            if (type.equals("gif")) {
                ImageUtils.loadUrlWithThumbnail(getContext(), imageUrl, this.postImage, true);
            } else {
                ImageUtils.loadUrlWithThumbnail(getContext(), imageUrl, this.postImage, false);
            }
        } else {
            this.postImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running animation on the post image when the card leaves the window.
        this.postImage.clearAnimation();
    }
}
