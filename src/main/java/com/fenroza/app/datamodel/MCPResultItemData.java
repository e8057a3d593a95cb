/*
 * Turns one search-result JSON object from one of several services into a flat record of title,
 * description, link and thumbnails. A caller creates an empty instance and calls bindJsonData with
 * a SearchCategory, which hands the object to one private binder per category. Each binder sets
 * fixed interest, source and sourceUrl labels, then reads that service's keys and builds links
 * from the base-URL constants kept here. Instances also pass between Android components as a
 * Parcelable that carries only some of the fields.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenroza.app.SearchCategory;

/**
 * Fields are public and start as empty strings, so anything a binder does not find reads as ""
 * rather than null.
 */
public class MCPResultItemData implements Parcelable {

	public String id = "";
	public String interest = "";
	public String source = "";
	public String sourceUrl = "";
	public String title = "";
	public String description = "";
	public String url = "";
	public String thumbNail = "";
	public String thumbNailSmall = "";
	public String thumbNailLarge = "";
	public boolean isVideo = false;

	/**
	 * No method in this class reads or writes it, and it is not carried through a parcel.
	 */
	public String searchQuery = "";

	/**
	 * Place photo bases for the 512-pixel and 128-pixel thumbnails; the photo reference and key
	 * are appended as extra query parameters.
	 */
	private String imageBaseUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=512&maxheight=512";
	private String smallImageBaseUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=128&maxheight=128";
	private String linkBaseUrl = "http://www.google.com/maps/place/";
	private static String youtubeBaseUrl = "https://www.youtube.com/watch?v=";



	// TMDB urls
	private static final String movieBaseUrl = "https://www.themoviedb.org/movie/";
	private static final String tvBaseUrl = "https://www.themoviedb.org/tv/";
	/**
	 * poster_path is appended with no separator, so any slash must come from the path itself.
	 */
	private static final String posterBaseUrl = "http://image.tmdb.org/t/p/original";
	private static final String smallPosterBaseUrl = "http://image.tmdb.org/t/p/w92";


	public MCPResultItemData() {

	}

	/**
	 * Reads the seven parceled fields in exactly the order writeToParcel writes them; changing one
	 * order without the other swaps values between fields.
	 */
	public MCPResultItemData(Parcel p) {
		id = p.readString();
		source = p.readString();
		title = p.readString();
		description = p.readString();
		thumbNail = p.readString();
		url = p.readString();
		interest = p.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(source);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(thumbNail);
		dest.writeString(url);
		dest.writeString(interest);
	}

	public static final Creator<MCPResultItemData> CREATOR = new Creator<MCPResultItemData>() {
		@Override
		public MCPResultItemData[] newArray(int size) {
			return new MCPResultItemData[size];
		}

		@Override
		public MCPResultItemData createFromParcel(Parcel source) {
			return new MCPResultItemData(source);
		}
	};

	/**
	 * Joins authors with " ," after stripping double quotes from each, e.g. ["Ann","Bo"] gives
	 * "Ann ,Bo", and appends the result to whatever description already holds. id, volumeInfo,
	 * infoLink and title must be present, since Gson's get returns null for a missing key and the
	 * next call then throws.
	 */
	private void bindBooksJsonData(JsonObject object) {
		interest = "Books";
		source = "GOOGLE_BOOKS";
		sourceUrl = "books.google.com";
		id = object.get("id").getAsString();
		JsonObject volumeInfo = object.getAsJsonObject("volumeInfo");
		url = volumeInfo.get("infoLink").getAsString();
		title = volumeInfo.get("title").getAsString();
		if (volumeInfo.has("authors")) {
			JsonArray authors = volumeInfo.getAsJsonArray("authors");
			for (int i = 0; i < authors.size(); i++) {
				description += authors.get(i).getAsString().replaceAll("\"", "");
				if (i != authors.size() - 1) {
					description += " ,";
				}
			}
		}

		if (volumeInfo.has("imageLinks")) {
			JsonObject imageLinks = volumeInfo.getAsJsonObject("imageLinks");
			if (imageLinks.has("thumbnail")) {
				thumbNail = imageLinks.get("thumbnail").getAsString();
			}
			if (imageLinks.has("smallThumbnail")) {
				thumbNailSmall = imageLinks.get("smallThumbnail").getAsString();
			}
		}

	}

	/**
	 * id is taken from id.videoId only when present; otherwise it keeps its previous value, and
	 * both the watch url and the large thumbnail are still built from it. thumbNail is built from
	 * the id rather than read from the response, and only when a thumbnails object exists. The
	 * small thumbnail prefers "medium" and falls back to "default".
	 */
	private void bindYoutubeJsonData(JsonObject object) {
		interest = "Music";
		source = "YOUTUBE";
		sourceUrl = "youtube.com";
		isVideo = true;
		JsonObject idObject = object.getAsJsonObject("id");
		if(idObject!=null && idObject.has("videoId")){
			id = idObject.get("videoId").getAsString();
		}
		JsonObject snippet = object.getAsJsonObject("snippet");
		title = snippet.get("title").getAsString();
		description = snippet.get("description").getAsString();
		if (snippet.has("thumbnails")) {
			JsonObject thumbnails = snippet.getAsJsonObject("thumbnails");
			thumbNail = "https://img.youtube.com/vi/"+id+"/maxresdefault.jpg";
			if (thumbnails.has("high")) {
				thumbNailLarge = thumbnails.getAsJsonObject("high").get("url").getAsString();
			}
			if (thumbnails.has("medium")) {
				thumbNailSmall = thumbnails.getAsJsonObject("medium").get("url").getAsString();
			} else if (thumbnails.has("default")) {
				thumbNailSmall = thumbnails.getAsJsonObject("default").get("url").getAsString();
			}

		}
		url = youtubeBaseUrl + id;
	}

