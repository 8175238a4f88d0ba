package com.torletix.bbc_nepali_fm.mediaPlayer;

/**
 * Represents something that can react to audio focus events.
 */
public interface MusicFocusable {
    /**
     * Called when audio focus comes back.
     */
    public void onGainedAudioFocus();
    /**
     * canDuck is true when the loss allows playing on at lower volume.
     */
    public void onLostAudioFocus(boolean canDuck);
}
