package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push SDK (it does not start under Robolectric): it keeps the handlers
 * the app registers and the external user id set at login, and delivers a notification to the
 * handlers when the push service (here: its caller) hands one in.
 */
public final class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static final class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            current = this;
        }
    }

    private static Builder current;
    private static String externalUserId;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static void removeExternalUserId() {
        externalUserId = null;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }

    public static OSInFocusDisplayOption getInFocusDisplaying() {
        return current == null ? null : current.displayOption;
    }

    /** A notification with this data arrives: the received handler gets it. */
    public static void notificationReceived(JSONObject additionalData) {
        if (current != null && current.receivedHandler != null) current.receivedHandler.notificationReceived(notification(additionalData));
    }

    /** The user opens a notification with this data: the opened handler gets it. */
    public static void notificationOpened(JSONObject additionalData) {
        if (current == null || current.openedHandler == null) return;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification(additionalData);
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        current.openedHandler.notificationOpened(result);
    }

    private static OSNotification notification(JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = additionalData;
        return notification;
    }
}
