/*
 * Manages the photos attached to transactions, which live as files in an app folder under the
 * public Pictures directory while the Transactions table stores only each file's name in its Photo
 * column. Capture reserves a file path and hands it to a camera app, and later helpers downscale,
 * rotate or delete those files, broadcasting a media scan after each add or delete so the gallery
 * stays current. Cleanup compares the names in the Photo column, read from the live database or
 * from another database file, with the names in the local folder or a Dropbox folder to find files
 * no transaction references. Sync helpers copy single files by name between the local folder and
 * either Dropbox or a local backup directory.
 */
package com.ic.myMoneyTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.ic.myMoneyTracker.Dal.DbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TransactionPictureHelper {

    /**
     * Starts with a slash because it is appended directly to the Pictures directory path.
     */
    public static final String IMAGE_DIR="/MMTTransactionImages";
    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can
     * recognise the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 5308;

    public static String GetPhotoStorageDir() {

        try {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + IMAGE_DIR).getAbsolutePath();
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    /**
     * Counts database photo names that also exist as files locally; a name stored on two
     * transactions is counted twice, and any failure returns the count reached so far.
     */
    public static long GetTotalPicturesCount(Context context)
    {
        long picCount=0;

        try {
            String appDir=GetPhotoStorageDir();
            ArrayList<String> usedPictures=GetUsedPicturesList(context);
            ArrayList<String> picFiles=GetPictureNamesFromLocal(appDir);

            for(String usedPic :usedPictures)
            {
                for(String picFile:picFiles)
                {
                    if(usedPic.equals(picFile))
                    {
                        picCount++;
                        break;
                    }
                }
            }

        }catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
        return picCount;
    }

    /**
     * Returns the target file as soon as the camera is launched, before any photo exists; the
     * image is written there only if the user completes the capture. Returns null if no camera app
     * resolves the intent or the file could not be created.
     */
    public static File TakePicture(Activity act)
    {
        File pictureFile=null;

        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
                // Create the File where the photo should go
                pictureFile = null;
                try {
                    pictureFile = createImageFile();
                } catch (IOException ex) {
                    Log.e("error", ex.toString());
                }
                // Continue only if the File was successfully created
                if (pictureFile != null) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    {
                        Uri photoURI = FileProvider.getUriForFile(act,"com.ic.myMoneyTracker.provider", pictureFile);


                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
                    }

                    act.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

                }
            }


        }
        catch(Exception ex)
        {
            Log.e("throwable","error", ex);
        }
        return pictureFile;
    }

    /**
     * Decodes the source downsampled toward 1024x1024 and writes it to dest as JPEG at quality 70;
     * if decoding fails nothing is written.
     */
    public static void RewriteImageScalled(File source,File dest,Context ctx)
    {
        Bitmap image = getScaledImageBitmap(1024, 1024,source ,ctx);

        if(image!=null)
        {
            // create a file to write bitmap data
            FileOutputStream fos=null;

            try {
                fos=new FileOutputStream(dest);

                //Write bitmap as JPEG
                image.compress(Bitmap.CompressFormat.JPEG,70 , fos);
                image.recycle();
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally {
                if(fos!=null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the file, then scans its path so the gallery drops the deleted image.
     */
    public static void DeletePicture(String fileName,Context ctx)
    {
        try {
            File current = new File(fileName);
            current.delete();

            //refresh gallery after deleting
            galleryAddPic(current,ctx);
        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
    }

    /**
     * Overwrites the original file with the rotated image, re-encoded as JPEG at quality 70. If
     * the file cannot be decoded, the resulting error is caught here and shown in a toast.
     */
    public static void rotateImage(String fileName,float angle,Context ctx) {

        Bitmap srcBitmap=BitmapFactory.decodeFile(fileName);

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try
        {
            Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap ,0 ,0 ,srcBitmap.getWidth() , srcBitmap.getHeight(),matrix, true);
            File current=new File(fileName);
            FileOutputStream out = new FileOutputStream(current);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,70, out);
            out.close();
            rotatedBitmap.recycle();
            srcBitmap.recycle();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            Toast.makeText(ctx,e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Broadcasts a media-scan request for the path, so the gallery picks up an added file or
     * forgets a deleted one.
     */
    public static void galleryAddPic(File file,Context ctx) {

        try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                ctx.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            Log.e("throwable","error", e);
        }
    }

    /**
     * Creates the folder if needed, then lets createTempFile reserve a unique name such as
     * MMT_<timestamp>_<random>.jpg.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "MMT_" + timeStamp + "_";
        File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+IMAGE_DIR);
        if(!imageDir.exists())
        {
            imageDir.mkdir();
        }
        File image = File.createTempFile(imageFileName,  ".jpg", imageDir);
        // Deletes the empty placeholder, so only the unique path is returned and the camera app
        // writes the real file there.
        image.delete();
        return image;
    }

    /**
     * Reads the image bounds first without allocating pixels, then decodes with a power-of-two
     * sample size. Returns null on any failure.
     */
    public static Bitmap getScaledImageBitmap(int screenWidth, int screenHeight,
                                               File f,Context ctx) {
        Bitmap scaledBitmap= null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 1. Get the size of the image
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            // 2. Compute the scale ratio
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // Integer division, so 4000x3000 against 1024x1024 gives min(3, 2) = 2 and decodes at
            // 2000x1500; an image smaller than the target gives 0, which BitmapFactory treats as 1
            // (full size).
            int scale = Math.min(imageWidth / screenWidth, imageHeight
                    / screenHeight);
            // 3. Get bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // 4. Hint the GC that the bitmap is purgeable
            options.inPurgeable = true;
            scaledBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
                    options);
        } catch (Throwable e) {
            Log.e("throwable","error", e);
        }

        return scaledBitmap;
    }

    /**
     * Reads every non-null Photo name from the app's shared database; the cursor is closed here,
     * but the database is left open for the shared helper instance.
     */
    public static ArrayList<String> GetUsedPicturesList(Context context)
    {
        ArrayList<String> transPictures=new ArrayList<String>();
        Cursor resultSet=null;

        String query="Select Photo from Transactions where Photo is not NULL";

        SQLiteDatabase sqdb = DbHelper.getInstance(context).getReadableDatabase();

        resultSet = sqdb.rawQuery(query,null);

        resultSet.moveToFirst();

        // On an empty result, isAfterLast is already true after moveToFirst, so the loop is
        // skipped and an empty list is returned.
        while(!resultSet.isAfterLast())
        {
            String photo = resultSet.getString(0);
            transPictures.add(photo);
            resultSet.moveToNext();
        }

        resultSet.close();

        return transPictures;
    }

    /**
     * Same query against a separate database file, opened with flag 0 (OPEN_READWRITE) and closed
     * once the names are read.
     */
    public static ArrayList<String> GetUsedPicturesList(File mmtFile)
    {
        ArrayList<String> transPictures=new ArrayList<String>();

        Cursor resultSet=null;

        String query="Select Photo from Transactions where Photo is not NULL";

        SQLiteDatabase mmtDb=SQLiteDatabase.openDatabase(mmtFile.getPath(),null, 0);

        resultSet = mmtDb.rawQuery(query,null);

        resultSet.moveToFirst();

        while(!resultSet.isAfterLast())
        {
            String photo =resultSet.getString(0);
            transPictures.add(photo);
            resultSet.moveToNext();
        }

        resultSet.close();

        mmtDb.close();

        return transPictures;
    }

    /**
     * Returns the names in allPictures that have no exact, case-sensitive match in usedPic. For
     * example, all {a, b, c} with used {b} gives {a, c}.
     */
    public static ArrayList<String> GetUnusedPicturesList(ArrayList<String> usedPic,ArrayList<String> allPictures)
    {
        ArrayList<String> removePictures=new ArrayList<String>();

        for(String pictureName:allPictures)
        {
            boolean isRemoveName=true;

            for(String usedName:usedPic)
            {
                if(pictureName.equals(usedName))
                {
                    isRemoveName=false;
                    break;
                }
            }

            if(isRemoveName)
            {
                removePictures.add(pictureName);
            }
        }

        return removePictures;
    }

    /**
     * Follows the listing cursor page by page until getHasMore is false, collecting entry names
     * only. On an error, the names gathered so far are returned.
     */
    public static ArrayList<String> GetPictureNamesFromDropBox(String dropBoxPicturePaths,DbxClientV2 client)
    {
        ArrayList<String> picNames=new ArrayList<String>();

        try {

            ListFolderResult result = client.files().listFolder(dropBoxPicturePaths);
            while (true) {
                for (Metadata metadata : result.getEntries()) {
                    picNames.add(metadata.getName());
                }

                if (result.getHasMore()) {
                    result = client.files().listFolderContinue(result.getCursor());
                } else {
                    break;
                }
            }

        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }

        return picNames;
    }

    public static void DeletePicturesFromDropBox(ArrayList<String> unusedPicureList,String dropBoxPicturePaths,DbxClientV2 client)
    {
        try {
            for(String unusedPic:unusedPicureList)
            {

                // The folder path is concatenated directly with the name, so it must end with a
                // separator. Because the try wraps the whole loop, the first failed delete stops
                // all the remaining ones.
                client.files().delete(dropBoxPicturePaths+unusedPic);

            }
        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
    }

    /**
     * Returns only bare file names, not paths. listFiles gives null when the folder is missing or
     * unreadable, so an empty list results.
     */
    public static ArrayList<String> GetPictureNamesFromLocal(String picturesPath)
    {
        ArrayList<String> picNames=new ArrayList<String>();

        File dir = new File(picturesPath);
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
            for (File child : directoryListing) {
                picNames.add(child.getName());
            }
        }


        return picNames;
    }

    public static void DeletePicturesFromLocal(ArrayList<String> unusedPicureList,Context ctx)
    {
        String appPictureFolder=GetPhotoStorageDir();

        for(String unusedPic:unusedPicureList)
        {
            // Names come from the database or a folder listing, so they are resolved against the
            // app picture folder before deleting.
            File current=new File(appPictureFolder+"/"+unusedPic);
            current.delete();

            //refresh gallery after deleting
            galleryAddPic(current,ctx);
        }
    }

    /**
     * Streams the remote file into a local file of the same name; a failed download removes the
     * partial file and skips the gallery scan.
     */
    public static void DownlaodPictureFromDropBox(String fileName,String dropBoxPicturePaths,DbxClientV2 client,Context ctx)
    {
        String appPictureFolder=GetPhotoStorageDir();

        try {
            File out=new File(appPictureFolder+"/"+fileName);
            try (OutputStream outStream = new FileOutputStream(out)) {
                client.files().download(dropBoxPicturePaths+fileName).download(outStream);
            }
            catch(Exception ex)
            {
                out.delete();
                // Rethrown so the outer catch logs it and the gallery scan below is not reached.
                throw ex;
            }

            //refresh gallery after adding new file
            galleryAddPic(out,ctx);
        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
    }

    /**
     * Skips names with no local file; OVERWRITE replaces any remote file that already has that
     * name.
     */
    public static void UploadPictureToDropBox(String fileName,String dropBoxPicturePaths,DbxClientV2 client)
    {
        String appPictureFolder=GetPhotoStorageDir();

        try {
            File fileLoc = new File(appPictureFolder+"/"+fileName);
            if (fileLoc.exists()) {

                try (FileInputStream inputStream = new FileInputStream(fileLoc)) {
                    client.files().uploadBuilder(dropBoxPicturePaths+fileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
    }

    /**
     * backupPath is concatenated directly with the name, so it needs a trailing separator;
     * transferFrom copies the whole source in one call.
     */
    public static void UploadPictureToLocalBackup(String fileName,String backupPath)
    {
        String appPictureFolder=GetPhotoStorageDir();

        try {
            File source = new File(appPictureFolder+"/"+fileName);
            File dest = new File(backupPath+fileName);
            if (source.exists()) {
                try (FileChannel src = new FileInputStream(source).getChannel();
                     FileChannel dst = new FileOutputStream(dest).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
    }

    /**
     * Restores a file from the backup directory into the app folder, replacing any local file with
     * the same name, then scans the restored file so the gallery lists it.
     */
    public static void DownloadPictureFromLocalBackup(String fileName,String backupPath,Context ctx)
    {
        String appPictureFolder=GetPhotoStorageDir();

        try {
            File source = new File(backupPath+fileName);
            File dest = new File(appPictureFolder+"/"+fileName);
            if (source.exists()) {
                try (FileChannel src = new FileInputStream(source).getChannel();
                     FileChannel dst = new FileOutputStream(dest).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                //refresh gallery after adding new file
                galleryAddPic(new File(appPictureFolder+"/"+fileName),ctx);
            }
        }
        catch(Exception ex)
        {
            Log.e("error",ex.toString());
        }
    }

    /**
     * Deletes every file in the app picture folder, whether or not a transaction still refers to
     * it.
     */
    public static void DeleteAllPictures(Context ctx)
    {
        try
        {
            String appDir=GetPhotoStorageDir();
            ArrayList<String> picFiles=GetPictureNamesFromLocal(appDir);
            DeletePicturesFromLocal(picFiles,ctx);
        }
        catch (Exception ex)
        {
            Log.e("error", ex.toString());
        }
    }
}
