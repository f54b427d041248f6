/*
 * Plain data holder for a category and sub category; EditSubCategory treats SubCategoryID -1, the
 * constructor default, as new.
 */
package com.ic.myMoneyTracker;

public class GeneralisedCategoryModel {
	public enum eCategoryType {
		Expense,
		Income,
		Transfer
	}

	public GeneralisedCategoryModel() {
		SubCategoryID = -1;
	}
	
	public int CategoryID;
	public int SubCategoryID;
	public String CategoryName;
	public eCategoryType CategoryType;
	public String SubCategoryName;
}
