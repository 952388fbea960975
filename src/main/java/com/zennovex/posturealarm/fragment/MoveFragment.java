/*
 * Builds the "more" screen: a text view showing the app name and version, plus three buttons. The
 * share button hands a store link for this package to a system chooser as plain text. The other
 * two buttons each pass a fixed URL to actionView, which opens it with whatever app handles a view
 * intent. No state is kept between clicks.
 */
package com.zennovex.posturealarm.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.util.YTAndroidUtil;

public class MoveFragment extends Fragment
{

	// ==========================================================================
	// Constructor
	// ==========================================================================

	public static MoveFragment newInstance()
	{
		return new MoveFragment();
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
		// The layout inflated here is fragment_more; its view is attached by the host, so
		// attachToRoot is false.
		View view = inflater.inflate(R.layout.fragment_more, container, false);

		((TextView) view.findViewById(R.id.textViewVersion)).setText(getString(R.string.app_name) + " v" + YTAndroidUtil.getAppVersion(getActivity()));
		view.findViewById(R.id.button_Share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareApp();
			}
		});

		view.findViewById(R.id.button_Video).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionView("https://m.youtube.com/playlist?list=PL0000000000000000000000000000000");
			}
		});

		view.findViewById(R.id.button_OtherApps).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionView("https://play.google.com/store/apps/dev?id=0000000000000000000");
			}
		});

		return view;
	}

	// ==========================================================================
	// Method - Private
	// ==========================================================================

	private void shareApp()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// The shared text is just the listing URL, built from this package name, so the receiving
		// app decides how to present it.
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.zennovex.posturealarm");
		intent.setType("text/plain");
		// Wrapping the intent in createChooser makes the system show a picker titled with yt_Share
		// each time, instead of reusing a default sharing app.
		startActivity(Intent.createChooser(intent, getString(R.string.yt_Share)));
	}

	private void actionView(String url)
	{
		// No target component is set, so the system chooses which installed app opens the parsed
		// URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

}
