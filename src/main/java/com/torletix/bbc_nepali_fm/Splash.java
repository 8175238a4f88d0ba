/*
 * Opens HomeActivity at once when a station list is stored; otherwise it downloads the list on a
 * background task first. When the download fails, the splash screen stays and swaps its progress
 * view for a message.
 */
package com.torletix.bbc_nepali_fm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

/**
 * Launch screen: opens HomeActivity once a station list is stored, downloading it first when
 * there is none.
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if (Utils.getPreferences(this).contains("storedJson")) {
			openHome();
		} else {
			new DownloadJson().execute();
		}
	}

	private void openHome() {
		startActivity(new Intent(this, HomeActivity.class));
		// Finishing takes the splash off the back stack.
		finish();
	}

	private class DownloadJson extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String json = Utils.getJsonFromBackend();
			if (json != null) {
				SharedPreferences.Editor editor = Utils.getPreferences(Splash.this).edit();
				editor.putString("storedJson", json);
				// commit writes before the result is returned, so HomeActivity's pages can read
				// the list when onPostExecute opens it.
				editor.commit();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (json != null) {
				openHome();
			} else {
				findViewById(R.id.splash_progress).setVisibility(View.GONE);
				findViewById(R.id.splash_message).setVisibility(View.VISIBLE);
			}
		}
	}
}
