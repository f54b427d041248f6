/*
 * Names where a bank message arrives: a text message or an app notification.
 */
package com.ic.myMoneyTracker.Models;

public enum eNotificationChannel {
    SMS,
    Notification,
}
