/*
 * Keeps a listener informed of the music stream's volume. The getters and the setter go straight
 * to AudioManager for STREAM_MUSIC. A broadcast receiver reports each change, but only between
 * registerReceiver and unregisterReceiver. The listener is read on each broadcast, so it can be
 * set or replaced at any time, and a null listener silences the reports.
 */
package com.zalvaro.racersmartroom.volumeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Reads and sets the music stream's volume, and tells the listener of every change to it.
 */
public class VolumeChangeObserver {
    /**
     * The system's volume-change broadcast and its stream-type extra, given as literal strings.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private Context mContext;
    private AudioManager mAudioManager;
    private VolumeChangeListener mVolumeChangeListener;

    private BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is sent for every stream; only the music stream is passed on.
            if (mVolumeChangeListener != null
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                // The volume is read back from AudioManager, not taken from the intent.
                mVolumeChangeListener.onVolumeChanged(getCurrentMusicVolume());
            }
        }
    };

    public VolumeChangeObserver(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentMusicVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxMusicVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCurrentMusicVolume(int volume) {
        // Flag 0 shows no system volume panel and plays no sound; the value is expected to lie
        // between 0 and getMaxMusicVolume.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mVolumeChangeListener = listener;
    }

    public void registerReceiver() {
        mContext.registerReceiver(mVolumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mVolumeReceiver);
    }
}
