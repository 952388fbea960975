/*
 * Lets the user pick how many minutes pass between eye-care reminders and stores that choice.
 * Until it is saved, the chosen value lives only as the text of the interval button. onCreate
 * fills that text from the stored setting, and the picker dialog overwrites it. saveSettingValues
 * parses it back to an int, writes it to preferences, and restarts the eye-care service if it is
 * both running and switched on. The Save menu action and the test button both save first, so a
 * test uses the pick that was just made.
 */
package com.zennovex.posturealarm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;

public class EyeCareServiceSettingActivity extends AppCompatActivity {

    private Button mButtonTimeInterval;

    /**
     * Minute choices shown by the picker. They are strings so the dialog can list them directly,
     * and each one parses cleanly as an int on save.
     */
    private String[] mTimeIntervalValues = {"3", "5", "10", "20", "30", "60"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye_care_service_setting);

        getSupportActionBar().setTitle(R.string.yt_Settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mButtonTimeInterval = findViewById(R.id.button_holdingTime);

        // With no stored value the YTConfig default is shown, so a first visit displays that
        // default rather than an empty label.
        int interval = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.BLINK_TIME_INTERVAL, YTConfig.INIT_BLINK_TIME_INTERVAL);

        mButtonTimeInterval.setText(String.valueOf(interval));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveSettingValues();

            Toast.makeText(this,  R.string.yt_ChangeCompleted, Toast.LENGTH_SHORT).show();

            // Saving happens only on this path and the test button, so leaving by the Up arrow
            // discards a pick that was never saved.
            finish();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }


    public void onClickTest(View view) {
        saveSettingValues();

        // Because it saves first, the test applies the interval just picked and may restart the
        // running service, not only show a sample.
        YTAndroidUtil.showEyeCareServiceToast(this);
    }

    public void onClickTimeInterval(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.yt_AlarmIntervalMinutes);
        builder.setItems(mTimeIntervalValues, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row, so it indexes mTimeIntervalValues
                // directly. Nothing is stored until Save or Test.
                String value = mTimeIntervalValues[which];
                mButtonTimeInterval.setText( value );
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void saveSettingValues() {
        // Throws NumberFormatException if the label is not an integer. The label is only ever set
        // from the stored int or from mTimeIntervalValues.
        final int interval = Integer.parseInt(mButtonTimeInterval.getText().toString());

        YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.BLINK_TIME_INTERVAL, interval);

        // Restarts a running service so its loop reads the new interval; a stopped one stays off.
        if( YTAndroidUtil.isMainServiceRunning(getApplicationContext()) &&
                (YTAndroidUtil.isServiceOn(getApplicationContext(), YTSharedPreference.Key.EYE_CARE_SERVICE_IS_ON)) ) {
            YTAndroidUtil.startService(getApplicationContext(), YTSharedPreference.Key.EYE_CARE_SERVICE_IS_ON);
        }
    }
}
