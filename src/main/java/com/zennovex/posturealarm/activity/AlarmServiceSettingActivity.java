/*
 * Edits the alarm service settings: onCreate loads a message, seven weekday flags, a start and end
 * time, an interval and a vibrate time from YTSharedPreference into the widgets, and the click
 * handlers change them through time pickers and list dialogs. The interval and vibrate values live
 * only as button text until saved, while mStartTime and mEndTime keep each accepted time in
 * minutes next to its "HH:MM" label. Each time picker checks its pick against the other button's
 * label, so the start stays at or before the end. Saving, from the menu or the test button, parses
 * the labels, writes every value back, and starts the alarm service again if it is already on.
 */
package com.zennovex.posturealarm.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;

public class AlarmServiceSettingActivity extends AppCompatActivity {

    private EditText        mEditTextMessage;
    private CheckBox        mCheckboxSun, mCheckboxMon, mCheckboxTue, mCheckboxWed, mCheckboxThu, mCheckboxFri, mCheckboxSat;
    private Button          mButtonStartTime, mButtonEndTime;
    private Button          mButtonTimeInterval, mButtonVibrateTime;

    private String[]        mTimeIntervalValues = {"30", "60", "90", "120"};
    private String[]        mVibrateValues      = {"0.1", "0.5", "1", "1.5", "2.0"};

