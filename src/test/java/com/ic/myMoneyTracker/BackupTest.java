/*
 * Drives the backup screens end to end under Robolectric: a local backup followed by a restore, a
 * restore with nothing to restore, and a Dropbox cycle of sign-in, backup, restore, automatic
 * backup on start and sign-out. Each scenario saves a transaction with a small picture file
 * through SaveTransactionWithPicture and runs the operation by clicking the real buttons. It then
 * checks the outcome in the database through HasTransaction and in the files left on disk.
 * Background work is awaited by polling toasts with WaitFor, so every check relies on the
 * operation ending with a toast. The Dropbox scenario reads uploaded files from the folder named
 * by the "dropbox.folder" system property.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.ic.myMoneyTracker.Activities.BackupToDropBox;
import com.ic.myMoneyTracker.Activities.BackupToLocal;
import com.ic.myMoneyTracker.Activities.EditDatabase;
import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Services.DbBackupService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** Local and Dropbox backup and restore, automatic backup on start. */
public class BackupTest extends AppTest {

    /** The last start of the given service since the previous call, or null. */
    static Intent StartedService(Class<?> service) {
        // Drains the whole queue of started-service intents and keeps the last one whose component
        // class matches. Starts of other services are consumed too, so a later call only sees
        // starts made after this one. For example, a queue of [A, DbBackupService#1, B,
        // DbBackupService#2] gives #2 and leaves the queue empty.
        Intent found = null;
        // getNextStartedService removes the intent it returns and yields null once the queue is
        // empty, which ends the loop.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(service.getName()))
                found = i;
        return found;
    }

    /** Saves a transaction with a picture file, as TransactionManagementActivity stores one. */
    static TransactionModel SaveTransactionWithPicture(String comment) throws Exception {
        // The picture is placed under the app's photo directory so the backup picks it up by name;
        // mkdirs lets this work on fresh, empty storage.
        File pictures = new File(TransactionPictureHelper.GetPhotoStorageDir());
        pictures.mkdirs();
        File picture = new File(pictures, comment + ".jpg");
        // Three arbitrary bytes are enough, because the tests only check that the file exists
        // after backup and after restore.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        TransactionDAL dal = new TransactionDAL(RuntimeEnvironment.getApplication());
        TransactionModel t = dal.GetNewTransaction();
        t.TransactionAmmount = 42;
        t.TransactionComments = comment;
        t.PhotoFileAbsolutePath = picture.getAbsolutePath();
        // Setting PhotoFileAbsolutePath before saving links the row to the file, and the delete
        // and restore checks below depend on that link.
        dal.SaveTransaction(t);
        return t;
    }

    static boolean HasTransaction(String comment) {
        // The -1 argument fetches the full list, as in the other tests; matching is by comment
        // text, so each scenario uses its own comment string.
        for (TransactionModel t : new TransactionDAL(RuntimeEnvironment.getApplication()).GetAllTransactions(-1))
            if (comment.equals(t.TransactionComments))
                return true;
        return false;
    }

    @Test
    public void LocalBackupAndRestore() throws Exception {
        // EditDatabase is built from the intent that OpenSetting returns for index 7 of the
        // freshly started app; it holds both backup buttons.
        EditDatabase database = Robolectric.buildActivity(EditDatabase.class, OpenSetting(StartApp(), 7)).setup().get();
        database.findViewById(R.id.buttonBackupLocal).performClick();
        // With storage permission not yet granted, the local backup button only requests
        // WRITE_EXTERNAL_STORAGE, and the first requested permission is checked to be exactly
        // that.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(database).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result by itself, so the grant is passed in
        // by hand with request code 5363; EditDatabase then starts BackupToLocal, which is picked
        // up next.
        database.onRequestPermissionsResult(5363, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        final BackupToLocal local = Robolectric.buildActivity(BackupToLocal.class, shadowOf(database).getNextStartedActivity()).setup().get();
        // A fresh install has no backup yet, so the last-backup label reads "never" and the
        // restore section stays hidden.
        assertEquals(local.getString(R.string.never), Text(local, R.id.lastDbBackupTextView));
        assertEquals(View.INVISIBLE, local.findViewById(R.id.RestoreDbLayour).getVisibility());

        TransactionModel t = SaveTransactionWithPicture("backed up");
        local.findViewById(R.id.buttonBackup).performClick();
        // The backup runs in the background and the toast marks its end; the toast text begins
        // with BackupComplete and carries more after it, hence startsWith.
        WaitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The backup puts the database file MyMoneyTrackerDb and the pictures folder
        // MyMoneyTrackerBackupImages under Backup on external storage, and once a backup exists
        // the restore section is shown.
        File backup = new File(Environment.getExternalStorageDirectory(), "Backup");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(local.getString(R.string.BackupComplete)));
        assertTrue(new File(backup, "MyMoneyTrackerDb").exists());
        assertTrue(new File(backup, "MyMoneyTrackerBackupImages/backed up.jpg").exists());
        assertEquals(View.VISIBLE, local.findViewById(R.id.RestoreDbLayour).getVisibility());

        // Deleting removes both the row and its picture file, so the restore has to bring back
        // both of them.
        new TransactionDAL(local).DeleteTransaction(t);
        assertFalse(HasTransaction("backed up"));
        assertFalse(new File(t.PhotoFileAbsolutePath).exists());

        local.findViewById(R.id.buttonRestore).performClick();
        // Restore asks for confirmation first; the RestoreComplete toast marks the end, after
        // which the screen starts another activity, checked last.
        Yes();
        WaitFor(() -> local.getString(R.string.RestoreComplete).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HasTransaction("backed up"));
        assertTrue(new File(t.PhotoFileAbsolutePath).exists());
        assertNotNull(shadowOf(local).getNextStartedActivity());
    }

