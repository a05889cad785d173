package com.onesignal;

/** Stand-in for the OneSignal push SDK: an opened notification and how it was opened. */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
