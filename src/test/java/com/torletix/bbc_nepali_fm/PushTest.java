/*
 * Robolectric tests of the push path. A message broadcast with the push receive action makes the
 * receiver start GcmIntentService, and the test then runs that service's handler. Host serves the
 * backend from stubs/backend, so a refreshed list equals that file. The notify extra decides
 * whether a notification is posted.
 */
package com.torletix.bbc_nepali_fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void storeAnOldList() {
		// Two empty pages, so a refresh shows up as a change and a failed refresh as none.
		Utils.getPreferences(app).edit().putString("storedJson", "[[],[]]").commit();
	}

	/** Delivers a push message to the manifest's receiver, then runs the service it starts. */
	private void push(Intent message) {
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver's only effect seen here is a started service, checked by class before it is
		// run.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called on the test thread, so the download and the store finish before
		// push returns.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
	}

	private String storedJson() {
		return Utils.getPreferences(app).getString("storedJson", null);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void pushWithNotifyOnRefreshesTheListAndNotifies() throws Exception {
		HttpServer backend = Host.serveBackend();
		try {
			push(new Intent().putExtra("title", "New stations").putExtra("message", "Two added")
					.putExtra("notify", "on"));
		} finally {
			// Stopped in finally so the port closes even when push's own assertion fails.
			backend.stop(0);
		}
		assertEquals(Host.stationJson(), storedJson());
		Notification notification = notifications().get(0);
		assertEquals("New stations", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Two added", notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens Splash.
		assertEquals(Splash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent()
				.getComponent().getClassName());
	}

	@Test
	public void pushWithoutNotifyOnlyRefreshesTheList() throws Exception {
		HttpServer backend = Host.serveBackend();
		try {
			push(new Intent().putExtra("title", "New stations").putExtra("message", "Two added"));
		} finally {
			backend.stop(0);
		}
		assertEquals(Host.stationJson(), storedJson());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushWithBackendDownKeepsTheStoredList() throws Exception {
		// Starting and then stopping the server leaves Utils.backendUrl at a port nothing serves,
		// so the download fails.
		Host.serveBackend().stop(0);
		push(new Intent().putExtra("notify", "off"));
		assertEquals("[[],[]]", storedJson());
	}
}
