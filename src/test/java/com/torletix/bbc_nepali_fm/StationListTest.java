/*
 * Robolectric tests that drive the app from Splash to HomeActivity and check the station pages,
 * the drawer and playback. Each test either seeds the "storedJson" preference with
 * Host.stationJson() before launching, or starts Host.serveBackend() so Splash must download the
 * list. openHome launches Splash, waits until it is finishing, then starts the activity it asked
 * for. Page contents are read as row texts through Host.page and Host.rows.
 */
package com.torletix.bbc_nepali_fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torletix.bbc_nepali_fm.mediaPlayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

	/**
	 * The cast makes any target other than HomeActivity fail the test with a ClassCastException.
	 */
	private HomeActivity openHome() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Host.await(() -> splash.isFinishing());
		return (HomeActivity) Host.start(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * The fragment at the given pager index is expected to have a ListView as its root view.
	 */
	private ListView list(HomeActivity home, int page) {
		return (ListView) Host.page(home, page).getView();
	}

	@Test
	public void storedListOpensHomeWithBothPages() throws Exception {
		// commit writes synchronously, so the stored list is in place before Splash is built.
		Utils.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("storedJson", Host.stationJson()).commit();
		HomeActivity home = openHome();

		// Five stations split into three rows on page 0 and the remaining two on page 1.
		assertEquals(Arrays.asList("Kathmandu FM | 90.0 MHz | News at 6:45 AM and 8:45 PM",
				"Pokhara FM | 102.4 MHz | Evening bulletin at 8:45 PM",
				"Biratnagar FM | 103.6 MHz | Morning bulletin at 6:45 AM"), Host.rows(list(home, 0)));
		assertEquals(Arrays.asList("Butwal FM | 101.0 MHz | Music all day",
				"Dhangadhi FM | 98.2 MHz | Talk and news"), Host.rows(list(home, 1)));
	}

	@Test
	public void emptyStoreDownloadsStoresAndShowsTheList() throws Exception {
		// Stopped in finally so the server goes down even when an assertion fails.
		HttpServer backend = Host.serveBackend();
		try {
			HomeActivity home = openHome();
			// The downloaded JSON is stored unchanged, matching the same text the server returned.
			assertEquals(Host.stationJson(), Utils.getPreferences(home).getString("storedJson", null));
			assertEquals("Butwal FM | 101.0 MHz | Music all day", Host.rows(list(home, 1)).get(0));
		} finally {
			backend.stop(0);
		}
	}

	@Test
	public void backendDownShowsTheMessageAndNoHome() throws Exception {
		// Starting and at once stopping the server leaves nothing to answer, so the download
		// fails.
		Host.serveBackend().stop(0);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		View message = splash.findViewById(R.id.splash_message);
		// The failure is reported asynchronously, so the test waits for the message to show.
		Host.await(() -> message.getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, splash.findViewById(R.id.splash_progress).getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void drawerListsThePagesAndATapShowsOne() throws Exception {
		Utils.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("storedJson", Host.stationJson()).commit();
		HomeActivity home = openHome();
		ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
		assertEquals(Arrays.asList("Stations", "More Stations", "Favourites"), Host.rows(drawer));

		// Position 2 is "Favourites", which maps to pager index 2.
		drawer.performItemClick(null, 2, 2);
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void tappingARowPlaysItsStation() throws Exception {
		Utils.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("storedJson", Host.stationJson()).commit();
		HomeActivity home = openHome();
		// Row 1 of page 1 is Dhangadhi FM, as listed in the first test.
		list(home, 1).performItemClick(null, 1, 1);

		Intent play = shadowOf(home).getNextStartedService();
		assertEquals(MusicService.ACTION_PLAY, play.getAction());
		assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
		assertEquals("http://localhost:8000/streams/dhangadhi", play.getStringExtra("mediaFile"));
		assertEquals("Dhangadhi FM", play.getStringExtra("stationName"));
	}
}
