/*
 * Holds one generic list row: id, title, image, value text, a hidden id, an optional photo path
 * and subtitle, and a header flag.
 */
package com.ic.myMoneyTracker.Models;

public class GenericUIListModel {

    public int ItemId;
    public String ItemName;
    public int ImageResourceID;
    public String ItemValue;

    public int HidenID;
    public String PhotoAbsolutePath = null;
    public int ItemSubTitleImage;
    public String ItemSubTitleName = null;
    public boolean IsHeader = false;

}
