/*
 * Callback type for code that is told when a Bluetooth GATT characteristic changes, given both the
 * connection and the characteristic.
 */
package com.zalvaro.racersmartroom.model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OnCharacteristicChangedListener {
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
