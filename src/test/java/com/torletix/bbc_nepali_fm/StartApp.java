package com.torletix.bbc_nepali_fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The README's start: the app with Robolectric as its host. It launches Splash as the launcher
 * would, starts each activity that the app asks for, prints the home screen and saves it to
 * target/home.png. The backend stand-in must be served on localhost:8000.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device's player: any stream prepares and plays for three hours.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10800000, 0));

		Activity activity = Host.start(app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName()));
		for (int i = 0; i < 500 && !(activity instanceof HomeActivity); i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				activity = Host.start(next);
			else
				Host.await(() -> true);
			Thread.sleep(20);
		}
		if (!(activity instanceof HomeActivity)) {
			System.out.println(activity.getClass().getSimpleName() + ": "
					+ Host.texts(activity.getWindow().getDecorView()));
			return;
		}
		HomeActivity home = (HomeActivity) activity;
		for (int page = 0; page < 2; page++) {
			System.out.println("Page " + page + ":");
			for (String row : Host.rows((ListView) Host.page(home, page).getView()))
				System.out.println("  " + row);
		}
		System.out.println("Drawer: " + Host.rows((ListView) home.findViewById(R.id.drawer_list)));
		System.out.println("Player bar: " + Host.text(home, R.id.player_status) + " ["
				+ Host.text(home, R.id.play_pause) + "] [" + Host.text(home, R.id.stop) + "]");

		// Gives the icons a moment to arrive, then draws the screen.
		Thread.sleep(1000);
		Host.await(() -> true);
		View screen = home.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/home.png");
	}
}
