/*
 * Lets the user set a Bluetooth light's color, brightness and breathing mode, and opens
 * MusicActivity from the music button. A picker move, a brightness change or a tap on the
 * light-time button does not write the setting at once. It sets the isReadState, isWriteRGB and
 * isWriteBeating flags and sends GET_STATUS, and the status reply in onCharacteristicChanged
 * decides what to send. Color and breathing commands go out one per tick on a Timer, and the
 * running sequence is held in mTimer and writeRgbcount. The shared hsv, isRGB and isBeating fields
 * carry state between the UI thread and the timer thread, and isRGB becomes the activity result (1
 * or 0) on back.
 */
package com.zalvaro.racersmartroom;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvaro.racersmartroom.model.OnCharacteristicChangedListener;
import com.zalvaro.racersmartroom.util.BlueUtils;
import com.zalvaro.racersmartroom.util.Constants;
import com.zalvaro.racersmartroom.util.ScreenUtils;
import com.zalvaro.racersmartroom.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import top.defaults.colorpicker.ColorObserver;
import top.defaults.colorpicker.ColorPickerView;

public class ColorControlActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnCharacteristicChangedListener {
    private VideoView videoView;
    private Button btnBack;
    private ImageButton btnLightTime;
    private ColorPickerView colorPickerView;
    private SeekBar sbBrightness;

    private LinearLayout middleLL;
    private LinearLayout.LayoutParams paramsMiddle;
    private Button colorButton1, colorButton2, colorButton3, colorButton4, colorButton5, colorButton6, colorButton7;
    /**
     * Buttons made in code get these ids so onClick can switch on them next to the layout's R.id
     * values; only the music button among the bottom row gets an id.
     */
    private static final int COLORBUTTON1_ID = 800, COLORBUTTON2_ID = 801, COLORBUTTON3_ID = 802, COLORBUTTON4_ID = 803,
            COLORBUTTON5_ID = 804, COLORBUTTON6_ID = 805, COLORBUTTON7_ID = 806, MUSIC_BTN = 4;

    private LinearLayout bottomLL;
    private LinearLayout.LayoutParams paramsBottom;
    private Button offButton, homeButton, lightButton, musicButton;

    private TextView tvTitle, tvLightTimeTitle;

