/*
 * Base activity that keeps the app-wide Bluetooth state in static fields and lets every screen
 * scan, connect and send commands through it. startDiscovery starts classic discovery and a worker
 * thread that runs a BLE scan. The scan callback fills the device lists and their adapters.
 * connBluetoothDevice takes a BluetoothDevice recorded by that scan, opens one GATT connection,
 * picks the service and characteristic UUIDs once services are discovered, and turns on
 * notifications. writeData sends hex commands on that connection, and each notification stores the
 * device's reply in returnValue, which getStatus and the mode checks then read. Fonts,
 * preferences, the toast and the locale are set up once, by the first onCreate in the process.
 */
package com.zalvaro.racersmartroom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvaro.racersmartroom.adapter.DeviceListAdapter;
import com.zalvaro.racersmartroom.adapter.DeviceListScanAdapter;
import com.zalvaro.racersmartroom.model.BlueDevice;
import com.zalvaro.racersmartroom.model.Device;
import com.zalvaro.racersmartroom.model.OnCharacteristicChangedListener;
import com.zalvaro.racersmartroom.util.BlueUtils;
import com.zalvaro.racersmartroom.util.Constants;
import com.zalvaro.racersmartroom.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

/**
 * All fields except isSearchFinishFlag, containsCount and the runnable and callback are static, so
 * every subclass screen shares one scan state, one set of device lists and one GATT connection.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Loaded once from the app's font assets in the first onCreate and reused by all screens.
     */
    protected static Typeface typeFaceBold;
    protected static Typeface typeFaceLight;
    protected static Typeface typeFaceMedium;
    protected static Typeface typeFaceSemiBold;
    protected static Typeface typeFaceThin;

    /**
     * deviceList holds devices the scan treats as known, whose signal is refreshed. newDeviceList
     * receives named devices found in neither list, and each list has its own adapter.
     */
    protected static ArrayList<Device> deviceList;
    protected static ArrayList<Device> newDeviceList;
    protected static DeviceListAdapter deviceListAdapter;
    protected static DeviceListScanAdapter newDeviceListAdapter;

    /**
     * bluetoothDeviceList keeps every BluetoothDevice the scan reports, without repeats, so
     * connBluetoothDevice can turn an address back into a device. getBlueDeviceFromBLEAddress
     * searches blueDeviceList.
     */
    protected static ArrayList<BluetoothDevice> bluetoothDeviceList;
    protected static ArrayList<BlueDevice> blueDeviceList;
    protected static BluetoothA2dp a2dp;
    protected static BluetoothAdapter bluetoothAdapter;
    protected static Thread discoveryThread;
    /**
     * Volatile because the scan callback sets it while the discovery thread polls it in its wait
     * loop. containsCount counts results from already-listed new devices since the last new device
     * was added.
     */
    protected volatile boolean isSearchFinishFlag = false;
    protected int containsCount = 0;
    /**
     * Set and cleared by the discovery thread itself, so startDiscovery can skip launching a
     * second scanner thread.
     */
    protected static boolean isThreadRunning = false;

    public static BluetoothSocket socket;
    protected static BlueDevice blueDevice;

    protected static Toast toast;
    protected static SharedPreferences sharedPreferences;
    protected static Configuration config;
    protected static DisplayMetrics dm;
    protected static Resources res;

    /**
     * Cleared after the first onCreate, so the setup block runs once per process and not once per
     * screen.
     */
    private static boolean isFirst = true;
    protected static boolean haveBluetoothPermission;
    protected static IntentFilter mFilter;

    protected static String[] typeList;
    protected static Context context;

    /**
     * The single listener is shared by all screens, since it is static. The UUID fields are chosen
     * in onServicesDiscovered and read by writeData.
     */
    protected static OnCharacteristicChangedListener mOnCharacteristicChangedListener;
    protected static BluetoothGatt gatt;
    protected static UUID service_UUID;
    protected static UUID write_UUID_chara;
    protected static UUID notify_UUID_chara;
    /**
     * Last status byte or hex string received by notification. It is set to STATUS_RETURN_00
     * during first setup, so the mode checks never compare against null.
     */
    private static String returnValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFirst) {
            typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet-Bold.ttf");
            typeFaceLight = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet-Light.ttf");
            typeFaceMedium = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet-Medium.ttf");
            typeFaceSemiBold = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet-SemiBold.ttf");
            typeFaceThin = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet-Thin.ttf");
            deviceList = new ArrayList<>();
            newDeviceList = new ArrayList<>();
            deviceListAdapter = new DeviceListAdapter(this, deviceList);
            newDeviceListAdapter = new DeviceListScanAdapter(this, newDeviceList);
            bluetoothDeviceList = new ArrayList<>();
            blueDeviceList = new ArrayList<>();

            // A single reused Toast, so showMessage replaces the visible text instead of queuing
            // new toasts.
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            sharedPreferences = getSharedPreferences("rst", MODE_PRIVATE);

            res = getResources();
            dm = res.getDisplayMetrics();
            config = res.getConfiguration();
            // The UI language comes from the stored "lan" preference, falling back to the system
            // language. "zh-rTW" is a resource qualifier, so it maps to Locale.TAIWAN as in
            // Menu5Activity.updateLanguage.
            config.setLocale(getLanguage().equals("zh-rTW") ? Locale.TAIWAN : new Locale(getLanguage()));
            res.updateConfiguration(config, dm);
            isFirst = false;
            returnValue = Constants.STATUS_RETURN_00;
        }
        // Below API 23 permissions are granted at install, so the flag is set without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                haveBluetoothPermission = true;
            }
        } else {
            haveBluetoothPermission = true;
        }
    }

    /**
     * Replaces any earlier listener. Only the latest one hears onCharacteristicChanged.
     */
    public void setOnCharacteristicChangedListener(OnCharacteristicChangedListener onCharacteristicChangedListener) {
        mOnCharacteristicChangedListener = onCharacteristicChangedListener;
    }

    /**
     * openBluetooth must run first, because it sets bluetoothAdapter. A discovery already in
     * progress is cancelled and started again, so each call restarts classic discovery. Any
     * exception, such as a device without Bluetooth leaving bluetoothAdapter null, is only logged.
     */
    protected void startDiscovery() {
        try {
            openBluetooth();
            if (!isThreadRunning) {
                discoveryThread = new Thread(discoveryRunnable);
                discoveryThread.start();
            }
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        } catch (Exception e) {
            Log.e("startDiscovery", e.getMessage());
        }
    }

    /**
     * getBluetoothLeScanner returns null while Bluetooth is off, for example just after enable().
     * The loop tries up to five times with 2 s sleeps, about 10 s in all, before giving up without
     * scanning.
     */
    protected Runnable discoveryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                isThreadRunning = true;
                Log.d("scan start", "*****************");
                // Resets the stop condition for this scan, since the callback object is reused
                // across scans.
                isSearchFinishFlag = false;
                containsCount = 0;
                int count = 5;
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                while (count > 0) {
                    count--;
                    if (scanner != null) {
                        break;
                    }
                    Thread.sleep(2000);
                    scanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                if (scanner != null) {
                    scanner.startScan(callback);
                    // Spins until the scan callback decides the scan is done, or for 10 s (200
                    // waits of 50 ms) when it never does, as when only saved devices answer.
                    count = 200;
                    while (!isSearchFinishFlag && count-- > 0) {
                        Thread.sleep(50);
                    }
                    // Stops with the same callback instance that started the scan, which is how
                    // the scanner identifies the scan.
                    scanner.stopScan(callback);
                }
                Log.d("scan end", "*****************");
            } catch (Exception e) {
                Log.e("discoveryRunnable", e.getMessage());
            } finally {
                // Runs even after an exception or interrupt, so a later startDiscovery can launch
                // a new thread.
                isThreadRunning = false;
            }
        }
    };

    /**
     * Each result follows one of three paths. A device in deviceList gets its RSSI refreshed. A
     * device already in newDeviceList counts towards ending the scan. Any other device with a name
     * is added to newDeviceList.
     */
    protected ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Device dev;
            BluetoothDevice device = result.getDevice();
            // BluetoothDevice equality is by address, so repeated advertisements of one device add
            // it only once.
            if (!bluetoothDeviceList.contains(device)) {
                bluetoothDeviceList.add(device);
            }
            // Besides finding the entry, isContains sets status 1 on entries whose type is 0 or
            // more.
            if ((dev = isContains(device, false)) != null) {
                dev.setSignal(result.getRssi());
                deviceListAdapter.notifyDataSetChanged();
                newDeviceListAdapter.notifyDataSetChanged();
            } else {
                if ((dev = isContains(device, true)) == null) {
                    // Devices that advertise no name are recorded for connecting but never shown
                    // as new entries.
                    if (device.getName() != null) {
                        Device newDev = new Device();
                        newDev.setAddress(device.getAddress());
                        newDev.setName(device.getName() + "");
                        // Type and status -1 mark an entry that the scan found but that has not
                        // been set up. isContains leaves the status of such entries alone.
                        newDev.setType(-1);
                        newDev.setUuid("");
                        newDev.setStatus(-1);
                        newDev.setConn(false);
                        newDev.setSignal(result.getRssi());
                        newDeviceList.add(newDev);
                        // A new device restarts the repeat count, so the scan ends only after more
                        // than 20 results in a row from listed new devices.
                        containsCount = 0;
                        // Re-sorts after every insert, so the strongest signal stays on top.
                        orderDevList(newDeviceList, true);
                        newDeviceListAdapter.notifyDataSetChanged();
                        Log.d("callback", "BLE: " + device.getName() + "/" + device.getAddress() + "#" + result.getRssi());
                    }
                } else {
                    // stop scanning once only already-known devices keep showing up
                    containsCount++;
                    if (containsCount > 20) {
                        isSearchFinishFlag = true;
                    }
                }
            }
        }
    };

    /**
     * True sorts by descending RSSI. Since RSSI is negative, the strongest signal comes first.
     * Subtraction is safe because RSSI values are small.
     */
    private void orderDevList(ArrayList<Device> devList, boolean isDESC) {
        if (!isDESC) {
            Collections.sort(devList, new Comparator<Device>() {
                @Override
                public int compare(Device o1, Device o2) {
                    return o1.getSignal() - o2.getSignal();
                }
            });
        } else {
            Collections.sort(devList, new Comparator<Device>() {
                @Override
                public int compare(Device o1, Device o2) {
                    return o2.getSignal() - o1.getSignal();
                }
            });
        }
    }

    /**
     * enable() only starts switching Bluetooth on and returns before it is on, which is why the
     * discovery thread waits for the scanner.
     */
    protected void openBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } else {
            Log.e("error", "no bluetooth device.");
        }
    }

    // 连接蓝牙设备
    protected void connBluetoothDevice(final Device dev) {
        // The BluetoothDevice is looked up among devices seen by scanning, by the Device's
        // address.
        final BluetoothDevice device = getBluetoothDevice(dev.getAddress());
        try {
            // 已连接，此时仅打开操作界面
            if (gatt != null) {
                String addr = gatt.getDevice().getAddress();
                if (addr.equals(dev.getAddress())) {
                    startActivity(new Intent(context, DeviceControlActivity.class));
                    return;
                }
                Log.e("gatt", "地址：" + addr + "，断开中……");
                closeDevice();
                getDevice(addr).setConn(false);
                deviceListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("gatt", e.getMessage());
        }
        Log.e("gatt", "地址：" + dev.getAddress() + "，连接中……");
        // autoConnect false asks for a direct connection. The callbacks run on a Bluetooth binder
        // thread, not the UI thread.
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                try {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.e("gatt", "连接成功");
                            getDevice(gatt.getDevice().getAddress()).setConn(true);
                            // Service discovery leads to onServicesDiscovered, where the UUIDs are
                            // chosen and notifications are enabled.
                            gatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            Log.e("gatt", "已断开连接");
                            // A disconnected client is closed, as on failure, and its device shown
                            // unconnected.
                            gatt.close();
                            BaseActivity.gatt = null;
                            getDevice(gatt.getDevice().getAddress()).setConn(false);
                        }
                    } else {
                        // Any non-success status closes the client whatever the new state, and the
                        // device entry's flag is left as it was.
                        Log.e("gatt", "失败==" + status);
                        gatt.close();
                        BaseActivity.gatt = null;
                    }
                } catch (Exception e) {
                    Log.e("Error_gatt", e.getMessage());
                } finally {
                    // The adapter is refreshed on the UI thread after every state change,
                    // including failures and exceptions, because this callback runs off the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Writes complete asynchronously. This only logs the result and does not feed back
                // into writeData.
                Log.e("Write", "onCharacteristicWrite()  status=" + status + ",value=" + Utils.bytesToHexString(characteristic.getValue()) + ",rawValue=" + characteristic.getValue());
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.e("Read", "onCharacteristicRead()  status=" + status + ",value=" + Utils.bytesToHexString(characteristic.getValue()) + ",rawValue=" + characteristic.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                try {
                    String value = Utils.bytesToHexString(characteristic.getValue());
                    Log.e("Changed", "onCharacteristicChanged,value=" + value + ",rawValue=" + characteristic.getValue());
                    // A 2-byte notification such as "AA81" keeps only its last byte, "81", which
                    // the mode checks compare against the status constants. Replies of any other
                    // length are stored whole.
                    if (value.length() == 4) {
                        returnValue = value.substring(value.length() - 2);
                    } else {
                        returnValue = value;
                    }
                    // The listener is called after returnValue is updated, so it can already read
                    // the new status.
                    if (mOnCharacteristicChangedListener != null) {
                        mOnCharacteristicChangedListener.onCharacteristicChanged(gatt, characteristic);
                    }
                } catch (Exception e) {
                    Log.e("Error_onCharaChanged", e.getMessage());
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.e("gatt", "onServicesDiscovered()---建立连接");
                // The first service whose lower-cased UUID equals either of the two known service
                // constants sets all three UUIDs. When none matches, the UUIDs of an earlier
                // connection stay in place.
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().toString().toLowerCase().equals(Constants.SERVICE_UUID_JDY19)) {
                        service_UUID = UUID.fromString(Constants.SERVICE_UUID_JDY19);
                        write_UUID_chara = UUID.fromString(Constants.WRITE_CHARA_UUID_JDY19);
                        notify_UUID_chara = UUID.fromString(Constants.NOTIFY_CHARA_UUID_JDY19);
                        break;
                    } else if (service.getUuid().toString().toLowerCase().equals(Constants.SERVICE_UUID_RACER03_HX)) {
                        service_UUID = UUID.fromString(Constants.SERVICE_UUID_RACER03_HX);
                        write_UUID_chara = UUID.fromString(Constants.WRITE_CHARA_UUID_RACER03_HX);
                        notify_UUID_chara = UUID.fromString(Constants.NOTIFY_CHARA_UUID_RACER03_HX);
                        break;
                    }
                }
                // Notifications need both the local flag and a write of ENABLE_NOTIFICATION_VALUE
                // to the characteristic's descriptors. Each descriptor of the notify
                // characteristic is written.
                gatt.setCharacteristicNotification(gatt.getService(service_UUID).getCharacteristic(notify_UUID_chara), true);
                for (BluetoothGattDescriptor descriptor : gatt.getService(service_UUID).getCharacteristic(notify_UUID_chara).getDescriptors()) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        });
        // The control screen opens at once, without waiting for the connection or for service
        // discovery to finish.
        startActivity(new Intent(context, DeviceControlActivity.class));
    }

    /**
     * data is a hex string turned into bytes and written to the chosen write characteristic. The
     * write is asynchronous. Without a connection or a matching service the exception is logged
     * and nothing is sent.
     */
    protected void writeData(String data) {
        try {
            BluetoothGattCharacteristic chara = gatt.getService(service_UUID).getCharacteristic(write_UUID_chara);
            chara.setValue(Utils.hexStringToBytes(data));
            gatt.writeCharacteristic(chara);
        } catch (Exception e) {
            Log.e("Exception_writeData", e.getMessage());
        }
    }

    protected void putSharedPreferences(String key, String v) {
        // commit writes synchronously, so the value is on disk before this returns.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, v);
        editor.commit();
    }

    protected String getSharedPreferences(String key) {
        // A missing key reads as "", and getLanguage treats that as having no stored choice.
        return sharedPreferences.getString(key, "");
    }

    /**
     * The stored "lan" value wins. Otherwise the default locale's language code is used, for
     * example "en".
     */
    protected String getLanguage() {
        String language = getSharedPreferences("lan");
        if (language == null || language.equals("")) {
            language = Locale.getDefault().getLanguage();
        }
        Log.e("getLanguage", language);
        return language;
    }

    protected void showMessage(String msg) {
        toast.setText(msg);
        toast.show();
    }

    protected void backAction(Activity activity) {
        activity.finish();
    }

    /**
     * Plays the bundled index_bg video and restarts it on every completion, so it loops forever.
     */
    protected void initBGVideo(final VideoView videoView) {
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.index_bg));
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    /**
     * 根据BLE地址获取BlueDevice
     *
     * @param address BLE地址
     */
    protected void getBlueDeviceFromBLEAddress(String address) {
        // Parses the last address octet as hex, so an address ending in ":3A" gives 58.
        int value = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1), 16);
        // (~v ^ 0xFE) keeps only the low byte, so it equals v ^ 0x01 and flips the lowest bit. For
        // example, 0x3A becomes 0x3B and 0x3B becomes 0x3A. Below API 26, which lacks
        // Byte.toUnsignedInt, the same byte is masked to 0..255.
        byte lastByte = (byte) (~(byte) value ^ 0xFE);
        int newAddress;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newAddress = Byte.toUnsignedInt(lastByte);
        } else {
            newAddress = lastByte & 0xFF;
        }
        // The suffix is two upper-case hex digits: 0x0A turns into 0x0B, which is written as "0B".
        // The match is case-sensitive against upper-case hex.
        String lastAddress = String.format("%02X", newAddress);
        // Swaps the last two characters for the new octet. When no entry matches, blueDevice keeps
        // whatever it held before.
        String bleAddress = address.substring(0, address.length() - 2) + lastAddress;
        Log.d("AddressTransform", " " + newAddress + ":" + lastAddress);
        for (BlueDevice dev : blueDeviceList) {
            Log.d("blueDeviceList", dev.getName() + "#" + dev.getAddress() );
            if (dev.getAddress().equals(bleAddress)) {
                blueDevice = dev;
                break;
            }
        }
    }

    // 判断当前蓝牙设备列表中是否已经包含此设备
    private Device isContains(BluetoothDevice device, boolean isNewList) {
        // Only the first entry with the same address counts. The chosen list is newDeviceList when
        // isNewList is true, otherwise deviceList.
        Device dev = null;
        ArrayList<Device> list = isNewList ? newDeviceList : deviceList;
        for (Device i : list) {
            if (i.getAddress().equals(device.getAddress())) {
                dev = i;
                // Marks an entry that has a type as seen again, setting its status to 1.
                if (i.getType() > -1)
                    i.setStatus(1);
                break;
            }
        }
        return dev;
    }

    /**
     * Searches only deviceList, so devices that appear only among the new scan results give null.
     */
    protected Device getDevice(String address) {
        Device dev = null;
        for (Device i : deviceList) {
            if (i.getAddress().equals(address)) {
                dev = i;
                break;
            }
        }
        return dev;
    }

    /**
     * Returns null for an address the scan never reported.
     */
    protected BluetoothDevice getBluetoothDevice(String address) {
        BluetoothDevice dev = null;
        for (BluetoothDevice i : bluetoothDeviceList) {
            if (i.getAddress().equals(address)) {
                dev = i;
                break;
            }
        }
        return dev;
    }

    /**
     * Closes the classic socket, unpairs blueDevice and tears down the GATT client, in that order.
     * One try block covers all three, so an exception in an early step skips the later ones.
     */
    public void closeDevice() {
        try {
            Log.d("closeDevice", "socket:" + (socket != null));
            if (socket != null) {
                socket.close();
                socket = null;
            }
            Log.d("closeDevice", "blueDevice:" + (blueDevice != null));
            if (blueDevice != null) {
                BlueUtils.unpairDevice(blueDevice.getDevice());
            }
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        } catch (Exception e) {
            Log.e("closeDevice", e.getMessage());
        }
    }

    /**
     * Sends the status query and then blocks the calling thread for DELAY_TIME so the notification
     * can update returnValue. A reply arriving later leaves the previous status in place.
     */
    protected void getStatus() {
        writeData(Constants.GET_STATUS);
        try {
            Thread.sleep(Constants.DELAY_TIME);
        } catch (InterruptedException e) {
            Log.e("getStatus", e.getMessage());
        }
    }

    /**
     * True when the fresh reply is one of the 80 to 83 status constants.
     */
    protected boolean isRGBMode() {
        getStatus();
        return (returnValue.equals(Constants.STATUS_RETURN_80) || returnValue.equals(Constants.STATUS_RETURN_81) || returnValue.equals(Constants.STATUS_RETURN_82) || returnValue.equals(Constants.STATUS_RETURN_83));
    }

    /**
     * Does not query the device, so it reads whatever the last getStatus, isRGBMode or isMusicMode
     * left in returnValue.
     */
    protected boolean isBeating() {
        return (returnValue.equals(Constants.STATUS_RETURN_81) || returnValue.equals(Constants.STATUS_RETURN_83));
    }

    /**
     * True for any reply other than the 00, 01, 80 and 81 constants, so unrecognized or multi-byte
     * replies also count as music mode.
     */
    protected boolean isMusicMode() {
        getStatus();
        return !(returnValue.equals(Constants.STATUS_RETURN_00) || returnValue.equals(Constants.STATUS_RETURN_01) || returnValue.equals(Constants.STATUS_RETURN_80) || returnValue.equals(Constants.STATUS_RETURN_81));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the location request made in onCreate.
        if (requestCode == 1) {
            // Only a grant changes the flag; a denial, or an interrupted request with no results,
            // leaves it unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                haveBluetoothPermission = true;
            }
        }
    }

    /**
     * The OK button has an empty handler, so pressing it only dismisses the dialog.
     */
    protected void showNoConnDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.no_conn_message).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }
}
