/*
 * Keeps the app's SQLite database and transaction pictures in step with one database file and one
 * picture folder in the user's Dropbox. Init must run first to bind the context and settings
 * access; GetSyncStatus then builds the Dropbox client from a stored or newly obtained token and
 * classifies the state, and DoSync acts on it. Both share a downloaded temporary copy of the
 * remote database in dropBoxFile, while the client and the login flag are static and so shared by
 * every instance. Local changes travel as SQL statements read from the History table and replayed
 * onto the remote copy.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.HistoryDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.SyncModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionPictureHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class SyncHelper {

    /**
     * Set by Stop and checked at only two points in DoSync, each before the local database would
     * be replaced. Nothing in this class clears it, so after Stop every later DoSync on this
     * instance that reaches a checkpoint returns false.
     */
    private boolean abort = false;

    public void Stop(){
        abort = true;
    }

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Client identifier passed to every request config built here.
     */
    private static final String REQUESTOR_APP = "MyMoneyTracker";

    private Context ctx;
    HistoryDAL hDal;
    private SettingsDAL sDal;
    /**
     * Temporary local copy of the remote database, downloaded on demand and deleted by CleanUP.
     */
    File dropBoxFile;

    /**
     * True between Loggin and the moment the auth flow hands back a token; only while it is set
     * does GetNewAccessToken ask Auth for the result.
     */
    private static boolean isAuthRequest = false;

    /**
     * Remote folder for pictures, apart from the root where the database file lives.
     */
    private static final String DROBOX_SYNC_PIC_FOLDER ="/MyMoneyTrackerSyncImages/";

    /**
     * Static so the authorised client outlives any one instance; null means it must be rebuilt
     * from stored credentials by CreateDropBoxClient.
     */
    private static DbxClientV2 sDbxClient;
    /**
     * Name of the single remote database file at the Dropbox root, also used as the prefix of the
     * downloaded temp file.
     */
    private final String SYNCDB_NAME = "MyMoneyTrackerSyncDB";

    /**
     * Must run before any other method, since the context and both DALs are used throughout; it
     * also clears the static pending-login flag.
     */
    public void Init(Context ctx) {
        this.ctx = ctx;
        hDal = new HistoryDAL(ctx);
        sDal = new SettingsDAL(ctx);
        isAuthRequest = false;
    }

    //region Access Token

    private void CreateDropBoxClient(){

        // With no token, sDbxClient stays null, which IsLoggedIn then reports as not logged in.
        String token = GetNewAccessToken();
        if (token != null){
            DbxRequestConfig config = DbxRequestConfig.newBuilder(REQUESTOR_APP).withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            sDbxClient = new DbxClientV2(config, token);
        }
    }

    /**
     * Looks for a token in three places in order: the stored OAuth2 token, then an older key and
     * secret pair that is upgraded and replaced in settings by the new token, then, only while a
     * login is pending, the token handed back by the Dropbox auth flow. Returns null when none
     * yields a token.
     */
    private String GetNewAccessToken(){
        String tmpToken = sDal.GetSetting("DROPBOX_SYNC_ACESS_TOKEN");

        if (tmpToken == null) {
            String oldSedsionKey = sDal.GetSetting("drobboxSyncKey");
            String oldSedsionSecret = sDal.GetSetting("drobboxSyncSecret");

            if (oldSedsionKey != null) {
                tmpToken = ConvertOldToNewToken(oldSedsionKey, oldSedsionSecret);
                if (tmpToken != null) {
                    sDal.UpdateSetting("DROPBOX_SYNC_ACESS_TOKEN", tmpToken);
                    sDal.RemoveSetting("drobboxSyncKey");
                    sDal.RemoveSetting("drobboxSyncSecret");
                }
            }

            if (tmpToken == null && isAuthRequest) {
                tmpToken = Auth.getOAuth2Token();
                if (tmpToken != null){
                    sDal.UpdateSetting("DROPBOX_SYNC_ACESS_TOKEN", tmpToken);
                    isAuthRequest = false;
                }
            }
        }
        return tmpToken;
    }

    /**
     * Exchanges the stored OAuth1 key and secret for an OAuth2 token through the Dropbox upgrader;
     * a Dropbox error is logged and gives null, so the caller leaves the old settings in place.
     */
    private String ConvertOldToNewToken(String oldTokenKey,String oldTokenSecret){
        DbxOAuth1AccessToken accessToken = new DbxOAuth1AccessToken(oldTokenKey, oldTokenSecret);
        DbxRequestConfig config = DbxRequestConfig.newBuilder(REQUESTOR_APP).withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
        DbxAppInfo info = new DbxAppInfo(APP_KEY, APP_SECRET);
        DbxOAuth1Upgrader oAuth1Upgrader = new DbxOAuth1Upgrader(config, info);

        try {
            String token = oAuth1Upgrader.createOAuth2AccessToken(accessToken);
            return token;

        } catch (DbxException e) {
            Log.e("Init Sync", e.getMessage());
        }
        return null;
    }

    //endregion

    //region Authorization

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reports only whether a network is connected, not whether Dropbox can be reached.
     */
    public boolean hasActiveInternetConnection() {
        if (isNetworkAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Clears every stored credential and the client before starting the auth flow, so the next
     * GetNewAccessToken can only get its token from that flow.
     */
    public void Loggin(){
        sDal.RemoveSetting("DROPBOX_SYNC_ACESS_TOKEN");
        sDal.RemoveSetting("drobboxSyncKey");
        sDal.RemoveSetting("drobboxSyncSecret");
        sDbxClient = null;
        isAuthRequest = true;
        Auth.startOAuth2Authentication(ctx, APP_KEY);
    }

    public void Logout(){
        // Revoking is tried first and any failure is only logged, so the local credentials are
        // still cleared afterwards.
        try {
            sDbxClient.auth().tokenRevoke();
        } catch (Exception e) {
            Log.e("DropBox Logout",e.toString());
        }
        sDbxClient = null;
        isAuthRequest = false;
        sDal.RemoveSetting("drobboxSyncKey");
        sDal.RemoveSetting("drobboxSyncSecret");
        sDal.RemoveSetting("DROPBOX_SYNC_ACESS_TOKEN");
    }

    //endregion

    public void Reset()
    {
        // Deleting the remote file makes the next status check report NeedFirstTimeSync_Baseline
        // and the next DoSync upload the local database as the new baseline.
        try {
            sDbxClient.files().delete("/" + SYNCDB_NAME);
        } catch (DbxException e) {
            Log.e("SyncReset",e.toString());
        }
    }

    private boolean IsLoggedIn() throws DbxException {
        // Makes a network call for the current account, so a failing token surfaces as a thrown
        // DbxException rather than false.
        return sDbxClient != null && sDbxClient.users().getCurrentAccount().getAccountId() != null;
    }

    //region Sync

    public SyncModel GetSyncStatus() throws Exception {
        // The checks run in order and the first one that fails decides the status: network, login,
        // remote file present, same database ID, remote schema not newer. Only when all pass are
        // the revision and the pending History changes compared, and either can set
        // NeedSynhronisation; for example a differing revision plus 3 queued changes gives the
        // HaveChanges server status and a client status of 3 followed by the Changes string.
        SyncModel res = new SyncModel();
        res.ServerVersionStatus = "No Changes";
        res.ClinetVersionStatus = "No Changes";
        res.Status = SyncModel.eSyncStatus.Synhronised;

        if (!hasActiveInternetConnection()) {
            res.Status = SyncModel.eSyncStatus.NoInternet;
            return res;
        }

        if (sDbxClient == null) {
            CreateDropBoxClient();
        }

        if (!IsLoggedIn())  {
            res.Status = SyncModel.eSyncStatus.NotLoggedIn;
            return res;
        }

        if (!IsDropBoxSyncFileExist())
        {
            res.Status = SyncModel.eSyncStatus.NeedFirstTimeSync_Baseline;
            return res;
        }


        // The downloaded copy stays in dropBoxFile for reuse until CleanUP runs.
        if (dropBoxFile == null)
            dropBoxFile = DownloadFromDropBox();

        // A missing ID on either side also counts as different, so the status asks for the remote
        // database to overwrite the local one.
        if (!IsDatabaseIDTheSame(dropBoxFile))
        {
            res.Status = SyncModel.eSyncStatus.NeedFirstTimeSync_Overwrite;
            return res;
        }

        // A remote schema above the local one stops here, since ApplyDBChanges only upgrades the
        // remote copy up to the local version.
        if (NeedUpgrade(dropBoxFile))
        {
            res.Status = SyncModel.eSyncStatus.NeedUpgrade;
            return res;
        }

        res.ServerVersionStatus = ctx.getString(R.string.NoChanges);
        res.ClinetVersionStatus = ctx.getString(R.string.NoChanges);

        if (!IsRevisionsEquals(dropBoxFile))
        {
            res.Status = SyncModel.eSyncStatus.NeedSynhronisation;
            res.ServerVersionStatus = ctx.getString(R.string.HaveChanges);
        }

        HistoryDAL hDal = new HistoryDAL(ctx);
        long pendingChangesCount = hDal.GetChangesCount();
        if (pendingChangesCount > 0) {
            res.Status = SyncModel.eSyncStatus.NeedSynhronisation;
            res.ClinetVersionStatus = String.valueOf(pendingChangesCount) + " " + ctx.getString(R.string.Changes);
        }

        return res;
    }

    /**
     * There are three paths. With no remote file, the local database is uploaded as the baseline.
     * With a different database ID, the remote database replaces the local one. Otherwise local
     * history is replayed onto the remote copy, and the result is uploaded and restored locally.
     * Returns false only when aborted.
     */
    public boolean DoSync() throws Exception {
        // Discards any copy cached by GetSyncStatus, so DoSync always works on a fresh download of
        // the remote file.
        CleanUP();

        if (!IsDropBoxSyncFileExist())
        {
            hDal.CleanQueue();
            UploadToDropBox(DbHelper.getInstance(ctx).GetDBFile());
            SyncPictures(DbHelper.getInstance(ctx).GetDBFile());
            return true;
        }

        if (dropBoxFile == null)
            dropBoxFile = DownloadFromDropBox();
        // Progress is published as a percentage string in shared preferences: 25 after the
        // download, then 40, 50 and 75 on the merge path.
        sDal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE",String.valueOf(25));
        // Different IDs mean the remote database replaces the local one outright, without
        // replaying local changes.
        if (!IsDatabaseIDTheSame(dropBoxFile)) {
            if (abort)
            {
                CleanUP();
                return false;
            }
            DbHelper.getInstance(ctx).RestoreDatabase(dropBoxFile);
            SyncPictures(DbHelper.getInstance(ctx).GetDBFile());
            CleanUP();
            return true;
        }

        // The downloaded copy is modified in place. The order matters: the merged copy is uploaded
        // first, and only then does the local database become that copy, so both sides end up
        // identical and a failed upload leaves the local changes queued.
        ApplyDBChanges(dropBoxFile);
        sDal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE",String.valueOf(40));

        if (abort)
        {
            CleanUP();
            return false;
        }
        // UploadToDropBox swallows its errors and returns null, which is the only failure signal
        // available here.
        if (UploadToDropBox(dropBoxFile) == null)
        {
            CleanUP();
            throw new Exception("Sync upload failed");
        }
        DbHelper.getInstance(ctx).RestoreDatabase(dropBoxFile);
        sDal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE",String.valueOf(50));
        sDal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE",String.valueOf(75));
        SyncPictures(DbHelper.getInstance(ctx).GetDBFile());
        CleanUP();
        return true;
    }

    /**
     * Reconciles pictures in three steps: local and Dropbox files not referenced by the database
     * are deleted, then each referenced picture is downloaded if it is on Dropbox but missing
     * locally, or uploaded if it is not on Dropbox. For example with referenced {a, b} and Dropbox
     * {b, c}, c is deleted remotely, a is uploaded and b is fetched only if absent locally. Any
     * error is logged and ends the pass without failing the sync.
     */
    private void SyncPictures(File db)
    {
        try {
            String path = TransactionPictureHelper.GetPhotoStorageDir();
            File photoDir = new File(path);
            if(!photoDir.exists()){
                photoDir.mkdir();
            }

            ArrayList<String> dbPictures = TransactionPictureHelper.GetUsedPicturesList(ctx);
            ArrayList<String> localPictures = TransactionPictureHelper.GetPictureNamesFromLocal(path);
            ArrayList<String> deleteLocalPictures = TransactionPictureHelper.GetUnusedPicturesList(dbPictures, localPictures);
            TransactionPictureHelper.DeletePicturesFromLocal(deleteLocalPictures, ctx);

            ArrayList<String> dropboxPictures = TransactionPictureHelper.GetPictureNamesFromDropBox(DROBOX_SYNC_PIC_FOLDER, sDbxClient);
            ArrayList<String> deleteDropboxPictures = TransactionPictureHelper.GetUnusedPicturesList(dbPictures, dropboxPictures);
            TransactionPictureHelper.DeletePicturesFromDropBox(deleteDropboxPictures, DROBOX_SYNC_PIC_FOLDER, sDbxClient);

            for(String dbPicName : dbPictures)
            {
                boolean uploaded = false;
                for(String dbxPicName : dropboxPictures)
                {
                    if (dbPicName.equals(dbxPicName))
                    {
                        uploaded = true;
                        break;
                    }
                }

                if (uploaded)  {
                    File dpPicFile = new File(path + "/" + dbPicName);
                    if (!dpPicFile.exists())
                        TransactionPictureHelper.DownlaodPictureFromDropBox(dbPicName, DROBOX_SYNC_PIC_FOLDER, sDbxClient, ctx);
                }else {
                    TransactionPictureHelper.UploadPictureToDropBox(dbPicName, DROBOX_SYNC_PIC_FOLDER, sDbxClient);
                }
            }
        } catch (Throwable e) {
            Log.e("SyncPictures", e.toString());
        }
    }

    /**
     * Does nothing when no copy is held, which lets DoSync call it on every exit path.
     */
    public void CleanUP()
    {
        if (dropBoxFile != null){
            dropBoxFile.delete();
            dropBoxFile = null;
        }
    }

    /**
     * Compares the SyncDatabaseRevision setting of the local database with the one inside the
     * remote copy; ApplyDBChanges writes a new random revision whenever it replays at least one
     * change.
     */
    private boolean IsRevisionsEquals(File dropBoxFile) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(dropBoxFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        String clientRevision = sDal.GetSetting("SyncDatabaseRevision");
        String serverRevision = sDal.GetSetting("SyncDatabaseRevision",d);
        d.close();

        if (clientRevision.equals(serverRevision))
            return true;
        else
            return false;
    }

    /**
     * Compares the SQLite user_version of both databases; only the remote handle is closed, since
     * the local one belongs to DbHelper.
     */
    private boolean NeedUpgrade(File dropBoxFile) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(dropBoxFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        SQLiteDatabase d2 = DbHelper.getInstance(ctx).getReadableDatabase();
        boolean res = d.getVersion() > d2.getVersion();
        d.close();
        return res;
    }

    /**
     * Reads SyncDatabaseID from the local settings and, through the same accessor, from the remote
     * copy.
     */
    private boolean IsDatabaseIDTheSame(File dropBoxFile) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(dropBoxFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        String clientID = sDal.GetSetting("SyncDatabaseID");
        String serverID = sDal.GetSetting("SyncDatabaseID",d);
        d.close();

        if (clientID == null || serverID == null)
            return false;

        if (clientID.equals(serverID))
            return true;
        else
            return false;
    }

    /**
     * Adds the nullable IsHidden column to Accounts when selecting it fails, so a remote copy
     * lacking it can still take replayed statements that use it. Errors in both the probe and the
     * alter are only logged.
     */
    private void FixDB2(SQLiteDatabase d)
    {
        Cursor cursorCheck = null;
        boolean exist = true;
        try {
            cursorCheck = d.rawQuery("Select IsHidden from Accounts",null);
        } catch (Throwable e) {
            Log.e("throwable","error", e);
            exist = false;
        }finally {
            if (cursorCheck != null)
                cursorCheck.close();
        }

        if (!exist) {
            try {
                d.execSQL("alter table Accounts add IsHidden integer null");
            } catch (Throwable e) {
                Log.e("throwable", "error", e);
            }
        }
    }

    /**
     * Same probe-and-add pattern as FixDB2, for the ReturnDate column of Debt.
     */
    private void FixDBDebtRemainder(SQLiteDatabase d)
    {
        Cursor cursorCheck = null;
        boolean exist = true;
        try {
            cursorCheck = d.rawQuery("Select ReturnDate from Debt LIMIT 1",null);
        } catch (Throwable e) {
            Log.e("throwable","error", e);
            exist = false;
        }finally {
            if (cursorCheck != null)
                cursorCheck.close();
        }

        if (!exist) {
            try {
                d.execSQL("alter table Debt add ReturnDate integer null");
            } catch (Throwable e) {
                Log.e("throwable", "error", e);
            }
        }
    }

    /**
     * First brings the remote copy's schema up to the local version through DbHelper's onUpgrade
     * and the two column fixes, then replays every History statement onto it in ActionDate order.
     * The remote revision changes only when at least one statement ran. A failing statement closes
     * the remote copy and rethrows, which stops DoSync before the upload.
     */
    private void ApplyDBChanges(File dropBoxFile) throws Exception {
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        SQLiteDatabase dbServer = SQLiteDatabase.openDatabase(dropBoxFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            DbHelper.getInstance(ctx).onUpgrade(dbServer, dbServer.getVersion(), db.getVersion());
            dbServer.setVersion(DbHelper.DB_VERSION);
            FixDB2(dbServer);
            FixDBDebtRemainder(dbServer);

            Cursor cursor = db.rawQuery("Select SQLQuery from History order by ActionDate asc",null);

            long changes = 0;
            try {
                // On an empty History table moveToFirst leaves the cursor after the last row, so
                // the loop body never runs.
                cursor.moveToFirst();

                while(!cursor.isAfterLast())
                {
                    dbServer.execSQL(cursor.getString(0));
                    changes++;
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            if (changes> 0)
                sDal.UpdateSetting("SyncDatabaseRevision", UUID.randomUUID().toString(), dbServer);
            dbServer.close();
        }catch (Exception ex)
        {
            if (dbServer!=null)
                dbServer.close();
            Log.e("throwable","error", ex);
            throw ex;
        }
    }

    /**
     * Only a missing file reads as false; any other failure is thrown.
     */
    private boolean IsDropBoxSyncFileExist()
    {
        Metadata metadata = null;
        try {
            metadata = sDbxClient.files().getMetadata("/" + SYNCDB_NAME);
        } catch (GetMetadataErrorException e)
        {
            Log.e("Sync",e.toString());
            if (e.errorValue != null && e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound())
                return false;
            throw new RuntimeException(e);
        } catch (Exception e)
        {
            Log.e("Sync",e.toString());
            throw new RuntimeException(e);
        }

        if (metadata == null)
            return false;

        return true;
    }

    /**
     * Overwrites the single remote file and returns its new revision, or null after logging any
     * failure.
     */
    private String UploadToDropBox(File uploadFile){
        String revision = null;

        try {
            InputStream inputStream = new FileInputStream(uploadFile);
            try {
                revision = sDbxClient.files().uploadBuilder("/" + SYNCDB_NAME).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream).getRev();
            } finally {
                inputStream.close();
            }
        } catch (Exception e)
        {
            Log.e("Sync upload",e.toString());
        }

        return revision;
    }

    /**
     * Writes into a uniquely named temp file in the cache directory; on any failure the partial
     * file is deleted and null is returned without logging.
     */
    private File DownloadFromDropBox()
    {
        File dropboxFile = null;
        try
        {
            dropboxFile = File.createTempFile(SYNCDB_NAME, null, ctx.getCacheDir());
            OutputStream outputStream = new FileOutputStream(dropboxFile);
            try {
                sDbxClient.files().download("/" + SYNCDB_NAME).download(outputStream);
            } finally {
                outputStream.close();
            }
        } catch (Exception e )
        {
            if (dropboxFile != null)
                dropboxFile.delete();
            dropboxFile = null;
        }

        return dropboxFile;
    }

    //endregion
}
