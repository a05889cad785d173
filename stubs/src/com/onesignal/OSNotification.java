package com.onesignal;

/** Stand-in for the OneSignal push SDK: a notification. */
public class OSNotification {
    public OSNotificationPayload payload;
}
