/*
 * Hosts the app's four tabs in a swipeable pager and shows a banner ad to devices with Korean
 * language or Korea region. It also sends one analytics event with a snapshot of the stored
 * settings and asks for the foreground-service permission if it is missing. onCreate does these in
 * order: it wires the toolbar, tabs and pager, sets up the ad, logs the event, then requests the
 * permission. The banner stays hidden until the ad library reports a loaded ad. The activity
 * forwards its resume, pause and destroy calls to the banner.
 */
package com.zennovex.posturealarm.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.fragment.AlarmServiceSummaryFragment;
import com.zennovex.posturealarm.fragment.AngleServiceSummaryFragment;
import com.zennovex.posturealarm.fragment.EyeCareServiceFragment;
import com.zennovex.posturealarm.fragment.MoveFragment;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTSharedPreference;

import java.util.Locale;

public class ViewPagerMainActivity extends AppCompatActivity {

	/**
	 * Request code sent with the permission request and matched again in
	 * onRequestPermissionsResult; the two places must agree.
	 */
	private static final int MY_PERMISSIONS_REQUEST_FOREGROUNDSERVICE = 1001;

	private BannerAdView	mAdView;

	/**
	 * A non-static inner class so getPageTitle can call the activity's getString.
	 * FragmentPagerAdapter creates each page's fragment through getItem and afterwards reuses it
	 * from the fragment manager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if( position == 0 ) {
				return AlarmServiceSummaryFragment.newInstance();
			}
			else if( position == 1 ) {
				return AngleServiceSummaryFragment.newInstance();
			}
			else if( position == 2 ) {
				return EyeCareServiceFragment.newInstance();
			}

			// Position 3, and any position outside 0-2, falls through to the More page; getCount
			// keeps positions within 0-3.
			return MoveFragment.newInstance();
		}

		@Override
		public int getCount() {
			// Must match the titles in getPageTitle and the four tab icons set in onCreate.
			// Raising it without adding a title leaves a tab whose title is null.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.yt_Alarm);
				case 1:
					return getString(R.string.yt_Angle);
				case 2:
					return getString(R.string.yt_EyeProtect);
				case 3:
					return getString(R.string.yt_More);
			}

			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);

		TabLayout tabLayout = findViewById(R.id.tabs);
		ViewPager viewPager = findViewById(R.id.container);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Linking before the adapter is set works because the TabLayout rebuilds its tabs from the
		// adapter when setAdapter runs. That is why the icons are set only after it.
		tabLayout.setupWithViewPager(viewPager);

		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// set icons
		tabLayout.getTabAt(0).setIcon(R.drawable.selector_ic_alarm_48dp);
		tabLayout.getTabAt(1).setIcon(R.drawable.selector_ic_more_rotation_48dp);
		tabLayout.getTabAt(2).setIcon(R.drawable.selector_ic_visibility_48dp);
		tabLayout.getTabAt(3).setIcon(R.drawable.selector_ic_more_horiz_48dp);

		mAdView = findViewById(R.id.adView);
		mAdView.setClientId("YOUR_ADFIT_CLIENT_ID");
		// Hidden until onAdLoaded fires, so a device outside the targeted locale, or a failed
		// load, never shows an empty banner area.
		mAdView.setVisibility(View.GONE);

		// Either test passing is enough. A Korean-language device in another region and an
		// English-language device set to region KR both load the ad. toUpperCase turns "ko" into
		// "KO".
		final String language = Locale.getDefault().getLanguage().toUpperCase();
		final String country = Locale.getDefault().getCountry().toUpperCase();

// 한국 사용자에게만 광고 제시
		if( language.equals("KO") || country.equals("KR") ) {
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailed(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}

				@Override
				public void onAdClicked() {}
			});

			// Without this call no listener fires, so the banner stays GONE.
			mAdView.loadAd();
		}

		sendEventLog();

		// Checked on every launch, and nothing is shown when the permission is already granted.
		// The answer returns through onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.FOREGROUND_SERVICE }, MY_PERMISSIONS_REQUEST_FOREGROUNDSERVICE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the foreground-service code is matched; other codes leave the switch with no
		// action.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_FOREGROUNDSERVICE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					int writePermissionResult = grantResults[0];
				}
				return;
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// mAdView is null only if the layout has no adView id. The same guard protects onPause and
		// onDestroy.
		if(mAdView == null) {
			return;
		}

		mAdView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(mAdView == null) {
			return;
		}

		mAdView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mAdView == null) {
			return;
		}

		// Pairs with the load in onCreate; a new instance of the activity finds and loads its own
		// banner.
		mAdView.destroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each read passes a fallback: true for switches and weekdays, YTConfig constants for numbers,
	 * string resources for messages. A setting never saved is therefore reported as that fallback
	 * rather than left out.
	 */
	private void sendEventLog() {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		if( firebaseAnalytics != null) {

			boolean alarmServiceIsOn = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ALARM_SERVICE_IS_ON, true);
			boolean angleServiceIsOn = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON, true);
			boolean eyeCareServiceIsOn = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.EYE_CARE_SERVICE_IS_ON, true);

			String alarmServiceMessageContent = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ALARM_SERVICE_MESSAGE, getString(R.string.yt_AlarmServiceMessageContent));
			boolean alarmSunday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.SUNDAY, true);
			boolean alarmMonday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.MONDAY, true);
			boolean alarmTuesday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.TUESDAY, true);
			boolean alarmWednesday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.WEDNESDAY, true);
			boolean alarmThursday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.THURSDAY, true);
			boolean alarmFriday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.FRIDAY, true);
			boolean alarmSaturday = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.SATURDAY, true);
			int alarmStartTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.START_TIME, YTConfig.INIT_START_TIME);
			int alarmEndTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.END_TIME, YTConfig.INIT_END_TIME);
			int alarmTimeInterval = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.TIME_INTERVAL, YTConfig.INIT_TIME_INTERVAL);
			int alarmVibrateTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.VIBRATE_TIME, YTConfig.INIT_VIBRATE_TIME);

			String angleServiceMessageContent = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ANGLE_SERVICE_MESSAGE, getString(R.string.yt_AngleServiceMessageContent));
			int angleMinAngle = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.MIN_ANGLE, YTConfig.INIT_MIN_ANGLE);
			int angleMaxAngle = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.MAX_ANGLE, YTConfig.INIT_MAX_ANGLE);
			int angleAlarmTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.HOLDING_TIME, YTConfig.INIT_HOLDING_TIME);
			int angleInactiveTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.WAITING_TIME, YTConfig.INIT_WAITING_TIME);

			// Same key and YTConfig fallback as the eye-care settings screen, so both show the
			// same value before a first save.
			int eyeCareAlarmTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.BLINK_TIME_INTERVAL, YTConfig.INIT_BLINK_TIME_INTERVAL);

			// All 21 parameters are sent as strings. Firebase accepts at most 25 parameters per
			// event and caps string values at 100 characters, which the free-text message settings
			// can exceed. Parameter names are the reporting keys, so renaming one starts a new
			// series.
			Bundle bundle = new Bundle();
			// String.valueOf turns booleans into "true" or "false" and ints into decimal text, so
			// an interval of 20 is sent as "20".
			bundle.putString("EyeCareService", String.valueOf(eyeCareServiceIsOn));
			bundle.putString("AlarmService", String.valueOf(alarmServiceIsOn));
			bundle.putString("AngleService", String.valueOf(angleServiceIsOn));

			bundle.putString("ALARM_SERVICE_MESSAGE", String.valueOf(alarmServiceMessageContent));
			bundle.putString("ALARM_SUNDAY", String.valueOf(alarmSunday));
			bundle.putString("ALARM_MONDAY", String.valueOf(alarmMonday));
			bundle.putString("ALARM_TUESDAY", String.valueOf(alarmTuesday));
			bundle.putString("ALARM_WEDNESDAY", String.valueOf(alarmWednesday));
			bundle.putString("ALARM_THURSDAY", String.valueOf(alarmThursday));
			bundle.putString("ALARM_FRIDAY", String.valueOf(alarmFriday));
			bundle.putString("ALARM_SATURDAY", String.valueOf(alarmSaturday));
			bundle.putString("ALARM_START_TIME", String.valueOf(alarmStartTime));
			bundle.putString("ALARM_END_TIME", String.valueOf(alarmEndTime));
			bundle.putString("ALARM_TIME_INTERVAL", String.valueOf(alarmTimeInterval));
			bundle.putString("ALARM_VIBRATE_TIME", String.valueOf(alarmVibrateTime));

			bundle.putString("ANGLE_SERVICE_MESSAGE", String.valueOf(angleServiceMessageContent));
			bundle.putString("ANGLE_MIN_ANGLE", String.valueOf(angleMinAngle));
			bundle.putString("ANGLE_MAX_ANGLE", String.valueOf(angleMaxAngle));
			bundle.putString("ANGLE_HOLDING_TIME", String.valueOf(angleAlarmTime));
			bundle.putString("ANGLE_WAITING_TIME", String.valueOf(angleInactiveTime));

			bundle.putString("EYE_BLINK_TIME_INTERVAL", String.valueOf(eyeCareAlarmTime));

			// Sends one "setting_value" event per call, and onCreate calls this once per activity
			// creation.
			firebaseAnalytics.logEvent("setting_value", bundle);
		}
	}
}
