/*
 * Drives the alarm, angle and eye-care settings screens through clicks, time pickers, list dialogs
 * and menu items. It then reads back the shared preferences, toasts, notifications and service
 * starts and stops that Robolectric records. The helpers at the end read a view's text, click a
 * view found by its label, or open a button's dialog and answer it. pickTime and pickItem both
 * rely on the click showing a dialog that ShadowDialog reports as the latest one. Each test starts
 * from empty preferences, so a read with a default the screen never writes proves that a value was
 * saved.
 */
package com.zennovex.posturealarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.receiver.YTNotificationCloseReceiver;
import com.zennovex.posturealarm.service.RightPostureService;
import com.zennovex.posturealarm.util.YTSharedPreference;
import com.zennovex.posturealarm.util.YTSharedPreference.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The three settings screens, driven through their views, dialogs and menu as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivitiesTest
{
    /**
     * The application of the running test; preferences and the system-service shadows are all
     * reached through it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void alarmSettingsShowTheDefaultsAndSaveEveryValue()
    {
        AlarmServiceSettingActivity activity = Robolectric.buildActivity(AlarmServiceSettingActivity.class).setup().get();
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        // The fields show the defaults because nothing has been saved yet at this point.
        assertEquals("Time to straighten your back!", text(activity, R.id.editText_message));
        assertEquals("10:00", text(activity, R.id.button_startTime));
        assertEquals("22:00", text(activity, R.id.button_endTime));
        assertEquals("120", text(activity, R.id.button_timeInterval));
        assertEquals("0.5", text(activity, R.id.button_vibrateTime));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_sun)).isChecked());

        ((EditText) activity.findViewById(R.id.editText_message)).setText("Sit up");
        ((CheckBox) activity.findViewById(R.id.checkBox_sat)).setChecked(false);
        // Neither time is rejected: 9:30 is before the 22:00 end still in place, and 21:00 is
        // after the new 9:30 start.
        pickTime(activity, R.id.button_startTime, 9, 30);
        pickTime(activity, R.id.button_endTime, 21, 0);
        // Positions pick entries from each button's list dialog. Position 1 of the interval list
        // shows as "60", and position 3 of the vibrate list shows as "1.5".
        pickItem(activity, R.id.button_timeInterval, 1);
        pickItem(activity, R.id.button_vibrateTime, 3);
        assertEquals("09:30", text(activity, R.id.button_startTime));
        assertEquals("21:00", text(activity, R.id.button_endTime));
        assertEquals("60", text(activity, R.id.button_timeInterval));
        assertEquals("1.5", text(activity, R.id.button_vibrateTime));

        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals("Sit up", YTSharedPreference.get(mApp, Key.ALARM_SERVICE_MESSAGE, ""));
        assertFalse(YTSharedPreference.get(mApp, Key.SATURDAY, true));
        // Monday was left checked. Reading it with default false returns true only because saving
        // wrote it.
        assertTrue(YTSharedPreference.get(mApp, Key.MONDAY, false));
        // Times are saved as minutes after midnight: 9:30 gives 9 * 60 + 30 = 570, and 21:00 gives
        // 21 * 60 = 1260.
        assertEquals(570, YTSharedPreference.get(mApp, Key.START_TIME, 0));
        assertEquals(1260, YTSharedPreference.get(mApp, Key.END_TIME, 0));
        assertEquals(60, YTSharedPreference.get(mApp, Key.TIME_INTERVAL, 0));
        // The vibrate time shown in seconds is saved in milliseconds, so 1.5 s becomes 1500.
        assertEquals(1500, YTSharedPreference.get(mApp, Key.VIBRATE_TIME, 0));
        assertEquals("Your changes have been saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Nothing runs, so saving leaves the service off.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void savingRestartsTheRunningServiceAndKeepsEachCheckOn()
    {
        // Registering RightPostureService with the shadow ActivityManager makes the screens see it
        // as running, which is the case in which saving restarts it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, RightPostureService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // Each call consumes one stopped and one started service intent from the application's
        // queues, so each screen is checked against its own restart in turn.
        saveRestarts(AlarmServiceSettingActivity.class, Key.ALARM_SERVICE_IS_ON);
        saveRestarts(AngleServiceSettingActivity.class, Key.ANGLE_SERVICE_IS_ON);
        saveRestarts(EyeCareServiceSettingActivity.class, Key.EYE_CARE_SERVICE_IS_ON);
    }

    @Test
    public void alarmSettingsRejectAStartAfterTheEndAndAnEndBeforeTheStart()
    {
        AlarmServiceSettingActivity activity = Robolectric.buildActivity(AlarmServiceSettingActivity.class).setup().get();

        // 22:01 is later than the default 22:00 end, so this pick is rejected with a toast and the
        // button keeps its 10:00 label.
        pickTime(activity, R.id.button_startTime, 22, 1);
        assertEquals("Please check the start time.", ShadowToast.getTextOfLatestToast());
        assertEquals("10:00", text(activity, R.id.button_startTime));

        // 9:59 is earlier than the unchanged 10:00 start, so this end time is rejected the same
        // way.
        pickTime(activity, R.id.button_endTime, 9, 59);
        assertEquals("Please check the end time.", ShadowToast.getTextOfLatestToast());
        assertEquals("22:00", text(activity, R.id.button_endTime));

        // Equal times pass.
        pickTime(activity, R.id.button_startTime, 22, 0);
        assertEquals("22:00", text(activity, R.id.button_startTime));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The accepted 22:00 start is stored as 22 * 60 = 1320 minutes after midnight.
        assertEquals(1320, YTSharedPreference.get(mApp, Key.START_TIME, 0));
    }

    @Test
    public void alarmTestPostsTheAlarmWhoseFirstActionCloses()
    {
        AlarmServiceSettingActivity activity = Robolectric.buildActivity(AlarmServiceSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_message)).setText("Stretch");

        // Test saves the typed message first and then posts the alarm notification, which the
        // tests look up by id 2.
        clickText(activity, "Test");

        assertEquals("Stretch", YTSharedPreference.get(mApp, Key.ALARM_SERVICE_MESSAGE, ""));
        Notification notification = notifications().getNotification(2);
        assertEquals("Stretch", shadowOf(notification).getContentText().toString());
        // The first action's PendingIntent wraps an explicit intent for
        // YTNotificationCloseReceiver, and the second action carries the "Close" title.
        assertEquals(YTNotificationCloseReceiver.class.getName(),
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Close", notification.actions[1].title.toString());
    }

    @Test
    public void upLeavesWithoutSaving()
    {
        AlarmServiceSettingActivity activity = Robolectric.buildActivity(AlarmServiceSettingActivity.class).setup().get();
        pickItem(activity, R.id.button_timeInterval, 0);

        // android.R.id.home is the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        // The picked interval was never stored, so the key still returns the -1 default.
        assertEquals(-1, YTSharedPreference.get(mApp, Key.TIME_INTERVAL, -1));
    }

    @Test
    public void angleSettingsSaveTheChosenValues()
    {
        AngleServiceSettingActivity activity = Robolectric.buildActivity(AngleServiceSettingActivity.class).setup().get();
        assertEquals("10", text(activity, R.id.button_minAngle));
        assertEquals("40", text(activity, R.id.button_maxAngle));
        assertEquals("120", text(activity, R.id.button_holdingTime));
        assertEquals("30", text(activity, R.id.button_waitingTime));

        ((EditText) activity.findViewById(R.id.editText_message)).setText("Chin up");
        // Positions map to these saved values: minimum angle position 3 gives 20, maximum angle
        // position 5 gives 60, holding time position 0 gives 30, and waiting time position 2 gives
        // 45.
        pickItem(activity, R.id.button_minAngle, 3);
        pickItem(activity, R.id.button_maxAngle, 5);
        pickItem(activity, R.id.button_holdingTime, 0);
        pickItem(activity, R.id.button_waitingTime, 2);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals("Chin up", YTSharedPreference.get(mApp, Key.ANGLE_SERVICE_MESSAGE, ""));
        assertEquals(20, YTSharedPreference.get(mApp, Key.MIN_ANGLE, 0));
        assertEquals(60, YTSharedPreference.get(mApp, Key.MAX_ANGLE, 0));
        assertEquals(30, YTSharedPreference.get(mApp, Key.HOLDING_TIME, 0));
        assertEquals(45, YTSharedPreference.get(mApp, Key.WAITING_TIME, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void angleTestPostsTheAngleNotificationForTwoAndAHalfSeconds()
    {
        AngleServiceSettingActivity activity = Robolectric.buildActivity(AngleServiceSettingActivity.class).setup().get();
        pickItem(activity, R.id.button_minAngle, 0);

        clickText(activity, "Test");

        // Test stores the picked minimum angle (position 0, saved as 5) before it posts its
        // notification.
        assertEquals(5, YTSharedPreference.get(mApp, Key.MIN_ANGLE, 0));
        Notification notification = notifications().getNotification(2);
        assertEquals("Raise your phone to eye level.", shadowOf(notification).getContentText().toString());
        // After 2400 ms of simulated time the notification is still posted, and 100 ms later it is
        // gone. The screen therefore cancels it between 2.4 and 2.5 seconds after posting.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertEquals(1, notifications().size());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, notifications().size());
    }

    @Test
    public void eyeCareSettingsSaveTheIntervalAndTestShowsTheEyeToast()
    {
        EyeCareServiceSettingActivity activity = Robolectric.buildActivity(EyeCareServiceSettingActivity.class).setup().get();
        assertEquals("20", text(activity, R.id.button_holdingTime));

        pickItem(activity, R.id.button_holdingTime, 1);
        clickText(activity, "Test");
        // Test stores the picked blink interval (position 1, saved as 5) and shows a toast whose
        // view is an image rather than text.
        assertEquals(5, YTSharedPreference.get(mApp, Key.BLINK_TIME_INTERVAL, 0));
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);

        // Position 5 of the same list saves 60.
        pickItem(activity, R.id.button_holdingTime, 5);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(60, YTSharedPreference.get(mApp, Key.BLINK_TIME_INTERVAL, 0));
        assertTrue(activity.isFinishing());
    }

    /** Saves the screen's defaults and checks that the service was stopped and started again. */
    private void saveRestarts(Class<? extends Activity> screen, Key key)
    {
        // The screen's defaults are left unchanged, so only saving itself is under test.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Reading with default false proves that saving turned this screen's check on.
        assertTrue(YTSharedPreference.get(mApp, key, false));
        assertEquals(RightPostureService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertEquals(RightPostureService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    private static String text(Activity activity, int id)
    {
        // This works for buttons and edit fields too, since both are TextViews.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickText(Activity activity, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given string, ignoring
        // case, and the first match is clicked. No match throws IndexOutOfBoundsException. A view
        // with no click listener makes performClick return false, which fails the assertion.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
    }

    private static void pickTime(Activity activity, int buttonId, int hour, int minute)
    {
        activity.findViewById(buttonId).performClick();
        // The click must open the time picker. The latest dialog is cast without checking, so any
        // other dialog fails with ClassCastException.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // Setting the time alone saves nothing. Pressing the positive button hands the time to the
        // screen's listener, which may accept or reject it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickItem(Activity activity, int buttonId, int position)
    {
        activity.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Simulates choosing the row at this position, with a null row view and an id equal to the
        // position, both passed to the dialog's item listener.
        dialog.getListView().performItemClick(null, position, position);
    }

    private ShadowNotificationManager notifications()
    {
        // The shadow exposes posted notifications by id and their count.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
