package peldera.beautifuldpstatus.videostatus2020;

import android.util.Log;

import com.onesignal.u1;
import com.onesignal.z0;

import e.i.b.f_2;

/**
 * Logs the payload of each notification handed to a(); it changes no state.
 */
public final class NotificationListener implements u1.b0 {
    NotificationListener() {
    }

    @Override
    public void a(z0 notification) {
        // If f_2.f() returns, the dereference below still fails on null.
        if (notification == null) {
            f_2.f();
        }
        Log.e("Notification data", notification.a.e.toString());
    }
}
