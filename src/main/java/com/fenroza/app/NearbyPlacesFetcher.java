/*
 * Downloads a nearby-places JSON reply on a background AsyncTask and passes the parsed
 * GooglePlaceData list to a NearbyPlacesCallback. The caller runs NearbyPlacesTask with the full
 * request URL as its first argument. doInBackground downloads and parses that URL, and
 * onPostExecute calls onResults with the list, or onFailure when the list is null.
 */
package com.fenroza.app;

import android.os.AsyncTask;

import com.fenroza.app.datamodel.GooglePlaceData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyPlacesFetcher {
	
	/**
	 * May be null; onPostExecute then drops the result silently.
	 */
	NearbyPlacesCallback callback; 
	
	public static interface NearbyPlacesCallback {
		public void onResults(List<GooglePlaceData> results);
		public void onFailure();
	}
	
	private String radius = "500";
    public String placeType = "cafe";
	
	public final class NearbyPlacesTask extends AsyncTask<String, Void, List<GooglePlaceData>> {
		
		JSONObject json;
		
		/**
		 * Returns null when the download or the JSONObject construction throws, which leads to
		 * onFailure. Valid JSON without "results" still yields an empty list and reaches
		 * onResults.
		 */
		protected final List<GooglePlaceData>  doInBackground(String... args) {
			List<GooglePlaceData>  data = null;
			try {
				String json = downloadUrl(args[0]);
				this.json = new JSONObject(json);
				data = parseNearbyResults(this.json);
			} catch (IOException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected final void onPostExecute(List<GooglePlaceData> result) {
			if (result == null) {
				if (callback != null) callback.onFailure();
			} else {
				if (callback != null) callback.onResults(result);
			}
		}
	}
	
	public NearbyPlacesTask listener;

	/**
	 * A JSONException ends the loop, and the places collected before it are still returned; a
	 * missing "results" array gives an empty list.
	 */
	static List<GooglePlaceData> parseNearbyResults(JSONObject json) {
		List<GooglePlaceData> places = new ArrayList<GooglePlaceData>();
		JSONArray items;
		try {
			items = json.getJSONArray("results");
			for (int i = 0; i < items.length(); i++) {
				GooglePlaceData p = new GooglePlaceData((JSONObject) items.get(i));
				places.add(p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return places;
	}
	
	public NearbyPlacesFetcher(NearbyPlacesCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Reads the body line by line and joins the lines without separators. An exception while
	 * connecting or reading leaves data at its initial value.
	 */
	static String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
		} finally {
			// Closing the stream can throw IOException, the only checked exception that leaves
			// this method.
			if (iStream != null) iStream.close();
			if (urlConnection != null) urlConnection.disconnect();
		}
		return data;
	}
}
