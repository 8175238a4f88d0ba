/*
 * Builds one list page from the stored station JSON, choosing the entry by the page number in its
 * arguments. It keeps the parsed stations beside the rows shown, so a list position indexes both.
 * A tap sends MusicService a play command with the station's stream and name. A long press stores
 * the station as a favourite and rebuilds every pager page.
 */
package com.torletix.bbc_nepali_fm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torletix.bbc_nepali_fm.adapter.HomeListAdapter;
import com.torletix.bbc_nepali_fm.mediaPlayer.MusicService;
import com.torletix.bbc_nepali_fm.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One home page: the stations of its entry in the stored JSON. A tap plays one through
 * MusicService, and a long press adds it to the favourites.
 */
public class HomeFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * In the same order as the adapter's rows. It is an empty list when the stored JSON has no
	 * such page.
	 */
	private List<Station> stations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ListView listView = (ListView) inflater.inflate(R.layout.fragment_home,
				container, false);

		stations = Utils.getStoredStations(getActivity(), getArguments()
				.getInt(FavouriteFragment.ARG_OBJECT));
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (Station station : stations)
			rows.add(Utils.toRow(station));

		listView.setAdapter(new HomeListAdapter(getActivity(), rows));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent serviceIntent = new Intent(MusicService.ACTION_PLAY);
		serviceIntent.setClass(getActivity(), MusicService.class);
		serviceIntent.putExtra("mediaFile", stations.get(position).getStream_url());
		serviceIntent.putExtra("stationName", stations.get(position).getName());
		getActivity().startService(serviceIntent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// addFavStation returns early when a favourite has the same id, so the toast below also
		// appears for a station that is already stored.
		Station station = stations.get(position);
		Utils.addFavStation(station, getActivity());
		Toast.makeText(getActivity(), "Added to favorite: " + station.getName(),
				Toast.LENGTH_SHORT).show();
		// Rebuilds every page, the favourites page among them.
		((ViewPager) getActivity().findViewById(R.id.pager)).getAdapter()
				.notifyDataSetChanged();
		// Consumes the long press so no item click follows it.
		return true;
	}
}
