/*
 * Backs up and restores the app database file and the transaction pictures it refers to, either to
 * a Dropbox account through the Dropbox v2 client or to a local folder. Init must run first, since
 * the Dropbox paths read ctx and sDal from it. The client and the isAuthRequest flag are static,
 * so all instances share one login. Loggin clears the stored tokens and starts the OAuth2 flow; a
 * later GetStatus builds the client from a stored token, an upgraded OAuth1 pair or the token that
 * flow returned. PutDbOnDropBox and GetDbFromDropBox need that client and sync pictures alongside
 * the database.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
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
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.TransactionPictureHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class BackupHelper {
	private static final String REQUESTOR_APP="MyMoneyTracker";
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Used both as the Dropbox folder and as a suffix on the local backup path; the trailing slash
     * lets picture names be appended directly.
     */
    private static final String BACKUP_PIC_FOLDER = "/MyMoneyTrackerBackupImages/";

	/**
	 * Result of GetStatus; NoInternet is decided before any Dropbox call is made.
	 */
	public enum DropBoxStatus{
		NoInternet,
		LoggedIn,
		NotLoggedIn
	}

	/**
	 * Static, so every BackupHelper instance shares one client; null means no usable token has
	 * been loaded yet.
	 */
	private static DbxClientV2 sDbxClient;
	/**
	 * Static, and set only by Loggin; while true, GetNewAccessToken may pick up the token the
	 * OAuth2 flow returned.
	 */
	private static boolean isAuthRequest;
	private SettingsDAL sDal;
	private Context ctx;
		
	/**
	 * Clears isAuthRequest, so calling Init between Loggin and the next GetStatus drops the
	 * pending pickup of the OAuth2 token.
	 */
	public void Init(Context context){
		ctx=context;
		sDal=new SettingsDAL(ctx);
		isAuthRequest=false;
	}
	
	/**
	 * When no token is found, sDbxClient is left as it was (null on first use), and GetStatus then
	 * reports NotLoggedIn.
	 */
	private void CreateDropBoxClient(){
		String accessToken = GetNewAccessToken();
		if(accessToken!=null){
			DbxRequestConfig config = DbxRequestConfig.newBuilder(REQUESTOR_APP)
		        	.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
					.build();
			sDbxClient = new DbxClientV2(config, accessToken);
		}
	}

	/**
	 * Tries sources in order: the stored v2 token; then the legacy key/secret pair upgraded to
	 * OAuth2; then, only after Loggin, the token from Auth. The legacy settings are removed only
	 * when the upgrade succeeds, so a failed upgrade is retried on the next call.
	 */
	private String GetNewAccessToken(){
		String accessToken=sDal.GetSetting("DROPBOX_ACESS_TOKEN");
		if(accessToken==null){
			String key=sDal.GetSetting("drobboxKey");
			String secret=sDal.GetSetting("drobboxSecret");
			if(key!=null){
				accessToken=ConvertOldToNewToken(key, secret);
				if(accessToken!=null) {
					sDal.UpdateSetting("DROPBOX_ACESS_TOKEN", accessToken);
					sDal.RemoveSetting("drobboxKey");
					sDal.RemoveSetting("drobboxSecret");
				}
			}

			// isAuthRequest is cleared only once a token arrives, so each call keeps checking Auth
			// until the user completes the flow.
			if(accessToken==null && isAuthRequest){
				accessToken=Auth.getOAuth2Token();
				if(accessToken!=null) {
					sDal.UpdateSetting("DROPBOX_ACESS_TOKEN", accessToken);
                    isAuthRequest = false;
				}
			}
		}
		return accessToken;
	}

	/**
	 * Exchanges an OAuth1 pair for an OAuth2 token through DbxOAuth1Upgrader using the app key and
	 * secret; on DbxException it logs and returns null. Only key is checked by the caller, so
	 * secret may be null here.
	 */
	private String ConvertOldToNewToken(String key, String secret){
		DbxOAuth1AccessToken oldToken = new DbxOAuth1AccessToken(key, secret);
		DbxRequestConfig config = DbxRequestConfig.newBuilder(REQUESTOR_APP)
				.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
				.build();
		DbxAppInfo appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);
		DbxOAuth1Upgrader upgrader = new DbxOAuth1Upgrader(config, appInfo);
		try {
			return  upgrader.createOAuth2AccessToken(oldToken);
		} catch (DbxException e) {
			Log.e("Init Sync", e.getMessage());
		}
		return null;
	}

	/**
	 * True only when an active network exists and reports itself connected; it does not check that
	 * any server is reachable.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Gives the same result as isNetworkAvailable.
	 */
	public  boolean hasActiveInternetConnection() {
		return  isNetworkAvailable();
	}
	
	/**
	 * Makes a network call to fetch the current account; a failed request throws DbxException
	 * instead of returning false.
	 */
	private boolean IsLoggedIn() throws DbxException {
        return sDbxClient!=null && sDbxClient.users().getCurrentAccount().getAccountId()!=null;
	}
	
	/**
	 * Creates the client lazily, and only when it is null; an existing client is reused, so a
	 * stale one is never rebuilt here.
	 */
	public DropBoxStatus GetStatus() throws Exception{
		if(hasActiveInternetConnection()){
			if(sDbxClient==null)
				CreateDropBoxClient();
			if(IsLoggedIn()){				
				return DropBoxStatus.LoggedIn;
			}
			else {				
				return  DropBoxStatus.NotLoggedIn;
			}
		}
		else{
			return DropBoxStatus.NoInternet;
		}
	}
	
	/**
	 * Returns null when the metadata request throws DbxException; the cast expects the backup path
	 * to be a file.
	 */
	public FileMetadata GetBackupData(){
		FileMetadata metadata=null;
		try {
			metadata = (FileMetadata) sDbxClient.files().getMetadata("/MyMoneyTrackerDb");
        }
		catch (DbxException e){
			Log.e("GetBackupData", e.getMessage());
		}
		return metadata;
	}
	
	/**
	 * Pictures are synced first, and their errors are swallowed inside, so they never stop the
	 * database upload. OVERWRITE replaces the previous backup, and the stream is closed in finally
	 * even if the upload throws.
	 */
	public FileMetadata PutDbOnDropBox(File db) throws IOException, DbxException{
	    FileInputStream inputStream = new FileInputStream(db);
	    try {
            BackupPicturesToDropBox();
            return  sDbxClient.files().uploadBuilder("/MyMoneyTrackerDb").withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
	    }
	    finally {
	        inputStream.close();
	    }
	}

	/**
	 * Brings local pictures in line with a downloaded database rather than the current one. Local
	 * pictures it does not reference are deleted, and referenced pictures missing locally are
	 * downloaded only if they exist in the cloud. For example, with db {a,b}, local {b,c} and
	 * cloud {a}: c is deleted and a is downloaded. Any error is logged and swallowed.
	 */
	private void RestorePicturesFromDropBox(File dbFile) {
		try {
			String localPicturesFolder = TransactionPictureHelper.GetPhotoStorageDir();
			File picturesDirFile = new File(localPicturesFolder);
			if(!picturesDirFile.exists()){
				picturesDirFile.mkdir();
			}
			ArrayList<String> picturesUsedInDb = TransactionPictureHelper.GetUsedPicturesList(dbFile);
			//delete unused pictures from local
			ArrayList<String> localPictures = TransactionPictureHelper.GetPictureNamesFromLocal(localPicturesFolder);
			ArrayList<String> localPicturesToDelete = TransactionPictureHelper.GetUnusedPicturesList(picturesUsedInDb, localPictures);
			TransactionPictureHelper.DeletePicturesFromLocal(localPicturesToDelete, ctx);

			//redownload pictures that are missing from local and are in cloud backup
			ArrayList<String> dbPictures = TransactionPictureHelper.GetPictureNamesFromDropBox(BACKUP_PIC_FOLDER, sDbxClient);
			// Nested scan over the cloud names; the cost is the number of used pictures times the
			// number of cloud pictures.
			for (String pictureName:picturesUsedInDb) {
				boolean isUsed = false;
				for (String picNameFromCloud:dbPictures) {
					if(pictureName.equals(picNameFromCloud)){
						isUsed=true;
						break;
					}
				}
				File file = new File(localPicturesFolder + "/" + pictureName);
				if(!file.exists() && isUsed){
					TransactionPictureHelper.DownlaodPictureFromDropBox(pictureName, BACKUP_PIC_FOLDER, sDbxClient, ctx);
				}
			}
		}
		catch (Throwable ex){
			Log.e("SyncPictures", ex.toString());
		}
	}

	/**
	 * Mirrors the pictures referenced by the live database (read through ctx) to the cloud. It
	 * prunes unreferenced pictures locally and in the cloud, then uploads referenced names absent
	 * from the cloud. The cloud list from before pruning is reused for the membership check, which
	 * is fine because pruning removes only unreferenced names.
	 */
	private void BackupPicturesToDropBox() {
		try {
			String localPicturesFolder = TransactionPictureHelper.GetPhotoStorageDir();
			File picturesDirFile = new File(localPicturesFolder);
			if (!picturesDirFile.exists()) {
				picturesDirFile.mkdir();
			}
			ArrayList<String> picturesUsedInDb = TransactionPictureHelper.GetUsedPicturesList(ctx);
			//delete any cached pictures from local that are no longer used in any transactions
			ArrayList<String> localPictures = TransactionPictureHelper.GetPictureNamesFromLocal(localPicturesFolder);
			ArrayList<String> localPicturesToDelete = TransactionPictureHelper.GetUnusedPicturesList(picturesUsedInDb, localPictures);
			TransactionPictureHelper.DeletePicturesFromLocal(localPicturesToDelete, ctx);

			//delete any pictures from cloud backup that are no longer used in local
			ArrayList<String> dbPictures = TransactionPictureHelper.GetPictureNamesFromDropBox(BACKUP_PIC_FOLDER, sDbxClient);
			ArrayList<String> picturesToDeleteFromDb = TransactionPictureHelper.GetUnusedPicturesList(picturesUsedInDb, dbPictures);
			TransactionPictureHelper.DeletePicturesFromDropBox(picturesToDeleteFromDb, BACKUP_PIC_FOLDER, sDbxClient);

			//add missing pictures to cloud backup from local
			for (String pictureName:picturesUsedInDb) {
				boolean isPicInDb = false;
				for (String picNameFromDb:dbPictures) {
					if(pictureName.equals(picNameFromDb)){
						isPicInDb=true;
						break;
					}
				}
				if(!isPicInDb){
					TransactionPictureHelper.UploadPictureToDropBox(pictureName, BACKUP_PIC_FOLDER, sDbxClient);
				}
			}
		}
		catch (Throwable e){
			Log.e("BackupPictures", e.toString());
		}
	}

    /**
     * Local variant that uses currentContext in place of ctx and sDal, so it does not depend on
     * Init. It prunes unreferenced pictures in the photo folder and in the backup folder, then
     * copies referenced pictures the backup lacks.
     */
    public void BackupPicturesToLocal(File localBackupFolder, Context currentContext) {
		try {
			String localPicturesFolder = TransactionPictureHelper.GetPhotoStorageDir();
			// Gives <backup folder>/MyMoneyTrackerBackupImages/; because of the trailing slash,
			// the delete loop below can append names without a separator.
			String localBackupPictureFolder = localBackupFolder.getAbsolutePath() + BACKUP_PIC_FOLDER;
			File localBackupFile = new File(localBackupPictureFolder);
			if (!localBackupFile.exists()) {
				// mkdir creates only the last level, so localBackupFolder itself must already
				// exist.
				localBackupFile.mkdir();
			}
			ArrayList<String> picturesUsedInDb = TransactionPictureHelper.GetUsedPicturesList(currentContext);
			//delete unused pictures from local
			ArrayList<String> localPictures = TransactionPictureHelper.GetPictureNamesFromLocal(localPicturesFolder);
			ArrayList<String> localPicturesToDelete = TransactionPictureHelper.GetUnusedPicturesList(picturesUsedInDb, localPictures);
			TransactionPictureHelper.DeletePicturesFromLocal(localPicturesToDelete, currentContext);

			//delete unused pictures from backup
			ArrayList<String> backUpPictures = TransactionPictureHelper.GetPictureNamesFromLocal(localBackupPictureFolder);
			ArrayList<String> backUpPicturesToDelete = TransactionPictureHelper.GetUnusedPicturesList(picturesUsedInDb, backUpPictures);
			for (String pictureName:backUpPicturesToDelete) {
				File fileToDelete = new File(localBackupPictureFolder + pictureName);
				fileToDelete.delete();
			}

			//copy pictures that are missing from backup into the backup folder
			for (String pictureName:picturesUsedInDb) {
				File file = new File(localBackupPictureFolder + "/" + pictureName);
				if(!file.exists()){
					TransactionPictureHelper.UploadPictureToLocalBackup(pictureName, localBackupPictureFolder);
				}
			}
		}
		catch (Throwable e){
			Log.e("BackupPictures", e.toString());
		}
    }

	/**
	 * Restores against the picture list of the given database file: it deletes local pictures that
	 * file does not reference, then copies the missing referenced ones from the backup folder.
	 * Unlike the other paths it does not create the local photo folder, and it does not depend on
	 * Init.
	 */
	public void RestorePicturesFromLocal(File localBackupFolder,  File dbFile, Context currentContext) {
		try {
			String localPicturesFolder = TransactionPictureHelper.GetPhotoStorageDir();
			String localBackupPictureFolder = localBackupFolder.getAbsolutePath() + BACKUP_PIC_FOLDER;
			ArrayList<String> picturesUsedInDb = TransactionPictureHelper.GetUsedPicturesList(dbFile);

			//delete unused pictures from local
			ArrayList<String> localPictures = TransactionPictureHelper.GetPictureNamesFromLocal(localPicturesFolder);
			ArrayList<String> localPicturesToDelete = TransactionPictureHelper.GetUnusedPicturesList(picturesUsedInDb, localPictures);
			TransactionPictureHelper.DeletePicturesFromLocal(localPicturesToDelete, currentContext);

            //copy pictures that are missing from local from local backup folder
			for (String pictureName:picturesUsedInDb) {
				File file = new File(localPicturesFolder + "/" + pictureName);
				if (!file.exists()) {
					TransactionPictureHelper.DownloadPictureFromLocalBackup(pictureName, localBackupPictureFolder, currentContext);
				}
			}
		}
		catch (Throwable e){
			Log.e("BackupPictures", e.toString());
		}
	}

	/**
	 * Downloads into a uniquely named temp file in the cache directory. The stream is closed
	 * before the picture restore reads that file, and the caller receives the file and is
	 * responsible for it.
	 */
	public File GetDbFromDropBox() throws IOException, DbxException {
		File tempFile = File.createTempFile("MyMoneyTrackerDb", null, ctx.getCacheDir());
		OutputStream outputStream = new FileOutputStream(tempFile);
		try {
			sDbxClient.files().download("/MyMoneyTrackerDb").download(outputStream);
		}
		finally {
			outputStream.close();
		}
        RestorePicturesFromDropBox(tempFile);
		return tempFile;
	}
	
	/**
	 * Removes every stored credential and drops the shared client before starting the flow, so the
	 * next token lookup finds nothing stored and falls through to the Auth token.
	 */
	public void Loggin(){
		sDal.RemoveSetting("drobboxKey");
		sDal.RemoveSetting("drobboxSecret");	
		sDal.RemoveSetting("DROPBOX_ACESS_TOKEN");
        sDbxClient=null;
        isAuthRequest=true;
		Auth.startOAuth2Authentication(ctx, APP_KEY);
	}
	
	/**
	 * The revoke failure is only logged, so the local client and stored credentials are removed
	 * whether or not the server revoke succeeded.
	 */
	public void Logout(){
		try {
			sDbxClient.auth().tokenRevoke();
		}
		catch (DbxException e){
			Log.e("DropBox Logout", e.toString());
		}
		sDbxClient=null;
		sDal.RemoveSetting("drobboxKey");
		sDal.RemoveSetting("drobboxSecret");
		sDal.RemoveSetting("DROPBOX_ACESS_TOKEN");
		isAuthRequest=false;
	}
}