    /**
     * Minutes since midnight for the start and end of the alarm window, e.g. 09:30 is 9 * 60 + 30
     * = 570. They change only when a picker accepts a time, so they always match the labels that
     * onCreate and onTimeSet write.
     */
    private int             mStartTime = 0, mEndTime = 0;      // 시간 입력 전처리를 위한 변수

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_service_setting);

        // title 초기화 및 뒤로가기 버튼 활성화
        getSupportActionBar().setTitle(R.string.yt_Settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init View
        mEditTextMessage = findViewById(R.id.editText_message);
        mCheckboxSun = findViewById(R.id.checkBox_sun);
        mCheckboxMon = findViewById(R.id.checkBox_mon);
        mCheckboxTue = findViewById(R.id.checkBox_tue);
        mCheckboxWed = findViewById(R.id.checkBox_wed);
        mCheckboxThu = findViewById(R.id.checkBox_thu);
        mCheckboxFri = findViewById(R.id.checkBox_fri);
        mCheckboxSat = findViewById(R.id.checkBox_sat);
        mButtonStartTime = findViewById(R.id.button_startTime);
        mButtonEndTime = findViewById(R.id.button_endTime);
        mButtonTimeInterval = findViewById(R.id.button_timeInterval);
        mButtonVibrateTime = findViewById(R.id.button_vibrateTime);

        // init AlarmHealthService Setting Value
        String alarmHealthMessage = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.ALARM_SERVICE_MESSAGE, getString(R.string.yt_AlarmServiceMessageContent));
        // Each read falls back to its YTConfig default when the key has never been stored. The
        // vibrate time is kept in milliseconds.
        int vibrateTime = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.VIBRATE_TIME, YTConfig.INIT_VIBRATE_TIME);
        mStartTime = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.START_TIME, YTConfig.INIT_START_TIME);
        mEndTime = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.END_TIME, YTConfig.INIT_END_TIME);
        int timeInterval = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.TIME_INTERVAL, YTConfig.INIT_TIME_INTERVAL);
        // The day flags default to true, so on first run all seven boxes start checked.
        boolean isAlarmSunday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.SUNDAY, true);
        boolean isAlarmMonday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.MONDAY, true);
        boolean isAlarmTuesday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.TUESDAY, true);
        boolean isAlarmWednesday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.WEDNESDAY, true);
        boolean isAlarmThursday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.THURSDAY, true);
        boolean isAlarmFriday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.FRIDAY, true);
        boolean isAlarmSaturday = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.SATURDAY, true);

        // Set Setting Value
        mCheckboxSun.setChecked(isAlarmSunday);
        mCheckboxMon.setChecked(isAlarmMonday);
        mCheckboxTue.setChecked(isAlarmTuesday);
        mCheckboxWed.setChecked(isAlarmWednesday);
        mCheckboxThu.setChecked(isAlarmThursday);
        mCheckboxFri.setChecked(isAlarmFriday);
        mCheckboxSat.setChecked(isAlarmSaturday);
        mEditTextMessage.setText(alarmHealthMessage);
        // Splits minutes into hours and minutes for the label, e.g. 570 gives 570/60 = 9 and
        // 570%60 = 30, shown as "09:30". The pickers later split this label on ":", so it must
        // keep this form.
        mButtonStartTime.setText(String.format("%02d:%02d", mStartTime/60, mStartTime%60));
        mButtonEndTime.setText(String.format("%02d:%02d", mEndTime/60, mEndTime%60));
        mButtonTimeInterval.setText(String.valueOf(timeInterval));
        // Milliseconds become seconds for display, e.g. 500 shows "0.5" and 1000 shows "1.0".
        // saveSettingValues parses this label as a double, so both these labels and the list
        // entries parse back.
        mButtonVibrateTime.setText(String.valueOf(vibrateTime / 1000.0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Saving runs before the toast and finish. If a label fails to parse, the exception
            // stops the toast and the screen stays open.
            saveSettingValues();

            Toast.makeText(this, R.string.yt_ChangeCompleted, Toast.LENGTH_SHORT).show();
            finish();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();

        return super.onSupportNavigateUp();
    }

    public void onClickStartTime(View view) {
        // The label seeds the picker's first hour and minute. The final false argument opens the
        // picker in 12-hour mode, but onTimeSet still gets hourOfDay in the 0 to 23 range.
        String[] splitStartTime = mButtonStartTime.getText().toString().split(":");
        TimePickerDialog dialog = new TimePickerDialog(AlarmServiceSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // 사용자가 선택한 시간값을 종료시간과 비교해야 함
                String[] splitEndTime = mButtonEndTime.getText().toString().split(":");
                String toSetStartTime = mButtonStartTime.getText().toString();
                // The start is accepted only if it is at or before the end label. For example,
                // with the end at 18:00, picking 18:00 is accepted and 18:01 is rejected. A
                // rejected pick leaves mStartTime and the label unchanged.
                if (!(hourOfDay < Integer.parseInt(splitEndTime[0]) ||
                        (hourOfDay == Integer.parseInt(splitEndTime[0]) && minute <= Integer.parseInt(splitEndTime[1])))) {
                    Toast.makeText(getApplicationContext(), "Please check the start time.", Toast.LENGTH_SHORT).show();
                } else {
                    mStartTime = hourOfDay * 60 + minute;
                    toSetStartTime = String.format("%02d:%02d", hourOfDay, minute);
                }

                // Runs on both branches. After a rejection it writes back the same label it read.
                mButtonStartTime.setText(toSetStartTime);
            }
        }, Integer.parseInt(splitStartTime[0]), Integer.parseInt(splitStartTime[1]), false);

        dialog.setTitle(null);
        dialog.show();
    }

    public void onClickEndTime(View view) {
        // Same seeding as the start picker, using the end label.
        String[] splitEndTime = mButtonEndTime.getText().toString().split(":");
        TimePickerDialog dialog = new TimePickerDialog(AlarmServiceSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // 사용자가 선택한 시간값을 시작시간과 비교해야 함
                String[] splitStartTime = mButtonStartTime.getText().toString().split(":");
                String toSetEndTime = mButtonEndTime.getText().toString();
                // The end is accepted only if it is at or after the start label. For example, with
                // the start at 09:00, picking 08:59 is rejected and the previous end stays.
                if (!(hourOfDay > Integer.parseInt(splitStartTime[0]) ||
                        (hourOfDay == Integer.parseInt(splitStartTime[0]) && minute >= Integer.parseInt(splitStartTime[1])))) {
                    Toast.makeText(getApplicationContext(), "Please check the end time.", Toast.LENGTH_SHORT).show();
                } else {
                    mEndTime = hourOfDay * 60 + minute;
                    toSetEndTime = String.format("%02d:%02d", hourOfDay, minute);
                }

                mButtonEndTime.setText(toSetEndTime);
            }
        }, Integer.parseInt(splitEndTime[0]), Integer.parseInt(splitEndTime[1]), false);

        dialog.setTitle(null);
        dialog.show();
    }

    public void onClickTimeInterval(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.yt_AlarmIntervalMinutes)
                .setItems(mTimeIntervalValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the array passed to setItems, so the label can only become
                        // one of these four strings. Each of them parses as an int when saved.
                        String value = mTimeIntervalValues[which];
                        mButtonTimeInterval.setText(value);
                    }
                })
                .create()
                .show();
    }

    public void onClickVibrateTime(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.yt_VibrateTimeSeconds)
                .setItems(mVibrateValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The label becomes one of the mVibrateValues strings, in seconds.
                        // saveSettingValues turns it into milliseconds.
                        String value = mVibrateValues[which];
                        mButtonVibrateTime.setText(value);
                    }
                })
                .create()
                .show();
    }

    public void onClickTest(View view) {
        // Saving first also runs the restart step at the end of saveSettingValues before the
        // test notification is shown.
        this.saveSettingValues();

        // notify test alarm notification
        YTAndroidUtil.showAlarmServiceNotification(this, true);
    }

    /**
     * Reads every value back from the widgets and stores it, then restarts the alarm service if it
     * is running. A label that no longer parses throws here, before anything is written.
     */
    private void saveSettingValues() {
        String alarmServiceMessage = mEditTextMessage.getText().toString();
        int interval = Integer.parseInt(mButtonTimeInterval.getText().toString());
        // Seconds to milliseconds with the fraction cut off by the cast, e.g. "1.5" gives 1.5 *
        // 1000.0 = 1500.
        int vibrateTime =
                (int)(Double.parseDouble(mButtonVibrateTime.getText().toString()) * 1000.0);

        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.ALARM_SERVICE_MESSAGE, alarmServiceMessage);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.SUNDAY, mCheckboxSun.isChecked());
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.MONDAY, mCheckboxMon.isChecked());
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.TUESDAY, mCheckboxTue.isChecked());
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.WEDNESDAY, mCheckboxWed.isChecked());
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.THURSDAY, mCheckboxThu.isChecked());
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.FRIDAY, mCheckboxFri.isChecked());
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.SATURDAY, mCheckboxSat.isChecked());
        // The stored times come from the minute fields, not from the labels, so the labels are
        // never parsed here.
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.START_TIME, mStartTime);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.END_TIME, mEndTime);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.TIME_INTERVAL, interval);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.VIBRATE_TIME, vibrateTime);

        // restart AlarmHealthService if it is running, so its loop reads the new values
        if(YTAndroidUtil.isMainServiceRunning(getApplicationContext()) &&
                YTAndroidUtil.isServiceOn(getApplicationContext(), YTSharedPreference.Key.ALARM_SERVICE_IS_ON)) {
            // This branch is taken only when both the main service and this service are running.
            // Any other state leaves the service off.
            YTAndroidUtil.startService(getApplicationContext(), YTSharedPreference.Key.ALARM_SERVICE_IS_ON);
        }
    }
}
