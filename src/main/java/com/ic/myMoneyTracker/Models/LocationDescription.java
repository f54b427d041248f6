/*
 * Holds a full address and a short description, both empty by default.
 */
package com.ic.myMoneyTracker.Models;

public class LocationDescription {
    public String FullAdress = "";
    public String ShortDescription = "";
}
