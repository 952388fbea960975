/*
 * Gives the angle service the same summary screen as the other service fragments: one button
 * toggles the service keyed by ANGLE_SERVICE_IS_ON, and another opens AngleServiceSettingActivity.
 * The toggle's label and action both depend on the main service running and that key being on in
 * YTAndroidUtil's view. onCreateView must assign the button field before initView reads it, and
 * every click ends by calling initView again so the text matches the state reported after starting
 * or stopping.
 */
package com.zennovex.posturealarm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.activity.AngleServiceSettingActivity;
import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTSharedPreference;

public class AngleServiceSummaryFragment extends Fragment
{

	// ==========================================================================
	// Field
	// ==========================================================================

	private Button    mButtonStartOrStopService;

	// ==========================================================================
	// Constructor
	// ==========================================================================

	public static AngleServiceSummaryFragment newInstance()
	{
		// There are no arguments to pass, so recreation by the framework needs nothing restored
		// for this fragment.
		return new AngleServiceSummaryFragment();
	}

	// ==========================================================================
	// Init
	// ==========================================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated without attaching it; the returned view is placed in the container
		// by the fragment machinery.
		View view = inflater.inflate(R.layout.fragment_angle_service_summary, container, false);


		// button
		mButtonStartOrStopService = view.findViewById(R.id.button_startOrStopService);
		mButtonStartOrStopService.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickStartOrStopService(v);
			}
		});
		view.findViewById(R.id.button_setting).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), AngleServiceSettingActivity.class);
				startActivity(intent);
			}
		});

		// view
		initView();

		return view;
	}

	// ==========================================================================
	// Init Setting
	// ==========================================================================

	private void initView()
	{
		// "Stop" appears only when the main service runs and the angle key is on; any other
		// combination offers "Start".
		if (YTAndroidUtil.isMainServiceRunning(getActivity()) && YTAndroidUtil.isServiceOn(getActivity(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON))
		{
			mButtonStartOrStopService.setText(R.string.yt_ServiceStop);
		}
		else
		{
			mButtonStartOrStopService.setText(R.string.yt_ServiceStart);
		}
	}

	// ==========================================================================
	// Event
	// ==========================================================================

	public void onClickStartOrStopService(View v)
	{
		// The decision repeats initView's condition, so the click does what the current label
		// promised.
		if (YTAndroidUtil.isMainServiceRunning(getActivity()) && YTAndroidUtil.isServiceOn(getActivity(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON))
		{
			YTAndroidUtil.stopService(getContext(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON);
		}
		else
		{
			YTAndroidUtil.startService(getContext(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON);
		}

		// The label is refreshed from the live checks rather than inverted, so a start or stop
		// that leaves the state unchanged still leaves a matching label.
		initView();
	}

}
