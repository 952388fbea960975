/*
 * Launches the app the way the home screen does, follows the intro to the main screen, and prints
 * that screen's class, toolbar title, tab titles and the labels of every Button on the visible
 * page. Robolectric records activity starts instead of performing them. The intent the intro
 * starts is therefore read back and used to build the main screen by hand.
 */
package com.zennovex.posturealarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennovex.posturealarm.activity.IntroActivity;
import com.zennovex.posturealarm.activity.ViewPagerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's example: starts the app as the launcher does and prints the screen it lands on.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        // Runs the tasks posted to the main looper within the next 100 ms of simulated time, so
        // the intro starts its next screen before that start is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(intro).getNextStartedActivity();
        ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class, next).setup().get();
        System.out.println("Screen:  " + main.getClass().getSimpleName());
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());

        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        // The separator goes before every title but the first, so tabs A, B and C print as "A | B
        // | C".
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        System.out.println("Tabs:    " + titles);

        ViewPager pager = main.findViewById(R.id.container);
        for (Fragment page : main.getSupportFragmentManager().getFragments())
        {
            // FragmentPagerAdapter marks only its current page as menu-visible, so this skips the
            // neighbouring pages that the pager keeps alive.
            if (page.isMenuVisible())
                System.out.println("Page " + pager.getCurrentItem() + " buttons: " + buttons(page.getView()));
        }
    }

    private static String buttons(View view)
    {
        // Walks the view tree depth first and returns each Button label as "[label] ", so a layout
        // holding buttons A and B yields "[A] [B] ". A null view, or a leaf that is not a Button,
        // yields an empty string.
        if (view instanceof Button)
            return "[" + ((Button) view).getText() + "] ";
        StringBuilder labels = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                labels.append(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return labels.toString();
    }
}
