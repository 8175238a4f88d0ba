/*
 * Handles incoming push messages on the IntentService worker thread. For a regular, non-empty
 * message it fetches JSON from the backend and stores it under storedJson in the preference file
 * named after Splash. If the message's notify extra is "on", it then posts a notification that
 * opens Splash. Every intent, handled or not, ends by releasing the wake lock that
 * GcmBroadcastReceiver took for it.
 */
package com.torletix.bbc_nepali_fm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	/**
	 * One builder is shared across calls and replaced each time a notification is issued.
	 */
	static NotificationCompat.Builder builder;

	public static final String TAG = "GCM IntentService";

	public GcmIntentService() {
		// The name given to the superclass becomes the name of the worker thread.
		super("BBC_FM");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		System.out.println("Message received.");
		
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// has effect of unparcelling Bundle; only regular gcm messages are handled
		if (extras != null && !extras.isEmpty()
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {

			Context context = this.getApplicationContext();

			// The JSON is saved before any notification is posted, so when the fetch succeeds the
			// stored copy is already replaced by the time the user taps it.
			downloadJsonAndSave(context);

			// Post notification of received message.
			String message = "Message";
			String title = "Backend updated";
			String notify = "on";

			// Each default is overwritten, with null when an extra is missing. A missing notify
			// therefore suppresses the notification, because the literal-first equalsIgnoreCase
			// returns false on null.
			if (extras != null) {
				message = extras.getString("message");
				title = extras.getString("title");
				notify = extras.getString("notify");

			}

			if ("on".equalsIgnoreCase(notify)) {
				issueNotification(context, message, title);
			}

		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void issueNotification(Context context, String msgContent,
			String msgTitle) {

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, Splash.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		builder = new NotificationCompat.Builder(context);

		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("Nepali Audio Book");
		builder.setWhen(when);
		builder.setContentTitle(msgTitle).setContentText(msgContent);
		builder.setAutoCancel(true);
		builder.setContentIntent(intent);
		// Only the default lights are requested, so the notification brings no default sound or
		// vibration.
		builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, builder.build());

	}

	private void downloadJsonAndSave(Context context) {

		// getting sharedpreference
		final SharedPreferences gcmPref = getGcmPreferences(context);

		String newJson = Utils.getJsonFromBackend();
		// A null fetch leaves the previously stored JSON untouched, and commit writes the new
		// value synchronously.
		if (newJson != null) {
			Log.i(TAG, "Saving json ");
			SharedPreferences.Editor editor = gcmPref.edit();
			editor.putString("storedJson", newJson);
			editor.commit();
		}

	}

	private SharedPreferences getGcmPreferences(Context context) {
		// Any code that opens the preference file named after the Splash class reads the
		// storedJson written here.
		return getSharedPreferences(Splash.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
}
