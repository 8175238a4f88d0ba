/*
 * Shows the station pages in a pager, with a drawer menu that jumps to a page and a player bar
 * whose controls send command intents to MusicService. Replies come back as broadcasts: seek
 * broadcasts move the seek bar, while state broadcasts are stored in the Application object and
 * then drawn by showMediaState. onCreate also calls showMediaState, so a new activity starts with
 * the last stored state.
 */
package com.torletix.bbc_nepali_fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torletix.bbc_nepali_fm.adapter.HomePagerAdapter;
import com.torletix.bbc_nepali_fm.adapter.MenuListAdapter;
import com.torletix.bbc_nepali_fm.mediaPlayer.MusicService;

/**
 * The station pages in a pager, a drawer menu to switch pages and a player bar that shows and
 * controls what MusicService plays.
 */
public class HomeActivity extends FragmentActivity {

	private ViewPager pager;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private TextView playerStatus;
	private Button playPause;
	private SeekBar seekBar;

	/**
	 * Every extra arrives as a decimal string and is parsed with Integer.parseInt, so an absent or
	 * non-numeric extra throws NumberFormatException here.
	 */
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MusicService.BROADCAST_SEEK.equals(intent.getAction())) {
				int fullLength = Integer.parseInt(intent.getStringExtra("mediaFullLength"));
				seekBar.setMax(fullLength);
				seekBar.setProgress(Integer.parseInt(intent.getStringExtra("curMediaPos")));
				// The buffered extra is a percentage of the full length. The product is taken in
				// long so a long stream cannot overflow int before the division, e.g. 10000 * 50 /
				// 100 = 5000.
				seekBar.setSecondaryProgress((int) ((long) fullLength
						* Integer.parseInt(intent.getStringExtra("bufferedLenght")) / 100));
			} else {
				// The only other action in the filter is the state broadcast. Storing it in the
				// Application keeps it for the next HomeActivity.
				BBC_Nepali_FM app = (BBC_Nepali_FM) getApplication();
				app.setMediaState(Integer.parseInt(intent.getStringExtra("mediaState")));
				app.setStationName(intent.getStringExtra("stationName"));
				showMediaState();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		// The click listener below opens pager page i for menu position i, so the menu items, the
		// three icons and the pager pages must keep one order.
		drawerList.setAdapter(new MenuListAdapter(this, getResources().getStringArray(
				R.array.menu_items), new int[] { android.R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_more, android.R.drawable.btn_star_big_on }));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pager.setCurrentItem(position);
				drawerLayout.closeDrawer(drawerList);
			}
		});

		playerStatus = (TextView) findViewById(R.id.player_status);
		playPause = (Button) findViewById(R.id.play_pause);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToService(new Intent(MusicService.ACTION_TOGGLE_PLAY));
			}
		});
		findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToService(new Intent(MusicService.ACTION_STOP));
			}
		});
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Only the release of a drag sends a seek, so a drag sends one command. Progress
				// is in the units of mediaFullLength, because the seek broadcast sets the max from
				// it.
				sendToService(new Intent(MusicService.ACTION_SEEK).putExtra("seekTo",
						String.valueOf(bar.getProgress())));
			}
		});
		showMediaState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(MusicService.BROADCAST_MEDIA_STATE);
		filter.addAction(MusicService.BROADCAST_SEEK);
		registerReceiver(mediaReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver only runs while the activity
		// is resumed.
		unregisterReceiver(mediaReceiver);
	}

	private void sendToService(Intent intent) {
		startService(intent.setClass(this, MusicService.class));
	}

	/**
	 * Shows the state kept in the Application class: the station's name and what it is doing.
	 */
	private void showMediaState() {
		BBC_Nepali_FM app = (BBC_Nepali_FM) getApplication();
		// State 2 means playing and turns the button into Pause. The state also indexes
		// R.array.media_states, so it must lie within that array.
		boolean playing = app.getMediaState() == 2;
		playerStatus.setText(app.getStationName() + "  "
				+ getResources().getStringArray(R.array.media_states)[app.getMediaState()]);
		playPause.setText(playing ? R.string.pause : R.string.play);
		playPause.setCompoundDrawablesWithIntrinsicBounds(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play, 0, 0, 0);
	}
}
