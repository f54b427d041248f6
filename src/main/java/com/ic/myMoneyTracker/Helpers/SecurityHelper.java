/*
 * Guards the app behind an optional password or fingerprint. Login and LoginFingerprint set the
 * process-wide isAuthorized flag, and CheckAuthorization reads it, together with the
 * PasswordProtection setting and the screenOff flag set by other code, to decide whether to allow
 * access or send the user back to the launch activity. The password is kept in settings under
 * "NewPassword" as a salted PBKDF2 string.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ic.myMoneyTracker.Dal.SettingsDAL;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SecurityHelper {

    public static boolean isAuthorized = false;
    public static boolean transactionEntered = false;
    public static boolean screenOff = false;

    /**
     * When nothing is stored yet ("-1"), the first password entered becomes the new password and
     * the user is logged in.
     */
    public static boolean Login(Context ctx, String enteredPass){
        SettingsDAL settingsDAL = new SettingsDAL(ctx);
        String password = settingsDAL.GetSetting("NewPassword", "-1");

        if(password.equals("-1")){
            settingsDAL.UpdateSetting("NewPassword", HashPassword(enteredPass));
            isAuthorized = true;
            return true;
        }

        if(CheckPassword(password, enteredPass)){
            isAuthorized = true;
            return true;
        }

        return false;
    }

    /**
     * A password is stored as "salt:hash" (PBKDF2, both Base64), never as the password itself.
     */
    public static String HashPassword(String password){
        byte[] salt = new byte[16];
        // A new 16-byte salt each call, so hashing the same password twice gives different
        // strings.
        new SecureRandom().nextBytes(salt);
        return HashPassword(password, salt);
    }

    private static String HashPassword(String password, byte[] salt){
        try {
            // 10000 iterations and a 256-bit output, so 32 hash bytes. Base64 gives 24 characters
            // of salt plus ":" plus 44 characters of hash, 69 in total.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A stored value without ':' is one an earlier version kept in plain text (or "-1" or "" for
     * none); it is compared as it is.
     */
    public static boolean CheckPassword(String stored, String enteredPass){
        if(!stored.contains(":"))
            return stored.equals(enteredPass);
        // Reusing the stored salt makes the recomputed string equal the stored one exactly when
        // the password matches. MessageDigest.isEqual compares every byte instead of stopping at
        // the first difference.
        byte[] salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
        return MessageDigest.isEqual(stored.getBytes(), HashPassword(enteredPass, salt).getBytes());
    }

    public static void LoginFingerprint(){
        // A fingerprint match grants the same access as a password.
        isAuthorized = true;
    }

    /**
     * Returns true when access is allowed. Otherwise it starts the app's launch activity with
     * CLEAR_TOP, closing activities above it in the task, and returns false.
     */
    public static boolean CheckAuthorization(Context ctx){
        SettingsDAL settingsDAL = new SettingsDAL(ctx);
        String passProtection = settingsDAL.GetSetting("PasswordProtection", "false");

        Boolean shouldBeProtected = Boolean.valueOf(passProtection);

        // After the screen was off with RUN_SYNC_ON_EACH_START on, the app restarts even if the
        // user is authorized. Clearing screenOff lets the next call go through normally. This flag
        // is read from shared preferences, not from GetSetting.
        if(screenOff){
            Boolean runSyncOnEachSTart = Boolean.valueOf(settingsDAL.getSharedPreferencesSetting("RUN_SYNC_ON_EACH_START", "false"));
            if(runSyncOnEachSTart) {
                screenOff = false;
                Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(mStartActivity);
                }
                return false;
            }
        }

        // Equivalent to allowing access when protection is off or the user is authorized.
        if(!shouldBeProtected || ( shouldBeProtected && isAuthorized))
            return true;

        Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(mStartActivity);
        }

        return false;
    }
}
