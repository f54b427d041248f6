/*
 * Checks that the launch path opens MainActivity with four action-bar tabs and the tab at index 2
 * selected first.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;

import com.ic.myMoneyTracker.Activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void LauncherOpensMainActivityWithFourTabs() {
        MainActivity main = StartApp();
        assertEquals(4, main.getActionBar().getTabCount());
        assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
    }
}
