/*
 * Runs the room control screen: a drawer menu, six light-mode buttons, a hidden brightness panel
 * and a bottom row of four buttons built in code, with every tap, long-press and touch going to
 * the handlers of this one class. On create it adds bonded Bluetooth devices to the shared device
 * list, and on resume it registers itself for characteristic changes and restarts the background
 * video. Most light commands take two steps: a tap stores the command in writeCommand, sets
 * isReadState and writes a status query. onCharacteristicChanged then reads the status byte, and a
 * timer switches off beating and RGB if they are on before it writes the stored command. The
 * isBeating and isRGB flags are shared by those replies, that timer thread and the result returned
 * from ColorControlActivity.
 */
package com.zalvaro.racersmartroom;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvaro.racersmartroom.model.BlueDevice;
import com.zalvaro.racersmartroom.model.OnCharacteristicChangedListener;
import com.zalvaro.racersmartroom.util.BlueUtils;
import com.zalvaro.racersmartroom.util.Constants;
import com.zalvaro.racersmartroom.util.ScreenUtils;
import com.zalvaro.racersmartroom.util.Utils;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceControlActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, OnCharacteristicChangedListener {

    /**
     * 0 means no mode chosen yet. The mode buttons set 1 to 6.
     */
    private int nowMode = 0; //當前mode

    /**
     * Ids given to the four buttons built in code. onClick switches on them next to R.id values,
     * so they must not equal any layout id or a tap would run the wrong case.
     */
    private static final int OFF_BTN = 1;
    private static final int HOME_BTN = 2;
    private static final int LIGHT_BTN = 3;
    private static final int MUSIC_BTN = 4;

    private VideoView videoView;
    private LinearLayout bottomLL;
    private RelativeLayout hiddenRL;
    /**
     * One LayoutParams object shared by all four bottom buttons, filled in initView from the
     * screen width.
     */
    private LinearLayout.LayoutParams params;
    private DrawerLayout drawerLayout;
    private RelativeLayout rlContent;

    private Button btnMenu, btnMenu1, btnMenu2, btnMenu3, btnMenu4, btnMenu5, btnMenu6, btnMenu7, btnMenuPerson, btnMenuBT;
    private Button btnMode1, btnMode2, btnMode3, btnMode4, btnMode5, btnMode6;
    private Button offButton, homeButton, lightButton, musicButton;
    private Button btnSub, btnAdd;
    private ImageButton btnMainTask10, btnMainTask50, btnMainTask100;
    private TextView ivMenuPersonText, ivMenu1Text, ivMenu2Text, ivMenu3Text, ivMenu5Text, ivMenu6Text, ivMenu7Text, ivMenuBTText;
    private TextView tvMode1Text, tvMode2Text, tvMode3Text, tvMode4Text, tvMode5Text, tvMode6Text;
    /**
     * Command waiting for the next status reply. A tap sets it, and onCharacteristicChanged takes
     * and clears it. A reply that can't be parsed leaves it in place.
     */
    private String writeCommand;
    /**
     * Reset to zero when a reply's write sequence starts.
     */
    private int writeCount = 0;
    /**
     * isBeating and isRGB mirror the last status byte and are cleared as the timer switches those
     * features off. isReadState is true only between a status query and the next characteristic
     * change.
     */
    private boolean isBeating, isRGB, isReadState;
    /**
     * Request code for ColorControlActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE = 678;
    private boolean hadCheckMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        initView();
        // Must follow initView, because it attaches handlers to the fields initView fills, and the
        // four bottom buttons exist only after initView creates them.
        initListener();

        // Merges bonded devices into the inherited blueDeviceList by address, so an address
        // already present is not added twice. Any exception in the loop is only logged, and
        // devices added before it stay in the list.
        try {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                boolean hasDevice = false;
                // Linear scan of the whole list for each bonded device.
                for (BlueDevice bd : blueDeviceList) {
                    if (bd.getAddress().equals(device.getAddress())) {
                        hasDevice = true;
                        break;
                    }
                }
                if (!hasDevice) {
                    BlueDevice newBlueDevice = new BlueDevice();
                    newBlueDevice.setName(device.getName());
                    newBlueDevice.setAddress(device.getAddress());
                    newBlueDevice.setDevice(device);
                    blueDeviceList.add(newBlueDevice);

                    Log.d("onCreate", "添加已配对设备......." + device.getName() + "@" + device.getAddress());
                }
            }
        } catch (Exception e) {
            Log.e("Exception_onCreate", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreate, so status replies keep reaching
        // onCharacteristicChanged each time this screen comes back to the front.
        setOnCharacteristicChangedListener(this);
        // The background video is started again on each resume with the view found in initView.
        initBGVideo(videoView);
    }

    /**
     * Finds the layout views, gives the menu and mode labels the light typeface, and builds the
     * four bottom buttons in code. initListener relies on every one of these fields being set.
     */
    private void initView() {

        //videoView
        videoView = (VideoView) findViewById(R.id.videoView);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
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

        // The first menu entry is disabled and drawn from a grey copy of its drawable, and
        // initListener gives it no click handler either.
        Bitmap greyBitmap = Utils.grey(BitmapFactory.decodeResource(res, R.drawable.menu1));
        btnMenu1.setEnabled(false);
        btnMenu1.setBackground(new BitmapDrawable(res, greyBitmap));

        btnMode1 = (Button) findViewById(R.id.btnMode1);
        btnMode2 = (Button) findViewById(R.id.btnMode2);
        btnMode3 = (Button) findViewById(R.id.btnMode3);
        btnMode4 = (Button) findViewById(R.id.btnMode4);
        btnMode5 = (Button) findViewById(R.id.btnMode5);
        btnMode6 = (Button) findViewById(R.id.btnMode6);
        tvMode1Text = (TextView) findViewById(R.id.tvMode1Text);
        tvMode1Text.setTypeface(typeFaceLight);
        tvMode2Text = (TextView) findViewById(R.id.tvMode2Text);
        tvMode2Text.setTypeface(typeFaceLight);
        tvMode3Text = (TextView) findViewById(R.id.tvMode3Text);
        tvMode3Text.setTypeface(typeFaceLight);
        tvMode4Text = (TextView) findViewById(R.id.tvMode4Text);
        tvMode4Text.setTypeface(typeFaceLight);
        tvMode5Text = (TextView) findViewById(R.id.tvMode5Text);
        tvMode5Text.setTypeface(typeFaceLight);
        tvMode6Text = (TextView) findViewById(R.id.tvMode6Text);
        tvMode6Text.setTypeface(typeFaceLight);

        //bottomLL
        bottomLL = (LinearLayout) findViewById(R.id.bottomLL);
        // Alpha 0 makes the row fully transparent, so the background video shows through it.
        bottomLL.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Width 0 with weight 1 splits the row evenly among the four buttons. The height is a
        // sixth of the screen width and each margin a twenty-fourth, so a 1080-pixel-wide screen
        // gives 180-pixel-high buttons with 45-pixel margins on every side.
        params = new LinearLayout.LayoutParams(0, ScreenUtils.getScreenWidth(this) / 6);
        params.weight = 1.0f;
        params.setMargins(ScreenUtils.getScreenWidth(this) / 24, ScreenUtils.getScreenWidth(this) / 24, ScreenUtils.getScreenWidth(this) / 24, ScreenUtils.getScreenWidth(this) / 24);

        Drawable offButtonIcon = res.getDrawable(R.drawable.room_type_0);
        // setCompoundDrawables draws an icon at its own bounds, so each icon gets explicit pixel
        // bounds: 56 by 50 for off and home, 33 by 50 for light, 66 by 50 for music.
        offButtonIcon.setBounds(0, 0, 56, 50);

        offButton = new Button(this);
        // The off button gets an icon but no text, unlike the other three.
        offButton.setId(OFF_BTN);
        offButton.setBackgroundResource(R.drawable.button_off);
        offButton.setCompoundDrawables(null, offButtonIcon, null, null);

        Drawable homeButtonIcon = res.getDrawable(R.drawable.button_home);
        homeButtonIcon.setBounds(0, 0, 56, 50);

        homeButton = new Button(this);
        homeButton.setId(HOME_BTN);
        homeButton.setText(R.string.button_home);
        homeButton.setTextColor(res.getColor(R.color.colorButtonText));

        // Labels use size 13 when the saved "lan" preference is "en" and 16 for any other value.
        // The same check repeats for the light and music buttons.
        if (getSharedPreferences("lan").equals("en")) {
            homeButton.setTextSize(13);
        } else {
            homeButton.setTextSize(16);
        }

        homeButton.setTypeface(typeFaceMedium);
        homeButton.setBackgroundResource(R.drawable.button_bg);
        homeButton.setCompoundDrawables(null, homeButtonIcon, null, null);

        Drawable lightButtonIcon = res.getDrawable(R.drawable.button_light);
        lightButtonIcon.setBounds(0, 0, 33, 50);

        lightButton = new Button(this);
        lightButton.setId(LIGHT_BTN);
        lightButton.setText(R.string.button_light);
        lightButton.setTextColor(res.getColor(R.color.colorButtonText));

        if (getSharedPreferences("lan").equals("en")) {
            lightButton.setTextSize(13);
        } else {
            lightButton.setTextSize(16);
        }

        lightButton.setTypeface(typeFaceMedium);
        lightButton.setBackgroundResource(R.drawable.button_bg);
        lightButton.setCompoundDrawables(null, lightButtonIcon, null, null);


        Drawable musicButtonIcon = res.getDrawable(R.drawable.button_music);
        musicButtonIcon.setBounds(0, 0, 66, 50);

        musicButton = new Button(this);
        musicButton.setId(MUSIC_BTN);
        musicButton.setText(R.string.button_music);
        musicButton.setTextColor(res.getColor(R.color.colorButtonText));

        if (getSharedPreferences("lan").equals("en")) {
            musicButton.setTextSize(13);
        } else {
            musicButton.setTextSize(16);
        }

        musicButton.setTypeface(typeFaceMedium);
        musicButton.setBackgroundResource(R.drawable.button_bg);
        musicButton.setCompoundDrawables(null, musicButtonIcon, null, null);

        // The order of addView is the order of the buttons in the row: off, home, light, music.
        bottomLL.addView(offButton, params);
        bottomLL.addView(homeButton, params);
        bottomLL.addView(lightButton, params);
        bottomLL.addView(musicButton, params);

        //hiddenRL
        hiddenRL = (RelativeLayout) findViewById(R.id.hiddenRL);
        // The panel starts hidden. Long-pressing modes 1 to 3 fades it in, and tapping it or
        // opening the menu hides it.
        hiddenRL.setVisibility(View.GONE);
        hiddenRL.setBackgroundColor(Color.argb(0, 0, 0, 0));

        //其他選項
        btnMainTask10 = (ImageButton) findViewById(R.id.btnMainTask10);
        btnMainTask10.setBackground(null);
        btnMainTask50 = (ImageButton) findViewById(R.id.btnMainTask50);
        btnMainTask50.setBackground(null);
        btnMainTask100 = (ImageButton) findViewById(R.id.btnMainTask100);
        btnMainTask100.setBackground(null);
        btnSub = (Button) findViewById(R.id.btnSub);
        btnAdd = (Button) findViewById(R.id.btnAdd);
    }

    /**
     * This activity handles every control. btnMenu1 gets no handler, the person entry gets a touch
     * listener instead of a click listener, and only modes 1 to 3 get long-press.
     */
    private void initListener() {
        btnMenu.setOnClickListener(this);
        btnMenu2.setOnClickListener(this);
        btnMenu3.setOnClickListener(this);
        btnMenu4.setOnClickListener(this);
        btnMenu5.setOnClickListener(this);
        btnMenu6.setOnClickListener(this);
        btnMenu7.setOnClickListener(this);
        btnMenuPerson.setOnTouchListener(this);
        btnMenuBT.setOnClickListener(this);

        btnMode1.setOnClickListener(this);
        btnMode2.setOnClickListener(this);
        btnMode3.setOnClickListener(this);
        btnMode4.setOnClickListener(this);
        btnMode5.setOnClickListener(this);
        btnMode6.setOnClickListener(this);

        offButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);

        btnMode1.setOnLongClickListener(this);
        btnMode2.setOnLongClickListener(this);
        btnMode3.setOnLongClickListener(this);

        hiddenRL.setOnClickListener(this);

        btnMainTask10.setOnClickListener(this);
        btnMainTask50.setOnClickListener(this);
        btnMainTask100.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    /**
     * The no-connection dialog is shown without leaving the method, so the RGB check below runs
     * either way. When RGB is known to be on, CLOSE_RGB is written at once, without the status
     * round trip the taps use.
     */
    private void checkMode() {

        if (gatt == null) {
            showNoConnDialog();
        }

        if (isRGB) {
            writeData(Constants.CLOSE_RGB);
            isRGB = false;
        }
    }

    /**
     * Selects the first mode: it stores the mode command and asks for status, so
     * onCharacteristicChanged can clear beating and RGB before sending it. It then marks button 1
     * selected and all the others normal. setMode2 and setMode3 follow the same steps with their
     * own command and button.
     */
    private void setMode1() {
        writeCommand = Constants.COOLWHITE_MODE;
        // Set before the query goes out, so a reply that arrives right after the write is already
        // accepted.
        isReadState = true;
        writeData(Constants.GET_STATUS);

        btnMode1.setBackgroundResource(R.drawable.mode1_s);
        btnMode2.setBackgroundResource(R.drawable.mode2_n);
        btnMode3.setBackgroundResource(R.drawable.mode3_n);
        btnMode4.setBackgroundResource(R.drawable.mode4_n);
        btnMode5.setBackgroundResource(R.drawable.mode5_n);
        btnMode6.setBackgroundResource(R.drawable.mode6_n);

        tvMode1Text.setTextColor(res.getColor(R.color.colorModeSelect));
        tvMode2Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode3Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode4Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode5Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode6Text.setTextColor(res.getColor(R.color.colorGray));

        // Updated at once, before the device has received the command. onLongClick compares
        // against this value to avoid resending the active mode.
        nowMode = 1;
    }

    private void setMode2() {
        writeCommand = Constants.DAYLIGHT_MODE;
        isReadState = true;
        writeData(Constants.GET_STATUS);

        btnMode1.setBackgroundResource(R.drawable.mode1_n);
        btnMode2.setBackgroundResource(R.drawable.mode2_s);
        btnMode3.setBackgroundResource(R.drawable.mode3_n);
        btnMode4.setBackgroundResource(R.drawable.mode4_n);
        btnMode5.setBackgroundResource(R.drawable.mode5_n);
        btnMode6.setBackgroundResource(R.drawable.mode6_n);

        tvMode1Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode2Text.setTextColor(res.getColor(R.color.colorModeSelect));
        tvMode3Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode4Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode5Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode6Text.setTextColor(res.getColor(R.color.colorGray));

        nowMode = 2;
    }

    private void setMode3() {
        writeCommand = Constants.WARMWHITE_MODE;
        isReadState = true;
        writeData(Constants.GET_STATUS);

        btnMode1.setBackgroundResource(R.drawable.mode1_n);
        btnMode2.setBackgroundResource(R.drawable.mode2_n);
        btnMode3.setBackgroundResource(R.drawable.mode3_s);
        btnMode4.setBackgroundResource(R.drawable.mode4_n);
        btnMode5.setBackgroundResource(R.drawable.mode5_n);
        btnMode6.setBackgroundResource(R.drawable.mode6_n);

        tvMode1Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode2Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode3Text.setTextColor(res.getColor(R.color.colorModeSelect));
        tvMode4Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode5Text.setTextColor(res.getColor(R.color.colorGray));
        tvMode6Text.setTextColor(res.getColor(R.color.colorGray));

        nowMode = 3;
    }

    /**
     * Closes the drawer and fades the hidden panel in from transparent to opaque over 500 ms. The
     * VISIBLE change is what lets the panel be seen and tapped.
     */
    private void showBottomView() {
        drawerLayout.closeDrawers(); //關閉側選單
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(500);
        hiddenRL.startAnimation(alphaAnimation);
        hiddenRL.setVisibility(View.VISIBLE);
    }

    /**
     * One handler for all clicks. The whole switch runs inside a try block, so an exception in any
     * case is logged and the rest of that tap is skipped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case OFF_BTN:
                    // The power toggle uses the same query-then-write path as the modes, so
                    // beating and RGB are switched off before OPEN_CLOSE goes out.
                    writeCommand = Constants.OPEN_CLOSE;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);
                    break;
                case HOME_BTN:
                    finish();
                    break;
                case LIGHT_BTN:
                    // Started for a result so that onActivityResult can record whether RGB was
                    // left on.
                    startActivityForResult(new Intent(this, ColorControlActivity.class), REQUEST_CODE);
                    break;
                case MUSIC_BTN:

                    // With no connection there is no address, and no speaker is looked for.
                    if (gatt != null) {
                        getBlueDeviceFromBLEAddress(gatt.getDevice().getAddress());
                    }
                    // BlueUtils pairing starts only with a GATT connection, a found device and no
                    // connected socket. MusicActivity opens in every case, connected or not.
                    if (gatt != null && blueDevice != null) {
                        if (socket == null) {
                            new BlueUtils(blueDevice).doPair();
                        } else if (!socket.isConnected()) {
                            new BlueUtils(blueDevice).doPair();
                        }
                    }
                    startActivity(new Intent(DeviceControlActivity.this, MusicActivity.class));
                    break;

                case R.id.btnMenu: //開左選單
                    // Hides the panel before the drawer opens from the left.
                    hiddenRL.setVisibility(View.GONE);
                    drawerLayout.openDrawer(Gravity.LEFT);
                    break;

                case R.id.btnMenu2:
                    startActivity(new Intent(this, Menu2Activity.class));
                    drawerLayout.closeDrawers();
                    break;
                case R.id.btnMenu3:
                    startActivity(new Intent(this, Menu3Activity.class));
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
                    // Opens the system Bluetooth settings screen.
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    drawerLayout.closeDrawers();
                    break;
                case R.id.hiddenRL:
                    // Mirrors showBottomView: a 500 ms fade from opaque to transparent, then GONE.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                    alphaAnimation.setDuration(500);
                    hiddenRL.startAnimation(alphaAnimation);
                    hiddenRL.setVisibility(View.GONE);
                    break;

                case R.id.btnSub:
                    // The brightness steps here and the presets below also use the
                    // query-then-write path.
                    writeCommand = Constants.BRIGHTNESS_SUB;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);
                    break;
                case R.id.btnAdd:
                    writeCommand = Constants.BRIGHTNESS_ADD;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);
                    break;

                // Modes 1 to 3 go through shared methods because onLongClick reuses them.
                case R.id.btnMode1:
                    setMode1();
                    break;
                case R.id.btnMode2:
                    setMode2();
                    break;
                case R.id.btnMode3:
                    setMode3();
                    break;
                case R.id.btnMode4:
                    // Unlike the other modes, "AF" is written directly with no state query, so
                    // beating and RGB are not turned off first.
                    writeData(Constants.PARTY_MODE);
                    nowMode = 4;

                    btnMode1.setBackgroundResource(R.drawable.mode1_n);
                    btnMode2.setBackgroundResource(R.drawable.mode2_n);
                    btnMode3.setBackgroundResource(R.drawable.mode3_n);
                    btnMode4.setBackgroundResource(R.drawable.mode4_s);
                    btnMode5.setBackgroundResource(R.drawable.mode5_n);
                    btnMode6.setBackgroundResource(R.drawable.mode6_n);

                    tvMode1Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode2Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode3Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode4Text.setTextColor(res.getColor(R.color.colorModeSelect));
                    tvMode5Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode6Text.setTextColor(res.getColor(R.color.colorGray));

                    break;
                // Modes 5 and 6 repeat setMode1's steps inline, each with its own command and
                // button.
                case R.id.btnMode5:
                    writeCommand = Constants.GALAXY_MODE;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);

                    btnMode1.setBackgroundResource(R.drawable.mode1_n);
                    btnMode2.setBackgroundResource(R.drawable.mode2_n);
                    btnMode3.setBackgroundResource(R.drawable.mode3_n);
                    btnMode4.setBackgroundResource(R.drawable.mode4_n);
                    btnMode5.setBackgroundResource(R.drawable.mode5_s);
                    btnMode6.setBackgroundResource(R.drawable.mode6_n);

                    tvMode1Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode2Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode3Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode4Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode5Text.setTextColor(res.getColor(R.color.colorModeSelect));
                    tvMode6Text.setTextColor(res.getColor(R.color.colorGray));

                    nowMode = 5;
                    break;
                case R.id.btnMode6:
                    writeCommand = Constants.GOODNIGHT_MODE;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);

                    btnMode1.setBackgroundResource(R.drawable.mode1_n);
                    btnMode2.setBackgroundResource(R.drawable.mode2_n);
                    btnMode3.setBackgroundResource(R.drawable.mode3_n);
                    btnMode4.setBackgroundResource(R.drawable.mode4_n);
                    btnMode5.setBackgroundResource(R.drawable.mode5_n);
                    btnMode6.setBackgroundResource(R.drawable.mode6_s);

                    tvMode1Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode2Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode3Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode4Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode5Text.setTextColor(res.getColor(R.color.colorGray));
                    tvMode6Text.setTextColor(res.getColor(R.color.colorModeSelect));

                    nowMode = 6;
                    break;

                case R.id.btnMainTask10:
                    writeCommand = Constants.BRIGHTNESS_10;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);
                    break;
                case R.id.btnMainTask50:
                    writeCommand = Constants.BRIGHTNESS_50;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);
                    break;
                case R.id.btnMainTask100:
                    writeCommand = Constants.BRIGHTNESS_100;
                    isReadState = true;
                    writeData(Constants.GET_STATUS);
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            Log.e("Exception_onClick", e.getMessage());
        }
    }

    /**
     * Long-press on modes 1 to 3 opens the brightness panel, switching to that mode first only if
     * it is not already current. Returning true consumes the press, so onClick does not send the
     * mode a second time. Other views return false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btnMode1) {
            if (nowMode != 1) {
                setMode1();
            }
            showBottomView();
            return true;
        } else if (v.getId() == R.id.btnMode2) {
            if (nowMode != 2) {
                setMode2();
            }
            showBottomView();
            return true;
        } else if (v.getId() == R.id.btnMode3) {
            if (nowMode != 3) {
                setMode3();
            }
            showBottomView();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 marks RGB on and 0 marks it off. Since 0 is also RESULT_CANCELED, leaving
        // the colour screen without setting a result clears the flag. Other codes, including
        // RESULT_OK (-1), leave isRGB unchanged.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case 0:
                    isRGB = false;
                    break;
                case 1:
                    isRGB = true;
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key it returns false without calling super, so the default back handling is
        // skipped and the screen stays open. All other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press swaps the person entry to its pressed image. Release restores the image, opens
        // SelectPersonActivity and closes the drawer. Returning false lets the button carry on
        // with its normal touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.btnMenuPerson)
                btnMenuPerson.setBackgroundResource(R.drawable.menu_person_1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.btnMenuPerson) {
                btnMenuPerson.setBackgroundResource(R.drawable.menu_person);
                startActivity(new Intent(this, SelectPersonActivity.class));
                drawerLayout.closeDrawers();
            }
        }
        return false;
    }

    /**
     * Reads a reply only while isReadState is set. Two formats are accepted: a single status byte,
     * or several bytes where the first is 0xFF and the second is the status. Anything else,
     * including an empty value, leaves the flags and writeCommand untouched.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (isReadState) {
            final byte[] b;
            if (characteristic.getValue().length > 1) {
                if (characteristic.getValue()[0] == (byte) 0xFF) {
                    b = new byte[]{characteristic.getValue()[1]};
                } else b = null;
            } else if (characteristic.getValue().length == 1) {
                b = new byte[]{characteristic.getValue()[0]};
            } else b = null;

            // Among the values handled, 0x80 to 0x83 mean RGB is on and 0 to 3 mean it is off. 1,
            // 3, 0x81 and 0x83 mean beating; 2, 0x80 and 0x82 mean not. For 0x81 both flags are
            // set, so the timer sends CLOSE_BREATHE, then CLOSE_RGB, then the command on its third
            // tick. A 0 clears only isRGB and keeps the previous isBeating, and any value not
            // listed changes neither flag.
            if (b != null) {
                if (b[0] == 0) {
                    isRGB = false;
                } else if (b[0] == 1) {
                    isRGB = false;
                    isBeating = true;
                } else if (b[0] == 2) {
                    isRGB = false;
                    isBeating = false;
                } else if (b[0] == 3) {
                    isRGB = false;
                    isBeating = true;
                } else if (b[0] == (byte) 0x80) {
                    isRGB = true;
                    isBeating = false;
                } else if (b[0] == (byte) 0x81) {
                    isRGB = true;
                    isBeating = true;
                } else if (b[0] == (byte) 0x82) {
                    isRGB = true;
                    isBeating = false;
                } else if (b[0] == (byte) 0x83) {
                    isRGB = true;
                    isBeating = true;
                }

                // Without a stored command, the reply only refreshes the flags.
                if (writeCommand != null) {
                    // Each reply's sequence runs on a timer of its own and takes the pending
                    // command with it, so a sequence that ends cancels only its own timer, and a
                    // command that another tap stores meanwhile stays pending for that tap's reply.
                    final Timer timer = new Timer();
                    final String command = writeCommand;
                    writeCommand = null;
                    writeCount = 0;
                    // Each tick does one step and returns, so at most one write goes out per
                    // interval: beating off first, then RGB off, then the stored command. Each
                    // flag is cleared as its off command is written, so the command goes out on
                    // the first tick that finds both flags clear.
                    TimerTask task = new TimerTask() {
                        public void run() {
                            if (isBeating) { //是律動就先關閉律動
                                writeData(Constants.CLOSE_BREATHE);
                                isBeating = false;
                            } else {
                                if (isRGB) { //是RGB就先關閉RGB
                                    writeData(Constants.CLOSE_RGB);
                                    isRGB = false;
                                } else {
                                    // Runs on the timer thread, not the UI thread. Cancelling
                                    // its timer here is what stops the 100 ms repeat.
                                    writeData(command); //因為不是律動跟RGB，才來做原來的事情

                                    timer.cancel();
                                }
                            }
                        }
                    };
                    // The first tick comes after 1 ms, then one every Constants.DELAY_TIME ms
                    // until the command is written and the timer cancelled.
                    timer.schedule(task, 1, Constants.DELAY_TIME);
                }
            }
        }
        // Cleared after every change seen, parsed or not, so only the first notification after a
        // query is read. An unparsed reply leaves writeCommand stored for the reply to the next
        // query.
        isReadState = false;
    }
}
