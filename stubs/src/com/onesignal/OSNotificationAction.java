package com.onesignal;

/** Stand-in for the OneSignal push SDK: how a notification was opened. */
public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
}
