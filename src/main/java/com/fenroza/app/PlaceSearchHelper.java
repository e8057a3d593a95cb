/*
 * Drives a location autocomplete field with the Places web service. PlaceSearchTextWatcher starts
 * a PlaceAutocompleteTask on each text change, and its result becomes both predictions and the
 * field's SimpleAdapter. When an item is tapped, PlaceSearchItemClickListener starts
 * PlaceDetailsTask with that prediction's "reference", and the resolved coordinates go to
 * listener. context, autocompleteView and listener must be set before any task finishes, because
 * onPostExecute uses them directly.
 */
package com.fenroza.app;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.SimpleAdapter;

import com.fenroza.app.custom.widgets.LocationAutoCompleteTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceSearchHelper {

	public static interface OnLocationResolvedListener {
		public void onLocationResolved(double lat, double lng);
	}

	public OnLocationResolvedListener listener;
	/**
	 * Replaced on each autocomplete result. Each row is a map with "description", "_id" and
	 * "reference" keys, and click positions index into this list.
	 */
	List<HashMap<String, String>> predictions;
	public LocationAutoCompleteTextView autocompleteView;
	public Context context;

	// Get details for a location; fires place details API call
	final class PlaceDetailsTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {

		JSONObject json;

		@Override
		protected final List<HashMap<String, String>>  doInBackground(String... args) {
			List<HashMap<String, String>>  detailsList = null;

			try {
				String googleApiKey = "YOUR_GOOGLE_API_KEY";
				String reference = "reference=" + args[0];
				String sensor = "sensor=false";
				String parameters = reference + "&" + sensor + "&" + "key="
						+ googleApiKey;
				String output = "json";

				// A system property, when set, replaces the default host.
				String url = System.getProperty("fenroza.maps.url", "https://maps.googleapis.com") + "/maps/api/place/details/" + output
						+ "?" + parameters;

				String jsonString = downloadUrl(url);
				json = new JSONObject(jsonString);
				detailsList = parseDetailsLocation(json);

			} catch (Exception e) {
			}

			return detailsList;
		}

		@Override
		protected final void onPostExecute(List<HashMap<String, String>> result) {
			// result is null when the download or the parsing threw.
			if (result != null && !result.isEmpty()) {
				HashMap<String, String> map = result.get(0);

				// The values went through Double.toString, so parseDouble turns "51.5" back into
				// 51.5.
				listener.onLocationResolved(Double.parseDouble(map.get("lat")), Double.parseDouble(map.get("lng")));
			}
		}
	}

	final class PlaceAutocompleteTask extends AsyncTask<String, Void, List<HashMap<String,String>>> {

		JSONObject json;

		@Override
		protected final List<HashMap<String,String>> doInBackground(String... input) {

			// Only the first argument is used as the typed text.
			String url = buildAutocompleteUrl(input);

			try {
				String jsonString = downloadUrl(url);
				json = new JSONObject(jsonString);
				List<HashMap<String,String>> predictions = parsePredictions(json);
				return predictions;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected final void onPostExecute(List<HashMap<String,String>> result) {
			super.onPostExecute(result);

			final String[] from = new String[] { "description" };
			final int[] to = new int[] { android.R.id.text1 };

			// A failed request shows an empty list rather than the old one, so taps always index
			// the list that is on screen.
			predictions = result != null ? result : new ArrayList<HashMap<String,String>>();

			SimpleAdapter adapter = new SimpleAdapter(
					context,
					predictions,
					android.R.layout.simple_list_item_1, from, to);

			autocompleteView.setAdapter(adapter);
		}
	}
	
	/**
	 * Utility functions
	 */

	static List<HashMap<String, String>> parseDetailsLocation(JSONObject json) {
		Double lng = 0.0;
		Double lat = 0.0;
		String formattedAddress = "";

		HashMap<String, String> location = new HashMap<String, String>();
		List<HashMap<String, String>> detailsList = new ArrayList<HashMap<String, String>>();

		try {
			lat = json.getJSONObject("result").getJSONObject(
					"geometry").getJSONObject("location").getDouble("lat");
			lng = json.getJSONObject("result").getJSONObject(
					"geometry").getJSONObject("location").getDouble("lng");
			formattedAddress = json.getJSONObject("result").getString(
					"formatted_address");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		location.put("lat", Double.toString(lat));
		location.put("lng", Double.toString(lng));
		location.put("formatted_address", formattedAddress);
		detailsList.add(location);

		return detailsList;
	}

	/**
	 * Same download as in NearbyPlacesFetcher: lines are joined with no separator, and a failure
	 * while reading leaves data at its initial value.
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
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();

			br.close();

		} catch (Exception e) {
		} finally {
			if (iStream != null) iStream.close();
			if (urlConnection != null) urlConnection.disconnect();
		}
		return data;
	}

	static String buildAutocompleteUrl(String[] args) {
		String input = "";

		// Build the parameters
		try {
			// The text is UTF-8 URL-encoded, so "a b&c" becomes "a+b%26c" and cannot break the
			// query string.
			input = "input=" + URLEncoder.encode(args[0], "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String sensor = "sensor=true";
		String googleApiKey = "YOUR_GOOGLE_API_KEY";
		String parameters = input + "&" + sensor + "&key=" + googleApiKey;

		// Build the final URL for autocomplete
		String url = System.getProperty("fenroza.maps.url", "https://maps.googleapis.com") + "/maps/api/place/autocomplete/json?" + parameters;

		return url;
	}

	/**
	 * A prediction missing "description", "id" or "reference" is skipped; the others are kept in
	 * order.
	 */
	static List<HashMap<String, String>> parsePredictions(JSONObject jObject) {
		JSONArray jPlaces = null;
		try {
			jPlaces = jObject.getJSONArray("predictions");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int len = jPlaces.length();
		List<HashMap<String, String>> predictions = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < len; i++) {
			try {
				JSONObject place = (JSONObject) jPlaces.get(i);
				HashMap<String, String> hmPlace = new HashMap<String, String>();
				hmPlace.put("description", place.getString("description"));
				hmPlace.put("_id", place.getString("id"));
				hmPlace.put("reference", place.getString("reference"));
				predictions.add(hmPlace);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return predictions;
	}

}
