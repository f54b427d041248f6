/*
 * Holds one transaction as TransactionDAL reads and writes it; -1 in TransactionID or
 * TransferToAccountID marks an unsaved transaction or no transfer.
 */
package com.ic.myMoneyTracker;

import java.util.Date;

public class TransactionModel {
	public long TransactionID;
	public int AccountID;
	public Date TransactionDate;
	public String TransactionComments;
	public float TransactionAmmount;
	public String TransactionName;
	public String AccountName;
	public GeneralisedCategoryModel Category;
	public int TransferToAccountID;
	public float TransferToAmmount;
}
