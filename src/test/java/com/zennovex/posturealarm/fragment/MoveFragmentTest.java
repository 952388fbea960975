/*
 * Opens the last tab of the main screen and checks the version label and the intents fired by its
 * three buttons. Robolectric queues started activities, so each click is followed by reading
 * exactly one intent. The reads must stay in the same order as the clicks.
 */
package com.zennovex.posturealarm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.activity.ViewPagerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MoveFragmentTest
{
    @Test
    public void showsTheVersionSharesTheStoreLinkAndOpensTheLinks()
    {
        ViewPagerMainActivity activity = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3, false);
        // findFirst().get() throws NoSuchElementException if no MoveFragment was created.
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoveFragment).findFirst().get().getView();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("Posture Alarm v1.0", ((TextView) page.findViewById(R.id.textViewVersion)).getText().toString());

        page.findViewById(R.id.button_Share).performClick();
        // Share wraps its send intent in a chooser, so the plain-text send intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.zennovex.posturealarm", send.getStringExtra(Intent.EXTRA_TEXT));

        // Both remaining buttons open an address with ACTION_VIEW, and getDataString returns that
        // URI as a string.
        page.findViewById(R.id.button_Video).performClick();
        Intent video = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://m.youtube.com/playlist?list=PL0000000000000000000000000000000", video.getDataString());

        page.findViewById(R.id.button_OtherApps).performClick();
        Intent otherApps = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, otherApps.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", otherApps.getDataString());
    }
}
