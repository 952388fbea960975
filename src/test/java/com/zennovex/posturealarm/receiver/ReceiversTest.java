/*
 * Fires the alarm notification's two actions and the boot and package-replaced broadcasts through
 * the platform. It then idles the main looper so the receivers run before the notification shadow
 * and the preferences are checked. Every preference the receivers write is either read back with
 * an opposite default or stored with the opposite value beforehand, so a passing check means the
 * receiver wrote it.
 */
package com.zennovex.posturealarm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zennovex.posturealarm.service.RightPostureService;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTSharedPreference;
import com.zennovex.posturealarm.util.YTSharedPreference.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The notification actions and the restart broadcasts, delivered to the receivers that the
 * manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest
{
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, queried below by notification id.
     */
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void closeCancelsTheAlarmAndSkipNextAlarmAlsoSetsTheSkipFlag() throws Exception
    {
        // Posts the alarm notification directly, outside any settings screen, under id 2.
        YTAndroidUtil.showAlarmServiceNotification(mApp, false);
        // send fires the action's PendingIntent and can throw CanceledException, which is why the
        // test declares throws Exception. The receiver runs only once the looper is idled.
        mNotifications.getNotification(2).actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();

        assertNull(mNotifications.getNotification(2));
        // The second action removes the notification without setting the skip flag.
        assertFalse(YTSharedPreference.get(mApp, Key.ALARM_NOTIFICATION_SKIP, false));

        YTAndroidUtil.showAlarmServiceNotification(mApp, false);
        mNotifications.getNotification(2).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();

        assertNull(mNotifications.getNotification(2));
        // The first action also removes the notification, and it stores the skip flag as true.
        assertTrue(YTSharedPreference.get(mApp, Key.ALARM_NOTIFICATION_SKIP, false));
    }

    @Test
    public void bootCompletedTurnsEveryFeatureOnAndStartsTheService()
    {
        checkRestart(Intent.ACTION_BOOT_COMPLETED);
    }

    @Test
    public void packageReplacedTurnsEveryFeatureOnAndStartsTheService()
    {
        checkRestart(Intent.ACTION_MY_PACKAGE_REPLACED);
    }

    private void checkRestart(String action)
    {
        // All three flags are stored as false first, so reading them as true afterwards proves
        // that the receiver set them.
        YTSharedPreference.put(mApp, Key.ALARM_SERVICE_IS_ON, false);
        YTSharedPreference.put(mApp, Key.ANGLE_SERVICE_IS_ON, false);
        YTSharedPreference.put(mApp, Key.EYE_CARE_SERVICE_IS_ON, false);

        // The implicit broadcast reaches the receivers declared for this action, and idling the
        // looper runs their onReceive.
        mApp.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();

        assertTrue(YTSharedPreference.get(mApp, Key.ALARM_SERVICE_IS_ON, false));
        assertTrue(YTSharedPreference.get(mApp, Key.ANGLE_SERVICE_IS_ON, false));
        assertTrue(YTSharedPreference.get(mApp, Key.EYE_CARE_SERVICE_IS_ON, false));
        assertEquals(RightPostureService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
