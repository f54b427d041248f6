/*
 * Drives the export flow end to end under Robolectric. It seeds the ReportsTest data plus one
 * newest transfer, opens the export screen from the settings list, and grants storage permission
 * through the request callback. It then waits for the Send button to appear and checks the header
 * and rows of the written CSV. Finally it checks the chooser and send intents and that the app's
 * content provider resolves the offered URI to the same file.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;

import com.ic.myMoneyTracker.Activities.ExportActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class ExportTest extends AppTest {

    @Test
    public void ExportWritesTransactionsCsvAndSendOffersIt() throws Exception {
        MainActivity main = StartApp();
        ReportsTest.Seed(main);
        // Placing the transfer one hour after Month(0) makes it the newest transaction, so it
        // becomes the first data row of the CSV that is checked below.
        Calendar later = Calendar.getInstance();
        later.setTime(ReportsTest.Month(0));
        later.add(Calendar.HOUR_OF_DAY, 1);
        TransactionDAL dal = new TransactionDAL(main); // a transfer with comments, newest
        TransactionModel transfer = dal.GetNewTransaction();
        transfer.Category = new CategoryDAL(main).GetCategory(ReportsTest.SAVE);
        transfer.AccountID = ReportsTest.CASH;
        transfer.TransferToAccountID = ReportsTest.CARD;
        // Both sides carry 100, and the export shows them as -100.0 on the source account and
        // 100.0 on the target account.
        transfer.TransactionAmmount = transfer.TransferToAmmount = 100;
        transfer.TransactionDate = later.getTime();
        transfer.TransactionComments = "to card";
        dal.SaveTransaction(transfer);

        // The settings list entry (ItemId 16) opens the export screen.
        main.getActionBar().setSelectedNavigationItem(3);
        // Gives the tab switch time to build the settings list before it is searched.
        Idle(500);
        ListView settings = main.findViewById(R.id.settingsListView1);
        // The export entry is found by its ItemId instead of a fixed position, so reordering the
        // settings list does not affect the test.
        int pos = 0;
        while (((GenericUIListModel) settings.getItemAtPosition(pos)).ItemId != 16) pos++;
        settings.performItemClick(null, pos, pos);
        ExportActivity export = (ExportActivity) Open(main);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MMTDATA");
        // The displayed backup location is the MMTDATA folder under the public Downloads
        // directory, which is also where the CSV is read from below.
        assertEquals(dir.toString(), Text(export, R.id.backupLocationtextView));
        assertEquals("5", Text(export, R.id.dbSizeTextView));
        // Send stays hidden until an export has produced a file to offer.
        assertEquals(View.GONE, export.findViewById(R.id.buttonSend).getVisibility());

        export.findViewById(R.id.buttonExport).performClick(); // asks for storage first
        // The request code must match the one handed back to onRequestPermissionsResult on the
        // next lines.
        assertEquals(5363, shadowOf(export).getLastRequestedPermission().requestCode);
        // Granting only changes the permission check, so the result callback is called directly to
        // let the export continue.
        shadowOf(export).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.onRequestPermissionsResult(5363, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The button does not appear synchronously after the permission result, so the loop polls.
        // It sleeps 50 ms per round for up to 200 rounds (at least 10 s) and idles the main looper
        // so UI updates run.
        for (int i = 0; i < 200 && export.findViewById(R.id.buttonSend).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            Idle(50);
        }
        assertEquals(View.VISIBLE, export.findViewById(R.id.buttonSend).getVisibility());

        File csv = new File(dir, "Transactions.csv");
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // The file starts with a UTF-8 byte order mark, followed by quoted, comma-terminated
        // header fields.
        assertTrue(text.startsWith("\uFEFF\"Date\",\"Account ID\",\"Account\",\"Group ID\",\"Group\",\"Type\",\"Subgroup ID\",\"Subgroup\",\"Amount\",\"Currency\","));
        String[] lines = text.split(System.lineSeparator());
        // There is one header line and five data rows; split drops a trailing empty string left by
        // a final line separator.
        assertEquals(6, lines.length);
        // Every field is quoted and followed by a comma, so splitting on quote-comma gives one
        // piece per column: 15.
        assertEquals(15, lines[0].split("\",").length);
        // The expected date text uses the context's locale date format for the transfer's time.
        String date = android.text.format.DateFormat.getDateFormat(main).format(later.getTime());
        // A transfer row has an empty subgroup and fills the target account ID, name, amount and
        // currency plus the comment.
        assertEquals("\"" + date + "\",\"1\",\"Cash\",\"7\",\"Save for vacation\",\"Transfer\",\"\",\"\",\"-100.0\",\"USD\","
                + "\"2\",\"Credit card\",\"100.0\",\"USD\",\"to card\",", lines[1]);
        // A plain expense row (Credit card, Car/Fuel, -10.0) leaves the five trailing transfer and
        // comment columns empty.
        assertTrue(text.contains(",\"2\",\"Credit card\",\"3\",\"Car\",\"Expense\",\"1\",\"Fuel\",\"-10.0\",\"USD\",\"\",\"\",\"\",\"\",\"\","
                + System.lineSeparator()));

        // Under Robolectric the public Download folder and the external storage root differ; on a
        // device the first lies under the second, which the provider's external-path expects.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        export.findViewById(R.id.buttonSend).performClick();
        // Robolectric records the started chooser instead of launching it, and the chooser wraps
        // the actual send intent.
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals("MyMoneyTracker CSV", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the app's provider authority under an export path, not as a
        // raw file path.
        assertEquals("content://com.ic.myMoneyTracker.provider/export/Transactions.csv", uri.toString());
        // Querying the URI returns display name and size columns; try-with-resources closes the
        // cursor.
        try (Cursor offered = main.getContentResolver().query(uri, null, null, null, null)) {
            offered.moveToFirst(); // the provider finds the exported file behind the URI
            assertEquals("Transactions.csv", offered.getString(offered.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(csv.length(), offered.getLong(offered.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
