/*
 * Splash screen that on first launch only seeds the alarm and angle settings with their YTConfig
 * defaults and starts every service. After a short delay it always opens the main pager screen.
 * The INSTALL_FIRST flag falls back to true, so it reads true on a fresh install, and it is set
 * false before the seeding.
 */
package com.zennovex.posturealarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;

public class IntroActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        boolean isInstallFirst = YTSharedPreference.get(this, YTSharedPreference.Key.INSTALL_FIRST, true);

        if( isInstallFirst ) {
            // Once this is false, every later launch skips the block and keeps whatever the user
            // has changed since.
            YTSharedPreference.put(this, YTSharedPreference.Key.INSTALL_FIRST, false);

            YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.START_TIME, YTConfig.INIT_START_TIME);
            YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.END_TIME, YTConfig.INIT_END_TIME);
            YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.TIME_INTERVAL, YTConfig.INIT_TIME_INTERVAL);
            YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.VIBRATE_TIME, YTConfig.INIT_VIBRATE_TIME);
            YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.WAITING_TIME, YTConfig.INIT_WAITING_TIME);

            YTAndroidUtil.startAllService(this);
        }

        // The Handler is created on the main thread in onCreate, so the runnable runs there 100 ms
        // later. finish removes the splash, so Back from the main screen does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent( IntroActivity.this, ViewPagerMainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 100 );
    }
}