	/**
	 * poster_path is skipped when missing or JSON null; e.g. "/p.jpg" gives the w92 base plus
	 * "/p.jpg" for thumbNailSmall and the original-size base plus "/p.jpg" for thumbNail.
	 */
	private void bindTMDBJsonData(JsonObject object) {
		interest = "Movies";
		source = "TMDB";
		sourceUrl = "tmdb.com";
		id = object.get("id").getAsString();
		url = movieBaseUrl + id;
		title = object.get("original_title").getAsString();
		description = object.get("overview").getAsString();
		if(object.has("poster_path") && !(object.get("poster_path") instanceof JsonNull)){
			thumbNailSmall = smallPosterBaseUrl + object.get("poster_path").getAsString();
			thumbNail = posterBaseUrl + object.get("poster_path").getAsString();
		}


	}


	/**
	 * Same steps as the movie binder, but the title comes from original_name and the link from
	 * tvBaseUrl; interest stays "Movies".
	 */
	private void bindTvTMDBJsonData(JsonObject object) {
		interest = "Movies";
		source = "TMDB";
		sourceUrl = "tmdb.com";
		id = object.get("id").getAsString();
		url = tvBaseUrl + id;
		title = object.get("original_name").getAsString();
		description = object.get("overview").getAsString();
		if(object.has("poster_path") && !(object.get("poster_path") instanceof JsonNull)){
			thumbNailSmall = smallPosterBaseUrl + object.get("poster_path").getAsString();
			thumbNail = posterBaseUrl + object.get("poster_path").getAsString();
		}


	}

	/**
	 * Title is the formatted address and description is cleared. With geometry, url becomes the
	 * map base plus "lat,lng", e.g. 48.85 and 2.35 give a link ending "48.85,2.35"; without
	 * geometry, url keeps its earlier value.
	 */
	private void bindPlaceJsonData(JsonObject object) {
		interest = "Travel";
		source = "GOOGLE_PLACE";
		sourceUrl = "maps.google.com";
		id = object.get("place_id").getAsString();
		title = object.get("formatted_address").getAsString();
		description = "";
		if (object.has("geometry")) {
			JsonObject geometry = object.getAsJsonObject("geometry");
			String lat = geometry.getAsJsonObject("location").get("lat").getAsString();
			String lng = geometry.getAsJsonObject("location").get("lng").getAsString();
			url = linkBaseUrl + lat + "," + lng;
		}
		if (object.has("photos")) {
			JsonArray photos = object.getAsJsonArray("photos");
			if (photos.size() > 0) {
				// toString on a string element returns it wrapped in JSON quotes, so the quotes
				// are removed before the reference goes into a query string. Only the first photo
				// is used.
				String photoRef = ((JsonObject) photos.get(0))
						.get("photo_reference").toString().replaceAll("\"", "");
				thumbNail = imageBaseUrl + "&photoreference=" + photoRef
						+ "&key=YOUR_GOOGLE_PLACES_API_KEY";
				thumbNailSmall = smallImageBaseUrl + "&photoreference=" + photoRef
						+ "&key=YOUR_GOOGLE_PLACES_API_KEY";

			}
		}

	}

	private void bindGoogleEnityJsonData(JsonObject object) {
		interest = "FOOD";
		source = "GOOGLE_ENTITY";
		sourceUrl = "google.com";
		JsonObject resultObject = object.getAsJsonObject("result");
		this.id = resultObject.get("@id").getAsString();
		title = resultObject.get("name").getAsString();
		if (resultObject.has("description")) {
			description = resultObject.get("description").getAsString();
		}
		if (resultObject.has("image")) {
			JsonObject imageObject = resultObject.getAsJsonObject("image");
			if (imageObject!=null){
				thumbNail = imageObject.get("contentUrl").getAsString();
				thumbNailSmall = thumbNail;
			}

		}
		if (resultObject.has("url")) {
			url = resultObject.get("url").getAsString();
		}
	}

	/**
	 * There is no default branch, so an unlisted category leaves the record untouched, and a null
	 * category throws NullPointerException. Binders overwrite only the fields they set, so binding
	 * the same instance twice can keep values from the first bind.
	 */
	public void bindJsonData(JsonObject object, SearchCategory category) {
		switch (category) {
			case BOOKS:
				bindBooksJsonData(object);
				break;

			case TVSHOW:
				bindTvTMDBJsonData(object);
				break;

			case MOVIE:
				bindTMDBJsonData(object);
				break;

			case MUSIC:
				bindYoutubeJsonData(object);
				break;

			case FOOD:
				bindGoogleEnityJsonData(object);
				break;

			case TRAVEL:
				bindPlaceJsonData(object);
				break;
		}
	}
}
