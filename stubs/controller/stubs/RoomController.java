// Stand-in for the room's Bluetooth LE controller and its speaker: a device, not rebuilt here.
// It works through Robolectric's Bluetooth shadows, so that the app's own scan, GATT and RFCOMM
// code runs unchanged against it. Test scope only.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Given a name, an LE address and a signal strength: advertises to the app's LE scans, accepts
 * its GATT connection with service ffe0 / characteristic ffe1, records every byte written to it
 * as hex, keeps a status byte from what it is sent and answers each FF with the notification
 * FF, status. Its speaker is a bonded classic device at the address that the app derives from the
 * LE address (last byte with its lowest bit flipped).
 */
public class RoomController {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_MS = 500;

    private final String name;
    private final String address;
    private final int rssi;
    private final List<String> written = Collections.synchronizedList(new ArrayList<>());
    private int status;
    /** FB, FC, FD or FE while the next byte is that register's value. */
    private String register;
    private BluetoothDevice speaker;

    public RoomController(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /** Makes the controller and its bonded speaker known to the adapter and starts advertising. */
    public void putInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        int last = Integer.parseInt(address.substring(address.length() - 2), 16) ^ 0x01;
        speaker = adapter.getRemoteDevice(address.substring(0, address.length() - 2) + String.format("%02X", last));
        shadowOf(speaker).setName(name + " speaker");
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Android delivers scan results on the main thread, to every running scan.
                for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
                }
                handler.postDelayed(this, ADVERTISE_MS);
            }
        });
    }

    public BluetoothDevice speaker() {
        return speaker;
    }

    /** Every byte the app wrote, in order, as two upper-case hex digits. */
    public List<String> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    public synchronized int status() {
        return status;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                byte[] bytes = c.getValue().clone();
                app.onCharacteristicWrite(gatt, c, status);
                for (byte b : bytes) {
                    Integer answer = receive(b);
                    if (answer != null) {
                        byte[] value = {(byte) 0xFF, (byte) (int) answer};
                        c.setValue(value);
                        app.onCharacteristicChanged(gatt, c, value);
                    }
                }
            }
        });
        shadow.notifyConnection(address);
    }

    /** Takes one byte; returns the status to notify when the byte asked for it. */
    private synchronized Integer receive(byte b) {
        String hex = String.format("%02X", b);
        written.add(hex);
        if (register != null) {
            register = null;
            return null;
        }
        switch (hex) {
            case "F8": status |= 0x80; break;
            case "F9": status &= ~0x80; break;
            case "FE": status |= 0x01; register = hex; break;
            case "FA": status &= ~0x01; break;
            case "20": status ^= 0x02; break;
            case "FB": case "FC": case "FD": register = hex; break;
            case "FF": return status;
        }
        return null;
    }
}
