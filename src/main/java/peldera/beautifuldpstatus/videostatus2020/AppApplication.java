package peldera.beautifuldpstatus.videostatus2020;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.g_2;
import com.onesignal.a1;
import com.onesignal.c1;
import com.onesignal.u1;

import e.i.b.f_2;

import java.util.ArrayList;

import peldera.beautifuldpstatus.videostatus2020.notification.NotiPostView;
import peldera.beautifuldpstatus.videostatus2020.notification.NotivideoPOst;
import peldera.beautifuldpstatus.videostatus2020.view.PostView;
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView;
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide state: login preferences, the ad settings read from them, the interstitial ad and
 * the trending data. All of it is set in onCreate, which runs before any activity.
 */
public final class AppApplication extends Application {
    public SharedPreferences loginPrefs;
    public JSONObject adSettings;
    public com.google.android.gms.ads.g_2 interstitialAd;
    /**
     * Stays 6 unless onCreate reads list_variable, and that happens only when the ad settings
     * contain interstitial_ad_unit.
     */
    private int listVariable = 6;

    public final int getListVariable() {
        return this.listVariable;
    }

    /**
     * Does nothing unless the ad settings contain interstitial_ad_unit. Called before onCreate has
     * set adSettings, it ends in a throw.
     */
    public final void showInterstitial() {
        JSONObject adSettings = this.adSettings;
        if (adSettings == null) {
            f_2.i("LoadAds");
            throw null;
        }
        if (adSettings.has("interstitial_ad_unit")) {
            g_2 interstitialAd = this.interstitialAd;
            if (interstitialAd == null) {
                f_2.i("mInterstitialAd");
                throw null;
            }
            if (interstitialAd != null) {
                if (interstitialAd != null) {
                    // Only a true a() leads to g(). Otherwise the message below is logged and
                    // nothing is shown.
                    if (interstitialAd.a()) {
                        g_2 interstitialAd2 = this.interstitialAd;
                        if (interstitialAd2 != null) {
                            interstitialAd2.g();
                            return;
                        } else {
                            f_2.i("mInterstitialAd");
                            throw null;
                        }
                    }
                    Log.e("TAG", "The interstitial wasn't loaded yet.");
                    return;
                }
                f_2.i("mInterstitialAd");
                throw null;
            }
            onCreate();
        }
    }

