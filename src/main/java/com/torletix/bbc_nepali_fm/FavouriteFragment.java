/*
 * Shows the user's stored favourite stations as a list, from which a tap starts playback and a
 * long press removes the station. A PrepareView task reads the favourites off the main thread and
 * turns each one into a map of display and stream fields. When it finishes, it swaps in the
 * fragment's stations list, sets the adapter and switches between the progress bar, the list and
 * the empty text. A tap sends a PLAY intent with the station's stream URL and title to
 * MusicService. A long press deletes that favourite by position and reloads. The lifecycle methods
 * cancel a running load on pause or destroy and restart a cancelled one on resume.
 */
package com.torletix.bbc_nepali_fm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torletix.bbc_nepali_fm.adapter.FavouriteListAdapter;
import com.torletix.bbc_nepali_fm.mediaPlayer.MusicService;
import com.torletix.bbc_nepali_fm.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavouriteFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final String ARG_OBJECT = "object";
	public static final String PROPERTY_STORED_FAVOURITE = "favourite_channels";

	private ListView listView;
	private ProgressBar progressBar;
	private TextView favoriteEmptyTv;

	private Intent serviceIntent;

	/**
	 * These are the rows behind the list, which onItemClick and deleteFavItem index by list
	 * position. Each load that finds favourites replaces the whole list, and a load that finds
	 * none leaves the previous rows in place.
	 */
	private ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();

	private PrepareView prepareView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_favourite,
				container, false);

		listView = (ListView) rootView.findViewById(R.id.favouriteListView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);

		favoriteEmptyTv = (TextView) rootView
				.findViewById(R.id.favorite_empty_tv);

		prepareView = new PrepareView();
		serviceIntent = new Intent(getActivity(), MusicService.class);

		// The load starts only after the three views are looked up, because onPreExecute and
		// onPostExecute change their visibility.
		prepareView.execute("");

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (prepareView != null)
			prepareView.cancel(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A cancelled task skips onPostExecute, so it touches no views after the fragment leaves
		// the screen. onResume starts it again.
		if (prepareView != null && prepareView.getStatus() != AsyncTask.Status.FINISHED)
			prepareView.cancel(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onPause cancelled starts again.
		if (prepareView != null && prepareView.isCancelled()) {
			prepareView = new PrepareView();
			prepareView.execute("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each click builds a new explicit intent for MusicService carrying the PLAY action.
		serviceIntent = new Intent(
				"com.torletix.bbc_nepali_fm.mediaPlayer.action.PLAY");

		serviceIntent.setClass(getActivity(), MusicService.class);

		// Getting audio file information: audio url
		String media = stations.get(position).get("stream_url");
		serviceIntent.putExtra("mediaFile", media);

		// Getting audio file information
		String stationName = stations.get(position).get("title");
		serviceIntent.putExtra("stationName", stationName);

		// Starting the service
		getActivity().startService(serviceIntent);

	}

	private class PrepareView extends
			AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {

			List<Station> favouriteStations = Utils
					.getFavouriteStations(getActivity());
			// A new list, filled off the main thread. onPostExecute makes it the fragment's own, which
			// clicks index into by list position, so its order must match the stored favourites.
			ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();

			// A missing or empty favourites list returns null, which tells onPostExecute to show
			// the empty text instead of the list.
			if (favouriteStations != null && favouriteStations.size() > 0) {

				for (int i = 0; i < favouriteStations.size(); i++) {

					String name = favouriteStations.get(i).getName();
					String mhz = favouriteStations.get(i).getMhz();
					String icon_url = favouriteStations.get(i).getIcon_url();
					String info = favouriteStations.get(i).getInfo();
					String id = favouriteStations.get(i).getId();
					String stream_url = favouriteStations.get(i)
							.getStream_url();
					// onItemClick and deleteFavItem read these keys back by name ("stream_url",
					// "title").
					HashMap<String, String> stationMap = new HashMap<String, String>();
					stationMap.put("title", name);
					stationMap.put("subTitle", mhz);
					stationMap.put("iconLink", icon_url);
					stationMap.put("album_id", id);
					stationMap.put("subNote", info);
					stationMap.put("stream_url", stream_url);
					stations.add(stationMap);
				}

				return stations;
			} else {
				return null;
			}

		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> stations) {

			super.onPostExecute(stations);

			// This runs on the main thread, so the views can be changed here.
			if (stations != null) {
				FavouriteFragment.this.stations = stations;

				// A new adapter is made on every load, so the list shows exactly the rows just
				// read.
				FavouriteListAdapter adapter = new FavouriteListAdapter(
						getActivity(), stations);
				listView.setAdapter(adapter);

				progressBar.setVisibility(View.GONE);
				favoriteEmptyTv.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setOnItemClickListener(FavouriteFragment.this);

				// The listeners are attached only once data has arrived, so the list cannot react
				// to taps before the first successful load.
				listView.setOnItemLongClickListener(FavouriteFragment.this);

			} else {
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				favoriteEmptyTv.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Only the progress bar stays visible while the favourites are being read.
			favoriteEmptyTv.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		deleteFavItem(position);
		// Returning true consumes the long press, so the same touch does not also trigger
		// onItemClick and start playback.
		return true;
	}

	public void deleteFavItem(int position) {

		// The favourite is removed by position, which relies on the stored favourites having the
		// same order as the rows PrepareView built.
		Utils.deleteFavStation(position, getActivity());

		// The title comes from the in-memory list, which still holds the removed row until the
		// reload below replaces it.
		Toast.makeText(
				getActivity(),
				"Removed from favorite: "
						+ stations.get(position).get("title"),
				Toast.LENGTH_SHORT).show();

		// A fresh task is needed because an AsyncTask instance can execute only once. It is kept
		// so that onPause and onDestroy cancel it too.
		prepareView = new PrepareView();
		prepareView.execute("");

	}

}
