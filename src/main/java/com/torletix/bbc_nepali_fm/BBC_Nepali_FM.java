/*
 * Holds an app-wide media state number and station name that any component can read or set through
 * the Application object, and on start forces the AsyncTask class to load.
 */
package com.torletix.bbc_nepali_fm;

import android.app.Application;

public class BBC_Nepali_FM extends Application {
	private int mediaState = 4;
	private String stationName = "";

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
			System.out.println("NAP app");
		}
	}

	public int getMediaState() {
		return mediaState;
	}

	public void setMediaState(int mediaState) {
		this.mediaState = mediaState;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
}
