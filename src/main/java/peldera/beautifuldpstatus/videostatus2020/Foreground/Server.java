/*
 * A bound service that, when created, makes an interstitial ad from the mobile ads library, gives
 * it its unit id and starts loading it. Binding returns a binder with no methods of its own.
 */
package peldera.beautifuldpstatus.videostatus2020.Foreground;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Server extends Service {
    /**
     * Public so that code holding the service can reach the ad after onCreate has started loading
     * it.
     */
    public InterstitialAd interstitialAd;

    public class LocalBinder extends Binder {
    }

    IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        super.onCreate();
    }
}
