/*
 * Previews a stored photo in a themed dialog and lets the user open it full size, rotate it,
 * delete it or close it. Show loads a 600x600-bounded bitmap of the file at photoPath; tapping the
 * image hands the file to an external viewer, and the rotate button rewrites the file on disk and
 * reloads the preview. Delete and Close only notify their registered observers in registration
 * order and dismiss, leaving any file removal to the observer. Errors in setup or in the handlers
 * are reported as a long toast and a log entry instead of propagating.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionPictureHelper;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewDialog {
    private Context ctx;

    public interface DeleteTextDialogEvent {
        abstract void OnDelete();
    }

    public interface CloseTextDialogEvent {
        abstract void OnClose();
    }

    /**
     * Observers accumulate across Show calls and are never removed, so each registration fires
     * once per click on any dialog shown by this instance.
     */
    private ArrayList<DeleteTextDialogEvent> eventDeleteDialogObservers = new ArrayList<DeleteTextDialogEvent>();
    private ArrayList<CloseTextDialogEvent> eventCloseDialogObservers = new ArrayList<>();

    public void setDeleteDialogEventObserver(DeleteTextDialogEvent eventListener) {
        eventDeleteDialogObservers.add(eventListener);
    }


    public void setCloseDialogEventObserver(CloseTextDialogEvent eventListener) {
        eventCloseDialogObservers.add(eventListener);
    }


    public void Show(Context context, String title, final String photoPath)
    {
        ctx = context;
        // A null context makes Show return without a dialog or an error toast, since SendError
        // would also need a context.
        if (ctx == null) {
            return;
        }

        try {
            TransactionPictureHelper tph = new TransactionPictureHelper();
            final Dialog dialog = new Dialog(ctx, ThemeHelper.GetDialogTheme(ctx));
            dialog.setContentView(R.layout.dialog_preview_photo);
            dialog.setTitle(title);

            final ImageView photo = (ImageView) dialog.findViewById(R.id.photoPreviewImageView);
            Bitmap photoBitmap = TransactionPictureHelper.getScaledImageBitmap(600, 600, new File(photoPath), ctx);

            // When loading fails and null comes back, the ImageView stays empty but the buttons
            // still work.
            if (photoBitmap != null)
                photo.setImageBitmap(photoBitmap);

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        File file = new File(photoPath);
                        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(ctx, "com.ic.myMoneyTracker.provider", file)
                                : Uri.fromFile(file);
                        intent.setAction(Intent.ACTION_VIEW);
                        // The grant flags let the receiving viewer open the content URI without
                        // holding storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uri, "image/jpg");
                        ctx.startActivity(intent);
                    }
                    catch (Throwable e)
                    {
                        SendError(e, ctx);
                    }
                }
            });


            Button deleteButton = (Button) dialog.findViewById(R.id.buttonDeletePhoto);
            // if button is clicked, close the custom dialog
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (DeleteTextDialogEvent cf : eventDeleteDialogObservers) {
                        cf.OnDelete();
                    }
                    dialog.dismiss();
                }
            });

            Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CloseTextDialogEvent cf : eventCloseDialogObservers) {
                        cf.OnClose();
                    }
                    dialog.dismiss();
                }
            });

            ImageButton imgRotate = (ImageButton) dialog.findViewById(R.id.imgRotate);

            imgRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransactionPictureHelper tph=new TransactionPictureHelper();
                        // The rotation is applied to the file itself, so each tap turns the stored
                        // image a further 90 degrees and the bitmap is reloaded from disk to show
                        // it.
                        TransactionPictureHelper.rotateImage(photoPath, 90f, ctx);
                        Bitmap photoBitmap = TransactionPictureHelper.getScaledImageBitmap(600, 600, new File(photoPath), ctx);

                        if (photoBitmap != null)
                            photo.setImageBitmap(photoBitmap);

                    } catch (Exception e) {
                        SendError(e, ctx);
                    }
                }
            });

            dialog.show();
        }
        catch (Throwable e)
        {
            SendError(e, ctx);
        }
    }

    private void SendError(Throwable e, Context context)
    {
        // Reports nothing when either argument is null; otherwise shows the exception text to the
        // user and logs the full stack trace.
        if (context != null && e != null)
        {
            Toast.makeText(context, e.toString(),  Toast.LENGTH_LONG).show();
            Log.e("throwable","error",e);
        }

    }



}
