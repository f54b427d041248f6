/*
 * Wraps the platform fingerprint service so callers can test for support, run one scan and learn
 * its outcome through registered observers. IsDeviceCapableForFingerprint and
 * CheckFingerPrintSupport both store the FingerprintManager in a field, and StartAuthenticate uses
 * that field, so one of the checks must run before a scan starts. Each attempt creates a new
 * CancellationSignal in a shared field. Cancell trips that signal, and every callback of the
 * attempt then returns early, so observers hear nothing more once a scan is cancelled.
 */
package com.ic.myMoneyTracker.Helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import java.util.ArrayList;

public class FingerprintHelper {

    private Context ctx;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    /**
     * Observers are only ever added; registering the same one twice makes it receive each event
     * twice.
     */
    ArrayList<MMTAuthnticationEvents> eventObservers = new ArrayList<MMTAuthnticationEvents>();

    public enum eCheckResults {
        Ok,
        LockScreenSecurityNotEnabled,
        MissingPermission,
        NoRegisteredFingerPrint,
        LowAPi,
        NoHardware
    }

    public interface MMTAuthnticationEvents
    {
        public void OnSuccess();
        public void OnFail();
        public void OnHelp(CharSequence helpString);
    }

    public FingerprintHelper(Context context){
        ctx = context;
    }

    public void setAuthEventObserver(MMTAuthnticationEvents observer)
    {
        eventObservers.add(observer);
    }

    /**
     * Returns false for a null context, API below 23, a missing service or no sensor; it does not
     * look at lock screen, permission or enrolled fingers.
     */
    public boolean IsDeviceCapableForFingerprint(){

        if (ctx == null)
            return false;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        // Sets the shared field as a side effect, which StartAuthenticate relies on.
        fingerprintManager = (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);

        if (fingerprintManager == null)
            return false;

        if (!fingerprintManager.isHardwareDetected())
            return false;

        return true;
    }

    /**
     * Checks run in a fixed order and the first failure wins, so a device with no secure lock
     * screen and no sensor reports LockScreenSecurityNotEnabled. ctx must not be null here.
     */
    public eCheckResults CheckFingerPrintSupport(){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return eCheckResults.LowAPi;

        keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);

        if (!keyguardManager.isKeyguardSecure())
            return eCheckResults.LockScreenSecurityNotEnabled;

        if (ctx.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return  eCheckResults.MissingPermission;

        if(!fingerprintManager.isHardwareDetected())
            return eCheckResults.NoHardware;

        if(!fingerprintManager.hasEnrolledFingerprints())
            return eCheckResults.NoRegisteredFingerPrint;

        return eCheckResults.Ok;
    }

    /**
     * Precondition: fingerprintManager must already be set by one of the check methods.
     */
    @TargetApi(23)
    public void StartAuthenticate(){

        FingerprintManager.AuthenticationCallback fingerPrintCallBack = new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Log.e("onAuthenticationError", "error");
                // A cancelled scan also ends in an error callback; this guard keeps that from
                // reaching observers as a failure.
                if (cancellationSignal != null && cancellationSignal.isCanceled())
                    return;
                for(MMTAuthnticationEvents observer : eventObservers)
                    observer.OnFail();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (cancellationSignal != null && cancellationSignal.isCanceled())
                    return;
                for(MMTAuthnticationEvents observer : eventObservers)
                    observer.OnHelp(helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (cancellationSignal != null && cancellationSignal.isCanceled())
                    return;
                for(MMTAuthnticationEvents observer : eventObservers)
                    observer.OnSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                if (cancellationSignal != null && cancellationSignal.isCanceled())
                    return;
                for(MMTAuthnticationEvents observer : eventObservers)
                    observer.OnFail();
            }
        };

        try {
            // A new signal for each attempt, so Cancell only stops the latest scan.
            cancellationSignal = new CancellationSignal();
            // No crypto object is passed, so a success is not bound to any key.
            fingerprintManager.authenticate(null, cancellationSignal, 0, fingerPrintCallBack, null);
        } catch (SecurityException ex) {
            Log.e("FingerPrint", ex.toString());
        }

    }

    public void Cancell(){
        // Below API 23 nothing is cancelled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }


}
