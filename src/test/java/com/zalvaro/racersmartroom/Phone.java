package com.zalvaro.racersmartroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalvaro.racersmartroom.dao.DBManager;
import com.zalvaro.racersmartroom.model.Device;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.RoomController;

/**
 * Plays the phone for the tests: the controller stand-in in range, the permissions granted, and
 * activities started the way the app starts them. BaseActivity keeps its state in statics, which
 * outlive a test in Robolectric, so each test starts them afresh.
 */
public abstract class Phone {
    static final String ADDRESS = "48:87:2D:6C:3A:5E";
    protected RoomController controller;
    private final List<BaseActivity> started = new ArrayList<>();

    @Before
    public void phoneOn() {
        ReflectionHelpers.setStaticField(BaseActivity.class, "isFirst", true);
        BaseActivity.gatt = null;
        BaseActivity.socket = null;
        BaseActivity.blueDevice = null;
        BaseActivity.a2dp = null;
        BaseActivity.bluetoothAdapter = null;
        BaseActivity.mOnCharacteristicChangedListener = null;
        BaseActivity.isThreadRunning = false;
        controller = new RoomController("Room 101", ADDRESS, -58);
        controller.putInRange();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    @After
    public void phoneOff() {
        // Ends the scan threads and the home page's scan timer.
        for (BaseActivity activity : started) {
            activity.isSearchFinishFlag = true;
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).task.cancel();
            }
        }
    }

    /** Launches MainActivity and follows its hand-over to HomeActivity. */
    protected HomeActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        return (HomeActivity) next(main);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof BaseActivity) {
                started.add((BaseActivity) activity);
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time pass for the app's threads and timers, the main looper keeping pace. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 100);
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitFor(BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    /** Saves the controller as a room, starts the app and waits for the scan to see it. */
    protected HomeActivity homeWithSavedRoom() {
        return homeWithSavedRoom(ADDRESS);
    }

    protected HomeActivity homeWithSavedRoom(String address) {
        Device device = new Device();
        device.setAddress(address);
        device.setName("Suite");
        device.setType(1);
        device.setUuid("");
        new DBManager(RuntimeEnvironment.getApplication()).insert(device);
        HomeActivity home = startHome();
        waitFor(() -> !BaseActivity.deviceList.isEmpty() && BaseActivity.deviceList.get(0).getStatus() == 1);
        return home;
    }

    /** Taps the saved room on the home grid, as a user would, and opens the page it asks for. */
    protected DeviceControlActivity openControl(HomeActivity home) {
        tap(home.findViewById(R.id.gvDevice), 0);
        return next(home);
    }

    protected static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The resource name of the image an ImageView shows. */
    protected static String image(View view) {
        int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(id);
    }

    /** The resource name of a view's background. */
    protected static String background(View view) {
        int id = shadowOf(view.getBackground()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(id);
    }

    /** Clicks and waits for exactly these bytes to reach the controller. */
    protected void expect(View view, String... bytes) {
        expectAfter(view::performClick, bytes);
    }

    protected void expectAfter(Runnable action, String... bytes) {
        int before = controller.written().size();
        action.run();
        waitFor(() -> controller.written().size() >= before + bytes.length);
        // Long enough for a timed sequence to send one byte too many.
        waitFor(() -> false, 6);
        List<String> written = controller.written();
        assertEquals(Arrays.asList(bytes), written.subList(before, written.size()));
    }
}
