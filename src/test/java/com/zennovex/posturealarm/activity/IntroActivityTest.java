/*
 * Checks both paths of the intro screen. On a first launch it writes the default settings,
 * switches on all three checks and starts RightPostureService before moving to the main screen. On
 * a later launch it only moves to the main screen. Robolectric gives each test fresh preferences,
 * so the first test starts with no install flag stored at all.
 */
package com.zennovex.posturealarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zennovex.posturealarm.service.RightPostureService;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;
import com.zennovex.posturealarm.util.YTSharedPreference.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
    @Test
    public void firstLaunchSeedsDefaultsStartsTheServiceAndOpensTheMainScreen()
    {
        Application app = RuntimeEnvironment.getApplication();
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // Each read uses a default opposite to the expected value, so an assertion passes only if
        // the activity actually wrote the key. For example, INSTALL_FIRST read with default true
        // returns false only because false was stored.
        assertFalse(YTSharedPreference.get(app, Key.INSTALL_FIRST, true));
        assertEquals(YTConfig.INIT_START_TIME, YTSharedPreference.get(app, Key.START_TIME, -1));
        assertEquals(YTConfig.INIT_END_TIME, YTSharedPreference.get(app, Key.END_TIME, -1));
        assertEquals(YTConfig.INIT_TIME_INTERVAL, YTSharedPreference.get(app, Key.TIME_INTERVAL, -1));
        assertEquals(YTConfig.INIT_VIBRATE_TIME, YTSharedPreference.get(app, Key.VIBRATE_TIME, -1));
        assertEquals(YTConfig.INIT_WAITING_TIME, YTSharedPreference.get(app, Key.WAITING_TIME, -1));
        assertTrue(YTSharedPreference.get(app, Key.ALARM_SERVICE_IS_ON, false));
        assertTrue(YTSharedPreference.get(app, Key.ANGLE_SERVICE_IS_ON, false));
        assertTrue(YTSharedPreference.get(app, Key.EYE_CARE_SERVICE_IS_ON, false));
        // The service start is checked before the looper is idled, so it happens during setup
        // itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RightPostureService.class.getName(), service.getComponent().getClassName());

        // The move to the main screen shows up only after the main looper runs 100 ms of posted
        // work.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchesOnlyOpenTheMainScreen()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Storing the flag as false beforehand is what makes the intro treat this as a later
        // launch.
        YTSharedPreference.put(app, Key.INSTALL_FIRST, false);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // START_TIME still returning the -1 default shows that no defaults were seeded.
        assertEquals(-1, YTSharedPreference.get(app, Key.START_TIME, -1));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(ViewPagerMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
