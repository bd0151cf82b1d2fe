/*
 * Main screen that lists saved devices in a grid, scans for Bluetooth devices and hands bonded
 * ones to the A2DP profile. onCreate builds the views and loads database rows into the inherited
 * deviceList on a worker thread. It also registers a receiver for discovery and bond broadcasts
 * and starts the repeating scan timer and VolumeService; onDestroy unregisters the receiver and
 * cancels the timer. Found unbonded devices collect in blueDeviceList, and a completed bond
 * requests an A2DP proxy whose listener connects blueDevice through it. Tapping a grid item
 * connects that device, long-pressing edits or deletes it, and a side drawer opens the other
 * screens.
 */
package com.zalvaro.racersmartroom;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvaro.racersmartroom.adapter.RoomTypeListAdapter;
import com.zalvaro.racersmartroom.dao.DBManager;
import com.zalvaro.racersmartroom.model.BlueDevice;
import com.zalvaro.racersmartroom.model.Device;
import com.zalvaro.racersmartroom.util.Utils;
import com.zalvaro.racersmartroom.volumeservice.VolumeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private DrawerLayout drawerLayout;
    private Button btnMenu, btnMenu1, btnMenu2, btnMenu3, btnMenu4, btnMenu5, btnMenu6, btnMenu7, btnMenuBT, btnMenuPerson;
    private TextView ivMenu1Text, ivMenu2Text, ivMenu3Text, ivMenu5Text, ivMenu6Text, ivMenu7Text, ivMenuBTText, ivMenuPersonText;
    private GridView gvDevice;
    private DBManager dbManager;
    /**
     * Filled by initData's worker thread, then merged into deviceList on the UI thread; each call
     * replaces it rather than appending to it.
     */
    private ArrayList<Device> deviceListFromDB;
    /**
     * Device picked by the last grid tap or context-menu action; the dialog's OK handler reads
     * this field when it is clicked, so it edits whichever device is current at that moment.
     */
    private Device nowDevice;
    /**
     * Null until the first showDialog call builds it, then reused for every later edit.
     */
    private MyDialog bsDialog;
    private View dialogView;
    private EditText etRoomName;
    private Spinner spinnerType;
    /**
     * spinnerTypeIndex tracks the spinner's last selected position and becomes the saved type;
     * nowDeviceType holds nowDevice's type when the dialog opens.
     */
    private int spinnerTypeIndex = 0, nowDeviceType;
    /**
     * Time in ms of the last back press that showed the exit message; starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Views must exist before initListener attaches handlers and before the adapter is set on
        // the grid.
        initView();
        initListener();
        dbManager = new DBManager(this);
        initData();
        // deviceListAdapter is inherited; initData fills its list asynchronously and then calls
        // notifyDataSetChanged, so the grid can appear empty at first.
        gvDevice.setAdapter(deviceListAdapter);
        // A long press on a grid item opens the menu built in onCreateContextMenu.
        registerForContextMenu(gvDevice);
        // One receiver handles the end of discovery, each found device and bond-state changes, and
        // it stays registered until onDestroy.
        mFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, mFilter);
        // The first scan runs 500 ms after start, then every 30000 ms on the timer's own thread,
        // until onDestroy cancels the timer.
        timer = new Timer();
        timer.schedule(task, 500, 30000);//啟動SCAN
        startService(new Intent(this, VolumeService.class));//啟動背景Service
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background video is set up again on every resume, not only when the activity is
        // created.
        initBGVideo(videoView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Cancelling stops further scans; a run already in progress is allowed to finish.
        timer.cancel();
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread, so startDiscovery is called off the UI thread; no scan
            // happens while haveBluetoothPermission is false.
            if (haveBluetoothPermission) {
                startDiscovery();
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device extra is read for every action, but only the found and bond-changed
            // branches use it.
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {//搜索到的不是已配对的蓝牙设备
                // Bonded devices are skipped, so blueDeviceList gathers unbonded ones only, and an
                // address already in the list is ignored. For example, a device reported again on
                // each 30 s scan is added once.
                if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    boolean exist = false;
                    for (BlueDevice blueDevice : blueDeviceList) {
                        if (blueDevice.getAddress().equals(remoteDevice.getAddress())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        BlueDevice blueDevice = new BlueDevice();
                        blueDevice.setName(remoteDevice.getName());
                        blueDevice.setAddress(remoteDevice.getAddress());
                        blueDevice.setDevice(remoteDevice);
                        blueDeviceList.add(blueDevice);
                        Log.d("onReceive", "搜索结果......" + remoteDevice.getName() + "@" + remoteDevice.getAddress());
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                switch (remoteDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d("onReceive", "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("onReceive", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("onReceive", "完成配对");
                        // The proxy arrives later in mProfileServiceListener.onServiceConnected,
                        // which does the actual connecting.
                        bluetoothAdapter.getProfileProxy(context, mProfileServiceListener, BluetoothProfile.A2DP);
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.d("onReceive", "搜索完成......");
            }
        }
    };

    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceDisconnected(int profile) {
        }

        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
            } else if (profile == BluetoothProfile.A2DP) {
                try {
                    a2dp = (BluetoothA2dp) proxy;
                    // The device passed is the inherited blueDevice field; connect is attempted
                    // only when its A2DP state is not STATE_CONNECTED. Any exception from the
                    // cast, the method lookup or the call is logged and dropped.
                    if (a2dp.getConnectionState(blueDevice.getDevice()) != BluetoothProfile.STATE_CONNECTED) {
                        // connect() is hidden in the SDK, so it is called by reflection
                        a2dp.getClass().getMethod("connect", BluetoothDevice.class).invoke(a2dp, blueDevice.getDevice());
                        Log.d("onServiceConnected", "BluetoothA2dp连接成功");
                    }
                } catch (Exception e) {
                    Log.e("onServiceConnected", e.getMessage());
                }
            }
        }
    };

    /**
     * Runs on a new thread. Any open gatt is disconnected and closed before the database is read;
     * its rows are merged into deviceList on the UI thread.
     */
    private void initData() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An earlier GATT connection is released before the reload, and gatt is set to
                    // null so later code sees no open connection.
                    if (gatt != null) {
                        gatt.disconnect();
                        gatt.close();
                        gatt = null;
                    }
                    deviceListFromDB = dbManager.queryAll();
                    // The list behind the grid changes on the UI thread only.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Example: deviceList holds A and the database returns A, B, B. A is
                            // skipped, the first B is appended with status 0 and conn false, and
                            // the second B is skipped because deviceList now contains it.
                            for (Device d1 : deviceListFromDB) {
                                boolean flag = false;
                                for (Device d2 : deviceList) {
                                    if (d2.getAddress().equals(d1.getAddress())) {
                                        flag = true;
                                        break;
                                    }
                                }
                                if (!flag) {
                                    d1.setStatus(0);//標記成未提供
                                    d1.setConn(false);
                                    deviceList.add(d1);
                                }
                            }
                            deviceListAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    Log.e("Exception_initData", e.getMessage());
                }
            }
        }).start();
    }

    private void initView() {
        videoView = (VideoView) findViewById(R.id.videoView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setBackground(null);
        btnMenu1 = (Button) findViewById(R.id.btnMenu1);
        btnMenu2 = (Button) findViewById(R.id.btnMenu2);
        btnMenu3 = (Button) findViewById(R.id.btnMenu3);
        btnMenu4 = (Button) findViewById(R.id.btnMenu4);
        btnMenu5 = (Button) findViewById(R.id.btnMenu5);
        btnMenu6 = (Button) findViewById(R.id.btnMenu6);
        btnMenu7 = (Button) findViewById(R.id.btnMenu7);
        btnMenuPerson = (Button) findViewById(R.id.btnMenuPerson);
        btnMenuBT = (Button) findViewById(R.id.btnMenuBT);
        // Menu 2 and menu 3 get greyscale backgrounds, and they and the person button are
        // disabled; onClick has no case for any of the three.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.menu2);
        bitmap = Utils.grey(bitmap);
        btnMenu2.setEnabled(false);
        btnMenu2.setBackground(new BitmapDrawable(res, bitmap));
        bitmap = BitmapFactory.decodeResource(res, R.drawable.menu3);
        bitmap = Utils.grey(bitmap);
        btnMenu3.setEnabled(false);
        btnMenu3.setBackground(new BitmapDrawable(res, bitmap));
        bitmap = BitmapFactory.decodeResource(res, R.drawable.menu_person);
        bitmap = Utils.grey(bitmap);
        btnMenuPerson.setEnabled(false);
        ivMenuPersonText = (TextView) findViewById(R.id.ivMenuPersonText);
        ivMenuPersonText.setTypeface(typeFaceLight);
        ivMenu1Text = (TextView) findViewById(R.id.ivMenu1Text);
        ivMenu1Text.setTypeface(typeFaceLight);
        ivMenu2Text = (TextView) findViewById(R.id.ivMenu2Text);
        ivMenu2Text.setTypeface(typeFaceLight);
        ivMenu3Text = (TextView) findViewById(R.id.ivMenu3Text);
        ivMenu3Text.setTypeface(typeFaceLight);
        ivMenu5Text = (TextView) findViewById(R.id.ivMenu5Text);
        ivMenu5Text.setTypeface(typeFaceLight);
        ivMenu6Text = (TextView) findViewById(R.id.ivMenu6Text);
        ivMenu6Text.setTypeface(typeFaceLight);
        ivMenu7Text = (TextView) findViewById(R.id.ivMenu7Text);
        ivMenu7Text.setTypeface(typeFaceLight);
        ivMenuBTText = (TextView) findViewById(R.id.ivMenuBTText);
        ivMenuBTText.setTypeface(typeFaceLight);
        gvDevice = (GridView) findViewById(R.id.gvDevice);
    }

    private void initListener() {
        btnMenu.setOnClickListener(this);
        btnMenu1.setOnClickListener(this);
        btnMenu2.setOnClickListener(this);
        btnMenu3.setOnClickListener(this);
        btnMenu4.setOnClickListener(this);
        btnMenu5.setOnClickListener(this);
        btnMenu6.setOnClickListener(this);
        btnMenu7.setOnClickListener(this);
        btnMenuPerson.setOnClickListener(this);
        btnMenuBT.setOnClickListener(this);
        gvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    nowDevice = deviceList.get(i);
                    // Status 0 and 1 both set context to this activity and call
                    // connBluetoothDevice; any other status does nothing.
                    switch (nowDevice.getStatus()) {
                        case 0://標記成連不上的，再連線
                        case 1://標記成連得上的才能做連線
                            context = HomeActivity.this;
                            connBluetoothDevice(nowDevice);
                            break;
                    }
                } catch (Exception e) {
                    // Any exception, such as a position past the end of deviceList, opens
                    // DeviceControlActivity instead of connecting.
                    Intent intent = new Intent(HomeActivity.this, DeviceControlActivity.class);
                    startActivity(intent);
                    Log.e("Error_onItemClick", e.getMessage() + "/" + deviceList.size());
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0 (edit) and 1 (delete) are the values onContextItemSelected switches on.
        menu.add(0, 0, 0, R.string.home_edit);
        menu.add(0, 1, 0, R.string.home_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The position indexes deviceList, the list behind the grid.
            int index = info.position;
            Log.e("position", String.valueOf(index));
            nowDevice = deviceList.get(index);
            switch (item.getItemId()) {
                case 0:
                    showDialog();
                    break;
                case 1:
                    // A connected device is closed and marked disconnected first; then its row is
                    // deleted by address and it leaves the list.
                    if (nowDevice.isConn()) {
                        closeDevice();
                        nowDevice.setConn(false);
                    }
                    dbManager.delete(nowDevice.getAddress());
                    deviceList.remove(nowDevice);
                    deviceListAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            Log.e("Error_onContextItem", e.getMessage());
        } finally {
            // The superclass result is returned whether or not the chosen action threw.
            return super.onContextItemSelected(item);
        }
    }

    private void showDialog() {
        // Saved before the dialog is built or reused, so the spinner can be set to the device's
        // current type below.
        nowDeviceType = nowDevice.getType();
        if (bsDialog == null) {
            dialogView = getLayoutInflater().inflate(R.layout.layout_device_info_dialog, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvDeviceInfoDialogTitle);
            tvTitle.setTypeface(typeFaceSemiBold);
            tvTitle = (TextView) dialogView.findViewById(R.id.tvDeviceInfoDialogTitle1);
            tvTitle.setTypeface(typeFaceMedium);
            tvTitle = (TextView) dialogView.findViewById(R.id.tvDeviceInfoDialogTitle2);
            tvTitle.setTypeface(typeFaceMedium);
            etRoomName = (EditText) dialogView.findViewById(R.id.etRoomName);
            spinnerType = (Spinner) dialogView.findViewById(R.id.spinnerType);
            spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                    spinnerTypeIndex = index;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            typeList = res.getStringArray(R.array.type_list);
            spinnerType.setAdapter(new RoomTypeListAdapter(this, typeList));
            Button button = (Button) dialogView.findViewById(R.id.btnOK);
            button.setTypeface(typeFaceMedium);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String roomName = etRoomName.getText().toString();
                    // A blank name saves nothing and keeps the dialog open. Otherwise status -1
                    // becomes 1 and any other status is kept (0 stays 0) before the row is
                    // updated.
                    if (!roomName.trim().isEmpty()) {
                        nowDevice.setName(roomName);
                        nowDevice.setType(spinnerTypeIndex);
                        nowDevice.setStatus(nowDevice.getStatus() == -1 ? 1 : nowDevice.getStatus());
                        dbManager.update(nowDevice);
                        deviceListAdapter.notifyDataSetChanged();
                        bsDialog.dismiss();
                    }
                }
            });
            button = (Button) dialogView.findViewById(R.id.btnCancel);
            button.setTypeface(typeFaceMedium);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bsDialog.dismiss();
                }
            });
            bsDialog = new MyDialog(HomeActivity.this, 0, 0, dialogView, R.style.DialogTheme);
            // The back key cannot close it; only OK with a name or Cancel dismisses it.
            bsDialog.setCancelable(false);
        }
        // Because the dialog is reused, each opening refills the name and type from nowDevice.
        etRoomName.setText(nowDevice.getName());
        spinnerType.setSelection(nowDeviceType);
        bsDialog.show();
    }

    @Override
    public void onClick(View v) {
        // btnMenu opens the drawer. Every other handled button starts its own screen or the system
        // Bluetooth settings, then closes the drawer.
        switch (v.getId()) {
            case R.id.btnMenu:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.btnMenu1:
                startActivity(new Intent(this, Menu1Activity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.btnMenu4:
                startActivity(new Intent(this, Menu4Activity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.btnMenu5:
                startActivity(new Intent(this, Menu5Activity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.btnMenu6:
                startActivity(new Intent(this, Menu6Activity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.btnMenu7:
                startActivity(new Intent(this, Menu7Activity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.btnMenuBT:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                drawerLayout.closeDrawers();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Two presses within 2000 ms exit. With exitTime at 10000, a press at 11500 (gap
                // 1500) exits, while a press at 12500 (gap 2500) shows the message again and
                // resets exitTime.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    showMessage(res.getString(R.string.exit_message));
                    exitTime = System.currentTimeMillis();
                } else {
                    // The inherited socket is closed only if it is connected; then the activity
                    // finishes and the process ends with System.exit(0).
                    if (socket != null && socket.isConnected()) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("socket.close", e.getMessage());
                        }
                    }
                    finish();
                    System.exit(0);
                }
            }
        }
        // Returns false for every key, the back key included.
        return false;
    }
}
