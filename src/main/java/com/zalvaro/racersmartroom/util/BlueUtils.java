/*
 * Opens a classic Bluetooth RFCOMM socket to a BlueDevice on a background thread and stores it in
 * the static BaseActivity.socket, where other code can reach it. It can also remove a device's
 * bond. Both operations call BluetoothDevice methods through reflection and only log failures.
 */
package com.zalvaro.racersmartroom.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zalvaro.racersmartroom.BaseActivity;
import com.zalvaro.racersmartroom.model.BlueDevice;

import java.io.IOException;
import java.lang.reflect.Method;

public class BlueUtils {

    private BlueDevice blueDevice;

    private Handler mOthHandler;

    public BlueUtils(BlueDevice blueDevice) {
        this.blueDevice = blueDevice;
    }

    public void doPair() {
        // The handler thread is created lazily on the first doPair and then reused, so repeated
        // calls run in order on one background thread and the blocking connect never runs on the
        // caller's thread.
        if (mOthHandler == null) {
            HandlerThread othThread = new HandlerThread("other_thread");
            othThread.start();
            mOthHandler = new Handler(othThread.getLooper());
        }
        mOthHandler.post(new Runnable() {
            @Override
            public void run() {
                // initSocket must run first because it replaces BaseActivity.socket, which is the
                // socket connected next.
                initSocket();
                try {
                    // initSocket leaves no socket when it could not make one: nothing to connect.
                    if (BaseActivity.socket != null) {
                        BaseActivity.socket.connect();
                    }
                } catch(IOException e) {
                    Log.e("BlueUtils_doPair", e.getMessage());
                }
            }
        });
    }

    public static void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up and invoked by reflection; any failure, including a missing
            // method, is only logged.
            Method m = device.getClass().getMethod("removeBond", (Class[])null);
            m.invoke(device, (Object[])null);
        } catch(Exception e) {
            Log.e("BlueUtils_unpairDevice", e.getMessage());
        }
    }

    private void initSocket() {
        BluetoothSocket temp = null;
        try {
            // Invokes createRfcommSocket with channel 1. If reflection fails, temp stays null, and
            // BaseActivity.socket is set to null rather than keeping an earlier socket.
            Method m = blueDevice.getDevice().getClass().getMethod("createRfcommSocket", int.class);
            temp = (BluetoothSocket) m.invoke(blueDevice.getDevice(), 1);
        } catch(Exception e) {
            e.printStackTrace();
        }
        BaseActivity.socket = temp;
    }
}
