/*
 * Robolectric tests of MusicService and the player bar. The service is created but not started by
 * the framework: each command is handed straight to onStartCommand, and the reported state is read
 * from the last broadcast sent. The mediaState strings are checked as numbers: 1 right after a
 * play command, 2 once prepared and playing, 5 after a pause or a focus loss, 3 after stop and 0
 * after a stream error. The last test drives HomeActivity with hand-sent broadcasts to check the
 * seek bar, the kept state and the commands its controls send.
 */
package com.torletix.bbc_nepali_fm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;

import com.torletix.bbc_nepali_fm.mediaPlayer.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ServiceController<MusicService> controller;
	private MusicService service;

	@Before
	public void startService() {
		// The device's player: every stream prepares at once and lasts an hour, and a call in the
		// wrong state fails as on a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		controller = Robolectric.buildService(MusicService.class).create();
		service = controller.get();
	}

	@After
	public void stopPlayer() {
		// The player is static in MusicService; STOP releases it for the next test.
		command(MusicService.ACTION_STOP);
	}

	private void command(String action) {
		// Every command carries the same stream and station extras, STOP and the toggles included,
		// with start id 1.
		service.onStartCommand(new Intent(action).putExtra("mediaFile", "http://localhost:8000/streams/pokhara")
				.putExtra("stationName", "Pokhara FM"), 0, 1);
	}

	private void play() {
		command(MusicService.ACTION_PLAY);
		// Preparing finishes on the main looper, so idling it lets the stream reach the playing
		// state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The mediaState of the last broadcast, and checks that it names the station. */
	private String lastState() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(MusicService.BROADCAST_MEDIA_STATE, last.getAction());
		assertEquals("Pokhara FM", last.getStringExtra("stationName"));
		return last.getStringExtra("mediaState");
	}

	private AudioManager.OnAudioFocusChangeListener focusListener() {
		// This is the listener the service registered with its focus request, so calling it acts
		// as the system's focus changes.
		return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
	}

	@Test
	public void playShowsNowPlayingThatOpensHome() {
		command(MusicService.ACTION_PLAY);
		// Before the looper runs, the stream is still preparing and the state is 1. After idling
		// it is 2.
		assertEquals("1", lastState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", lastState());

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Now playing...", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Pokhara FM", notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification opens HomeActivity when tapped, which is checked by the class its saved
		// intent names.
		assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void toggleAndStopControlPlayback() {
		command(MusicService.ACTION_PLAY);
		// A toggle while the stream prepares is ignored: it plays once ready.
		command(MusicService.ACTION_TOGGLE_PLAY);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", lastState());
		command(MusicService.ACTION_TOGGLE_PLAY);
		assertEquals("5", lastState());
		command(MusicService.ACTION_TOGGLE_PLAY);
		assertEquals("2", lastState());

		command(MusicService.ACTION_STOP);
		assertEquals("3", lastState());
		// Stop reports 3 and ends the service through stopSelf.
		assertEquals(true, shadowOf(service).isStoppedBySelf());
		controller.destroy();
		// No update loop is left behind.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void aStreamErrorIsShownAndEndsTheService() {
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3600000, 0);
		// The error fires 1000 ms into the stream. Idling two seconds of looper time passes it,
		// after which the service reports 0 and stops itself.
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
		play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0", lastState());
		assertEquals(true, shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void focusLossPausesAndItsReturnResumesButNotAfterAUserPause() {
		play();
		// A duck-only loss pauses like a full loss, giving state 5, and the gain resumes to 2.
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals("5", lastState());
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals("2", lastState());

		// This toggle is the user's pause. After it, a focus loss and gain must leave the state at
		// 5.
		command(MusicService.ACTION_TOGGLE_PLAY);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals("5", lastState());
	}

	@Test
	public void playerBarShowsAndKeepsTheStateAndSendsCommands() throws Exception {
		Utils.getPreferences(app).edit().putString("storedJson", Host.stationJson()).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		app.sendBroadcast(new Intent(MusicService.BROADCAST_MEDIA_STATE).putExtra("mediaState", "2")
				.putExtra("stationName", "Butwal FM"));
		// Buffered 50 percent of 10000 gives the secondary progress of 5000 asserted below.
		app.sendBroadcast(new Intent(MusicService.BROADCAST_SEEK).putExtra("curMediaPos", "3000")
				.putExtra("mediaFullLength", "10000").putExtra("bufferedLenght", "50"));
		shadowOf(Looper.getMainLooper()).idle();

		SeekBar seekBar = (SeekBar) home.findViewById(R.id.seek_bar);
		assertEquals(3000, seekBar.getProgress());
		assertEquals(10000, seekBar.getMax());
		assertEquals(5000, seekBar.getSecondaryProgress());
		assertEquals(2, ((BBC_Nepali_FM) home.getApplication()).getMediaState());
		// A new HomeActivity, as the notification opens it, shows the kept state.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// showMediaState joins the name and the state text with two spaces. State 2 is shown as
		// playing and makes the button read Pause.
		assertEquals("Butwal FM  playing", Host.text(again, R.id.player_status));
		assertEquals("Pause", Host.text(again, R.id.play_pause));

		again.findViewById(R.id.play_pause).performClick();
		assertEquals(MusicService.ACTION_TOGGLE_PLAY, shadowOf(again).getNextStartedService().getAction());
		again.findViewById(R.id.stop).performClick();
		assertEquals(MusicService.ACTION_STOP, shadowOf(again).getNextStartedService().getAction());
		// The first activity's seek bar sends the seek, so the started service is read from home.
		seekBar.setProgress(1234);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Intent seek = shadowOf(home).getNextStartedService();
		assertEquals(MusicService.ACTION_SEEK, seek.getAction());
		assertEquals("1234", seek.getStringExtra("seekTo"));
	}
}
