/*
 * Screen for adding newly found devices. It shows the inherited newDeviceList, starts discovery on
 * create when Bluetooth permission is present, and on a tap opens a dialog for a room name and
 * type. OK stores the device in the database, moves it from newDeviceList to deviceList and
 * refreshes both adapters. The dialog is built once and reused, and onDestroy sets the inherited
 * isSearchFinishFlag.
 */
package com.zalvaro.racersmartroom;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvaro.racersmartroom.adapter.RoomTypeListAdapter;
import com.zalvaro.racersmartroom.dao.DBManager;
import com.zalvaro.racersmartroom.model.Device;

public class Menu1Activity extends BaseActivity implements View.OnClickListener {
    private Button btnBack;
    private TextView tvTitle;
    private ListView lvDevice;
    private DBManager dbManager;
    /**
     * Device picked by the last tap; the OK handler reads this field at click time, so it always
     * acts on the current pick.
     */
    private Device nowDevice;
    private MyDialog bsDialog;
    private View dialogView;
    private EditText etRoomName;
    private Spinner spinnerType;
    /**
     * Last spinner position, saved as the device type when OK is pressed.
     */
    private int spinnerTypeIndex = 0;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu1);
        initView();
        initListener();
        dbManager = new DBManager(this);
        lvDevice.setAdapter(newDeviceListAdapter);
        // Discovery starts once each time this screen is created; without permission no scan runs.
        if (haveBluetoothPermission) {
            startDiscovery();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBGVideo(videoView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set on every destroy, whether or not discovery was started.
        isSearchFinishFlag = true;
    }

    private void initView() {
        videoView = (VideoView) findViewById(R.id.videoView);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);
        lvDevice = (ListView) findViewById(R.id.lvDevice);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Positions index newDeviceList, not deviceList; any exception here is only
                    // logged.
                    nowDevice = newDeviceList.get(i);
                    showDialog();
                } catch (Exception e) {
                    Log.e("Error_onItemClick", e.getMessage() + "/" + deviceList.size());
                }
            }
        });
    }

    private void showDialog() {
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
                    // becomes 1 and other values stay (0 stays 0) before the insert.
                    if (!roomName.trim().isEmpty()) {
                        nowDevice.setName(roomName);
                        nowDevice.setType(spinnerTypeIndex);
                        nowDevice.setStatus(nowDevice.getStatus() == -1 ? 1 : nowDevice.getStatus());
                        dbManager.insert(nowDevice);
                        // The same object is appended to deviceList and removed from
                        // newDeviceList, so it leaves this list and appears with the saved
                        // devices; deviceList gets no address check here.
                        deviceList.add(nowDevice);
                        deviceListAdapter.notifyDataSetChanged();
                        newDeviceList.remove(nowDevice);
                        newDeviceListAdapter.notifyDataSetChanged();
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
            bsDialog = new MyDialog(Menu1Activity.this, 0, 0, dialogView, R.style.DialogTheme);
            // Not cancelable, so only OK with a name or Cancel closes it.
            bsDialog.setCancelable(false);
        }
        etRoomName.setText(nowDevice.getName());
        // The type always resets to position 0 for each device, while the name is prefilled from
        // nowDevice.
        spinnerType.setSelection(0);
        bsDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            backAction(this);
        }
    }
}
