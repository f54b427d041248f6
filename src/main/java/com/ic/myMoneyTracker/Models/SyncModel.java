/*
 * Holds a sync status with the client and server version strings it was judged from.
 */
package com.ic.myMoneyTracker.Models;

public class SyncModel {

    public eSyncStatus Status;
    public String ClinetVersionStatus;
    public String ServerVersionStatus;



    /**
     * Lists the states sync can be in, from first-time baseline or overwrite through synced,
     * pending, logged out, offline and upgrade needed.
     */
    public enum eSyncStatus {
        NeedFirstTimeSync_Baseline,
        NeedFirstTimeSync_Overwrite,
        Synhronised,
        NeedSynhronisation,
        NotLoggedIn,
        NoInternet,
        NeedUpgrade
    };

}