    /**
     * Hue, saturation and value read by setColor. The picker overwrites all three, while the seek
     * bar changes only index 2, as progress/100.
     */
    private float[] hsv;
    /**
     * Timer of the latest send sequence; each new send cancels it before starting its own.
     */
    private Timer mTimer;
    /**
     * Local view of whether the device is breathing, set from status replies, from the last step
     * of sendBreatheData and from onResume.
     */
    private boolean isBeating;
    private MyDialog bsDialog;
    private View view;
    /**
     * isReadState marks a GET_STATUS reply as awaited; isWriteRGB or isWriteBeating picks what the
     * reply handler writes once it arrives.
     */
    private boolean isReadState, isWriteRGB, isWriteBeating;
    /**
     * Step index of the running send sequence, reset to 0 by each send and advanced once per timer
     * tick.
     */
    private int writeRgbcount = 0;
    /**
     * Whether the device is taken to be in RGB color mode; back returns it as result 1 (RGB) or 0.
     */
    private boolean isRGB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_control);

        isBeating = false;
        // Starts at hue 0, saturation 0, value 0 until the picker or seek bar changes it.
        hsv = new float[3];
        hsv[0] = 0.0f;
        hsv[1] = 0.0f;
        hsv[2] = 0.0f;

        // Views must exist before initListener attaches listeners to them.
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initBGVideo(videoView);
        // Registered on each resume so status replies reach onCharacteristicChanged while this
        // screen is showing.
        setOnCharacteristicChangedListener(this);

        // Reloads both flags from the base activity's isRGBMode() and isBeating() methods; the
        // method isBeating() shares its name with the field it fills.
        isRGB = isRGBMode();
        isBeating = isBeating();
    }

    private void initView() {
        //影像背景框
        videoView = (VideoView) findViewById(R.id.videoView);

        //回上頁
        btnBack = (Button) findViewById(R.id.btnBack);

        //標題文字框
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);

        //標題2文字框
        tvLightTimeTitle = (TextView) findViewById(R.id.tvLightTimeTitle);
        tvLightTimeTitle.setTypeface(typeFaceLight);

        //標題2圖片
        btnLightTime = (ImageButton) findViewById(R.id.btnLightTime);
        btnLightTime.setBackground(null);

        //圖盤控制面板
        colorPickerView = findViewById(R.id.colorPickerView);
        // The picker's own brightness is off; brightness comes only from sbBrightness into hsv[2].
        colorPickerView.setEnabledBrightness(false);

        //圖盤控制亮度條
        sbBrightness = (SeekBar) findViewById(R.id.sbBrightness);
        // 0..100 maps onto hsv[2] as progress/100, so progress 40 is value 0.4.
        sbBrightness.setMax(100);

        //色彩控制按鈕區
        middleLL = (LinearLayout) findViewById(R.id.middleLL);
        // Each color button is a ninth of the screen width tall with margins of width/63 on all
        // sides; on a 1080 px wide screen that is 120 px tall and 17 px margins (integer
        // division). Width 0 with weight 1 splits the row evenly among the seven buttons.
        paramsMiddle = new LinearLayout.LayoutParams(0, ScreenUtils.getScreenWidth(this) / 9);
        paramsMiddle.weight = 1.0f;
        paramsMiddle.setMargins(ScreenUtils.getScreenWidth(this) / 63, ScreenUtils.getScreenWidth(this) / 63, ScreenUtils.getScreenWidth(this) / 63, ScreenUtils.getScreenWidth(this) / 63);

        //紅色按鈕
        colorButton1 = new Button(this);
        colorButton1.setId(COLORBUTTON1_ID);
        colorButton1.setBackgroundResource(R.drawable.color1);

        //橙色按鈕
        colorButton2 = new Button(this);
        colorButton2.setId(COLORBUTTON2_ID);
        colorButton2.setBackgroundResource(R.drawable.color2);

        //黃色按鈕
        colorButton3 = new Button(this);
        colorButton3.setId(COLORBUTTON3_ID);
        colorButton3.setBackgroundResource(R.drawable.color3);

        //綠色按鈕
        colorButton4 = new Button(this);
        colorButton4.setId(COLORBUTTON4_ID);
        colorButton4.setBackgroundResource(R.drawable.color4);

        //藍色按鈕
        colorButton5 = new Button(this);
        colorButton5.setId(COLORBUTTON5_ID);
        colorButton5.setBackgroundResource(R.drawable.color5);

        //青色按鈕
        colorButton6 = new Button(this);
        colorButton6.setId(COLORBUTTON6_ID);
        colorButton6.setBackgroundResource(R.drawable.color6);

        //紫色按鈕
        colorButton7 = new Button(this);
        colorButton7.setId(COLORBUTTON7_ID);
        colorButton7.setBackgroundResource(R.drawable.color7);

        // All seven buttons share the one LayoutParams object.
        middleLL.addView(colorButton1, paramsMiddle);
        middleLL.addView(colorButton2, paramsMiddle);
        middleLL.addView(colorButton3, paramsMiddle);
        middleLL.addView(colorButton4, paramsMiddle);
        middleLL.addView(colorButton5, paramsMiddle);
        middleLL.addView(colorButton6, paramsMiddle);
        middleLL.addView(colorButton7, paramsMiddle);

        //按鈕區
        bottomLL = (LinearLayout) findViewById(R.id.bottomLL);
        bottomLL.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Bottom buttons are width/6 tall with width/24 margins, e.g. 180 px and 45 px on a 1080
        // px screen.
        paramsBottom = new LinearLayout.LayoutParams(0, ScreenUtils.getScreenWidth(this) / 6);
        paramsBottom.weight = 1.0f;
        paramsBottom.setMargins(ScreenUtils.getScreenWidth(this) / 24, ScreenUtils.getScreenWidth(this) / 24, ScreenUtils.getScreenWidth(this) / 24, ScreenUtils.getScreenWidth(this) / 24);

        //OFF按鈕
        Bitmap bgOff = Utils.grey(BitmapFactory.decodeResource(res, R.drawable.button_off));
        Drawable iconOff = res.getDrawable(R.drawable.room_type_0);
        iconOff.setBounds(0, 0, 56, 50);
        offButton = new Button(this);
        offButton.setEnabled(false);
        offButton.setBackground(new BitmapDrawable(res, bgOff));
        offButton.setCompoundDrawables(null, iconOff, null, null);

        //HOME按鈕
        Drawable iconHome = res.getDrawable(R.drawable.button_home);
        iconHome.setBounds(0, 0, 56, 50);
        Bitmap bgHome = Utils.grey(BitmapFactory.decodeResource(res, R.drawable.button_bg));
        homeButton = new Button(this);
        homeButton.setText(R.string.button_home);
        homeButton.setTextColor(res.getColor(R.color.colorButtonText));
        // Text size is 13 when the "lan" preference equals "en" and 16 otherwise; home, light and
        // music use the same rule.
        if (getSharedPreferences("lan").equals("en")) {
            homeButton.setTextSize(13.0f);
        } else {
            homeButton.setTextSize(16.0f);
        }
        homeButton.setTypeface(typeFaceMedium);
        homeButton.setEnabled(false);
        homeButton.setBackground(new BitmapDrawable(res, bgHome));
        homeButton.setCompoundDrawables(null, iconHome, null, null);

        //LIGHT按鈕
        Drawable iconLight = res.getDrawable(R.drawable.button_light);
        iconLight.setBounds(0, 0, 33, 50);
        Bitmap bgLight = Utils.grey(BitmapFactory.decodeResource(res, R.drawable.button_bg));
        lightButton = new Button(this);
        lightButton.setText(R.string.button_light);
        lightButton.setTextColor(res.getColor(R.color.colorButtonText));
        if (getSharedPreferences("lan").equals("en")) {
            lightButton.setTextSize(13.0f);
        } else {
            lightButton.setTextSize(16.0f);
        }
        lightButton.setTypeface(typeFaceMedium);
        lightButton.setEnabled(false);
        lightButton.setBackground(new BitmapDrawable(res, bgLight));
        lightButton.setCompoundDrawables(null, iconLight, null, null);

        //MUSIC按鈕
        Drawable iconMusic = res.getDrawable(R.drawable.button_music);
        iconMusic.setBounds(0, 0, 66, 50);
        musicButton = new Button(this);
        // This id lets onClick reach the MUSIC_BTN case.
        musicButton.setId(MUSIC_BTN);
        musicButton.setText(R.string.button_music);
        musicButton.setTextColor(res.getColor(R.color.colorButtonText));
        if (getSharedPreferences("lan").equals("en")) {
            musicButton.setTextSize(13.0f);
        } else {
            musicButton.setTextSize(16.0f);
        }
        musicButton.setTypeface(typeFaceMedium);
        musicButton.setBackgroundResource(R.drawable.button_bg);
        musicButton.setCompoundDrawables(null, iconMusic, null, null);

        bottomLL.addView(offButton, paramsBottom);
        bottomLL.addView(homeButton, paramsBottom);
        bottomLL.addView(lightButton, paramsBottom);
        bottomLL.addView(musicButton, paramsBottom);
    }

    private void initListener() {
        //回上頁
        btnBack.setOnClickListener(this);
        btnLightTime.setOnClickListener(this);
        btnLightTime.setOnLongClickListener(this);

        // Only callbacks with shouldPropagate act. The color is split into hsv, replacing hue,
        // saturation and value, and the seek bar follows the value, e.g. value 0.5 gives progress
        // 50. The color is not written here: the GET_STATUS reply calls setColor.
        colorPickerView.subscribe(new ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                if (shouldPropagate) {
                    Color.colorToHSV(color, hsv);
                    // onProgressChanged is empty, so moving the bar from code writes nothing.
                    sbBrightness.setProgress((int) (hsv[2] * 100.0f));

                    isReadState = true;
                    isWriteRGB = true;
                    isWriteBeating = false;
                    writeData(Constants.GET_STATUS);
                }
            }
        });

        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Reacts only when the finger is lifted, so one request is sent per drag. Progress 75
            // sets hsv[2] to 0.75 and keeps hue and saturation.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Log.e("onStopTrackingTouch", "progress: " + progress);

                hsv[2] = progress / 100.0f;
                isReadState = true;
                isWriteRGB = true;
                isWriteBeating = false;

                writeData(Constants.GET_STATUS);
            }
        });

        colorButton1.setOnClickListener(this);
        colorButton2.setOnClickListener(this);
        colorButton3.setOnClickListener(this);
        colorButton4.setOnClickListener(this);
        colorButton5.setOnClickListener(this);
        colorButton6.setOnClickListener(this);
        colorButton7.setOnClickListener(this);
        musicButton.setOnClickListener(this);
    }

    /**
     * Runs on the timer thread as the first step of sendBreatheData, which is why the
     * no-connection dialog is posted to the UI thread. Even with no gatt it goes on to write
     * OPEN_RGB when isRGB is false.
     */
    private void checkMode() {
        if (gatt == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoConnDialog();
                }
            });
        }

        if (!isRGB) {
            writeData(Constants.OPEN_RGB);
            // isRGB is set as soon as the write is issued, not on a reply.
            isRGB = true;
        }
    }

    /**
     * Turns hsv into an ARGB int and sends each 0..255 channel as a two-digit hex string. The red
     * button's #ff0000 gives hsv (0,1,1) and back red 255, green 0, blue 0, so "ff", "0" and "0",
     * padded to "ff", "00", "00".
     */
    private void setColor() {
        try {
            Log.d("Color", "HSV: " + hsv[0] + "," + hsv[1] + "," + hsv[2]);
            int color = Color.HSVToColor(hsv);

            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            Log.d("Color", "RGB: " + red + "," + green + "," + blue);

            String strRed = Integer.toHexString(red);
            String strGreen = Integer.toHexString(green);
            String strBlue = Integer.toHexString(blue);

            // toHexString gives no leading zero, and a channel never exceeds 255, so one pad digit
            // is enough.
            if (strRed.length() == 1) strRed = "0" + strRed;
            if (strGreen.length() == 1) strGreen = "0" + strGreen;
            if (strBlue.length() == 1) strBlue = "0" + strBlue;
            Log.d("Color", "HEX:" + strRed + strGreen + strBlue);

            sendColorData(strRed, strGreen, strBlue);
        } catch (Exception e) {
            // Any failure in the conversion or in starting the sequence is only logged.
            Log.e("Exception_setColor", e.getMessage());
        }
    }

    private void sendColorData(final String strRed, final String strGreen, final String strBlue) {
        // A new send stops any sequence still running and gets a timer of its own, so two
        // sequences never share the timer and the count, and each last step stops only its own.
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = new Timer();
        mTimer = timer;
        writeRgbcount = 0;

        // Eight ticks: step 0 opens RGB mode if isRGB is false, step 1 closes breathing if
        // isBeating is true, and steps 2 to 7 send each channel tag followed by its hex value.
        // Steps 0 and 1 use up a tick even when they write nothing, so the red tag always goes out
        // on the third tick.
        TimerTask task = new TimerTask() {
            public void run() {
                if (writeRgbcount == 0) {
                    if (!isRGB) {
                        writeData(Constants.OPEN_RGB);
                        isRGB = true;
                    }
                } else if (writeRgbcount == 1) {
                    if (isBeating) {
                        writeData(Constants.CLOSE_BREATHE);
                        isBeating = false;
                    }
                } else if (writeRgbcount == 2) {
                    writeData(Constants.RED);
                } else if (writeRgbcount == 3) {
                    writeData(strRed);
                } else if (writeRgbcount == 4) {
                    writeData(Constants.GREEN);
                } else if (writeRgbcount == 5) {
                    writeData(strGreen);
                } else if (writeRgbcount == 6) {
                    writeData(Constants.BLUE);
                } else if (writeRgbcount == 7) {
                    writeData(strBlue);
                    // The last step stops its own timer.
                    timer.cancel();
                }

                // Runs on the Timer's thread; the count is a field, which is why a new send resets
                // it and cancels the old timer first.
                writeRgbcount = writeRgbcount + 1;
            }
        };
        // The first tick comes 10 ms after scheduling and each later one Constants.DELAY_TIME ms
        // after that, so the blue value goes out about 10 + 7 × DELAY_TIME ms after the call.
        timer.schedule(task, 10, Constants.DELAY_TIME);
    }

    /**
     * Three ticks: checkMode, then OPEN_BREATHE, then the speed as a two-digit hex string, with
     * isBeating set only on the last step. The dialog's value 10 arrives as "0a"; the status reply
     * passes "20".
     */
    private void sendBreatheData(final String strTime) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = new Timer();
        mTimer = timer;
        writeRgbcount = 0;

        TimerTask task = new TimerTask() {
            public void run() {
                if (writeRgbcount == 0) {
                    checkMode();
                } else if (writeRgbcount == 1) {
                    writeData(Constants.OPEN_BREATHE);
                } else if (writeRgbcount == 2) {
                    writeData(strTime);
                    isBeating = true;
                    timer.cancel();
                }

                writeRgbcount = writeRgbcount + 1;
            }
        };
        timer.schedule(task, 10, Constants.DELAY_TIME);
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnBack:
                    // The same result code as the hardware back key in onKeyDown.
                    setResult(isRGB ? 1 : 0);
                    backAction(this);
                    break;
                case COLORBUTTON1_ID:
                    // Each color button only moves the picker and sends nothing here; any write
                    // goes through the picker observer in initListener.
                    colorPickerView.setInitialColor(Color.parseColor("#ff0000"));
                    break;
                case COLORBUTTON2_ID:
                    colorPickerView.setInitialColor(Color.parseColor("#ff9c00"));
                    break;
                case COLORBUTTON3_ID:
                    colorPickerView.setInitialColor(Color.parseColor("#FFFF00"));
                    break;
                case COLORBUTTON4_ID:
                    colorPickerView.setInitialColor(Color.parseColor("#00ff00"));
                    break;
                case COLORBUTTON5_ID:
                    colorPickerView.setInitialColor(Color.parseColor("#0000ff"));
                    break;
                case COLORBUTTON6_ID:
                    colorPickerView.setInitialColor(Color.parseColor("#00ffff"));
                    break;
                case COLORBUTTON7_ID:
                    colorPickerView.setInitialColor(Color.parseColor("#ff00ff"));
                    break;
                case R.id.btnLightTime:
                    // A short tap asks for status with isWriteBeating set, so the reply toggles
                    // breathing off or on.
                    isReadState = true;
                    isWriteRGB = false;
                    isWriteBeating = true;

                    writeData(Constants.GET_STATUS);
                    break;
                case MUSIC_BTN:
                    // Pairs the classic device found from the BLE address when there is no socket
                    // or it is not connected. With no connection there is no address, and no
                    // speaker is looked for. MusicActivity is opened either way.
                    if (gatt != null) {
                        getBlueDeviceFromBLEAddress(gatt.getDevice().getAddress());
                    }
                    if (gatt != null && blueDevice != null) {
                        if (socket == null) {
                            new BlueUtils(blueDevice).doPair();
                        } else {
                            if (!socket.isConnected()) {
                                new BlueUtils(blueDevice).doPair();
                            }
                        }
                    }
                    startActivity(new Intent(ColorControlActivity.this, MusicActivity.class));
                    break;
            }
        } catch (Exception e) {
            // Exceptions from any case are logged and not passed on.
            Log.e("Exception_onClick", e.getMessage());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The dialog is inflated once and reused on later long presses, so etValue keeps whatever
        // was typed last.
        if (bsDialog == null) {
            this.view = getLayoutInflater().inflate(R.layout.layout_beating_speed_dialog, null);

            TextView tvTitle = (TextView) this.view.findViewById(R.id.tvColorDialogTitle);
            tvTitle.setTypeface(typeFaceSemiBold);
            TextView tvMessage = (TextView) this.view.findViewById(R.id.tvColorDialogMessage);
            tvMessage.setTypeface(typeFaceMedium);
            final EditText etValue = (EditText) this.view.findViewById(R.id.etValue);
            bsDialog = new MyDialog(ColorControlActivity.this, 0, 0, this.view, R.style.DialogTheme);
            bsDialog.setCancelable(true);
            Button btnOK = (Button) this.view.findViewById(R.id.btnOK);
            btnOK.setTypeface(typeFaceMedium);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String str = etValue.getText().toString();
                    // Non-numeric text is caught and ignored, and values outside 1..255 send
                    // nothing; the dialog closes in every case.
                    if (str != null && !str.equals("")) {
                        try {
                            int value = Integer.parseInt(str);
                            if (value >= 1 && value <= 255) {
                                // 200 becomes "c8" and 5 becomes "05", the same two-digit form
                                // setColor uses.
                                String strTime = Integer.toHexString(value);
                                if (strTime.length() == 1) strTime = "0" + strTime;
                                sendBreatheData(strTime);
                            }
                        } catch (Exception e) {
                        }
                    }
                    bsDialog.dismiss();
                }
            });
            Button btnCancel = (Button) this.view.findViewById(R.id.btnCancel);
            btnCancel.setTypeface(typeFaceMedium);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bsDialog.dismiss();
                }
            });
        }

        bsDialog.show();
        // Returning true consumes the long press, so the short-click handler for btnLightTime does
        // not also run.
        return true;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only a reply to a request sent from this screen is acted on.
        if (isReadState) {
            byte[] data = null;
            // With more than one byte, the status is the second byte and is used only when the
            // first is 0xff; an empty value or another first byte leaves data null and nothing is
            // done.
            if (characteristic.getValue().length > 1) {
                if (characteristic.getValue()[0] == (byte) 0xff) {
                    data = new byte[]{characteristic.getValue()[1]};
                }
            } else if (characteristic.getValue().length == 1) {
                data = new byte[]{characteristic.getValue()[0]};
            }

            if (data != null) {
                // As signed bytes, 0..3 mean not RGB and -128..-125 (0x80..0x83) mean RGB. Odd
                // values set isBeating, even ones clear it. An unlisted value
                // leaves both flags as they were but still runs the write step below.
                if (data[0] == 0) {//顯示旭光燈，無呼吸，無燈光顏色
                    isRGB = false;
                    isBeating = false;
                } else if (data[0] == 1) {//顯示旭光燈，有呼吸，無燈光顏色
                    isRGB = false;
                    isBeating = true;
                } else if (data[0] == 2) {//顯示旭光燈，無呼吸，無燈光顏色
                    isRGB = false;
                    isBeating = false;
                } else if (data[0] == 3) {//顯示旭光燈，有呼吸，無燈光顏色
                    isRGB = false;
                    isBeating = true;
                } else if (data[0] == -128) {//顯示燈光顏色，無呼吸
                    isRGB = true;
                    isBeating = false;
                } else if (data[0] == -127) {//顯示燈光顏色，有呼吸
                    isRGB = true;
                    isBeating = true;
                } else if (data[0] == -126) {//顯示燈光顏色，無呼吸
                    isRGB = true;
                    isBeating = false;
                } else if (data[0] == -125) {//顯示燈光顏色，有呼吸
                    isRGB = true;
                    isBeating = true;
                }

                // isWriteRGB wins over isWriteBeating. When breathing, only CLOSE_BREATHE is
                // written and isBeating is not cleared here; otherwise breathing starts with speed
                // "20", which is what the dialog sends for 32.
                if (isWriteRGB) {
                    setColor();
                } else if (isWriteBeating) {
                    if (isBeating) {
                        writeData(Constants.CLOSE_BREATHE);
                    } else {
                        sendBreatheData("20");
                    }
                }

                // Cleared only when a status byte was read; after a reply with no usable byte they
                // keep their values, though every request sets all three flags again.
                isWriteRGB = false;
                isWriteBeating = false;
            }
        }
        // Cleared on every callback, so a reply with no usable byte still ends the wait and the
        // request's write never happens.
        isReadState = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result like btnBack; super.onKeyDown still runs afterwards.
            setResult(isRGB ? 1 : 0);
            backAction(this);
        }

        return super.onKeyDown(keyCode, event);
    }
}
