/*
 * Models a place read from JSON: name, address, image, an external id, coordinates and a type.
 * bindJsonData fills it, and a type of "WORLDWIDE" marks an entry with no image or location of its
 * own, whose fields get blank or zero values instead. Instances travel as a Parcelable carrying
 * all eight fields.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonNull;

import com.google.gson.JsonObject;
import android.os.Parcel;
import android.os.Parcelable;


public class Place implements JsonBinder {
	private String id;
    private String name;
	private String image;
	private String google_id;
	private String address;
	/**
	 * Boxed so that a coordinate given as JSON null can stay null; writeValue and readValue carry
	 * that null through a parcel.
	 */
	private Float lat;
	private Float lng;
	private String type;

	/**
	 * Reads the eight fields in the same order writeToParcel writes them; the two orders must stay
	 * in step.
	 */
	protected Place(Parcel in) {
		id = in.readString();
		name = in.readString();
		image = in.readString();
		google_id = in.readString();
		address = in.readString();
		lat = (Float) in.readValue(Float.class.getClassLoader());
		lng = (Float) in.readValue(Float.class.getClassLoader());
		type = in.readString();
	}

	public Place() {
	}

	public Place(JsonObject object) {
		bindJsonData(object);
	}

	@Override
	public void bindJsonData(JsonObject object) {
		id = object.get("id").getAsString();
	    if(object.has("type"))
			type = object.get("type").getAsString();
	    else
	    	type = "";
		name = object.get("name").getAsString();
		address = object.get("address").getAsString();
	    // type is never null here because it defaults to "", and putting the constant first would
	    // still give false rather than throw on null.
	    if(!"WORLDWIDE".equals(type)) {
			image = object.get("image").getAsString();
			google_id = object.get("google_id").getAsString();
			if (!(object.get("lat") instanceof JsonNull))
				lat = object.get("lat").getAsFloat();
			if (!(object.get("long") instanceof JsonNull))
				lng = object.get("long").getAsFloat();
		} else {
		    image = "";
		    google_id = "";
		    lat = 0.0f;
		    lng = 0.0f;
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(google_id);
		dest.writeString(address);
		dest.writeValue(lat);
		dest.writeValue(lng);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		@Override
		public Place createFromParcel(Parcel in) {
			return new Place(in);
		}

		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	};

	@Override
	public String toString() {
		return "\tPlace -{" +
				" \tid = " + id +
				" \tname = " + name +
				" \timage = " + image +
				" \tlat = " + lat +
				" \tgoogle_id = " + google_id +
				" \tlat = " + lat +
				" \tlng = " + lng + "}" +
				" \ttype = " + type + "}";
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGoogle_id() {
		return google_id;
	}

	public void setGoogle_id(String google_id) {
		this.google_id = google_id;
	}

	public Float getLat() {
		return lat;
	}

	public void setLat(Float lat) {
		this.lat = lat;
	}

	public Float getLng() {
		return lng;
	}

	public void setLng(Float lng) {
		this.lng = lng;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
