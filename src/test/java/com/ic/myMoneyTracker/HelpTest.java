package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.AccountSettingsActivity;
import com.ic.myMoneyTracker.Activities.CategoriesSettingsActivity;
import com.ic.myMoneyTracker.Activities.HelpMeActivity;
import com.ic.myMoneyTracker.Activities.HelpSelect;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.SubCategoriesSettingsActivity;
import com.ic.myMoneyTracker.Adapters.WhatsNewAdapter;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.HelpMeDialog;
import com.ic.myMoneyTracker.Dialogs.WhatsNewDialog;
import com.ic.myMoneyTracker.Models.GenericUIListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Help screens, their links, and the help dialogs. */
public class HelpTest extends AppTest {

    /** Taps the help link to the path, lets the system resolve it, and returns the screen it opens. */
    private static Activity FollowLink(HelpMeActivity help, String path, Class<? extends Activity> expected) {
        TextView text = help.findViewById(R.id.helpMe);
        URLSpan link = null;
        // All URL spans are scanned and the last one with the matching URL is kept.
        for (URLSpan s : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
            if (s.getURL().equals("mymoneytracker://help/" + path))
                link = s;
        // Clicking a URLSpan starts an ACTION_VIEW intent for its URL, which Robolectric records
        // instead of launching.
        link.onClick(text);
        Intent view = shadowOf(help).getNextStartedActivity();
        // Resolving the recorded intent checks that the manifest routes the help scheme to
        // HelpMeActivity.
        ResolveInfo handler = help.getPackageManager().resolveActivity(view, 0);
        assertEquals(HelpMeActivity.class.getName(), handler.activityInfo.name);
        // The view intent is made explicit with the resolved class, and the HelpMeActivity built
        // from it forwards to the target screen.
        HelpMeActivity linked = Robolectric.buildActivity(HelpMeActivity.class,
                new Intent(view).setClassName(help, handler.activityInfo.name)).setup().get();
        Intent target = shadowOf(linked).getNextStartedActivity();
        assertEquals(expected.getName(), target.getComponent().getClassName());
        // The forwarded intent, not a plain launch, is what makes the target screen show its help
        // panel.
        return Robolectric.buildActivity(expected, target).setup().get();
    }

    @Test
    public void HelpTextLinksOpenScreensWithTheirHelpAndMoveHintShowsOnce() {
        MainActivity main = StartApp();
        HelpSelect select = PreferencesTest.Start(HelpSelect.class, OpenSetting(main, 8));
        // Opening the selection screen stores HELP_VISITED as the string "true" in shared
        // preferences.
        assertEquals("true", new SettingsDAL(main).getSharedPreferencesSetting("HELP_VISITED"));
        select.findViewById(R.id.buttonReadHelp).performClick();
        HelpMeActivity help = PreferencesTest.Start(HelpMeActivity.class, shadowOf(select).getNextStartedActivity());
        // A length above 100 only checks that real help text was loaded into the view.
        assertTrue(((TextView) help.findViewById(R.id.helpMe)).getText().length() > 100);

        // Accounts (the demo data has several): help panel, and the drag hint the first time.
        Activity accounts = FollowLink(help, "ManageAccounts", AccountSettingsActivity.class);
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.helpLayout).getVisibility());
        // The drag hint is the latest dialog because this is the first accounts screen opened with
        // help.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(main.getString(R.string.HelpMoveContent),
                ((TextView) hint.findViewById(R.id.textViewMessage)).getText().toString());

        Activity groups = FollowLink(help, "ManageGroups", CategoriesSettingsActivity.class);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.helpLayout).getVisibility());
        Activity subGroups = FollowLink(help, "ManageSubGroups", SubCategoriesSettingsActivity.class);
        assertEquals(View.VISIBLE, subGroups.findViewById(R.id.helpLayout).getVisibility());
        // The hint was not shown again, and without the link there is no help panel.
        assertSame(hint, ShadowDialog.getLatestDialog());
        Activity plain = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.helpLayout).getVisibility());
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void HelpMeDialogShowsUntilOptedOut() {
        MainActivity main = StartApp();
        // Show returns true when the dialog is displayed.
        assertTrue(new HelpMeDialog().Show(main));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Ticking the opt-out box before pressing Try stores DROWER_OPENED as "true", after which
        // Show returns false.
        d.findViewById(R.id.checkBoxDontShow).performClick();
        d.findViewById(R.id.buttonTry).performClick();
        assertFalse(d.isShowing());
        assertEquals("true", new SettingsDAL(main).GetSetting("DROWER_OPENED"));
        assertFalse(new HelpMeDialog().Show(main));
    }

    @Test
    public void WhatsNewDialogShowsItsItems() {
        MainActivity main = StartApp();
        GenericUIListModel item = new GenericUIListModel();
        item.ItemName = "Projects";
        item.ImageResourceID = -1;
        new WhatsNewDialog().Show(main, "What's new",
                new WhatsNewAdapter(main, R.layout.list_item_dialog_select_item, Collections.singletonList(item)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("What's new", shadowOf(d).getTitle().toString());
        assertEquals(1, d.getListView().getCount());
        // The positive button dismisses the dialog; Idle lets its handler store ShowWhatsNEw3 as
        // "false".
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle(100);
        assertEquals("false", new SettingsDAL(main).GetSetting("ShowWhatsNEw3"));
    }
}
