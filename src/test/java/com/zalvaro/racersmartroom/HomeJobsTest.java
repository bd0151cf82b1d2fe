/*
 * Robolectric tests of the home page and the pages it opens. They cover adding a scanned
 * controller through the name and type dialog, restoring saved rooms, and editing and deleting
 * rooms from the context menu. They also cover connecting over GATT, the side menu, the back-key
 * toast, how and when the scan ends, and the signal icons. Results are read back through
 * DBManager, the grid and list adapters, the static lists and gatt in BaseActivity, and
 * Robolectric's shadows of toasts, dialogs and started activities. Scans and timers run on real
 * threads, so tests wait on conditions instead of asserting at once.
 */
package com.zalvaro.racersmartroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvaro.racersmartroom.adapter.DeviceListScanAdapter;
import com.zalvaro.racersmartroom.dao.DBManager;
import com.zalvaro.racersmartroom.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.RoomController;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends Phone {

    @Test
    public void addDeviceFromTheScanSavesItToTheHomeGrid() {
        HomeActivity home = startHome();
        home.findViewById(R.id.btnMenu).performClick();
        home.findViewById(R.id.btnMenu1).performClick();
        Menu1Activity menu1 = next(home);
        AdapterView<?> list = menu1.findViewById(R.id.lvDevice);
        // The scan list fills on a background thread, so the test waits for the one controller in
        // range.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Room 101", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.tvDeviceAddress)).getText().toString());
        // RSSI -58 falls in the -56 to -66 band, so the row shows sig3.
        assertEquals("sig3", image(row.findViewById(R.id.ivSignal)));

        tap(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etRoomName);
        // A name made only of blanks is refused: OK leaves the dialog open and nothing is stored.
        name.setText("  ");
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isShowing());
        DBManager db = new DBManager(menu1);
        assertNull(db.query(ADDRESS));

        name.setText("Suite");
        ((Spinner) dialog.findViewById(R.id.spinnerType)).setSelection(2);
        // Lets the spinner's selection callback run before OK reads the type.
        idle(100);
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        Device saved = db.query(ADDRESS);
        assertEquals("Suite", saved.getName());
        assertEquals(2, saved.getType());
        // Once saved, the device leaves the scan list and appears on the home grid under its new
        // name.
        assertEquals(0, list.getAdapter().getCount());
        GridView grid = home.findViewById(R.id.gvDevice);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Suite", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvDeviceName)).getText().toString());
    }

    @Test
    public void savedRoomsComeBackAndTheScanMarksThemReachable() {
        HomeActivity home = homeWithSavedRoom();
        GridView grid = home.findViewById(R.id.gvDevice);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Suite", ((TextView) item.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("device_on", image(item.findViewById(R.id.ivDevice)));
        // The scan writes the controller's RSSI into the saved room's entry in deviceList.
        assertEquals(-58, BaseActivity.deviceList.get(0).getSignal());
    }

    @Test
    public void editChangesNameAndTypeInGridAndDatabase() {
        HomeActivity home = homeWithSavedRoom();
        // Item 0 of the context menu is edit; contextItem points it at grid position 0.
        home.onContextItemSelected(contextItem(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRoomName)).setText("Office 7");
        ((Spinner) dialog.findViewById(R.id.spinnerType)).setSelection(3);
        idle(100);
        dialog.findViewById(R.id.btnOK).performClick();

        Device saved = new DBManager(home).query(ADDRESS);
        assertEquals("Office 7", saved.getName());
        assertEquals(3, saved.getType());
        GridView grid = home.findViewById(R.id.gvDevice);
        assertEquals("Office 7", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvDeviceName)).getText().toString());
    }

    @Test
    public void deleteClosesTheConnectionThenRemovesTheRoom() {
        HomeActivity home = homeWithSavedRoom();
        openControl(home);
        assertTrue(BaseActivity.deviceList.get(0).isConn());

        // Item 1 is delete. The open connection must be released before the row leaves the
        // database and the grid.
        home.onContextItemSelected(contextItem(1));
        assertNull(BaseActivity.gatt);
        assertNull(new DBManager(home).query(ADDRESS));
        assertEquals(0, ((GridView) home.findViewById(R.id.gvDevice)).getAdapter().getCount());
    }

    @Test
    public void tapConnectsThroughGattAndOpensTheControlPage() {
        HomeActivity home = homeWithSavedRoom();
        DeviceControlActivity control = openControl(home);
        assertEquals(ADDRESS, BaseActivity.gatt.getDevice().getAddress());
        Device device = BaseActivity.deviceList.get(0);
        assertTrue(device.isConn());
        idle(100);
        GridView grid = home.findViewById(R.id.gvDevice);
        // device_conn replaces device_on once the GATT link is up. device_off, device_on and
        // device_conn stand for out of range, in range and connected.
        assertEquals("device_conn", image(grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDevice)));

        // Notifications are on: the status query is answered.
        control.getStatus();
        assertEquals("FF", controller.written().get(0));

        Object connection = BaseActivity.gatt;
        // A second tap on the connected room opens the control page again and reuses the same
        // BluetoothGatt instead of connecting anew.
        assertEquals(DeviceControlActivity.class.getName(), openControl(home).getClass().getName());
        assertSame(connection, BaseActivity.gatt);
    }

    @Test
    public void sideMenuOpensItsPages() {
        HomeActivity home = startHome();
        int[] buttons = {R.id.btnMenu1, R.id.btnMenu4, R.id.btnMenu5, R.id.btnMenu6, R.id.btnMenu7};
        Class<?>[] pages = {Menu1Activity.class, Menu4Activity.class, Menu5Activity.class, Menu6Activity.class, Menu7Activity.class};
        // buttons and pages are paired by index: each click must start exactly the page at the
        // same position.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.btnMenuBT).performClick();
        // The Bluetooth button leaves the app for the system Bluetooth settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void backShowsTheExitMessageAgainAfterTwoSeconds() throws InterruptedException {
        HomeActivity home = startHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast; the page stays open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // The exit window is measured with System.currentTimeMillis, which runs in real time here.
        Thread.sleep(2100);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Once the window has passed, the press counts as a first one again: a second toast
        // appears and the page still does not finish.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void scanListsNamedNewDevicesStrongestFirstAndEndsOnceOnlyKnownOnesRepeat() {
        // Two more controllers join: a named one, stronger than Room 101 at -40, and a nameless
        // one at -30 that must never be listed despite having the best signal.
        new RoomController("Room 102", "48:87:2D:6C:3B:20", -40).putInRange();
        new RoomController(null, "48:87:2D:6C:3C:20", -30).putInRange();
        HomeActivity home = startHome();
        waitFor(() -> BaseActivity.newDeviceList.size() == 2);
        assertEquals("Room 102", BaseActivity.newDeviceList.get(0).getName());
        // Ordering by signal puts Room 102 at -40 ahead of Room 101 at -58.
        assertEquals("Room 101", BaseActivity.newDeviceList.get(1).getName());
        // 21 repeats of already listed devices end the scan.
        waitFor(() -> home.isSearchFinishFlag && !BaseActivity.isThreadRunning);
        assertEquals(2, BaseActivity.newDeviceList.size());
    }

    @Test
    public void scanEndsAfterTenSecondsWhenOnlyTheSavedRoomAnswers() {
        HomeActivity home = homeWithSavedRoom();
        waitFor(() -> !BaseActivity.isThreadRunning, 300);
        assertFalse(BaseActivity.isThreadRunning);
        // The flag stays false, which tells this timed end apart from the end by repeats in the
        // previous test.
        assertFalse(home.isSearchFinishFlag);
    }

    @Test
    public void closingTheHomePageStopsItsScanTimer() {
        // Threads alive before setup are noted, so that only the new java.util.Timer thread, named
        // Timer-N by default, is picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());
        home.destroy();
        // Destroying the page must cancel the timer, which ends its thread.
        waitFor(() -> !timers.get(0).isAlive());
    }

    @Test
    public void anInterruptedPermissionRequestIsIgnored() {
        HomeActivity home = startHome();
        // Android passes empty arrays when a permission request is interrupted; the page must
        // neither crash nor finish.
        home.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aRoomThatDisconnectsIsClosedAndShownUnconnected() {
        HomeActivity home = homeWithSavedRoom();
        openControl(home);
        BluetoothGatt connection = BaseActivity.gatt;
        // A disconnect reported by the stack must close the BluetoothGatt, clear the static gatt
        // and show the room as in range but not connected.
        shadowOf(connection).notifyDisconnection(ADDRESS);
        idle(100);
        assertTrue(shadowOf(connection).isClosed());
        assertNull(BaseActivity.gatt);
        GridView grid = home.findViewById(R.id.gvDevice);
        assertEquals("device_on", image(grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDevice)));
    }

    @Test
    public void tappingAnotherRoomClosesTheFirstConnection() {
        RoomController second = new RoomController("Room 102", "48:87:2D:6C:3B:20", -40);
        second.putInRange();
        Device other = new Device();
        other.setAddress("48:87:2D:6C:3B:20");
        other.setName("Hall");
        other.setUuid("");
        new DBManager(RuntimeEnvironment.getApplication()).insert(other);
        HomeActivity home = homeWithSavedRoom();
        // Waits until both rooms are listed and the second has been seen by the scan, which is
        // status 1.
        waitFor(() -> BaseActivity.deviceList.size() == 2 && BaseActivity.deviceList.get(1).getStatus() == 1);
        // The hall was saved first, so it is first on the grid.
        openControl(home);
        BluetoothGatt first = BaseActivity.gatt;

        tap(home.findViewById(R.id.gvDevice), 1);
        // Tapping the other room closes the first link, moves the conn flag to the new room and
        // leaves gatt on the address just tapped.
        assertFalse(shadowOf(first).isConnected());
        assertFalse(BaseActivity.deviceList.get(0).isConn());
        assertTrue(BaseActivity.deviceList.get(1).isConn());
        assertEquals(ADDRESS, BaseActivity.gatt.getDevice().getAddress());
    }

    @Test
    public void signalIconFollowsTheThresholds() {
        ArrayList<Device> devices = new ArrayList<>();
        // Each pair brackets a threshold: -55 and -56 fall either side of sig4 and sig3, -66 and
        // -67 either side of sig3 and sig2, and -88 and -89 either side of sig2 and sig1.
        int[] signals = {-55, -56, -66, -67, -88, -89};
        for (int signal : signals) {
            Device device = new Device();
            // Status -1 gives the unsaved-device row that the scan list uses.
            device.setStatus(-1);
            device.setSignal(signal);
            devices.add(device);
        }
        DeviceListScanAdapter adapter = new DeviceListScanAdapter(RuntimeEnvironment.getApplication(), devices);
        String[] icons = {"sig4", "sig3", "sig3", "sig2", "sig2", "sig1"};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], image(adapter.getView(i, null, null).findViewById(R.id.ivSignal)));
        }
    }

    /**
     * Builds a menu item with the given id whose menu info points at adapter position 0, the first
     * room on the grid.
     */
    private static RoboMenuItem contextItem(int id) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
    }
}
