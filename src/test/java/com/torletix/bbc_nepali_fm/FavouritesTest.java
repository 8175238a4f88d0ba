/*
 * Robolectric tests of favourites, driven through HomeActivity with the stored station JSON. Long
 * presses on station pages add favourites; the favourites page on pager page 2 lists, plays and
 * removes them; and leaving that page during a reload must not throw. Helpers call the list
 * listeners directly and wait for the favourites page's background loading through Host.await.
 */
package com.torletix.bbc_nepali_fm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torletix.bbc_nepali_fm.mediaPlayer.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private HomeActivity home;

	/**
	 * The JSON must be stored before the activity is built, because each page reads it when its
	 * view is created.
	 */
	@Before
	public void openHome() throws Exception {
		Utils.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("storedJson", Host.stationJson()).commit();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private void longPress(int page, int position) {
		ListView list = (ListView) Host.page(home, page).getView();
		// Calls the listener itself with a null row view. HomeFragment's handler reads only the
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Shows page 2 and waits until it has loaded the favourites. */
	private FavouriteFragment favourites() throws InterruptedException {
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		FavouriteFragment page = (FavouriteFragment) Host.page(home, 2);
		Host.await(() -> page.getView().findViewById(R.id.progressBar2).getVisibility() == View.GONE);
		return page;
	}

	@Test
	public void longPressedStationsAreListedPlayedAndRemoved() throws Exception {
		// Page 0, row 1 is Pokhara FM and page 1, row 0 is Butwal FM. The second press on Pokhara
		// FM is skipped as a duplicate id, so two favourites remain, in the order added.
		longPress(0, 1);
		assertEquals("Added to favorite: Pokhara FM", ShadowToast.getTextOfLatestToast());
		longPress(1, 0);
		longPress(0, 1);
		ListView list = (ListView) favourites().getView().findViewById(R.id.favouriteListView);
		assertEquals(Arrays.asList("Pokhara FM | 102.4 MHz | Evening bulletin at 8:45 PM",
				"Butwal FM | 101.0 MHz | Music all day"), Host.rows(list));

		// Row 1 is Butwal FM, so its stream and name are what the play command must carry.
		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(home).getNextStartedService();
		assertEquals(MusicService.ACTION_PLAY, play.getAction());
		assertEquals("http://localhost:8000/streams/butwal", play.getStringExtra("mediaFile"));
		assertEquals("Butwal FM", play.getStringExtra("stationName"));

		ListAdapter shown = list.getAdapter();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("Removed from favorite: Butwal FM", ShadowToast.getTextOfLatestToast());
		Host.await(() -> list.getAdapter().getCount() == 1);
		// The reload fills a list of its own: the rows shown until then keep theirs.
		assertEquals(2, shown.getCount());
		assertEquals(Collections.singletonList("Pokhara FM | 102.4 MHz | Evening bulletin at 8:45 PM"),
				Host.rows(list));
	}

	@Test
	public void leavingWhileTheListReloadsIsSafe() throws Exception {
		longPress(0, 1);
		longPress(1, 0);
		ListView list = (ListView) favourites().getView().findViewById(R.id.favouriteListView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The reload has read the favourites when the user swipes back to the first page.
		CountDownLatch read = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in order, so this countdown runs only
		// after the reload queued before it. The test passes when the page switch then throws
		// nothing.
		AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
		read.await();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(0, false);
		shadowOf(home.getMainLooper()).idle();
	}

	@Test
	public void noFavouritesShowsTheEmptyText() throws Exception {
		// With no favourites stored, the page shows its empty text instead of the list.
		View page = favourites().getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.favorite_empty_tv).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.favouriteListView).getVisibility());
	}
}
