/*
 * Covers the main screen: its toolbar, its four tabs with their icons and pages, the
 * foreground-service permission request, the settings event sent to analytics, and the ad banner,
 * which is shown only under a Korean locale. The FirebaseAnalytics shadow replaces event logging
 * only. The screen's real analytics object is still created, and each logged event is recorded in
 * static fields that the first test reads after setup.
 */
package com.zennovex.posturealarm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.fragment.AlarmServiceSummaryFragment;
import com.zennovex.posturealarm.fragment.AngleServiceSummaryFragment;
import com.zennovex.posturealarm.fragment.EyeCareServiceFragment;
import com.zennovex.posturealarm.fragment.MoveFragment;
import com.zennovex.posturealarm.util.YTSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewPagerMainActivityTest.ShadowFirebaseAnalytics.class)
public class ViewPagerMainActivityTest
{
    /** Lets the real FirebaseAnalytics be created, and keeps the last event it is asked to log. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics
    {
        /**
         * Name and parameters of the most recent logEvent call; each call overwrites both.
         */
        static String sName;
        static Bundle sParams;

        @Implementation
        protected void logEvent(String name, Bundle params)
        {
            sName = name;
            sParams = params;
        }
    }

    @Test
    public void showsFourTabsAsksForTheServicePermissionAndLogsTheSettings()
    {
        Application app = RuntimeEnvironment.getApplication();
        // START_TIME is set and the angle check is turned off, so those logged values differ from
        // the defaults. The other settings are left unset.
        YTSharedPreference.put(app, YTSharedPreference.Key.START_TIME, 480);
        YTSharedPreference.put(app, YTSharedPreference.Key.ANGLE_SERVICE_IS_ON, false);

        ViewPagerMainActivity activity = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();

        assertEquals("Posture Alarm", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Alarm", "Angle", "Eye protect", "More"};
        // titles, icons and pages are parallel arrays indexed by tab position.
        int[] icons = {R.drawable.selector_ic_alarm_48dp, R.drawable.selector_ic_more_rotation_48dp,
                R.drawable.selector_ic_visibility_48dp, R.drawable.selector_ic_more_horiz_48dp};
        Class<?>[] pages = {AlarmServiceSummaryFragment.class, AngleServiceSummaryFragment.class,
                EyeCareServiceFragment.class, MoveFragment.class};
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++)
        {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // getCreatedFromResId returns the drawable resource that the tab icon was loaded from.
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
            // getItem builds a page for the position; only the page's class is compared.
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }

        // With the permission not granted, setup requests FOREGROUND_SERVICE and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.FOREGROUND_SERVICE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        assertEquals("setting_value", ShadowFirebaseAnalytics.sName);
        Bundle params = ShadowFirebaseAnalytics.sParams;
        // Every parameter is logged as a string. These include the 480 set above, "false" for the
        // angle check turned off, and "true" for the eye-care check that was never stored. Values
        // never saved fall back to their defaults, such as a minimum angle of 10.
        assertEquals("480", params.getString("ALARM_START_TIME"));
        assertEquals("false", params.getString("AngleService"));
        assertEquals("true", params.getString("EyeCareService"));
        assertEquals("10", params.getString("ANGLE_MIN_ANGLE"));
        assertEquals("Time to straighten your back!", params.getString("ALARM_SERVICE_MESSAGE"));
    }

    @Test
    public void doesNotAskForAGrantedPermission()
    {
        // Granting the permission up front means setup must skip the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);

        ViewPagerMainActivity activity = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void showsTheBannerOnceLoadedInKorea()
    {
        // Only create has run, so the banner is checked before it could have loaded.
        ActivityController<ViewPagerMainActivity> controller = Robolectric.buildActivity(ViewPagerMainActivity.class).create();
        View adView = controller.get().findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());

        // The banner becomes visible only after the screen is resumed and the main looper has run
        // the posted work.
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, adView.getVisibility());

        // Finishes the lifecycle so that the screen holding the banner is destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void keepsTheBannerHiddenElsewhere()
    {
        ViewPagerMainActivity activity = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
        // Even with the looper drained, the default locale keeps the banner gone.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
