package com.torletix.bbc_nepali_fm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torletix.bbc_nepali_fm.model.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Station list download and parsing, and the stored favourites.
 */
public class Utils {

	/**
	 * Where the station JSON is served: the backend stand-in in stubs/backend on this machine.
	 */
	public static String backendUrl = "http://localhost:8000/stations.json";

	private static final String TAG = "Utils";

	/**
	 * GETs the station JSON. Returns null when the body can't be had.
	 */
	public static String getJsonFromBackend() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(backendUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "No station list from " + backendUrl + ": " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The preferences that hold "storedJson" (written by GcmIntentService) and the favourites.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Splash.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Turns an array of station objects into Stations, in order.
	 */
	public static List<Station> parseStations(JSONArray array) throws JSONException {
		List<Station> stations = new ArrayList<Station>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			stations.add(new Station(o.optString("name"), o.optString("mhz"),
					o.optString("stream_url"), o.optString("id"),
					o.optString("icon_url"), o.optString("info")));
		}
		return stations;
	}

	/**
	 * The stations of one home page: entry page of the stored JSON, or an empty list.
	 */
	public static List<Station> getStoredStations(Context context, int page) {
		try {
			return parseStations(new JSONArray(getPreferences(context)
					.getString("storedJson", "[]")).getJSONArray(page));
		} catch (JSONException e) {
			Log.w(TAG, "No stations stored for page " + page);
			return new ArrayList<Station>();
		}
	}

	/**
	 * The row map that the list adapters read: the keys that FavouriteFragment builds too.
	 */
	public static HashMap<String, String> toRow(Station station) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("title", station.getName());
		row.put("subTitle", station.getMhz());
		row.put("subNote", station.getInfo());
		row.put("iconLink", station.getIcon_url());
		row.put("stream_url", station.getStream_url());
		return row;
	}

	public static List<Station> getFavouriteStations(Context context) {
		try {
			return parseStations(new JSONArray(getPreferences(context).getString(
					FavouriteFragment.PROPERTY_STORED_FAVOURITE, "[]")));
		} catch (JSONException e) {
			return new ArrayList<Station>();
		}
	}

	/**
	 * Adds the station at the end unless one with the same id is stored.
	 */
	public static void addFavStation(Station station, Context context) {
		List<Station> favourites = getFavouriteStations(context);
		for (Station favourite : favourites) {
			if (favourite.getId().equals(station.getId()))
				return;
		}
		favourites.add(station);
		saveFavStations(favourites, context);
	}

	public static void deleteFavStation(int position, Context context) {
		List<Station> favourites = getFavouriteStations(context);
		favourites.remove(position);
		saveFavStations(favourites, context);
	}

	private static void saveFavStations(List<Station> favourites, Context context) {
		JSONArray array = new JSONArray();
		for (Station s : favourites) {
			HashMap<String, String> o = new HashMap<String, String>();
			o.put("name", s.getName());
			o.put("mhz", s.getMhz());
			o.put("stream_url", s.getStream_url());
			o.put("id", s.getId());
			o.put("icon_url", s.getIcon_url());
			o.put("info", s.getInfo());
			array.put(new JSONObject(o));
		}
		getPreferences(context).edit()
				.putString(FavouriteFragment.PROPERTY_STORED_FAVOURITE, array.toString())
				.commit();
	}
}
