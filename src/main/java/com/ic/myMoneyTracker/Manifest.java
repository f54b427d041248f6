/*
 * Holds the permission name string used for the C2D_MESSAGE permission.
 */
package com.ic.myMoneyTracker;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE="com.ic.myMoneyTracker.permission.C2D_MESSAGE";
	}

}
