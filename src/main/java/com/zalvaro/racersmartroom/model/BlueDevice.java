package com.zalvaro.racersmartroom.model;

import android.bluetooth.BluetoothDevice;

/**
 * A classic Bluetooth device (the room's speaker) found by discovery or among the bonded ones.
 */
public class BlueDevice {
    private String name;
    private String address;
    private BluetoothDevice device;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
