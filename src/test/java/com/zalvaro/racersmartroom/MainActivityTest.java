/*
 * Checks the splash page: it shows its version label at once, starts nothing within 1.9 s of
 * main-looper time, and by 2.1 s has asked for HomeActivity, which must then set up from that
 * intent.
 */
package com.zalvaro.racersmartroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsVersionThenOpensHomeAfterTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Version: 1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());

        // The two idle steps bracket the hand-over, 1900 ms with no start and then 200 ms more
        // with one, so moving the delay out of that window fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }
}
