/*
 * Exercises Dropbox synchronization through the sync settings screen: sign-in, a first upload,
 * merging a queued change, replacing the local database with another device's copy, reset and
 * sign-out, plus a sync at app start run through DbSyncService. The synced copy is a database file
 * in the folder named by the dropbox.folder system property, which InSynced opens directly to
 * check what reached it. Failures come from swapping SyncHelper's static sDbxClient for a client
 * whose getMetadata or upload throws, after which the tests check that the queued change survives
 * in History.
 */
package com.ic.myMoneyTracker;

import static com.ic.myMoneyTracker.BackupTest.HasTransaction;
import static com.ic.myMoneyTracker.BackupTest.StartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadBuilder;

import com.ic.myMoneyTracker.Activities.EditSyncActivity;
import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.HistoryDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Helpers.SyncHelper;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Services.DbSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Dropbox sync through EditSyncActivity, SyncHelper and DbSyncService. */
public class SyncTest extends AppTest {

    /**
     * Kept so Resume can pause and resume the same screen before waiting for its status to change.
     */
    private ActivityController<EditSyncActivity> controller;
    private EditSyncActivity screen;
    /**
     * Set by OpenSignedIn to the MyMoneyTrackerSyncDB file; the tests read it only through
     * InSynced and File.exists.
     */
    private File synced;

