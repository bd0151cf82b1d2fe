/*
 * Drives the pages reached from the room's control page and from the home menu, each test starting
 * from Phone's reset statics and a controller in range. Command pages are judged by the hex bytes
 * the controller records, with expectAfter failing on any trailing byte. Language pages are judged
 * by the stored preference and the strings and backgrounds they load, and the volume service by
 * the music stream level and its log lines. Controls that react to touch go through touch and
 * press, while plain buttons take performClick.
 */
package com.zalvaro.racersmartroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvaro.racersmartroom.volumeservice.VolumeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SidePagesTest extends Phone {

    @Test
    public void conferenceOnOffAndTheNoConnectionDialog() {
        Menu2Activity conference = openFromControl(R.id.btnMenu2);
        View on = conference.findViewById(R.id.btnOn);
        // A finger down alone swaps in the pressed image and sends nothing; 2E leaves only on the
        // lift, when the image goes back.
        touch(on, MotionEvent.ACTION_DOWN);
        assertEquals("button_on_1", background(on));
        expectAfter(() -> touch(on, MotionEvent.ACTION_UP), "2E");
        assertEquals("button_on_0", background(on));
        expectAfter(() -> press(conference.findViewById(R.id.btnOff)), "B0");

        // The controller goes away: the page says so.
        shadowOf(BaseActivity.gatt).notifyDisconnection(ADDRESS);
        // With the link down, pressing On raises an alert dialog, and the latest one's message
        // must be the no-connection string.
        press(on);
        assertEquals(conference.getString(R.string.no_conn_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void muteOnOff() {
        Menu3Activity mute = openFromControl(R.id.btnMenu3);
        // Each press is a down then an up; mute On sends 32 and Off sends 31, one byte each with
        // nothing after.
        expectAfter(() -> press(mute.findViewById(R.id.btnOn)), "32");
        expectAfter(() -> press(mute.findViewById(R.id.btnOff)), "31");
    }

    @Test
    public void voiceSelectSendsItsCommand() {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        control.findViewById(R.id.btnMenu).performClick();
        press(control.findViewById(R.id.btnMenuPerson));
        SelectPersonActivity voice = next(control);
        expect(voice.findViewById(R.id.btnSelect), "33");
    }

    @Test
    public void voiceImageFollowsTheStoredLanguage() {
        // The two arrays pair by index: a stored language code and the background name the Select
        // button must load for it.
        String[] codes = {"th", "en", "zh", "zh-rTW"};
        String[] images = {"select_button_bg_tai", "select_button_bg_en", "select_button_bg_cn", "select_button_bg_cn_tw"};
        HomeActivity home = startHome();
        for (int i = 0; i < codes.length; i++) {
            home.putSharedPreferences("lan", codes[i]);
            // A new page is built each round, so each round checks the image chosen at creation
            // for the code stored just before.
            SelectPersonActivity voice = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
            assertEquals(images[i], background(voice.findViewById(R.id.btnSelect)));
        }
    }

    @Test
    public void languageChoiceRestartsHomeInThatLanguageAndIsMarked() {
        int[] buttons = {R.id.btnTai, R.id.btnEnglish, R.id.btnChinese, R.id.btnChineseF};
        String[] codes = {"th", "en", "zh", "zh-rTW"};
        String[] addDevice = {"เพิ่มอุปกรณ์", "Add device", "添加设备", "新增裝置"};
        // Both Chinese buttons show the same marked background, named chinese.
        String[] marked = {"tai", "english", "chinese", "chinese"};
        HomeActivity home = startHome();
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(R.id.btnMenu5).performClick();
            Menu5Activity language = next(home);
            language.findViewById(buttons[i]).performClick();
            assertEquals(codes[i], language.getSharedPreferences("lan"));
            // The language page hands over to a new HomeActivity, which replaces home, so the next
            // round opens the menu from the restarted page.
            home = next(language);
            assertEquals(addDevice[i], ((TextView) home.findViewById(R.id.ivMenu1Text)).getText().toString());
            home.findViewById(R.id.btnMenu5).performClick();
            assertEquals(marked[i], background(((Menu5Activity) next(home)).findViewById(buttons[i])));
        }
    }

    @Test
    public void traditionalChineseStaysWhenTheAppStartsAgain() {
        // Written with commit before anything starts, so the value is already stored when
        // startHome creates its pages.
        RuntimeEnvironment.getApplication().getSharedPreferences("rst", Context.MODE_PRIVATE).edit().putString("lan", "zh-rTW").commit();
        HomeActivity home = startHome();
        assertEquals("新增裝置", ((TextView) home.findViewById(R.id.ivMenu1Text)).getText().toString());
    }

    @Test
    public void voiceCommandsAreListed() {
        HomeActivity home = startHome();
        home.findViewById(R.id.btnMenu6).performClick();
        ListView list = ((Menu6Activity) next(home)).findViewById(R.id.listView);
        String[] commands = home.getResources().getStringArray(R.array.voice_command);
        // The list holds one row per entry of the voice_command array, and building the first row
        // through the adapter exposes its command text.
        assertEquals(commands.length, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tvCommand);
        assertEquals("Lights on", first.getText().toString());
    }

    @Test
    public void pagesFourAndSevenOpenAndGoBack() {
        HomeActivity home = startHome();
        for (int button : new int[]{R.id.btnMenu4, R.id.btnMenu7}) {
            home.findViewById(button).performClick();
            BaseActivity page = next(home);
            page.findViewById(R.id.btnBack).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void volumeServiceCapsTheMusicVolumeAndHearsChanges() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // With a maximum of 15 and music at 15, creating the service must lower the level to 13,
        // about 87% of the maximum.
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        HomeActivity home = startHome();
        // The service is built from the very intent HomeActivity started, so the cap runs as the
        // app triggers it.
        ServiceController<VolumeService> service = Robolectric.buildService(VolumeService.class, shadowOf(home).getNextStartedService()).create();
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // A ring change is broadcast before the music one; only one onVolumeChanged line may
        // appear, carrying the new level 7.
        for (int stream : new int[]{AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        }
        // Broadcast receivers run only when the main looper runs, so a short idle comes before the
        // log is read.
        idle(10);
        // Only the music stream's change is heard.
        assertEquals(1, ShadowLog.getLogsForTag("VolumeService").stream().filter(log -> log.msg.startsWith("onVolumeChanged")).count());
        assertTrue(ShadowLog.getLogsForTag("VolumeService").stream().anyMatch(log -> log.msg.equals("onVolumeChanged = 7")));
        service.destroy();

        // A volume at 90% or below is left alone.
        Robolectric.buildService(VolumeService.class).create();
        // 7 of 15 is about 47%, so the level must stay 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Saves the room, waits for the scan to mark it reachable, opens its control page, shows the
     * menu, taps one entry and starts the page that entry asked for; the caller's type decides the
     * cast.
     */
    private <T extends BaseActivity> T openFromControl(int menuButton) {
        DeviceControlActivity control = openControl(homeWithSavedRoom());
        control.findViewById(R.id.btnMenu).performClick();
        control.findViewById(menuButton).performClick();
        return next(control);
    }

    /** A finger down then up on the view. */
    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /**
     * Sends one event of the given action at (1, 1) through dispatchTouchEvent so that touch
     * listeners see it as a finger; each call uses a fresh time as both down and event time.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
