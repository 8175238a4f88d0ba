package com.torletix.bbc_nepali_fm.mediaPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torletix.bbc_nepali_fm.HomeActivity;
import com.torletix.bbc_nepali_fm.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Service that handles streaming playback. It receives play, stop, toggle and seek
 * commands through intents, broadcasts the media state and position, keeps a
 * foreground notification while playing and reacts to audio focus changes.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MusicFocusable,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

    /**
     * In milliseconds, as reported by getDuration.
     */
    private int mediaFullLength = 0;

    /**
     * The last percentage (0 to 100) from onBufferingUpdate.
     */
    private int mediaBufferedLength = 0;

    private final Handler handler = new Handler();

    private String stationName;

    private String mediaUrl;

    /**
     * Static, so one player is shared by every instance of this service in the process.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * True from prepareAsync until onPrepared, while the player cannot be started yet.
     */
    private boolean preparing;

    AudioFocusHelper mAudioFocusHelper = null;

    /**
     * Full Wi-Fi lock held while streaming. It is acquired on play and released in stopMedia or
     * onError.
     */
    private WifiManager.WifiLock mWifiLock;

    Notification notification;

    NotificationManager nm;

    /**
     * Only UserRequest and FocusLost are assigned here. Playback resumes on regained focus only
     * after FocusLost.
     */
    enum PauseReason {
        UserRequest,  // paused by user request
        PhoneCall,    // paused by a phone call
        FocusLost     // paused by loss of audio focus
    }

    // why did we pause?
    PauseReason mPauseReason;

    //<editor-fold desc="Variables">
    Intent mediaStateIntent;
    Intent seekIntent;
    static final int NOTIFICATION_ID = 1;
    public static final String ACTION_TOGGLE_PLAY = "com.torletix.bbc_nepali_fm.mediaPlayer.action.TOGGLE_PLAY";
    public static final String ACTION_PLAY = "com.torletix.bbc_nepali_fm.mediaPlayer.action.PLAY";
    public static final String ACTION_STOP = "com.torletix.bbc_nepali_fm.mediaPlayer.action.STOP";
    public static final String ACTION_SEEK = "com.torletix.bbc_nepali_fm.mediaPlayer.mediaPlayer.action.SEEK";
    /**
     * The extras curMediaPos and mediaFullLength are milliseconds, and bufferedLenght is a
     * percentage, all sent as strings.
     */
    public static final String BROADCAST_SEEK = "com.torletix.bbc_nepali_fm.mediaPlayer.BROADCASTE_SEEK";
    /**
     * mediaState values: "0" error, "1" preparing, "2" playing, "3" stopped, "5" paused. Each
     * broadcast also carries stationName.
     */
    public static final String BROADCAST_MEDIA_STATE = "com.torletix.bbc_nepali_fm.mediaPlayer.BROADCASE_MEDIA_STATE";
        //</editor-fold>

    //Update the SeekBar
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            broadcastMediaPosition();
            // Reposts itself every 500 ms until its callbacks are removed.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("Music Service", "Service created");

        // Created once and reused, so each send overwrites the previous extras.
        mediaStateIntent = new Intent(BROADCAST_MEDIA_STATE);
        seekIntent = new Intent(BROADCAST_SEEK);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        // Create AudioFocus Class!
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started only; binding returns null.
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopMedia();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start intent must carry an action, since equals is called on it directly.
        String action = intent.getAction();
        if (action.equals(ACTION_PLAY)) {
            cancelNotification();
            // PLAY requires the extras "mediaFile" and "stationName".
            mediaUrl = intent.getExtras().getString("mediaFile");
            stationName = intent.getExtras().getString("stationName");

            // initiate the radio!
            createMediaPlayerIfNeeded();

            // createMediaPlayerIfNeeded leaves the player Idle, the only state where setDataSource
            // is accepted.
            try {
                // Set the data source to the stream url passed in
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(mediaUrl));
                // Returns at once. Playback starts in onPrepared, so "1" is broadcast before the
                // stream is ready.
                mediaPlayer.prepareAsync();
                preparing = true;

                mediaStateIntent.putExtra("mediaState", "1");
                mediaStateIntent.putExtra("stationName", stationName);
                sendBroadcast(mediaStateIntent);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (SecurityException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IOException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else if (action.equals(ACTION_STOP)) {

            stopMedia();
        } else if (action.equals(ACTION_TOGGLE_PLAY)) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                pauseMedia();
                mPauseReason = PauseReason.UserRequest;
            }else if(mediaPlayer!=null && !mediaPlayer.isPlaying() && !preparing){
                // Resuming goes through playMedia, which may prepare the stream again. While the
                // stream prepares, a toggle is ignored: it starts once prepared.
                playMedia();
            }

        }else if(action.equals(ACTION_SEEK)){
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                // seekTo is a millisecond count sent as a string, and non-numeric text throws
                // NumberFormatException. Seeks while paused are ignored.
                int seekTo = Integer.valueOf(intent.getStringExtra("seekTo"));
                mediaPlayer.seekTo(seekTo);
            }
        }

        // Every command, stop included, restarts the 500 ms update loop, and removing the
        // callbacks first keeps it to a single loop.
        setUpHandler();

        // If the process is killed, the service is not restarted until it is started explicitly
        // again.
        return START_NOT_STICKY;
    }

    /**
     * "3" is broadcast even when no player exists. stopSelf runs only when there was a player, and
     * focus is abandoned either way.
     */
    private void stopMedia() {
        mediaStateIntent.putExtra("mediaState", "3");
        mediaStateIntent.putExtra("stationName", stationName);
        sendBroadcast(mediaStateIntent);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // After release the player cannot be reused, so it is nulled and the next PLAY creates
            // a new one.
            mediaPlayer.release();
            mediaPlayer = null;

            cancelNotification();

            // we can also release the Wifi lock, if we're holding it
            if (mWifiLock.isHeld()) mWifiLock.release();

            //Stop the service
            stopSelf();
        }

        mAudioFocusHelper.abandonFocus();
    }

    private void playMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()){

            // Resume directly unless the reported duration is 300 minutes or more,
            // in which case the stream is prepared again from the start
            long duration = milliToMinutes(mediaPlayer.getDuration());
            // For example, 18,000,000 ms is 300 minutes and is prepared again, while 17,999,999 ms
            // truncates to 299 and resumes.
            if (duration < 300) {

                mediaPlayer.start();
                mediaStateIntent.putExtra("mediaState", "2");
                mediaStateIntent.putExtra("stationName", stationName);
                sendBroadcast(mediaStateIntent);
            } else {
                // reset returns the player to Idle so a new data source can be set.
                mediaPlayer.reset();


                try {
                    // Set the data source to the stream url
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(mediaUrl));
                    mediaPlayer.prepareAsync();
                    preparing = true;

                    mediaStateIntent.putExtra("mediaState", "1");
                    mediaStateIntent.putExtra("stationName", stationName);
                    sendBroadcast(mediaStateIntent);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // acquire the Wifi lock, if we're not holding it yet
            if (!mWifiLock.isHeld()) mWifiLock.acquire();
        }

        //Request audio focus for playback
        mAudioFocusHelper.requestFocus();
    }

    /**
     * Pauses playback and broadcasts the paused state.
     */
    private void pauseMedia() {
        // Does nothing unless playing, so no "5" is broadcast when already paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            mediaStateIntent.putExtra("mediaState", "5");
            mediaStateIntent.putExtra("stationName", stationName);
            sendBroadcast(mediaStateIntent);
        }
    }

    /**
     * The first call creates the player and registers its listeners. Later calls reset the
     * existing player instead.
     */
    void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnInfoListener(this);
        } else{
            mediaPlayer.reset();
        }
    }

    /**
     * Truncates toward zero, so 299,999 ms gives 4.
     */
    public long milliToMinutes(long milliseconds) {
        return TimeUnit.MILLISECONDS.toMinutes(milliseconds);
    }

    /**
     * Sets up the Handler that periodically runs <code>sendUpdatesToUI</code>
     * to broadcast the status of the media player.
     */
    private void setUpHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 500);
    }

    /**
     * Broadcasts the current position, full length and buffered amount of the media
     * while it is playing.
     *
     * @see #setUpHandler()
     */
    private void broadcastMediaPosition() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int mCurrentPosition = mediaPlayer.getCurrentPosition() ;
            mediaFullLength = mediaPlayer.getDuration();
            seekIntent.putExtra("curMediaPos", String.valueOf(mCurrentPosition));
            seekIntent.putExtra("mediaFullLength", String.valueOf(mediaFullLength));
            seekIntent.putExtra("bufferedLenght", String.valueOf(mediaBufferedLength));
            sendBroadcast(seekIntent);
        }
    }

    /**
     * Builds the notification and moves the service to the foreground. Tapping it brings
     * HomeActivity forward, reusing an open instance.
     */
    private void initNotification(Context context, String stationName) {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "BBC Nepali + FM";
        long when = System.currentTimeMillis();

        notification = new Notification(icon, tickerText, when);

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent instead of creating
        // another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                // Small Icon Always a must for Compact UI
                .setTicker("BBC Nepali + FM")
                .setContentTitle("Now playing...")
                .setContentText(stationName)
                .setUsesChronometer(true)
                .setContentIntent(contentIntent);
        notification = mBuilder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Remove the ongoing notification associated with this service.
     */
    private void cancelNotification() {
        // Removes the notification too. The service itself keeps running.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(sendUpdatesToUI);
        mAudioFocusHelper.abandonFocus();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.mediaBufferedLength=percent;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reports the error, then releases the player, the Wi-Fi lock and the service. Returning
        // true marks the error as handled, so onCompletion is not called.
        mediaStateIntent.putExtra("mediaState", "0");
        mediaStateIntent.putExtra("stationName", stationName);
        sendBroadcast(mediaStateIntent);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            cancelNotification();
            if (mWifiLock.isHeld()) mWifiLock.release();
            stopSelf();
            return true;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        // Starts only if not already playing. The notification and "2" are sent in either case.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaFullLength = mediaPlayer.getDuration();

            mediaPlayer.start();
            mAudioFocusHelper.requestFocus();

            // acquire the Wifi lock, if we're not holding it yet
            if (!mWifiLock.isHeld()) mWifiLock.acquire();

        }

        initNotification(getApplicationContext(), stationName);
        mediaStateIntent.putExtra("mediaState", "2");
        mediaStateIntent.putExtra("stationName", stationName);
        sendBroadcast(mediaStateIntent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion stops, releases the player and ends the service.
        stopMedia();
    }

    public void onGainedAudioFocus() {
        // A pause by user request is not undone by regaining focus.
        if (mPauseReason == PauseReason.FocusLost) {
            //resume playback
            playMedia();
        }
    }

    public void onLostAudioFocus(boolean can_duck) {
        // Pauses even when ducking is allowed. The reason is set only when something was playing,
        // so a pause by user request stays one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mPauseReason = PauseReason.FocusLost;
        pauseMedia();
    }

    /**
     * Returning false means the info event is not handled here.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        //Invoked to communicate some info.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        //Invoked indicating the completion of a seek operation.

    }

}
