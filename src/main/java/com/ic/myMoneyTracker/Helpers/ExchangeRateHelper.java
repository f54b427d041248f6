/*
 * Fetches currency exchange rates over HTTP and stores them in the ExcangeRates table.
 * UpdateExchangeRates takes every ordered pair of distinct currencies from CurrencyDAL and calls
 * GetExchangeRate for each. It then replaces that pair's row and records both the delete and the
 * insert through HistoryDAL. GetExchangeRate reads the "description" element of an XML reply and
 * parses the rate from its first line. Apart from isNetworkAvailable these methods do network I/O,
 * so Android does not allow them on the main thread.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.HistoryDAL;
import com.ic.myMoneyTracker.Models.CurrencyModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExchangeRateHelper {

    /**
     * Only asks the system whether an active network is connected and sends no request, so it can
     * return true while the internet cannot be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean hasActiveInternetConnection(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                // The "exchangerate.probe" system property can override the probe address. The
                // method returns true only on a 200 response, with a 1.5-second connect timeout;
                // any IOException is logged and gives false.
                HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("exchangerate.probe", "http://www.google.com")).openConnection());
                try {
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == 200);
                } finally {
                    urlc.disconnect();
                }
            } catch (IOException e) {
                Log.e("error", "Error checking internet connection");
            }
        } else {
            Log.e("error", "No network available!");
        }
        return false;
    }

    /**
     * The number of requests grows with the square of the currency count: 4 currencies with codes
     * give 4 x 3 = 12 fetches. A currency with an empty code is skipped both as source and as
     * destination.
     */
    public void UpdateExchangeRates(Context context) throws Exception {
        SQLiteDatabase mydb = DbHelper.getInstance(context).getWritableDatabase();

        String sqlRemove;
        CurrencyDAL currencyDAL = new CurrencyDAL(context);
        HistoryDAL historyDAL = new HistoryDAL(context);

        List<CurrencyModel> currencyModelList = currencyDAL.GetAllCurrencies();

        for (CurrencyModel sourceModel : currencyModelList) {
            if (sourceModel.CurrencyCode.length() > 0) {
                for (CurrencyModel destModel : currencyModelList) {
                    // Pairs are compared by ID, so a currency is never paired with itself, and
                    // both directions of each pair are fetched separately.
                    if (sourceModel.ID != destModel.ID) {
                        if (destModel.CurrencyCode.length() > 0) {

                            // The rate is fetched before the delete. If this call throws, the
                            // current pair keeps its existing row.
                            float rate = GetExchangeRate(sourceModel.CurrencyCode, destModel.CurrencyCode);

                            // just clean all
                            sqlRemove = "delete from ExcangeRates where SourceCurrecyID=@source and DestinationCurrencyID=@destination ";
                            sqlRemove = sqlRemove.replace("@source", String.valueOf(sourceModel.ID));
                            sqlRemove = sqlRemove.replace("@destination", String.valueOf(destModel.ID));

                            mydb.execSQL(sqlRemove);
                            // The same SQL text that was executed goes to the history log, so the
                            // logged delete matches it exactly.
                            historyDAL.InsertItem(sqlRemove);

                            ContentValues cv = new ContentValues();

                            cv.put("SourceCurrecyID", sourceModel.ID);
                            cv.put("DestinationCurrencyID", destModel.ID);

                            cv.put("ExchanageRate", rate);
                            mydb.insert("ExcangeRates", null, cv);
                            // No transaction wraps the loop. If a later fetch throws, the
                            // exception leaves this method, pairs already handled keep their new
                            // rates and the remaining pairs keep their old ones.
                            historyDAL.InsertItem(cv, "ExcangeRates", HistoryDAL.eOperation.Insert, null);
                        }
                    }
                }
            }
        }

        // debug stuff
        String sqlQuery = "select count (1) from ExcangeRates";
        long entriesCount = DbHelper.ExecuteScalarLong(mydb, sqlQuery);
    }

    /**
     * Returns how many destination units one source unit buys, times a factor for BYN. BYN to BYR
     * sets the factor to 10000, turns both codes into BYR and returns 10000 without any request.
     * BYN to BYN gives 10000 x 0.0001 = 1, also without a request.
     */
    public float GetExchangeRate(String source, String destination) throws Exception {
        double multiplier = 1.0d;

        // Belarus compatibility: BYN rates are derived from BYR rates
        NumberFormat doubleParser = NumberFormat.getInstance();
        doubleParser.setMaximumFractionDigits(4);

        // GetExchangeRate("BYN","EUR") --> GetExchangeRate("BYR","EUR") * 10000.0d
        if (source.equals("BYN")) {
            multiplier = multiplier * 10000.0d;
            source = "BYR";
        }

        if (destination.equals("BYN")) {
            multiplier = multiplier * 0.0001d;
            destination = "BYR";
        }

        // Identical codes, such as USD to USD, also return the multiplier without a request.
        if (source.equals(destination)) {
            return (float) multiplier;
        }

        // The "exchangerate.url" system property can override the URL template. @source and @dest
        // are replaced by the codes lower-cased with Locale.ROOT, so the URL does not depend on
        // the device language.
        String urlStr = System.getProperty("exchangerate.url", "https://@source.fxexchangerate.com/@dest.xml").replace("@source", source.toLowerCase(Locale.ROOT)).replace("@dest", destination.toLowerCase(Locale.ROOT));
        URL u = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        InputStream stream = conn.getInputStream();
        String tagValue = "";
        try {

        xmlFactoryObject = XmlPullParserFactory.newInstance();
        XmlPullParser myparser = xmlFactoryObject.newPullParser();

        myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        myparser.setInput(stream, null);

        int event = myparser.getEventType();
        String lastValue = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = myparser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    break;

                case XmlPullParser.TEXT:
                    lastValue = myparser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    // Keeps the text seen last before a closing description tag, so if there are
                    // several description elements the last one wins.
                    if (name.equals("description")) {
                        tagValue = lastValue;
                    }

                    break;
            }
            event = myparser.next();
        }

        } finally {
            stream.close();
            conn.disconnect();
        }

        // first line holds "<amount> <source> = <rate> <destination>"
        String[] lines = tagValue.split("<br/>");
        // For a first line of "1 USD = 0.9123 EUR", the part after "=" loses the destination code,
        // is trimmed to "0.9123" and is parsed to 0.9123. If no description element was found, the
        // text is empty, values has only one element, and values[1] throws
        // ArrayIndexOutOfBoundsException to the caller.
        String[] values = lines[0].split("=");
        String value = values[1].replace(destination, "");

        String decimalSeparator = ".";
        NumberFormat numberFormat = NumberFormat.getInstance();

        if (numberFormat instanceof DecimalFormat) {
            decimalSeparator = String.valueOf(((DecimalFormat) numberFormat).getDecimalFormatSymbols().getDecimalSeparator());
        }

        // The dot is swapped for the default locale's decimal separator because doubleParser
        // parses with that locale, so "0.9123" becomes "0,9123" where a comma is the separator.
        value = value.replace('.', decimalSeparator.charAt(0));
        value = value.trim();

        // NumberFormat.parse throws ParseException when the text does not start with a number, and
        // this passes to the caller through the declared throws Exception.
        Number rate = doubleParser.parse(value);
        return (float) (rate.doubleValue() * multiplier);
    }

    private String convertStreamToString(InputStream is) {
        // To convert the InputStream to String we use the
        // BufferedReader.readLine() method. We iterate until the BufferedReader
        // return null which means there's no more data to read. Each line will
        // appended to a StringBuilder and returned as String.
        //
        String res = "";

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        res = sb.toString();

        return res;
    }
    
    /**
     * Each GetExchangeRate call replaces this with a new factory, while the parser it creates
     * stays local to that call.
     */
    private XmlPullParserFactory xmlFactoryObject;
}