    @Test
    public void LocalRestoreWithoutBackupSaysSo() throws Exception {
        // Built with no intent on a fresh install, so no backup file exists yet.
        final BackupToLocal local = Robolectric.buildActivity(BackupToLocal.class).setup().get();
        // The click handler is called directly with a null view instead of going through a button.
        local.Restore_click(null);
        Yes();
        WaitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the message is compared; any detail after Backupfilenotexist is
        // ignored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(local.getString(R.string.Backupfilenotexist)));
    }

    @Test
    public void DropboxSignInBackupRestoreAutoBackupSignOut() throws Exception {
        EditDatabase database = Robolectric.buildActivity(EditDatabase.class, OpenSetting(StartApp(), 7)).setup().get();
        database.findViewById(R.id.buttonBackupDropBox).performClick();
        ActivityController<BackupToDropBox> controller = Robolectric.buildActivity(BackupToDropBox.class, shadowOf(database).getNextStartedActivity()).setup();
        final BackupToDropBox screen = controller.get();
        // The screen starts out signed out, so it is expected to show the login section once it
        // finishes loading.
        WaitFor(() -> screen.findViewById(R.id.LoginLayout).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.buttonLogin).performClick();
        // On resume the screen reads the sign-in result, shows the signed-in section and reports
        // "never" for the last backup.
        controller.pause().resume(); // back from the Dropbox sign-in
        WaitFor(() -> screen.getString(R.string.never).equals(Text(screen, R.id.textViewLastBackup)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.SignedIn).getVisibility());

        TransactionModel t = SaveTransactionWithPicture("in dropbox");
        screen.findViewById(R.id.buttonBackup).performClick();
        // The wait covers both conditions together, since the toast and the restore section may
        // appear in either order.
        WaitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && screen.findViewById(R.id.RestoreLayout).getVisibility() == View.VISIBLE);
        File uploaded = new File(System.getProperty("dropbox.folder"), "MyMoneyTrackerDb");
        // The toast reads BackupComplete, " - ", the uploaded size in whole kilobytes and the Kb
        // suffix; the division is integer division, so a 20,480-byte file shows 20.
        assertEquals(screen.getString(R.string.BackupComplete) + " - " + uploaded.length() / 1024 + screen.getString(R.string.Kb),
                ShadowToast.getTextOfLatestToast());
        // The last-backup label shows the uploaded file's modification time in the default
        // date-time format, so it is compared against the file itself.
        assertEquals(java.text.DateFormat.getDateTimeInstance().format(new Date(uploaded.lastModified())),
                Text(screen, R.id.textViewLastBackup));
        assertTrue(new File(System.getProperty("dropbox.folder"), "MyMoneyTrackerBackupImages/in dropbox.jpg").exists());

        new TransactionDAL(screen).DeleteTransaction(t);
        screen.findViewById(R.id.buttonRestore).performClick();
        Yes();
        WaitFor(() -> screen.getString(R.string.RestoreComplete).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HasTransaction("in dropbox"));
        assertTrue(new File(t.PhotoFileAbsolutePath).exists());

        // Automatic backup: on, and the last one was two days ago; the next start uploads the database.
        ((CheckBox) screen.findViewById(R.id.checkBoxAutoBackup)).setChecked(true);
        SettingsDAL settings = new SettingsDAL(screen);
        // The value is stored as a millisecond count in a string; 2 * 86400000 ms puts the last
        // backup two days before now, so the next start treats a backup as due.
        settings.setSharedPreferencesSeting("DropboxLastBackupTime", String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
        // This transaction exists only in the live database, so finding it in the uploaded copy
        // proves the automatic upload ran.
        SaveTransactionWithPicture("auto");
        EnterMainActivity splash = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        // The splash screen only queues DbBackupService, and Robolectric does not run it, so its
        // handler is run once here with the captured intent.
        Intent service = StartedService(DbBackupService.class);
        Robolectric.buildIntentService(DbBackupService.class, service).create().handleIntent();
        // DbFileName names the temporary database copy made for the upload, and that copy is
        // expected to be gone afterwards.
        assertFalse(new File(service.getStringExtra("DbFileName")).exists());
        // The copy is opened read-only, straight from the Dropbox folder, to count the 'auto' rows
        // in Transactions.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(uploaded.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(copy, "Transactions", "TransactionComments='auto'"));
        copy.close();
        // Finishing the automatic backup also posts a notification, which is looked up under id 0.
        assertNotNull(shadowOf((NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));

        screen.findViewById(R.id.buttonLogout).performClick();
        WaitFor(() -> screen.findViewById(R.id.LoginLayout).getVisibility() == View.VISIBLE);
        // Signing out turns auto-backup off in shared preferences and clears the access token read
        // through GetSetting.
        assertEquals("false", settings.getSharedPreferencesSetting("DropboxAutoBackupEnabled", null));
        assertEquals(null, settings.GetSetting("DROPBOX_ACESS_TOKEN"));
    }
}
