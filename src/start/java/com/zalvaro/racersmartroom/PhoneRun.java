/*
 * Drives the app end to end under Robolectric. A RoomController is put in range and permissions
 * are granted. Then the launch activity, the page it starts, that page's volume service and the
 * add-device page are started in turn, each from the intent the previous page issued. Between
 * steps the main looper is advanced by hand. print walks a screen's view tree and writes its texts
 * and image names to standard output. main runs this class through JUnitCore and exits with 0 on
 * success.
 */
package com.zalvaro.racersmartroom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvaro.racersmartroom.volumeservice.VolumeService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.RoomController;

/**
 * The start: runs the app under Robolectric as a phone would, with the controller stand-in in
 * range, and prints what its screens show. Not a test: CI does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The app's scan timer and threads would keep the process alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Put in range before any page starts, so the first scan already finds it at RSSI -58.
        new RoomController("Room 101", "48:87:2D:6C:3A:5E", -58).putInRange();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so no permission request interrupts the pages.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = start(launch);
        print("Splash", main.findViewById(R.id.tvVersion));

        // Moves looper time two seconds forward, so the splash page's delayed start of the home
        // page has run.
        idle(2000);
        Activity home = start(shadowOf(main).getNextStartedActivity());
        Intent service = shadowOf(home).getNextStartedService();
        // Robolectric does not run started services, so the intent the home page sent is built
        // into a service and started by hand.
        Robolectric.buildService(VolumeService.class, service).create().startCommand(0, 1);
        print("Home", home.findViewById(R.id.gvDevice));

        home.findViewById(R.id.btnMenu).performClick();
        home.findViewById(R.id.btnMenu1).performClick();
        Activity menu1 = start(shadowOf(home).getNextStartedActivity());
        AdapterView<?> list = menu1.findViewById(R.id.lvDevice);
        // Polls at most 40 times, each round a real 100 ms sleep for the scan threads plus 500 ms
        // of looper time, and stops as soon as a device is listed.
        for (int i = 0; i < 40 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            idle(500);
        }
        print("Add device", list);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and onResume has run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(String screen, View view) {
        System.out.println("== " + screen);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println("(" + list.getAdapter().getCount() + " items)");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                describe(list.getAdapter().getView(i, null, list), row);
                System.out.println(row.toString().trim());
            }
        } else {
            StringBuilder row = new StringBuilder();
            describe(view, row);
            System.out.println(row.toString().trim());
        }
    }

    /** The texts and image names of a view and its children, in order. */
    private static void describe(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId gives -1 for a drawable that was not loaded from a resource;
            // such a drawable is printed as image.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append('[').append(id == -1 ? "image" : view.getResources().getResourceEntryName(id)).append("]  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