    /**
     * Never returns null; an unset field ends in a throw. onCreate always sets it, so after start
     * it returns.
     */
    public final g_2 getInterstitialAd() {
        g_2 interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            return interstitialAd;
        }
        f_2.i("mInterstitialAd");
        throw null;
    }

    public JSONArray trendingArray;
    public ArrayList<String> trendingList;

    /**
     * Never returns null. onCreate sets an empty array first, so this never throws after start.
     */
    public final JSONArray getTrendingArray() {
        JSONArray jsonArray = this.trendingArray;
        if (jsonArray != null) {
            return jsonArray;
        }
        f_2.i("tranding");
        throw null;
    }

    /**
     * Never returns null. onCreate sets an empty list first.
     */
    public final ArrayList<String> getTrendingList() {
        ArrayList<String> arrayList = this.trendingList;
        if (arrayList != null) {
            return arrayList;
        }
        f_2.i("trandinglist");
        throw null;
    }

    /**
     * Both arguments pass f_2.c before either field changes, so if that call throws, the old pair
     * stays together.
     */
    public final void setTrendingData(ArrayList<String> arrayList, JSONArray jsonArray) {
        f_2.c(arrayList, "trandinglist");
        f_2.c(jsonArray, "tranding");
        trendingList = arrayList;
        trendingArray = jsonArray;
    }


    @Override
    public void onCreate() {
        // Any throwable, checked ones included, reaches the caller unchanged, so a bad stored
        // setting stops application start.
        try {
            super.onCreate();
            // Trending data starts empty so its getters never reach their throw branch.
            trendingArray = (new JSONArray());
            trendingList = (new ArrayList<String>());
            SharedPreferences sharedPreferences = getSharedPreferences("Login", 0);
            f_2.b(sharedPreferences, "getSharedPreferences(\"Lo…n\", Context.MODE_PRIVATE)");
            loginPrefs = sharedPreferences;
            SharedPreferences loginPrefs = this.loginPrefs;
            if (loginPrefs == null) {
                f_2.i("LoginShared");
                throw null;
            }
            // The "{}" default is an empty object, so every has() check is false and no ad is set
            // up. A stored value that is not valid JSON throws here.
            String string = loginPrefs.getString("ad_setting", "{}");
            this.adSettings = new JSONObject((string));
            u1.q builder = u1.w1(this);
            u1.d0 displayOption = u1.d0.Notification;
            builder.a(displayOption);
            builder.d(new NotificationListener());
            // Routes an opened notification by data.type. A missing type, post or user_id key
            // throws JSONException, which leaves the handler unchanged.
            builder.c(new u1.a0() {
                @Override
                public void a(c1 openResult) {
                    try {
                        Intent intent;

                        // If f_2.f() returns, the dereference below still throws on a null result.
                        if (openResult == null) {
                            f_2.f();
                        }
                        a1.a_2 actionType = openResult.b.a;
                        JSONObject data = openResult.a.a.e;
                        Log.e("jsonget", data.toString());
                        if (f_2.a(data.getString("type"), "image")) {
                            intent = new Intent(getApplicationContext(), PostView.class);
                            JSONObject post = data.getJSONObject("post");
                            intent.putExtra("postjason", post.toString());
                            intent.putExtra("fromnotification", true);
                            intent.setFlags(268566528);
                        } else if (f_2.a(data.getString("type"), "video")) {
                            intent = new Intent(getApplicationContext(), VideoViewPost.class);
                            JSONObject post = data.getJSONObject("post");
                            intent.putExtra("postjason", post.toString());
                            intent.putExtra("fromnotification", true);
                            intent.setFlags(268566528);
                        } else {
                            if (f_2.a(data.getString("type"), "followed")) {
                                intent = new Intent(getApplicationContext(), ProfileView.class);
                                intent.setFlags(268566528);
                                intent.putExtra("user_id", data.getString("user_id"));
                                intent.putExtra("fromnotification", true);
                            } else if (f_2.a(data.getString("type"), "post_notification")) {
                                Log.e("jsonget", "post_notification");
                                // Any post_type other than image, unknown values included, opens
                                // the video view.
                                if (f_2.a(data.getString("post_type"), "image")) {
                                    intent = new Intent(getApplicationContext(), NotiPostView.class);
                                } else {
                                    Log.e("jsonget", "Video");
                                    intent = new Intent(getApplicationContext(), NotivideoPOst.class);
                                }
                                intent.setFlags(268566528);
                                // These screens get the whole payload as jsonmain. The image and
                                // video cases pass only the post object.
                                intent.putExtra("jsonmain", data.toString());
                                intent.putExtra("fromnotification", true);
                            } else {
                                // Unknown types start Spalsh and return early, skipping the shared
                                // startActivity below.
                                intent = new Intent(getApplicationContext(), Spalsh.class);
                                intent.setFlags(268566528);
                                getApplicationContext().startActivity(intent);
                                return;
                            }
                        }
                        getApplicationContext().startActivity(intent);
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            builder.a(displayOption);
            builder.b();
            // Created even when no ad unit is configured, so getInterstitialAd does not throw
            // after start.
            interstitialAd = new g_2(this);
            JSONObject adSettings = this.adSettings;
            if (adSettings == null) {
                f_2.i("LoadAds");
                throw null;
            }
            if (adSettings.has("interstitial_ad_unit")) {
                g_2 interstitialAd = this.interstitialAd;
                if (interstitialAd != null) {
                    // The unit id comes from the string resource, not from the
                    // interstitial_ad_unit value. That key only decides whether this block runs.
                    interstitialAd.d(getString(R.string.interstitial_ads));
                    g_2 interstitialAd2 = this.interstitialAd;
                    if (interstitialAd2 != null) {
                        interstitialAd2.b(new com.google.android.gms.ads.c_2.a_2().d());
                        JSONObject adSettings2 = this.adSettings;
                        if (adSettings2 != null) {
                            // list_variable must exist as an int whenever interstitial_ad_unit
                            // does. If it does not, getInt throws and the start fails.
                            this.listVariable = adSettings2.getInt("list_variable");
                            g_2 interstitialAd3 = this.interstitialAd;
                            if (interstitialAd3 != null) {
                                // f() and g(int) both repeat the b() call made just above with a
                                // new request. The other callbacks are empty.
                                interstitialAd3.c(new com.google.android.gms.ads.a_2() {
                                    @Override
                                    public void f() {
                                        getInterstitialAd().b(new com.google.android.gms.ads.c_2.a_2().d());
                                    }

                                    @Override
                                    public void g(int i) {
                                        getInterstitialAd().b(new com.google.android.gms.ads.c_2.a_2().d());
                                    }

                                    @Override
                                    public void i() {

                                    }

                                    @Override
                                    public void j() {

                                    }

                                    @Override
                                    public void k() {

                                    }

                                    @Override
                                    public void l() {

                                    }
                                });
                            } else {
                                f_2.i("mInterstitialAd");
                                throw null;
                            }
                        } else {
                            f_2.i("LoadAds");
                            throw null;
                        }
                    } else {
                        f_2.i("mInterstitialAd");
                        throw null;
                    }
                } else {
                    f_2.i("mInterstitialAd");
                    throw null;
                }
            }
            // Set last, so a throw anywhere earlier in onCreate leaves it unset.
            com.airbnb.lottie.c_2.a = true;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
