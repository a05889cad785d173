/*
 * Application subclass whose onCreate builds the process-wide state in a fixed order. It first
 * creates empty trending containers, then parses the "ad_setting" JSON stored in the "Login"
 * preferences into adSettings. Next it configures OneSignal: received notifications go to
 * NotificationListener, and a tapped notification opens an activity chosen by the payload's
 * "type". Last it creates the interstitial ad and, when the settings contain
 * "interstitial_ad_unit", loads it and keeps it reloading. showInterstitial and the getters rely
 * on onCreate having run, because each throws while its field is still null.
 */
package peldera.beautifuldpstatus.videostatus2020;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import peldera.beautifuldpstatus.videostatus2020.notification.NotiPostView;
import peldera.beautifuldpstatus.videostatus2020.notification.NotivideoPOst;
import peldera.beautifuldpstatus.videostatus2020.view.PostView;
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView;
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppApplication extends Application {
    /**
     * Preferences file "Login". It is assigned in onCreate before any value is read from it.
     */
    public SharedPreferences loginPrefs;
    /**
     * Parsed from the stored "ad_setting" string. Its "interstitial_ad_unit" key only switches ad
     * loading on and off; the unit id itself comes from a string resource.
     */
    public JSONObject adSettings;
    /**
     * Created in every onCreate run, but an ad is loaded into it only when adSettings has
     * "interstitial_ad_unit".
     */
    public InterstitialAd interstitialAd;
    /**
     * Stays 6 unless onCreate reaches the interstitial branch and reads "list_variable" from the
     * ad settings.
     */
    private int listVariable = 6;

    public final int getListVariable() {
        return this.listVariable;
    }

    /**
     * Shows the interstitial only if the ad settings enable it and an ad has finished loading.
     * When the key is absent the method returns without doing anything.
     */
    public final void showInterstitial() {
        JSONObject adSettings = this.adSettings;
        if (adSettings == null) {
            // throwUninitializedPropertyAccessException throws, so the following throw null only
            // marks this path as ending.
            Intrinsics.throwUninitializedPropertyAccessException("LoadAds");
            throw null;
        }
        if (adSettings.has("interstitial_ad_unit")) {
            InterstitialAd interstitialAd = this.interstitialAd;
            if (interstitialAd == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                throw null;
            }
            if (interstitialAd != null) {
                if (interstitialAd != null) {
                    // Only a true isLoaded() leads to show(). Otherwise the message below is logged and
                    // nothing is shown.
                    if (interstitialAd.isLoaded()) {
                        InterstitialAd interstitialAd2 = this.interstitialAd;
                        if (interstitialAd2 != null) {
                            interstitialAd2.show();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                            throw null;
                        }
                    }
                    // Reached when the load started in onCreate, or a reload started by the
                    // listener, has not completed yet.
                    Log.e("TAG", "The interstitial wasn't loaded yet.");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                throw null;
            }
            onCreate();
        }
    }

    /**
     * Throws until onCreate has created the ad object. The ad listener in onCreate uses this
     * getter to start its reloads.
     */
    public final InterstitialAd getInterstitialAd() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            return interstitialAd;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
        throw null;
    }

    /**
     * Both trending fields start as empty containers in onCreate and are replaced together through
     * setTrendingData.
     */
    public JSONArray trendingArray;
    public ArrayList<String> trendingList;

    public final JSONArray getTrendingArray() {
        JSONArray jsonArray = this.trendingArray;
        if (jsonArray != null) {
            return jsonArray;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tranding");
        throw null;
    }

    public final ArrayList<String> getTrendingList() {
        ArrayList<String> arrayList = this.trendingList;
        if (arrayList != null) {
            return arrayList;
        }
        Intrinsics.throwUninitializedPropertyAccessException("trandinglist");
        throw null;
    }

    /**
     * Both arguments pass checkParameterIsNotNull before either field changes, so if that call throws, the old pair
     * stays together.
     */
    public final void setTrendingData(ArrayList<String> arrayList, JSONArray jsonArray) {
        Intrinsics.checkParameterIsNotNull(arrayList, "trandinglist");
        Intrinsics.checkParameterIsNotNull(jsonArray, "tranding");
        trendingList = arrayList;
        trendingArray = jsonArray;
    }


    @Override
    public void onCreate() {
        // Every failure in onCreate, including a checked JSONException, leaves through rethrow
        // unchanged, so a bad stored setting aborts application start.
        try {
            super.onCreate();
            // These run before anything else, so the trending getters return empty containers
            // instead of throwing.
            trendingArray = new JSONArray();
            trendingList = new ArrayList<String>();
            SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "getSharedPreferences(\"Lo…n\", Context.MODE_PRIVATE)");
            loginPrefs = sharedPreferences;
            SharedPreferences loginPrefs = this.loginPrefs;
            if (loginPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                throw null;
            }
            // With the "{}" default the object is empty. has("interstitial_ad_unit") is then
            // false, and no ad unit is set or loaded.
            String string = loginPrefs.getString("ad_setting", "{}");
            // A stored string that is not valid JSON throws JSONException here, before OneSignal
            // is configured.
            this.adSettings = new JSONObject(string);
            // Both handlers must be registered on the builder before init() at the end of this
            // chain takes effect.
            OneSignal.Builder builder = OneSignal.startInit(this);
            OneSignal.OSInFocusDisplayOption displayOption = OneSignal.OSInFocusDisplayOption.Notification;
            builder.inFocusDisplaying(displayOption);
            builder.setNotificationReceivedHandler(new NotificationListener());
            builder.setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenResult openResult) {
                    // Routing by payload "type": "image" opens PostView, "video" opens
                    // VideoViewPost, "followed" opens ProfileView, "post_notification" opens one
                    // of the two notification screens, and any other value opens Spalsh.
                    try {
                        Intent intent;

                        // If Intrinsics.throwNpe() returns, the dereference below still throws on a null result.
                        if (openResult == null) {
                            Intrinsics.throwNpe();
                        }
                        OSNotificationAction.ActionType actionType = openResult.action.type;
                        JSONObject data = openResult.notification.payload.additionalData;
                        Log.e("jsonget", data.toString());
                        // getString throws JSONException when "type" is missing; the catch below
                        // passes it on unchanged.
                        if (Intrinsics.areEqual(data.getString("type"), "image")) {
                            intent = new Intent(getApplicationContext(), PostView.class);
                            JSONObject post = data.getJSONObject("post");
                            // The nested "post" object is passed on as a JSON string, and the
                            // receiving screen gets it under "postjason".
                            intent.putExtra("postjason", post.toString());
                            intent.putExtra("fromnotification", true);
                            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on
                            // the application context, not on an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        } else if (Intrinsics.areEqual(data.getString("type"), "video")) {
                            intent = new Intent(getApplicationContext(), VideoViewPost.class);
                            JSONObject post = data.getJSONObject("post");
                            intent.putExtra("postjason", post.toString());
                            intent.putExtra("fromnotification", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        } else {
                            if (Intrinsics.areEqual(data.getString("type"), "followed")) {
                                intent = new Intent(getApplicationContext(), ProfileView.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // This branch passes only the user id, not a post.
                                intent.putExtra("user_id", data.getString("user_id"));
                                intent.putExtra("fromnotification", true);
                            } else if (Intrinsics.areEqual(data.getString("type"), "post_notification")) {
                                Log.e("jsonget", "post_notification");
                                // Every post_type other than "image" goes to the video screen,
                                // including a missing one only if getString does not throw first.
                                if (Intrinsics.areEqual(data.getString("post_type"), "image")) {
                                    intent = new Intent(getApplicationContext(), NotiPostView.class);
                                } else {
                                    Log.e("jsonget", "Video");
                                    intent = new Intent(getApplicationContext(), NotivideoPOst.class);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // Unlike the image and video branches, the whole payload is passed
                                // under "jsonmain".
                                intent.putExtra("jsonmain", data.toString());
                                intent.putExtra("fromnotification", true);
                            } else {
                                // The fallback starts its own activity and returns, so it skips
                                // the shared startActivity call at the end of the block.
                                intent = new Intent(getApplicationContext(), Spalsh.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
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
            builder.inFocusDisplaying(displayOption);
            builder.init();
            // The ad object is created even when no unit is enabled, so getInterstitialAd() never
            // throws after onCreate has finished.
            interstitialAd = new InterstitialAd(this);
            JSONObject adSettings = this.adSettings;
            if (adSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("LoadAds");
                throw null;
            }
            if (adSettings.has("interstitial_ad_unit")) {
                InterstitialAd interstitialAd = this.interstitialAd;
                if (interstitialAd != null) {
                    // The unit id comes from the interstitial_ads string resource, not from the
                    // value stored under "interstitial_ad_unit".
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
                    InterstitialAd interstitialAd2 = this.interstitialAd;
                    if (interstitialAd2 != null) {
                        // The first load starts here. showInterstitial can show an ad only after
                        // this request completes.
                        interstitialAd2.loadAd(new AdRequest.Builder().build());
                        JSONObject adSettings2 = this.adSettings;
                        if (adSettings2 != null) {
                            // getInt throws JSONException when "list_variable" is absent. Because
                            // that happens before setAdListener, the reload listener is then never
                            // attached.
                            this.listVariable = adSettings2.getInt("list_variable");
                            InterstitialAd interstitialAd3 = this.interstitialAd;
                            if (interstitialAd3 != null) {
                                // onAdClosed() and onAdFailedToLoad(int) both repeat the loadAd call made just above with a
                                // new request. The other callbacks are empty.
                                interstitialAd3.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        // A new load starts as soon as the ad closes, so the next
                                        // showInterstitial call can find an ad ready.
                                        getInterstitialAd().loadAd(new AdRequest.Builder().build());
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        // Each failure starts another load at once. The error code
                                        // is ignored, and there is no delay or attempt count.
                                        getInterstitialAd().loadAd(new AdRequest.Builder().build());
                                    }

                                    @Override
                                    public void onAdLeftApplication() {

                                    }

                                    @Override
                                    public void onAdLoaded() {

                                    }

                                    @Override
                                    public void onAdOpened() {

                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }
                                });
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("LoadAds");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                    throw null;
                }
            }
            com.airbnb.lottie.L.DBG = true;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
