/*
 * Drives the app's launch as a user would and prints, rather than asserts, what the first screen
 * shows, on a phone-sized 411×891 dp configuration. Start builds the launcher activity and
 * advances the main looper so the splash can start the next activity. It then builds MainActivity
 * from the very intent the splash sent, so any extras it carries reach the main screen.
 */
package com.ic.myMoneyTracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start: does the host's part. Starts the launcher activity, lets the splash hand over to
 * MainActivity and prints what its screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen
public class StartApp {

    @Test
    public void Start() {
        EnterMainActivity splash = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        // Two seconds of main-looper time let any delayed work on the splash run before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ActionBar bar = main.getActionBar();
        System.out.println("Screen: " + main.getClass().getSimpleName() + " - " + bar.getTitle());
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < bar.getTabCount(); i++)
            System.out.println("Tab " + i + ": " + pages.getPageTitle(i)
                    + (bar.getSelectedNavigationIndex() == i ? "  (shown)" : ""));
        ListView list = main.findViewById(R.id.transactionsListView);
        System.out.println("Rows of the start tab:");
        // The null check lets the loop print no rows when the tab shown at start has no
        // transactions list; getChildCount counts only the rows laid out, not every adapter item.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            System.out.println("  " + AppTest.Texts(list.getChildAt(i)));
        TextView empty = main.findViewById(R.id.EmptyTextView);
        // The empty-state text is printed only while it is visible, so a list with rows prints no
        // stray message.
        if (empty != null && empty.getVisibility() == View.VISIBLE)
            System.out.println("  " + empty.getText());
    }
}
