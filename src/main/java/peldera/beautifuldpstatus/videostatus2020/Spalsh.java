/*
 * Splash screen that waits splashDelay milliseconds, then posts the saved language id and the
 * package name to the language endpoint and caches the returned settings in the "Login"
 * preferences. After a successful reply it picks the next screen: Register when no login is
 * stored, otherwise a post screen when the launch link carries an id, else MainActivity. A linked
 * post is fetched with a second request while a non-cancelable loader dialog is shown, and that
 * request's callbacks do the navigation. The first request's callback and the single-post
 * callbacks all read loginPrefs, which onCreate must set before the delayed task runs.
 */
package peldera.beautifuldpstatus.videostatus2020;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastKt;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import peldera.beautifuldpstatus.videostatus2020.view.PostView;
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost;

import org.json.JSONException;
import org.json.JSONObject;

public final class Spalsh extends AppCompatActivity {
    /**
     * Delay in milliseconds before the language request is sent; 3000 means about three seconds of
     * splash.
     */
    private final int splashDelay = 3000;
    /**
     * Set in onCreate; it stays null until then, so the delayed callbacks rely on onCreate having
     * run first.
     */
    public SharedPreferences loginPrefs;

    public final SharedPreferences getLoginPrefs() {
        return this.loginPrefs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        // The same "Login" store holds the session and the cached settings written below.
        this.loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        // The runnable is posted to the main looper, so the request setup runs on the UI thread
        // after the delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                try {
                    JSONObject languageBody = new JSONObject();
                    // Reads the stored language id under the key "langvage"; when no value is
                    // stored, 2 is sent.
                    languageBody.put("language_id", Spalsh.this.getLoginPrefs().getInt("langvage", 2));
                    languageBody.put("package_name", Spalsh.this.getPackageName());
                    Log.d("Log_language_id", languageBody.toString());
                    // A new queue is built for this single request.
                    RequestQueue requestQueue = Volley.newRequestQueue(Spalsh.this);
                    JsonObjectRequest languageRequest = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.languageJson, languageBody, new Response.Listener<JSONObject>() {
                        @Override
                        public final void onResponse(JSONObject response) {
                            try {
                                Log.e("res_LANGVAGE_JSON", response.toString());
                                // Only a success value of exactly 1 caches settings and navigates;
                                // getInt throws JSONException when the field is absent.
                                if (response.getInt("success") == 1) {
                                    SharedPreferences.Editor editor = Spalsh.this.getLoginPrefs().edit();
                                    // Any of the four fields missing throws before commit, so none
                                    // of the four values is saved in that case.
                                    editor.putString("arraylang", response.getJSONObject("data").toString());
                                    editor.putString("categories", response.getJSONArray("categories").toString());
                                    editor.putString("ad_setting", response.getJSONObject("ad_setting").toString());
                                    editor.putString("download", response.getJSONObject("download").toString());
                                    // commit writes synchronously, so the cached values are on
                                    // disk before the next screen reads them.
                                    editor.commit();
                                    editor.apply();
                                    Activity activity;
                                    Intent intent;
                                    // A stored login equal to a single space, or no login at all
                                    // (default " "), counts as logged out and routes to Register.
                                    if (" ".equals(Spalsh.this.getLoginPrefs().getString("login", " "))) {
                                        activity = Spalsh.this;
                                        intent = new Intent(Spalsh.this, Register.class);
                                    } else {
                                        try {
                                            Intent launchIntent = Spalsh.this.getIntent();
                                            Uri data = launchIntent.getData();
                                            // This logs the link before the null check, so a
                                            // launch with no link data throws here and lands in
                                            // the catch below.
                                            Log.e("data", data.toString());
                                            if (data != null) {
                                                data.getScheme();
                                                Log.e("host", data.getHost().toString());
                                                // For a link such as ...?id=sharechat123,
                                                // queryParameter is "sharechat123".
                                                String queryParameter = data.getQueryParameter("id");
                                                final Dialog dialog = new Dialog(Spalsh.this);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setCancelable(false);
                                                dialog.setContentView(R.layout.gettingpotloader);
                                                dialog.show();
                                                JSONObject postBody = new JSONObject();
                                                // The stored login JSON must hold user_id and token;
                                                // a missing key throws JSONException and the catch
                                                // opens the main screen.
                                                JSONObject login = new JSONObject(Spalsh.this.getLoginPrefs().getString("login", "{}"));
                                                postBody.put("id", login.getString("user_id"));
                                                postBody.put("token", login.getString("token"));
                                                if (queryParameter != null) {
                                                    // Every "sharechat" substring is removed, so
                                                    // "sharechat123" is sent as post_id "123".
                                                    postBody.put("post_id", queryParameter.replace("sharechat", ""));
                                                    Volley.newRequestQueue(Spalsh.this).add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.singlePost, postBody, new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public final void onResponse(JSONObject postResponse) {
                                                            try {
                                                                Log.e("response", postResponse.toString());
                                                                // The loader is dismissed before parsing, so it
                                                                // closes whether or not the reply parses.
                                                                dialog.dismiss();
                                                                // Only the first post is used; a reply without one
                                                                // opens the main screen, as a failed lookup does.
                                                                JSONObject post = postResponse.getJSONArray("data").getJSONObject(0);
                                                                Intent intent;
                                                                // A type of exactly "video" opens VideoViewPost; any
                                                                // other type opens PostView.
                                                                if (!"video".equals(post.getString("type"))) {
                                                                    intent = new Intent(Spalsh.this, PostView.class);
                                                                } else {
                                                                    intent = new Intent(Spalsh.this, VideoViewPost.class);
                                                                }
                                                                // The chosen screen receives the post as a JSON
                                                                // string under "postjason" and a boolean "url" set
                                                                // to true.
                                                                intent.putExtra("postjason", post.toString());
                                                                intent.putExtra("url", true);
                                                                Spalsh.this.startActivity(intent);
                                                            } catch (JSONException e) {
                                                                Spalsh.this.startActivity(new Intent(Spalsh.this, MainActivity.class));
                                                                Spalsh.this.finish();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public final void onErrorResponse(VolleyError error) {
                                                            // On a network or server error the loader is
                                                            // dismissed and the main screen opens, as when
                                                            // parsing fails.
                                                            ToastKt.showToast(Spalsh.this, "Exception check your network");
                                                            Spalsh.this.startActivity(new Intent(Spalsh.this, MainActivity.class));
                                                            Spalsh.this.finish();
                                                            dialog.dismiss();
                                                        }
                                                    }));
                                                    Log.e("params", queryParameter.toString());
                                                    // Returning here skips the shared navigation at the
                                                    // end, leaving navigation to the single-post
                                                    // callbacks.
                                                    return;
                                                }
                                                // A link without an id parameter throws so that
                                                // control reaches the catch.
                                                throw new NullPointerException();
                                            }
                                            // Reached with non-null link data only when the link
                                            // has no id, which also ends in the catch.
                                            throw new NullPointerException();
                                        } catch (Exception e) {
                                            // any failure here, including a launch without link data, opens the main screen
                                            activity = Spalsh.this;
                                            intent = new Intent(Spalsh.this, MainActivity.class);
                                        }
                                    }
                                    // Both branches set activity to this splash, so the chosen
                                    // screen is always started from here.
                                    activity.startActivity(intent);
                                    // The splash is finished after the Register or MainActivity
                                    // start, so back navigation does not return to it.
                                    Spalsh.this.finish();
                                    return;
                                }
                                // A reply whose success is not 1 only shows the server's message
                                // and the app stays on the splash screen.
                                ToastKt.showToast(Spalsh.this, response.getString("message"));
                            } catch (JSONException e) {
                                // Parse errors in the reply are rethrown unchecked on the UI
                                // thread, where Volley delivers responses.
                                throw new RuntimeException(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // A failed language request only logs and shows a toast; no other
                            // screen is opened.
                            Log.e("error", error.toString());
                            ToastKt.showToast(Spalsh.this, "Exception check your network");
                        }
                    });
                    requestQueue.add(languageRequest);
                } catch (JSONException e) {
                    // A failure while building the request body is rethrown unchecked, so no
                    // request is queued.
                    throw new RuntimeException(e);
                }
            }
        }, this.splashDelay);
    }
}
