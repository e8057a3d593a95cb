/*
 * Holds one meetup's details and its first page of story posts. The fields are filled from either
 * a Gson JsonObject or an org.json JSONObject through two bindJsonData overloads, which read
 * overlapping but different key sets with their own per-key defaults. Identity rests on the id
 * alone, and getters and setters expose the single fields. A Parcel constructor and CREATOR
 * rebuild an instance from id, text and image.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenroza.app.FeedPost;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetupData implements JsonBinder {

	private String id;
	private String title = "";
	private String text = "";
	private String image;
	private String startTime;
	private String endTime;
	private String entryQuestion = "";
	private String pinnedTopic = "";
	private String meetupRequestStatus;
	private boolean isGoing;
	private boolean isOnline;
	private boolean isMuted;
	private boolean isHashtagCreated;
	private int totalUserInMeetup = 0;
	/**
	 * True when the server reports stories beyond those in storyModels; only the Gson binder sets
	 * it.
	 */
	public boolean moreStories = false;
	/**
	 * Package-private; read through getCtaColor, getBackgroundImage and isPaidGroup.
	 */
	String cta_color = "";
	String bg_image = "";
	boolean is_paid_group = false;


	/**
	 * Story posts in server order. getStoryModels returns this same list, so changes a caller
	 * makes to it show up here.
	 */
	public ArrayList<FeedPost> storyModels = new ArrayList<>();

	public ArrayList<FeedPost> getStoryModels() {
		return storyModels;
	}

	public boolean isHashtagCreated() {
		return isHashtagCreated;
	}

	public void setHashtagCreated(boolean hashtagCreated) {
		isHashtagCreated = hashtagCreated;
	}

	public String getEntryQuestion() {
		return entryQuestion;
	}

	public void setEntryQuestion(String entryQuestion) {
		this.entryQuestion = entryQuestion;
	}


	public String getMeetupRequestStatus() {
		return meetupRequestStatus;
	}

	public void setMeetupRequestStatus(String meetupRequestStatus) {
		this.meetupRequestStatus = meetupRequestStatus;
	}


	public boolean isGoing() {
		return isGoing;
	}

	public void setGoing(boolean going) {
		isGoing = going;
	}

	public boolean isMuted() {
		return isMuted;
	}

	public void setMuted(boolean muted) {
		isMuted = muted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}

	public String getPinnedTopic() {
		return pinnedTopic;
	}

	public void setPinnedTopic(String pinnedTopic) {
		this.pinnedTopic = pinnedTopic;
	}

	/**
	 * Two instances match only when both ids are non-null and equal, so an instance with a null id
	 * equals only itself. hashCode gives 0 for a null id, which stays consistent with this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MeetupData))
			return false;

		MeetupData meetup = (MeetupData) obj;
		return this.id != null && meetup.id != null && this.id.equals(meetup.id);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	public MeetupData(JsonObject object) {
		bindJsonData(object);
	}

	public MeetupData(JSONObject object) {
		bindJsonData(object);
	}

	public MeetupData(String id) {
		this.id = id;
	}

	/**
	 * Reads id, text and image in that order; every other field keeps its initializer, e.g. title
	 * "" and totalUserInMeetup 0.
	 */
	public MeetupData(Parcel in) {
		this.id = in.readString();
		this.text = in.readString();
		this.image = in.readString();
	}

	public static final Parcelable.Creator<MeetupData> CREATOR = new Parcelable.Creator<MeetupData>() {
		@Override
		public MeetupData[] newArray(int size) {
			return new MeetupData[size];
		}

		@Override
		public MeetupData createFromParcel(Parcel source) {
			return new MeetupData(source);
		}
	};

	public boolean isPaidGroup(){
		return is_paid_group;
	}

	public String getCtaColor(){
		return cta_color;
	}
	public String getBackgroundImage(){
		return bg_image;
	}

	public int getTotalInMeetup() {
		return totalUserInMeetup;
	}


	/**
	 * Reads fewer keys than the Gson overload: no entry question, start or end time, online flag,
	 * pinned topic, member count or stories. Missing keys give "" or false, except is_going and
	 * is_hashtag_created, which default to true. A JSONException, such as a non-boolean is_muted,
	 * is printed and stops the binding, so the fields after the failing key keep their earlier
	 * values.
	 */
	public void bindJsonData(JSONObject meetupObj) {
		try {
			id = meetupObj.has("id") ? meetupObj.getString("id") : "";
			text = meetupObj.has("text") ? meetupObj.getString("text") : "";
			image = meetupObj.has("image") ? meetupObj.getString("image") : "";
			title = meetupObj.has("title") ? meetupObj.getString("title") : "";
			isMuted = meetupObj.has("is_muted") ? meetupObj.getBoolean("is_muted") : false;
			isGoing = meetupObj.has("is_going") ? meetupObj.getBoolean("is_going") : true;
			meetupRequestStatus = meetupObj.has("meetup_request_status") ? meetupObj.getString("meetup_request_status") : "";
			isMuted = meetupObj.has("is_muted") && meetupObj.getBoolean("is_muted");
			isGoing = !meetupObj.has("is_going") || meetupObj.getBoolean("is_going");
			isHashtagCreated = !meetupObj.has("is_hashtag_created") || meetupObj.getBoolean("is_hashtag_created");
			is_paid_group =  meetupObj.has("is_paid_group") && meetupObj.getBoolean("is_paid_group");
			cta_color = meetupObj.has("cta_color") ? meetupObj.getString("cta_color") : "";
			bg_image =  meetupObj.has("bg_image") ? meetupObj.getString("bg_image") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void bindJsonData(JsonObject object) {
		id = object.has("id") ? object.get("id").getAsString() : "";
		text = object.has("text") ? object.get("text").getAsString() : "";
		image = object.has("image") ? object.get("image").getAsString() : "";
		title = object.has("title") ? object.get("title").getAsString() : "";
		isMuted = object.has("is_muted") ? object.get("is_muted").getAsBoolean() : false;
		isGoing = object.has("is_going") ? object.get("is_going").getAsBoolean() : true;
		meetupRequestStatus = object.has("meetup_request_status") ? object.get("meetup_request_status").getAsString() : "";
		entryQuestion = object.has("entry_question") ? object.get("entry_question").getAsString() : "";
		endTime = object.has("end_time") ? object.get("end_time").getAsString() : "";
		startTime = object.has("start_time") ? object.get("start_time").getAsString() : "";
		isOnline = !object.has("is_online") || object.get("is_online").getAsBoolean();
		isHashtagCreated = !object.has("is_hashtag_created") || object.get("is_hashtag_created").getAsBoolean();
		pinnedTopic = object.has("pinned_topic") ? object.get("pinned_topic").getAsString() : "";
		// As the later of the two assignments, this one decides isOnline: an absent is_online
		// gives false.
		isOnline = object.has("is_online") ? object.get("is_online").getAsBoolean() : false;
		// num_going must be an integer-valued number; e.g. 12 sets totalUserInMeetup to 12.
		totalUserInMeetup = object.has("num_going") ? object.get("num_going").getAsInt() : 0;
		is_paid_group =  object.has("is_paid_group") && object.get("is_paid_group").getAsBoolean();
		cta_color = object.has("cta_color") ? object.get("cta_color").getAsString() : "";
		bg_image =  object.has("bg_image") ? object.get("bg_image").getAsString() : "";

		// Each story is inserted at its own index. On a fresh instance the list is empty, so this
		// appends in server order. The list is never cleared, though, so binding again places the
		// new stories ahead of the earlier ones.
		if (object.has("stories")) {
			for (int index = 0; index < object.getAsJsonArray("stories").size(); index++) {
				FeedPost post = new FeedPost(object.getAsJsonArray("stories").get(index).getAsJsonObject());
				storyModels.add(index, post);
			}
		}
		// moreStories keeps its previous value when the key is absent.
		if (object.has("more_stories")) {
			moreStories = object.get("more_stories").getAsBoolean();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
