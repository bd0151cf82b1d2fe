/*
 * Android service that, on creation, lowers the music volume to 90% of its maximum if it starts
 * above that, then registers an observer whose callback logs each reported volume change until the
 * service is destroyed.
 */
package com.zalvaro.racersmartroom.volumeservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class VolumeService extends Service implements VolumeChangeObserver.VolumeChangeListener{
    private static final  String TAG = VolumeService.class.getSimpleName();
    private VolumeChangeObserver mVolumeChangeObserver;

    private float scale;
    private int maxVolume;
    @Override
    public void onCreate() {
        super.onCreate();
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        int initVolume = mVolumeChangeObserver.getCurrentMusicVolume();
        maxVolume = mVolumeChangeObserver.getMaxMusicVolume();
        // One percent of the maximum volume: with a maximum of 15 the scale is 0.15, so the cap is
        // 13.5, truncated to 13.
        scale = (float)maxVolume/100;
        // Cap the starting music volume at 90% of the maximum
        if(initVolume > scale*90){
            mVolumeChangeObserver.setCurrentMusicVolume((int)(scale*90));
        }
        mVolumeChangeObserver.setVolumeChangeListener(this);
        Log.e(TAG,"initVolume = " + initVolume);
        mVolumeChangeObserver.registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mVolumeChangeObserver.unregisterReceiver();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onVolumeChanged(int volume) {
        Log.e(TAG,"onVolumeChanged = " + volume);
    }
}
