/*
 * Static helpers for runtime permission checks and requests, the last known network location, and
 * reverse geocoding into a LocationDescription. Each method catches Throwable and logs it,
 * returning false, null or empty strings instead of throwing.
 */
package com.ic.myMoneyTracker.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ic.myMoneyTracker.Models.LocationDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

    /**
     * Returns false both when the permission is denied and when the check itself throws.
     */
    public static boolean HasPermissions(Activity activity, String desiredPermission){
        try {
            if(ContextCompat.checkSelfPermission(activity, desiredPermission) == PackageManager.PERMISSION_GRANTED)
                return true;
        } catch (Throwable throwable) {
            Log.e("HasPermissions", "Error", throwable);
        }

        return false;
    }

    /**
     * The answer arrives later in the activity's onRequestPermissionsResult, tagged with
     * requestCode.
     */
    public static void RequestPermission(Activity activity, String desiredPermission, int requestCode){
        try {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{desiredPermission},
                    requestCode);
        } catch (Throwable throwable) {
            Log.e("RequestPermission", "Error", throwable);
        }
    }

    /**
     * Only the network provider is asked. The result is null when no fix is cached, there is no
     * service, or the call throws, for example without location permission.
     */
    public static Location GetLastLocation(Context ctx){
        try {
            Location location = null;
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if(locationManager != null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        }catch (final Throwable t) {
            Log.e("throwable", "error", t);
        }

        return null;
    }

    /**
     * Blocks on a synchronous geocoder lookup for at most one address. Both strings stay empty
     * when location is null or nothing is found. If an exception occurs after the short text is
     * built, the short text is kept and the full text stays empty.
     */
    public static LocationDescription GetLocationDescription(Location location, Context ctx) {
        String shortLocationString = "", fullLocationString = "";
        try
        {
            if(location != null) {
                Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if(addresses.size() == 1){
                    Address address = addresses.get(0);
                    // A null country name becomes the text "null". For country "France" and
                    // locality "Paris" the result is "France, Paris". If locality, sub-admin and
                    // admin area are all null, the text ends with ", ".
                    shortLocationString = address.getCountryName() + ", ";
                    if (address.getLocality() != null)
                        shortLocationString += address.getLocality();
                    else if(address.getSubAdminArea() != null)
                        shortLocationString += address.getSubAdminArea();
                    else if(address.getAdminArea() != null)
                        shortLocationString += address.getAdminArea();

                    List<String> addressFragments = new ArrayList<String>();

                    // getMaxAddressLineIndex returns the last valid index
                    for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(address.getAddressLine(i));
                    }
                    // Lines are joined with the platform separator. When there are no lines the
                    // index is -1, the list stays empty and the result is "".
                    fullLocationString = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                }
            }
        }catch (final Throwable t) {
            Log.e("throwable", "error", t);
        }

        // Always returns a non-null description.
        LocationDescription locDesc = new LocationDescription();
        locDesc.FullAdress = fullLocationString;
        locDesc.ShortDescription = shortLocationString;

        return locDesc;
    }
}