    /** Settings → Synchronization, sync on, signed in; returns once the status shows. */
    private void OpenSignedIn() throws Exception {
        // Entry 18 of the settings leads to EditSyncActivity, which is built from the returned
        // intent.
        controller = Robolectric.buildActivity(EditSyncActivity.class, OpenSetting(StartApp(), 18)).setup();
        screen = controller.get();
        synced = new File(System.getProperty("dropbox.folder"), "MyMoneyTrackerSyncDB");
        // Turning sync on shows the login layout; the wait holds the login tap until that layout
        // is visible.
        screen.findViewById(R.id.checkBoxEnableSync).performClick();
        WaitFor(() -> screen.findViewById(R.id.LoginLayout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.buttonLogin).performClick();
        // Signed in but before any upload, the screen reports that a first-time synchronization is
        // needed.
        Resume(R.string.NeedFirsttimeSynchronization);
    }

    /** Comes back to the screen and waits for the given status. */
    private void Resume(int status) throws Exception {
        // Pausing then resuming runs the screen's lifecycle again, so the status shown can change;
        // the wait compares it by its string resource.
        controller.pause().resume();
        WaitFor(() -> screen.getString(status).equals(Text(screen, R.id.textViewStatusText)));
    }

    private void Sync() throws Exception {
        // Clearing toasts first keeps an earlier sync's toast from satisfying a wait meant for
        // this one.
        ShadowToast.reset();
        screen.findViewById(R.id.buttonSync).performClick();
    }

    private static void Save(String comment) {
        TransactionDAL dal = new TransactionDAL(RuntimeEnvironment.getApplication());
        // GetNewTransaction supplies the defaults; only amount and comment are set, and the
        // comment is the key InSynced and HasTransaction search for.
        TransactionModel t = dal.GetNewTransaction();
        t.TransactionAmmount = 7;
        t.TransactionComments = comment;
        dal.SaveTransaction(t);
    }

    private long InSynced(String comment) {
        // Opened read-only and closed before returning, so nothing holds the file when it is later
        // copied over or deleted by the reset.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(synced.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Counts only rows of Transactions whose comment equals the given text, so 0 means the
        // change did not reach the synced copy.
        long n = DatabaseUtils.queryNumEntries(db, "Transactions", "TransactionComments=?", new String[]{comment});
        db.close();
        return n;
    }

    @Test
    public void FirstUploadMergeReplaceResetSignOut() throws Exception {
        OpenSignedIn();
        // After the first sync the screen asks to sync on the other device and shows the
        // synchronized status.
        Sync(); // baseline: the local database is uploaded
        WaitFor(() -> screen.getString(R.string.SyncOnOtherDeviceNow).equals(Text(screen, R.id.textViewDescription)));
        assertEquals(screen.getString(R.string.Synchronized), Text(screen, R.id.textViewStatusText));
        assertTrue(synced.exists());

        Save("made here"); // recorded in History, replayed into the synced copy
        Resume(R.string.NeedSynchronization);
        // One saved transaction counts as one change: "1 " followed by the Changes label.
        assertEquals("1 " + screen.getString(R.string.Changes), Text(screen, R.id.textViewClientText));
        Sync();
        // A merge ends with a restart toast rather than a new status, so the wait watches the
        // toast.
        WaitFor(() -> screen.getString(R.string.SyncCompleteRestart).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, InSynced("made here"));
        assertTrue(HasTransaction("made here"));

        // Another device's database (another SyncDatabaseID) replaces the local one.
        File other = new File(screen.getCacheDir(), "other");
        // The other device's database starts as a copy of the local file, then gets a different
        // SyncDatabaseID and the renamed comment.
        Files.copy(DbHelper.getInstance(screen).GetDBFile().toPath(), other.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(other.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update Settings set SettingValue='other device' where SettingName='SyncDatabaseID'");
        db.execSQL("update Transactions set TransactionComments='made there' where TransactionComments='made here'");
        db.close();
        Files.copy(other.toPath(), synced.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A synced copy with a foreign SyncDatabaseID brings back the first-time status, and the
        // description warns of an overwrite.
        Resume(R.string.NeedFirsttimeSynchronization);
        assertEquals(screen.getString(R.string.DatabaseOverwrite), Text(screen, R.id.textViewDescription));
        Sync();
        // Yes confirms the overwrite; afterwards the local data is the other device's: "made
        // there" present, "made here" gone and its ID adopted.
        Yes();
        WaitFor(() -> screen.getString(R.string.SyncCompleteRestart).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HasTransaction("made there"));
        assertFalse(HasTransaction("made here"));
        assertEquals("other device", new SettingsDAL(screen).GetSetting("SyncDatabaseID"));

        screen.findViewById(R.id.ResetButton).performClick();
        Yes();
        // Reset, once confirmed, removes the synced file itself.
        WaitFor(() -> !synced.exists());

        SettingsDAL settings = new SettingsDAL(screen);
        // The backup flag is switched on before sign-out, so the checks below show that sign-out
        // clears the sync flag and access token but leaves backup on.
        settings.setSharedPreferencesSeting("DropboxAutoBackupEnabled", "true");
        screen.findViewById(R.id.buttonLogout).performClick();
        WaitFor(() -> screen.findViewById(R.id.LoginLayout).getVisibility() == View.VISIBLE);
        assertEquals("false", settings.getSharedPreferencesSetting("drobboxSyncEnabled", null));
        assertEquals("true", settings.getSharedPreferencesSetting("DropboxAutoBackupEnabled", null));
        assertEquals(null, settings.GetSetting("DROPBOX_SYNC_ACESS_TOKEN"));
    }

    @Test
    public void SyncOnStart() throws Exception {
        OpenSignedIn();
        Sync();
        WaitFor(() -> screen.getString(R.string.Synchronized).equals(Text(screen, R.id.textViewStatusText)));
        // Auto sync is what makes the launcher start DbSyncService, checked below.
        screen.findViewById(R.id.checkBoxEnableAutoSync).performClick();
        Save("before start");
        // The alarms that a sync stops are set up again when it ends.
        String alarms = "DayLimitCalculateAlarm DayLimitShowAlarm RemindOnDebtAlarm RemindOnPlannedTransactionsAlarm RemingOnTransactionsAlarm";
        // Five alarm names, space-separated, as NotificationsTest.Alarms lists them; the same
        // string is checked again after the service has run.
        assertEquals(alarms, NotificationsTest.Alarms());

        EnterMainActivity splash = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        // The splash only records the service start under Robolectric, so the recorded intent is
        // run by hand through handleIntent.
        Intent service = StartedService(DbSyncService.class);
        assertNotNull(service);
        Robolectric.buildIntentService(DbSyncService.class, service).create().handleIntent();
        assertEquals(1, InSynced("before start"));
        // The run posts a notification with id 2307.
        assertNotNull(shadowOf((android.app.NotificationManager) splash.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(2307));
        assertEquals(alarms, NotificationsTest.Alarms());
        // peekNextStartedActivity leaves the intent queued, so the wait can look again and again
        // until the splash has moved on to MainActivity.
        WaitFor(() -> {
            Intent next = shadowOf(splash).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });

        // A sync that fails is tried again on the next start.
        SettingsDAL s = new SettingsDAL(splash);
        s.setSharedPreferencesSeting("RUN_SYNC_ON_EACH_START", "true");
        // The signed-in access token is reused, so only the upload differs from the working
        // client.
        SetStatic(SyncHelper.class, "sDbxClient", FailingOn("upload", s.GetSetting("DROPBOX_SYNC_ACESS_TOKEN")));
        Save("failed upload");
        Robolectric.buildIntentService(DbSyncService.class, service).create().handleIntent();
        // The failed upload leaves the synced copy without the new row.
        assertEquals(0, InSynced("failed upload"));
        Robolectric.buildActivity(EnterMainActivity.class).setup();
        // A DbSyncService intent is expected again after this second splash start.
        assertNotNull(StartedService(DbSyncService.class));
    }

    /** The signed-in client, with one call ("getMetadata" or "upload") failing as on a dropped network. */
    private static DbxClientV2 FailingOn(String call, String token) {
        // Only the named call throws a DbxException; any other call falls through to the normal
        // request.
        DbxUserFilesRequests files = new DbxUserFilesRequests(token) {
            @Override
            public Metadata getMetadata(String path) throws DbxException {
                if (call.equals("getMetadata"))
                    throw new DbxException("network error");
                return super.getMetadata(path);
            }

            @Override
            public UploadBuilder uploadBuilder(String path) {
                // The builder is replaced as well, since an upload goes through uploadAndFinish on
                // the builder that uploadBuilder returns.
                return new UploadBuilder(token, path) {
                    @Override
                    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
                        if (call.equals("upload"))
                            throw new DbxException("network error");
                        return super.uploadAndFinish(in);
                    }
                };
            }
        };
        // Built with a null config and the token; only files() is overridden, to hand out the
        // failing requests.
        return new DbxClientV2(null, token) {
            @Override
            public DbxUserFilesRequests files() {
                return files;
            }
        };
    }

    /** Syncs once, saves a change, and syncs again while the given call fails: the change stays queued. */
    private void SyncFailingOn(String call) throws Exception {
        OpenSignedIn();
        // A first sync sets the baseline, so the next one has exactly one queued change to send.
        Sync();
        WaitFor(() -> screen.getString(R.string.Synchronized).equals(Text(screen, R.id.textViewStatusText)));
        Save("made here");
        Resume(R.string.NeedSynchronization);
        SetStatic(SyncHelper.class, "sDbxClient", FailingOn(call, new SettingsDAL(screen).GetSetting("DROPBOX_SYNC_ACESS_TOKEN")));
        Sync();
        WaitFor(() -> screen.getString(R.string.SyncError).equals(ShadowToast.getTextOfLatestToast()));
        // The change stays queued: still counted in History, missing from the synced copy and
        // present locally.
        assertEquals(1, new HistoryDAL(screen).GetChangesCount());
        assertEquals(0, InSynced("made here"));
        assertTrue(HasTransaction("made here"));
    }

    @Test
    public void MetadataErrorKeepsLocalChanges() throws Exception {
        SyncFailingOn("getMetadata");
    }

    @Test
    public void FailedUploadKeepsLocalChanges() throws Exception {
        SyncFailingOn("upload");
    }
}
