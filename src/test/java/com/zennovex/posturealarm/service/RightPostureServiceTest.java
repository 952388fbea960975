/*
 * Tests a posture service under Robolectric. Each test stores preferences and starts the service
 * with one feature on through the app's own start helper. It then drives the service with a fixed
 * local clock, accelerometer readings and the power manager's interactive flag. It checks the
 * shadow notification manager or the toast record until the loop reacts. Because the loop runs on
 * a real thread, steps either poll with waitFor or sleep one PASS. tearDown destroys the service
 * and restores the default time zone, so no test leaks its clock into the next.
 */
package com.zennovex.posturealarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;

import com.zennovex.posturealarm.activity.IntroActivity;
import com.zennovex.posturealarm.receiver.YTAlarmNotificationSkipReceiver;
import com.zennovex.posturealarm.receiver.YTNotificationCloseReceiver;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;
import com.zennovex.posturealarm.util.YTSharedPreference.Key;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The service's loop runs on its own thread and sleeps 5 s between passes, so each step waits
 * for a pass. Its alarm section reads the wall clock through Calendar, which these tests set
 * through the default time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class RightPostureServiceTest
{
    /**
     * Half a second longer than the loop's 5 s sleep, so sleeping PASS lets at least one full pass
     * run before an absence is asserted; it also bounds the join on the loop thread.
     */
    private static final long PASS = 5500;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Captured before any setLocalTime call, so tearDown can put the real zone back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final NotificationManager mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager mNotifications = shadowOf(mManager);
    private final ShadowSensorManager mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
    /**
     * One sensor instance is shared by start, which registers it, and tilt, which sends its
     * events, so readings reach whatever listener the service registered for it.
     */
    private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ServiceController<RightPostureService> mService;

    @After
    public void tearDown()
    {
        // A test that fails before start leaves mService null.
        if (mService != null)
            mService.destroy();
        TimeZone.setDefault(mZone);
    }

    @Test
    public void runsInTheForegroundAndEndsItsThreadWhenDestroyed() throws Exception
    {
        start(Key.EYE_CARE_SERVICE_IS_ON);

        assertEquals(922, shadowOf(mService.get()).getLastForegroundNotificationId());
        assertEquals("Posture Alarm Service", mManager.getNotificationChannel(YTConfig.serviceChannelID).getName().toString());

        // The loop's Looper is read from a private field; after destroy, its thread must end
        // within PASS instead of staying asleep in the loop.
        Thread loop = ((Looper) ReflectionHelpers.getField(mService.get(), "mServiceLooper")).getThread();
        mService.destroy();
        loop.join(PASS);
        assertFalse(loop.isAlive());
    }

    @Test
    public void postsTheAlarmOnEnabledDaysAtEachIntervalInsideTheWindow() throws Exception
    {
        // Read against the clock steps below, 600 and 660 act as 10:00 and 11:00, so with a 30
        // minute interval the alarm minutes are 10:00, 10:30 and 11:00.
        YTSharedPreference.put(mApp, Key.START_TIME, 600);
        YTSharedPreference.put(mApp, Key.END_TIME, 660);
        YTSharedPreference.put(mApp, Key.TIME_INTERVAL, 30);
        YTSharedPreference.put(mApp, Key.TUESDAY, false);
        YTSharedPreference.put(mApp, Key.ALARM_SERVICE_MESSAGE, "Stand up");
        // 09:30 lies before the window, so nothing fires while the service starts.
        setLocalTime(Calendar.WEDNESDAY, 9, 30);
        start(Key.ALARM_SERVICE_IS_ON);
        // Lets the loop take 09:30 as the minute it began in.
        Thread.sleep(1000);

        // 10:00 is the start of the window, so the next pass posts notification id 2.
        setLocalTime(Calendar.WEDNESDAY, 10, 0);
        waitFor(() -> mNotifications.getNotification(2) != null);
        Notification alarm = mNotifications.getNotification(2);
        assertEquals("Stand up", shadowOf(alarm).getContentText().toString());
        assertEquals("Skip next alarm", alarm.actions[0].title.toString());
        assertEquals(YTAlarmNotificationSkipReceiver.class.getName(), shadowOf(alarm.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(YTNotificationCloseReceiver.class.getName(), shadowOf(alarm.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(), shadowOf(alarm.contentIntent).getSavedIntent().getComponent().getClassName());
        // Clears id 2 so later checks see only new posts.
        mManager.cancelAll();

        // Between two alarm minutes.
        setLocalTime(Calendar.WEDNESDAY, 10, 15);
        // 10:15 is 15 minutes after an alarm minute, not 30, so the pass posts nothing.
        Thread.sleep(PASS);
        assertNull(mNotifications.getNotification(2));

        // The skip flag swallows the next alarm only.
        YTSharedPreference.put(mApp, Key.ALARM_NOTIFICATION_SKIP, true);
        setLocalTime(Calendar.WEDNESDAY, 10, 30);
        // The loop clears the flag when it spends a skip, so the flag turning false marks the
        // 10:30 pass.
        waitFor(() -> !YTSharedPreference.get(mApp, Key.ALARM_NOTIFICATION_SKIP, true));
        assertNull(mNotifications.getNotification(2));
        setLocalTime(Calendar.WEDNESDAY, 11, 0);
        waitFor(() -> mNotifications.getNotification(2) != null);
        mManager.cancelAll();

        // After the end time, on a disabled day, and with the alarm turned off.
        setLocalTime(Calendar.WEDNESDAY, 11, 30);
        // Nothing is cancelled between these three cases, so a post in any of them would still
        // show at the final assertNull.
        Thread.sleep(PASS);
        setLocalTime(Calendar.TUESDAY, 10, 0);
        Thread.sleep(PASS);
        YTAndroidUtil.stopService(mApp, Key.ALARM_SERVICE_IS_ON);
        setLocalTime(Calendar.WEDNESDAY, 10, 30);
        Thread.sleep(PASS);
        assertNull(mNotifications.getNotification(2));
    }

    @Test
    public void postsTheAngleAlarmAfterTheHoldingTimeInsideTheAngles() throws Exception
    {
        // With the timed alarm off, id 2 can only come from the angle alarm; the channel check
        // below confirms this.
        YTSharedPreference.put(mApp, Key.ALARM_SERVICE_IS_ON, false);
        YTSharedPreference.put(mApp, Key.MIN_ANGLE, 0);
        YTSharedPreference.put(mApp, Key.MAX_ANGLE, 45);
        YTSharedPreference.put(mApp, Key.HOLDING_TIME, 1);
        start(Key.ANGLE_SERVICE_IS_ON);
        PowerManager power = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);

        // atan2(1, 2) is about 26.6 degrees, inside 0 to 45.
        tilt(1, 2);
        waitFor(() -> mNotifications.getNotification(2) != null);
        assertEquals(YTConfig.angleChannelID, mNotifications.getNotification(2).getChannelId());
        mManager.cancelAll();

        // Still tilted, but inside the 30 minute waiting time.
        tilt(1, 2);
        Thread.sleep(PASS);
        assertNull(mNotifications.getNotification(2));

        // The screen going off ends the waiting time.
        shadowOf(power).setIsInteractive(false);
        // A reading taken while the screen is off; the following reading with the screen on starts
        // a new holding period.
        tilt(1, 2);
        shadowOf(power).setIsInteractive(true);
        tilt(1, 2);
        waitFor(() -> mNotifications.getNotification(2) != null);
        mManager.cancelAll();

        // A reading on either bound counts as outside and resets the holding time.
        shadowOf(power).setIsInteractive(false);
        tilt(1, 2);
        shadowOf(power).setIsInteractive(true);
        tilt(1, 2);
        Thread.sleep(10);
        // atan2(1, 1) is exactly 45 degrees, the upper bound, and atan2(0, 1) is 0, the lower
        // bound.
        tilt(1, 1);
        tilt(0, 1);
        Thread.sleep(PASS);
        assertNull(mNotifications.getNotification(2));
    }

    @Test
    public void showsTheEyeToastOnlyWhileTheScreenIsOn() throws Exception
    {
        // An interval of 0 makes the toast due on the first pass.
        YTSharedPreference.put(mApp, Key.BLINK_TIME_INTERVAL, 0);
        start(Key.EYE_CARE_SERVICE_IS_ON);

        waitFor(() -> {
            // The toast is shown through the main looper, which the test must idle itself.
            ShadowLooper.idleMainLooper();
            return ShadowToast.shownToastCount() > 0;
        });
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);

        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Flushes any toast queued before the screen went off, then resets the count so only later
        // toasts are counted.
        ShadowLooper.idleMainLooper();
        ShadowToast.reset();
        Thread.sleep(PASS);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Starts the service the way YTAndroidUtil asks for it, with one feature turned on. */
    private void start(Key feature)
    {
        // The sensor is added before the service is created, so the service can find an
        // accelerometer when it starts.
        mSensors.addSensor(mAccelerometer);
        YTAndroidUtil.startService(mApp, feature);
        // Builds the service with the exact intent the helper passed to startService, then runs
        // create and one start command with flags 0 and start id 1.
        mService = Robolectric.buildService(RightPostureService.class, shadowOf(mApp).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** An accelerometer reading in portrait: the tilt is atan2(y, z). */
    private void tilt(float y, float z)
    {
        // x is 0, so only y and z set the tilt.
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[]{0, y, z}).setTimestamp(1).build());
    }

    /** Makes Calendar read this local time, half a minute past, whatever the real clock says. */
    private static void setLocalTime(int dayOfWeek, int hour, int minute)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // 13 December 2026 is a Sunday.
        calendar.set(2026, Calendar.DECEMBER, 12 + dayOfWeek, hour, minute, 30);
        final long local = calendar.getTimeInMillis();
        TimeZone.setDefault(new SimpleTimeZone(0, "Test")
        {
            @Override
            public int getOffset(long date)
            {
                // The offset is local minus the instant asked about, so a default-zone Calendar
                // adds it to now and reads the fixed local time. It is recomputed on each call, so
                // the reading stays put as the real clock moves.
                return (int) (local - date);
            }
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 80 polls 100 ms apart, about 8 s, which covers one 5 s pass with margin. The final
        // assert re-evaluates the condition, so a timeout fails the test.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
