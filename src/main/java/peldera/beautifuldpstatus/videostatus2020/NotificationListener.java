package peldera.beautifuldpstatus.videostatus2020;

import android.util.Log;

import com.onesignal.OneSignal;
import com.onesignal.OSNotification;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs the payload of each notification handed to notificationReceived(); it changes no state.
 */
public final class NotificationListener implements OneSignal.NotificationReceivedHandler {
    NotificationListener() {
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        // If Intrinsics.throwNpe() returns, the dereference below still fails on null.
        if (notification == null) {
            Intrinsics.throwNpe();
        }
        Log.e("Notification data", notification.payload.additionalData.toString());
    }
}
