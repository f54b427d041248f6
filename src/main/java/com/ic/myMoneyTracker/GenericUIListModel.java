package com.ic.myMoneyTracker;

// Generic model class for a one line list item displayed 
// in a generic list control.
public class GenericUIListModel {
	
	public String ItemName;
	public String ItemValue;
	public int ImageResourceID;
	public int ItemId;
}
