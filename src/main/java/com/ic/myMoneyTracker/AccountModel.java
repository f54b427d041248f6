/*
 * Plain holder for one account's id, name and balance, whose toString yields only the name.
 */
package com.ic.myMoneyTracker;

public class AccountModel {
	public int Id;
	public String AccountName;
	public float Balance;

	@Override
	public String toString() {
		return AccountName;
	}
}
