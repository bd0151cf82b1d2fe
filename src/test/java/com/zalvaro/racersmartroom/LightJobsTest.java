/*
 * Robolectric tests of the bytes the control pages write to the controller. They cover the light
 * modes, the off button, brightness and the long-press panel, and colours chosen from presets, the
 * wheel and the bar. They also cover breathing and its speed, and the music button's search for
 * the speaker over classic Bluetooth. Each check lists the hex bytes the controller must receive,
 * in order, and the status byte set with controller.setStatus decides which extra bytes come
 * first. Further tests cover a room out of range, Bluetooth turned off, an older Android version
 * and two taps that overlap.
 */
package com.zalvaro.racersmartroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvaro.racersmartroom.dao.DBManager;
import com.zalvaro.racersmartroom.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.RoomController;
import top.defaults.colorpicker.ColorPickerView;

@RunWith(RobolectricTestRunner.class)
public class LightJobsTest extends Phone {
    // The ids that the control pages give the buttons they build in code.
    private static final int OFF_BTN = 1, LIGHT_BTN = 3, MUSIC_BTN = 4, RED_BTN = 800, BLUE_BTN = 804;

    @Test
    public void eachModeAsksTheStatusThenSendsItsCommand() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        int[] modes = {R.id.btnMode1, R.id.btnMode2, R.id.btnMode3, R.id.btnMode5, R.id.btnMode6};
        String[] commands = {"28", "29", "2A", "26", "27"};
        for (int i = 0; i < modes.length; i++) {
            // Each mode in the first array asks the status with FF, then sends the code at the
            // same index, such as 28 for btnMode1.
            expect(control.findViewById(modes[i]), "FF", commands[i]);
        }
        // Mode 4 sends only AF, with no status query, and becomes the selected mode: its image
        // turns mode4_s, the others show _n, and its label takes colorModeSelect.
        expect(control.findViewById(R.id.btnMode4), "AF");
        assertEquals("mode4_s", background(control.findViewById(R.id.btnMode4)));
        assertEquals("mode6_n", background(control.findViewById(R.id.btnMode6)));
        assertEquals(control.getColor(R.color.colorModeSelect), ((TextView) control.findViewById(R.id.tvMode4Text)).getCurrentTextColor());
    }

    @Test
    public void aModeTurnsBreathingThenColourOffFirst() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        controller.setStatus(0x81);
        // With status 0x81 a mode sends FA and F9 before its own code; with 0x80 only F9 comes
        // first.
        expect(control.findViewById(R.id.btnMode3), "FF", "FA", "F9", "2A");
        controller.setStatus(0x80);
        expect(control.findViewById(R.id.btnMode5), "FF", "F9", "26");
    }

    @Test
    public void offBrightnessAndTheLongPressPanel() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        // The off button asks the status, then sends 21.
        expect(control.findViewById(OFF_BTN), "FF", "21");

        View panel = control.findViewById(R.id.hiddenRL);
        assertEquals(View.GONE, panel.getVisibility());
        // Cool white, then Party: the hold on Cool white chooses it again.
        expect(control.findViewById(R.id.btnMode1), "FF", "28");
        expect(control.findViewById(R.id.btnMode4), "AF");
        // The hold resends 28, marks btnMode1 as selected again and shows the hidden panel.
        expectAfter(() -> control.findViewById(R.id.btnMode1).performLongClick(), "FF", "28");
        assertEquals("mode1_s", background(control.findViewById(R.id.btnMode1)));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each panel button asks the status first: 23 follows for btnSub and 22 for btnAdd, and
        // 2B, 2C and 2D follow for the 10, 50 and 100 buttons.
        expect(control.findViewById(R.id.btnSub), "FF", "23");
        expect(control.findViewById(R.id.btnAdd), "FF", "22");
        expect(control.findViewById(R.id.btnMainTask10), "FF", "2B");
        expect(control.findViewById(R.id.btnMainTask50), "FF", "2C");
        expect(control.findViewById(R.id.btnMainTask100), "FF", "2D");
        // A tap on the panel itself hides it.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void outOfRangeThePageOpensAndItsButtonsSendNothing() {
        // This room is saved, but no controller answers at its address, so the scan never marks it
        // as seen.
        Device away = new Device();
        away.setAddress("48:87:2D:6C:3A:70");
        away.setName("Away");
        away.setUuid("");
        new DBManager(RuntimeEnvironment.getApplication()).insert(away);
        HomeActivity home = startHome();
        waitFor(() -> BaseActivity.deviceList.size() == 1);
        GridView grid = home.findViewById(R.id.gvDevice);
        assertEquals("device_off", image(grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDevice)));
        DeviceControlActivity control = openControl(home);
        // No GATT link is made, yet the control page still opens.
        assertNull(BaseActivity.gatt);
        for (int id : new int[]{R.id.btnMode1, R.id.btnMode4, OFF_BTN, R.id.btnAdd}) {
            control.findViewById(id).performClick();
        }
        idle(500);
        // After half a second of looper time, the clicks have written nothing and started no page.
        assertTrue(controller.written().isEmpty());
        assertNull(shadowOf(control).getNextStartedActivity());
        // MUSIC looks for no speaker, and still opens the music page.
        control.findViewById(MUSIC_BTN).performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
        assertNull(BaseActivity.socket);

        // The breathing speed, set from the timer, says there is no connection.
        control.findViewById(LIGHT_BTN).performClick();
        ColorControlActivity color = next(control);
        color.findViewById(R.id.btnLightTime).performLongClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        ((EditText) speed.findViewById(R.id.etValue)).setText("50");
        speed.findViewById(R.id.btnOK).performClick();
        // The alert is shown later, so the test waits until one exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(color.getString(R.string.no_conn_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The colour page's music button also opens the music page when there is no connection.
        color.findViewById(MUSIC_BTN).performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(color).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoQuickTapsOnBrightnessBothReachTheController() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        // With 0x81, each tap has FA and F9 to send before its 22.
        controller.setStatus(0x81);
        View add = control.findViewById(R.id.btnAdd);
        add.performClick();
        // The second tap comes while the first one still turns breathing and colour off.
        waitFor(() -> false, 1);
        add.performClick();
        // Both taps must deliver 22 even though they overlap; neither may be dropped.
        waitFor(() -> Collections.frequency(controller.written(), "22") == 2);
    }

    @Test
    public void colourFromPresetWheelAndBrightnessBar() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        control.findViewById(LIGHT_BTN).performClick();
        ColorControlActivity color = next(control);
        controller.setStatus(0x01);
        // After the status query, F8 and FA come first. FB, FC and FD then carry one byte each:
        // FF, 00 and 00 for red.
        expect(color.findViewById(RED_BTN), "FF", "F8", "FA", "FB", "FF", "FC", "00", "FD", "00");

        ColorPickerView wheel = color.findViewById(R.id.colorPickerView);
        // Left edge of the wheel: hue 180, full saturation, cyan.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, wheel.getHeight() / 2f, 0);
        // Cyan gives 00, FF and FF after FB, FC and FD; this time no F8 or FA comes before them.
        expectAfter(() -> wheel.dispatchTouchEvent(up), "FF", "FB", "00", "FC", "FF", "FD", "FF");

        SeekBar bar = color.findViewById(R.id.sbBrightness);
        bar.setProgress(50);
        // Progress 50 turns cyan's two FF bytes into 80 and leaves the 00 byte at 00.
        expectAfter(() -> shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar), "FF", "FB", "00", "FC", "80", "FD", "80");

        color.findViewById(R.id.btnBack).performClick();
        // Back sets result code 1 and finishes the colour page.
        assertEquals(1, shadowOf(color).getResultCode());
        assertTrue(color.isFinishing());
    }

    @Test
    public void aSecondColourChosenDuringTheFirstSendIsTheOneSent() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        control.findViewById(LIGHT_BTN).performClick();
        ColorControlActivity color = next(control);
        controller.setStatus(0x80);
        // Blue is tapped while red is still being sent. Two status queries go out, but only blue's
        // 00, 00 and FF are written.
        expectAfter(() -> {
            color.findViewById(RED_BTN).performClick();
            waitFor(() -> false, 1);
            color.findViewById(BLUE_BTN).performClick();
        }, "FF", "FF", "FB", "00", "FC", "00", "FD", "FF");
    }

    @Test
    public void breathingTogglesFromTheStatusAndTheSpeedDialogSendsItsValue() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        control.findViewById(LIGHT_BTN).performClick();
        ColorControlActivity color = next(control);
        View breathe = color.findViewById(R.id.btnLightTime);
        controller.setStatus(0x01);
        // With status 0x01, the tap sends only FA after the query.
        expect(breathe, "FF", "FA");
        // The controller now answers 00: no breathing, so it starts again.
        expect(breathe, "FF", "F8", "FE", "20");
        expect(breathe, "FF", "FA");

        breathe.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText value = dialog.findViewById(R.id.etValue);
        // 0, 256 and a non-number are each refused: OK writes nothing and closes the dialog, so
        // the dialog is reopened for the next value.
        for (String wrong : new String[]{"0", "256", "x"}) {
            value.setText(wrong);
            expect(dialog.findViewById(R.id.btnOK));
            assertFalse(dialog.isShowing());
            breathe.performLongClick();
        }
        value.setText("200");
        // 200 is accepted and sent after FE as a single byte, C8, which is 200 in hex.
        expect(dialog.findViewById(R.id.btnOK), "FE", "C8");
    }

    @Test
    public void musicWithoutTheSpeakerOpensNoSocketButStillOpensTheMusicPage() {
        // With no bonded devices, there is no speaker to find.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        control.findViewById(MUSIC_BTN).performClick();
        assertNull(BaseActivity.blueDevice);
        assertNull(BaseActivity.socket);
        assertEquals(MusicActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicFindsTheSpeakerOfAControllerWhoseAddressEndsBelow10() {
        // The controller's address ends in 0A, and its speaker is found at the address ending in
        // 0B.
        controller = new RoomController("Room 102", "C4:7E:19:A3:5D:0A", -60);
        controller.putInRange();
        DeviceControlActivity control = openControl(homeWithSavedRoom("C4:7E:19:A3:5D:0A"));
        control.findViewById(MUSIC_BTN).performClick();
        waitFor(() -> BaseActivity.socket != null && BaseActivity.socket.isConnected());
        assertEquals("C4:7E:19:A3:5D:0B", BaseActivity.blueDevice.getAddress());
    }

    @Test
    public void belowAndroid8TheSpeakerAddressFlipsTheSameLastBit() {
        controller = new RoomController("Room 102", "C4:7E:19:A3:5D:0B", -60);
        controller.putInRange();
        DeviceControlActivity control = openControl(homeWithSavedRoom("C4:7E:19:A3:5D:0B"));
        int sdk = Build.VERSION.SDK_INT;
        // The version is set to API 25, below Android 8, only for the click. It is restored in
        // finally so later tests keep the real version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            control.findViewById(MUSIC_BTN).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Here the controller ends in 0B and the speaker is found at 0A, so the lowest bit is
        // flipped in both directions.
        assertEquals("C4:7E:19:A3:5D:0A", BaseActivity.blueDevice.getAddress());
    }

    @Test
    public void musicWithBluetoothTurnedOffOpensNoSocketAndDoesNotCrash() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        // The speaker search runs on other threads, so their uncaught exceptions are collected
        // through the default handler, which is put back afterwards.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // With Bluetooth off, the search must give up quietly: no crash during the wait and no
            // socket.
            BluetoothAdapter.getDefaultAdapter().disable();
            control.findViewById(MUSIC_BTN).performClick();
            waitFor(() -> false, 6);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
        assertNull(BaseActivity.socket);
    }

    @Test
    public void musicOpensTheSpeakerSocketAndTheMusicPageSwitchesMusicMode() {
        HomeActivity home = homeWithSavedRoom();
        DeviceControlActivity control = openControl(home);
        control.findViewById(MUSIC_BTN).performClick();
        waitFor(() -> BaseActivity.socket != null && BaseActivity.socket.isConnected());
        // The socket's device must be the controller's own speaker.
        assertEquals(controller.speaker(), BaseActivity.blueDevice.getDevice());
        MusicActivity music = next(control);
        View button = music.findViewById(R.id.btnMusic);
        assertEquals("button_off_0", background(button));
        // The music button writes 20, then the status query FF. The controller then reports 0x02
        // and the button shows button_on_0.
        expect(button, "20", "FF");
        assertEquals(0x02, controller.status());
        assertEquals("button_on_0", background(button));

        // Android reports the speaker bonded: the home page connects it over A2DP.
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, controller.speaker());
        RuntimeEnvironment.getApplication().sendBroadcast(bonded);
        // Lets the home page's receiver handle the broadcast and open the A2DP profile.
        idle(100);
        assertTrue(BaseActivity.a2dp != null);

        control.findViewById(LIGHT_BTN).performClick();
        ColorControlActivity color = next(control);
        // The music button on the colour page opens the music page as well.
        color.findViewById(MUSIC_BTN).performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(color).getNextStartedActivity().getComponent().getClassName());
    }
}
