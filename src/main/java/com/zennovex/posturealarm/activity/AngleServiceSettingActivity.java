/*
 * Edits the angle service settings: onCreate loads a message, minimum and maximum angles, a
 * holding time and a waiting time from YTSharedPreference into an edit text and four buttons. Each
 * button opens a list dialog whose choice replaces its label. The labels are the only copy of the
 * values until saveSettingValues parses and stores them, from either the save menu item or the
 * test button. After storing, it starts the angle service again if it is already on.
 */
package com.zennovex.posturealarm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;

public class AngleServiceSettingActivity extends AppCompatActivity {

    private EditText        mEditTextMessage;
    private Button          mButtonStartAngle, mButtonEndAngle;
    private Button          mButtonHoldingTime, mButtonWaitingTime;

    /**
     * These lists are the only choices the dialogs offer. Every minimum here is below every
     * maximum in mMaxAngleValues, so any pair picked from them keeps the minimum under the
     * maximum.
     */
    private String[]        mMinAngleValues     = {"5", "10", "15", "20"};
    private String[]        mMaxAngleValues     = {"35", "40", "45", "50", "55", "60"};
    private String[]        mHoldingTimeValues  = {"30", "60", "90", "120", "150", "180"};
    private String[]        mWaitingTimeValues  = {"15", "30", "45", "60"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angle_service_setting);

        // title 초기화 및 뒤로가기 버튼 활성화
        getSupportActionBar().setTitle(R.string.yt_Settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize container components
        mEditTextMessage = findViewById(R.id.editText_message);
        // The Start and End buttons are bound to the min and max angle views. saveSettingValues
        // stores their labels as MIN_ANGLE and MAX_ANGLE.
        mButtonStartAngle = findViewById(R.id.button_minAngle);
        mButtonEndAngle = findViewById(R.id.button_maxAngle);
        mButtonHoldingTime = findViewById(R.id.button_holdingTime);
        mButtonWaitingTime = findViewById(R.id.button_waitingTime);

        // init AngleService Setting Value
        String angleServiceMessage = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.ANGLE_SERVICE_MESSAGE, getString(R.string.yt_AngleServiceMessageContent));
        // Each value falls back to its YTConfig default when the key has never been stored.
        int minAngle = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.MIN_ANGLE, YTConfig.INIT_MIN_ANGLE);
        int maxAngle = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.MAX_ANGLE, YTConfig.INIT_MAX_ANGLE);
        int holdingTime = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.HOLDING_TIME, YTConfig.INIT_HOLDING_TIME);
        int waitingTime = YTSharedPreference.get(getApplicationContext(),
                YTSharedPreference.Key.WAITING_TIME, YTConfig.INIT_WAITING_TIME);

        // set setting value
        mEditTextMessage.setText(angleServiceMessage);
        // The integers become plain text labels, which saveSettingValues parses back with no unit
        // conversion.
        mButtonStartAngle.setText(String.valueOf(minAngle));
        mButtonEndAngle.setText(String.valueOf(maxAngle));
        mButtonHoldingTime.setText(String.valueOf(holdingTime));
        mButtonWaitingTime.setText(String.valueOf(waitingTime));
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
            // Saving runs before the toast and finish. A parse failure stops both, and the screen
            // stays open.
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

    public void onClickMinAngle(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.yt_MinAngle)
                .setItems(mMinAngleValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the array given to setItems, so the label becomes one of
                        // these four strings.
                        String value = mMinAngleValues[which];
                        mButtonStartAngle.setText(value);
                    }
                })
                .create()
                .show();
    }

    public void onClickMaxAngle(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.yt_MaxAngle)
                .setItems(mMaxAngleValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The label becomes one of the six maximum-angle strings, which parse as
                        // ints when saved.
                        String value = mMaxAngleValues[which];
                        mButtonEndAngle.setText(value);
                    }
                })
                .create()
                .show();
    }

    public void onClickHoldingTime(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.yt_HoldingTimeSeconds)
                .setItems(mHoldingTimeValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Holding time labels are whole numbers, parsed with Integer.parseInt on
                        // save.
                        String value = mHoldingTimeValues[which];
                        mButtonHoldingTime.setText(value);
                    }
                })
                .create()
                .show();
    }

    public void onClickWaitingTime(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.yt_WaitingTimeMinutes)
                .setItems(mWaitingTimeValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Waiting time labels are whole numbers too, but saveSettingValues reads
                        // them through Double.parseDouble.
                        String value = mWaitingTimeValues[which];
                        mButtonWaitingTime.setText(value);
                    }
                })
                .create()
                .show();
    }

    public void onClickTest(View view) {
        // Saving first also runs the restart step at the end of saveSettingValues before the
        // test notification is shown.
        this.saveSettingValues();

        // notify test angle notification
        YTAndroidUtil.showAngleServiceNotification(this);
    }

    /**
     * Parses each button label and stores it, then restarts the angle service if it is running. A
     * label that fails to parse throws before any value is written.
     */
    private void saveSettingValues() {
        String angleMessage = mEditTextMessage.getText().toString();
        // The angle and holding labels must be plain integers. A decimal text such as "10.0" would
        // make Integer.parseInt throw before anything is stored.
        int minAngle = Integer.parseInt(mButtonStartAngle.getText().toString());
        int maxAngle = Integer.parseInt(mButtonEndAngle.getText().toString());
        int holdingTime = Integer.parseInt(mButtonHoldingTime.getText().toString());
        // Parsing as a double and casting accepts both "45" and "45.0", and would cut "45.9" down
        // to 45. The list values are whole numbers, so they store unchanged.
        int waitingTime = (int)Double.parseDouble(mButtonWaitingTime.getText().toString());

        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.ANGLE_SERVICE_MESSAGE, angleMessage);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.MIN_ANGLE, minAngle);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.MAX_ANGLE, maxAngle);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.HOLDING_TIME, holdingTime);
        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.WAITING_TIME, waitingTime);

        // restart the angle service if it is running, so its loop reads the new values
        if(YTAndroidUtil.isMainServiceRunning(getApplicationContext()) &&
                YTAndroidUtil.isServiceOn(getApplicationContext(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON)) {
            // This branch is taken only when both the main service and the angle service are
            // running. Any other state leaves the service off.
            YTAndroidUtil.startService(getApplicationContext(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON);
        }
    }
}
