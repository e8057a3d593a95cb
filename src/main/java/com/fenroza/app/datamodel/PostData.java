/*
 * Represents a feed post parsed from JSON: its text, media URLs, preview size, like and comment
 * counts, author and topic. bindJsonData reads the required keys plus three optional ones. The
 * Parcel constructor and writeToParcel move most of the fields in one fixed order. getShareText
 * and getShareLink build the text and the link used when the post is shared.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;
import android.os.Parcelable;


public class PostData implements JsonBinder {

	public String id;
	public String text;
	public String urlizedText;
	public String title;
	public String postType;
	public String uniqueUrl;
	public String previewImageUrl;
	public String imageUrl;
	public String videoUrl;
	public String previewLinkUrl;
	public Float previewHeight;
	public Float previewWidth;
	public boolean isVideo;
	public boolean isLiked;
	public int numLikes;
	public int numComments;
	public User createdBy;
	public Topic topic;
	public String previewSource;
	public String timeStamp;
	public float imageHeight;
	public float imageWidth;

	/**
	 * Cut-off length for share text, counted before the ellipsis and quotes are added.
	 */
	int MAX_CHAR_POST_SHARE = 60;
	
	public PostData() {

	}

    /**
     * The field order here must match writeToParcel exactly. timeStamp, imageHeight and imageWidth
     * are not carried, so they stay at their defaults.
     */
    public PostData(Parcel in) {
		id = in.readString();
		text = in.readString();
		urlizedText = in.readString();
		title = in.readString();
		postType = in.readString();
		uniqueUrl = in.readString();
		previewImageUrl = in.readString();
        imageUrl = in.readString();
        videoUrl = in.readString();
        previewLinkUrl = in.readString();
        previewHeight = in.readFloat();
        previewWidth = in.readFloat();
        isVideo = in.readByte() == 1;
		isLiked = in.readByte() == 1;
		numLikes = in.readInt();
		numComments = in.readInt();
		createdBy = in.readParcelable(User.class.getClassLoader());
		topic = in.readParcelable(Topic.class.getClassLoader());
		previewSource = in.readString();
    }

	public PostData(JsonObject object) {
		bindJsonData(object);
	}

	@Override
	public void bindJsonData(JsonObject object) {
		id = object.get("id").getAsString();
		postType = object.get("type").getAsString();
		uniqueUrl = object.get("unique_url").getAsString();
		createdBy = new User(object.getAsJsonObject("created_by"));
		// Counts are read as doubles and truncated toward zero, so 12.0 and 12.9 both give 12.
		numLikes = (int) object.get("num_likes").getAsDouble();
		numComments = (int) object.get("num_comments").getAsDouble();
		topic = new Topic(object.get("topic"));
		isLiked = object.get("liked_by_user").getAsBoolean();
		title = object.get("title").getAsString();
		text = object.get("text").getAsString().trim();
		urlizedText = object.get("urlized_text").getAsString().trim();
		imageUrl = object.get("image").getAsString();
		videoUrl = object.get("video").getAsString();
		previewLinkUrl = object.get("preview_link").getAsString();
		previewImageUrl = object.get("preview_image").getAsString();
		previewHeight = object.get("image_height").getAsFloat();
		previewWidth = object.get("image_width").getAsFloat();
		isVideo = object.get("is_video").getAsBoolean();
		// toString keeps the JSON form, so a string value keeps its quote characters, e.g. "web"
		// is stored with the quotes, and a JSON null becomes the text null.
		previewSource = object.get("preview_source").toString();

		if(object.has("timestamp"))
			timeStamp = object.get("timestamp").getAsString();
		if(object.has("image_height"))
			imageHeight = object.get("image_height").getAsFloat();
		if(object.has("image_width"))
			imageWidth = object.get("image_width").getAsFloat();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(urlizedText);
        dest.writeString(title);
        dest.writeString(postType);
        dest.writeString(uniqueUrl);
        dest.writeString(previewImageUrl);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(previewLinkUrl);
        dest.writeFloat(previewHeight);
        dest.writeFloat(previewWidth);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeInt(numLikes);
        dest.writeInt(numComments);
		dest.writeParcelable(createdBy, flags);
		dest.writeParcelable(topic, flags);
		dest.writeString(previewSource);
    }

    public static final Parcelable.Creator<PostData> CREATOR = new Parcelable.Creator<PostData>() {
        public PostData createFromParcel(Parcel in) {
            return new PostData(in);
        }

        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };


	public String getShareText() {
		// Strip links from the text before sharing
		String shareStr = text.replaceAll("https?://\\S+\\s?", "");

		// The cut happens before the trim, so leading spaces count toward the 60 characters, and
		// "..." is added even when the cut falls inside a word.
		if(shareStr.length() > MAX_CHAR_POST_SHARE)
			shareStr = shareStr.substring(0, MAX_CHAR_POST_SHARE) + "...";
		// Text left empty once links are removed is returned as "" with no quotes.
		if(!shareStr.isEmpty()) {
			shareStr = "\"" + shareStr.trim() + "\"";
		}
		return shareStr;
	}

	/**
	 * Appends uniqueUrl as the last path segment and id as the p_id parameter, e.g. "abc" and "7"
	 * give a link ending post/abc?p_id=7.
	 */
	public String getShareLink() {
		return "https://api.social.example/post/" + uniqueUrl + "?p_id=" + id;
	}
}
