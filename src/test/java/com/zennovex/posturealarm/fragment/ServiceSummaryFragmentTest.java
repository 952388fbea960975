/*
 * checkTab holds the sequence shared by the three tab tests, which differ only in position, page
 * class, preference key and settings screen. It marks RightPostureService as running, opens the
 * main screen on the tab and clicks the start-or-stop button twice. After each click it checks the
 * label, the tab's key and the service start, then clicks the settings button. page selects the
 * tab and finds its fragment by type, and both checkTab and the not-running test depend on it.
 */
package com.zennovex.posturealarm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.activity.AlarmServiceSettingActivity;
import com.zennovex.posturealarm.activity.AngleServiceSettingActivity;
import com.zennovex.posturealarm.activity.EyeCareServiceSettingActivity;
import com.zennovex.posturealarm.activity.ViewPagerMainActivity;
import com.zennovex.posturealarm.service.RightPostureService;
import com.zennovex.posturealarm.util.YTSharedPreference;
import com.zennovex.posturealarm.util.YTSharedPreference.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The three service tabs, reached from the main screen: the button stops a running service's
 * check, starts it again, and Settings opens the tab's settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSummaryFragmentTest
{
    @Test
    public void alarmTabStopsStartsAndOpensItsSettings()
    {
        // Position 0 holds the alarm summary page.
        checkTab(0, AlarmServiceSummaryFragment.class, Key.ALARM_SERVICE_IS_ON, AlarmServiceSettingActivity.class);
    }

    @Test
    public void angleTabStopsStartsAndOpensItsSettings()
    {
        checkTab(1, AngleServiceSummaryFragment.class, Key.ANGLE_SERVICE_IS_ON, AngleServiceSettingActivity.class);
    }

    @Test
    public void eyeCareTabStopsStartsAndOpensItsSettings()
    {
        checkTab(2, EyeCareServiceFragment.class, Key.EYE_CARE_SERVICE_IS_ON, EyeCareServiceSettingActivity.class);
    }

    @Test
    public void offersStartWhileTheServiceIsNotRunning()
    {
        ViewPagerMainActivity activity = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
        // No running service is registered here, so the page labels its button Start.
        Button button = page(activity, 0, AlarmServiceSummaryFragment.class).getView().findViewById(R.id.button_startOrStopService);
        assertEquals("Start", button.getText().toString());

        // The flag is on, but nothing runs: a click starts the service rather than clearing it.
        button.performClick();

        // Reading with default false proves that the key holds true after the click.
        assertTrue(YTSharedPreference.get(activity, Key.ALARM_SERVICE_IS_ON, false));
        assertEquals(RightPostureService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private static void checkTab(int position, Class<? extends Fragment> type, Key key, Class<?> settings)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the shadow ActivityManager report RightPostureService as running, so the page
        // labels its button Stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RightPostureService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        ViewPagerMainActivity activity = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
        Fragment fragment = page(activity, position, type);
        Button button = fragment.getView().findViewById(R.id.button_startOrStopService);
        assertEquals("Stop", button.getText().toString());

        button.performClick();
        // The first click clears this tab's key. Reading with default true returns false only if
        // false was written.
        assertFalse(YTSharedPreference.get(app, key, true));
        assertEquals("Start", button.getText().toString());

        button.performClick();
        assertTrue(YTSharedPreference.get(app, key, false));
        // The second click writes the key back and starts the service, which Robolectric records
        // rather than runs.
        assertEquals(RightPostureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Stop", button.getText().toString());

        fragment.getView().findViewById(R.id.button_setting).performClick();
        // The settings button starts the tab's own settings screen.
        assertEquals(settings.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment page(ViewPagerMainActivity activity, int position, Class<? extends Fragment> type)
    {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position, false);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment))
                return fragment;
        }
        // Reached only when no fragment of the given type was created for the selected position.
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
