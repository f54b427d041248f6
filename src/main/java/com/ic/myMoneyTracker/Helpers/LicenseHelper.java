/*
 * Decides whether the app is licensed on this device. A licence key is Base64 text that is
 * RSA-decrypted with the embedded modulus and exponent, and it counts as valid when the decrypted
 * text contains the device's ANDROID_ID. Activate validates a key and stores it in
 * SharedPreferences. IsLicensed reads the stored key and caches its answer in static fields for
 * the rest of the process, unless force is set.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class LicenseHelper {
    /**
     * Modulus and exponent of the RSA public key that Decode rebuilds on every call.
     */
    private static BigInteger publicMod = new BigInteger("114833243606720049072894060233448127407830867759152831602118058509232490609388943655639077595641939786613926227954589583212316284633779849240303965876755946223386336135857138252997168056420374693620054046271966083285183377949981739860694822441336353180915358903316500832109843483982520064696183600726164470419");
    private static BigInteger publicExp = new BigInteger("65537");

    /**
     * A static cache that Activate and IsLicensed share; it lasts as long as the process.
     */
    private static boolean isInitiaised = false;
    private static boolean licensed = false;

    public static String LIC_KEY = "licKey";
    public static String SETTING_FILE = "MyMoneyTrackerSettings";

    /**
     * On a bad key it returns false and leaves both the stored key and licensed unchanged. It does
     * not set isInitiaised, so the next IsLicensed call still reads the stored key.
     */
    public static boolean Activate(Context ctx, String licString)
    {
        String did = GetDeviceID(ctx);

        String decode = LicenseHelper.Decode(licString);
        Log.i("License", "activation - decoded key: " + decode + " DeviceID: " + did);

        // This is a containment test, so the decoded text may hold other data around the ID.
        // decode is null when decryption failed.
        if(decode == null || !decode.contains(did))
        {
            Log.i("License", "Activation - incorrect key!");
            return false;
        }

        setKeyFromSettings(ctx, licString);

        Log.i("License", "Activation - Successfully licensed!");
        licensed = true;

        return true;
    }

    public static boolean IsLicensed(Context ctx, boolean force)
    {
        try
        {
            if(isInitiaised && !force) {
                Log.i("License", "Already initialised. Licensed=" + licensed);
                return licensed;
            }

            String licKey = getKeyFromSettings(ctx);
            String did = GetDeviceID(ctx);
            // Set before the key is checked, so a missing or invalid key is cached as the answer
            // too.
            isInitiaised = true;

            if(licKey == null){
                Log.i("License", "lic key is null");
                licensed = false;
                return licensed;
            }

            String decode = LicenseHelper.Decode(licKey);
            Log.i("License", "decoded key: " + decode + " DeviceID: " + did);

            // A null decode throws here and is caught below. A key that does not match leaves
            // licensed at its previous value.
            if(decode.contains(did))
            {
                licensed = true;
                Log.i("License", "Successfully licensed!");
            }
        }catch (Exception ex){
            Log.e("License", "check license error " +  ex.toString());
        }

        return licensed;
    }

    public static String GetDeviceID(Context ctx)
    {
        String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(android_id != null)
            return android_id;

        // Fallback used when the system returns no ID.
        return "Not detected!";
    }

    private static String getKeyFromSettings(Context ctx)
    {
         // Mode 0 is MODE_PRIVATE.
         SharedPreferences settings = ctx.getSharedPreferences(SETTING_FILE, 0);
         String key = settings.getString(LIC_KEY, null);
        return key;
    }

    public static void setKeyFromSettings(Context ctx, String key)
    {
        SharedPreferences settings = ctx.getSharedPreferences(SETTING_FILE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LIC_KEY, key);
        // commit writes synchronously; its success flag is ignored.
        editor.commit();
    }

    /**
     * Base64-decodes the key, decrypts it with the public key using the provider's default RSA
     * padding, and reads the bytes as UTF-8. Any failure is logged and returns null.
     */
    private static String Decode(String encrypted)
    {
        String res = null;
        try {
                Cipher myRSA = Cipher.getInstance("RSA");
                myRSA.init(Cipher.DECRYPT_MODE, GetPublicKey(publicMod, publicExp));

                byte [] decFromB64 = Base64.decode(encrypted, Base64.DEFAULT);

                byte[] result = myRSA.doFinal(decFromB64);

                res = new String(result, "UTF-8");
        }
        catch (Exception ex){
            Log.e("License", ex.toString());
        }

        return res;
    }

    /**
     * Returns null on failure, which then makes Cipher.init throw in Decode, so Decode also
     * returns null.
     */
    private static PublicKey GetPublicKey(BigInteger modulus, BigInteger exponent){
        PublicKey res = null;
        try {
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            res = keyFac.generatePublic(keySpec);
        }
        catch (Exception ex){
            Log.e("License", ex.toString());
        }

        return res;
    }
}
