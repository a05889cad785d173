/*
 * Settings screen that reads the stored login JSON and label JSON ("arraylang") from the "Login"
 * preferences. It POSTs to ApiEndpoints.totalLanguage, and the response fills languagesArray and
 * the parallel languageNames list shown in the dropdown. Picking dropdown position i sends entry
 * i's id to ApiEndpoints.languageJson. On success it stores the returned labels, categories and
 * language id, then restarts MainActivity in a cleared task. refreshLabels applies label strings
 * from languageJson to the toolbar, dropdown and logout text. The rate, share and logout rows
 * start external or login activities.
 */
package peldera.beautifuldpstatus.videostatus2020;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.widget.Toolbar;

import app.toast.ToastKt;
import com.android.volley.Request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.asksira.dropdownview.DropDownView;
import com.onesignal.OneSignal;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Setting extends AppCompatActivity {
    public SharedPreferences loginPrefs;
    /**
     * Parsed from the stored "login" string. Its "user_id" and "token" keys must be present, or
     * onCreate throws.
     */
    public JSONObject loginJson;
    /**
     * Label strings keyed by "settings", "select_languages" and "sign_out". After a language
     * change it is replaced by the newly stored "arraylang".
     */
    public JSONObject languageJson;
    /**
     * The "data" array of the language list response. Dropdown position i indexes into it, so it
     * must keep the same order as languageNames.
     */
    public JSONArray languagesArray;
    /**
     * Built from languagesArray in the same order. Entry i is the "language_name" of
     * languagesArray element i.
     */
    public ArrayList<String> languageNames;
    /**
     * Maps a view id to its found view. It is created lazily by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure, checked or not, is rethrown unchanged through rethrow, so a missing key in
        // stored JSON stops the activity from being created.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting);
            // The toolbar must be installed as the support action bar first, or
            // getSupportActionBar below returns null.
            setSupportActionBar((Toolbar) _$_findCachedViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                Intrinsics.throwNpe();
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "getSharedPreferences(\"Lo…n\", Context.MODE_PRIVATE)");
            this.loginPrefs = sharedPreferences;
            SharedPreferences loginPrefs = this.loginPrefs;
            if (loginPrefs != null) {
                // With the "{}" default the login object is empty. getString("user_id") further
                // down then throws JSONException.
                String string = loginPrefs.getString("login", "{}");
                this.loginJson = new JSONObject(string);
                SharedPreferences loginPrefs2 = this.loginPrefs;
                if (loginPrefs2 != null) {
                    // With the "{}" default, refreshLabels at the end of onCreate throws, because
                    // the "settings" key is missing.
                    String string2 = loginPrefs2.getString("arraylang", "{}");
                    this.languageJson = new JSONObject(string2);
                    JSONObject params = new JSONObject();
                    JSONObject loginJson = this.loginJson;
                    String tokenKey = "token";
                    String idKey = "id";
                    String loginJsonName = "LoginJson";
                    if (loginJson != null) {
                        params.put(idKey, loginJson.getString("user_id"));
                        JSONObject loginJson2 = this.loginJson;
                        if (loginJson2 != null) {
                            params.put(tokenKey, loginJson2.getString(tokenKey));
                            // The language list request is queued here. Its listener fills the
                            // dropdown, and a network error shows a toast.
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.totalLanguage, (JSONObject) null, new Response.Listener<JSONObject>() {
                                @Override
                                public final void onResponse(JSONObject response) {
                                    try {
                                        setLanguagesArray(response.getJSONArray("data"));
                                        // A fresh list is made for every response, so names from
                                        // an earlier response are never appended to.
                                        setLanguageNames(new ArrayList<>());
                                        // The length is read from the same "data" array stored
                                        // above. For example, three entries give names at 0, 1 and
                                        // 2, and dropdown position 1 maps back to languagesArray
                                        // element 1.
                                        int length = response.getJSONArray("data").length();
                                        for (int i = 0; i < length; i++) {
                                            // getString throws JSONException when an entry has no
                                            // "language_name", and the catch rethrows it.
                                            getLanguageNames().add(getLanguagesArray().getJSONObject(i).getString("language_name"));
                                        }
                                        ((DropDownView) _$_findCachedViewById(R.id.simpleDropDownView)).setDropDownListItem(getLanguageNames());
                                    } catch (Throwable throwable) {
                                        throw rethrow(throwable);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public final void onErrorResponse(VolleyError error) {
                                    ToastKt.showToast(Setting.this, "Exception check your network");
                                }
                            });
                            // newRequestQueue builds a new queue for each call, and the request is
                            // added to it.
                            Volley.newRequestQueue(this).add(request);
                            ((DropDownView) _$_findCachedViewById(R.id.simpleDropDownView)).setOnSelectionListener(new com.asksira.dropdownview.OnDropDownSelectionListener() {
                                @Override
                                public final void onItemSelected(DropDownView dropDownView, int i) {
                                    try {
                                        JSONObject languageParams = new JSONObject();
                                        // The language's "id" is sent as a string together with
                                        // the app package name.
                                        languageParams.put("language_id", getLanguagesArray().getJSONObject(i).getString("id"));
                                        languageParams.put("package_name", getPackageName());
                                        JsonObjectRequest languageRequest = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.languageJson, languageParams, new Response.Listener<JSONObject>() {
                                            @Override
                                            public final void onResponse(JSONObject response) {
                                                try {
                                                    // Only success == 1 saves the language. Any other
                                                    // value shows the server's "message" text.
                                                    if (response.getInt("success") == 1) {
                                                        SharedPreferences.Editor edit = getLoginPrefs().edit();
                                                        edit.putString("arraylang", response.getJSONObject("data").toString());
                                                        edit.putString("categories", response.getJSONArray("categories").toString());
                                                        // The string id is parsed to int, and a non-numeric
                                                        // id throws NumberFormatException, which the catch
                                                        // rethrows.
                                                        edit.putInt("langvage", Integer.parseInt(getLanguagesArray().getJSONObject(i).getString("id")));
                                                        edit.apply();
                                                        edit.commit();
                                                        // languageJson is rebuilt from the value just
                                                        // written to preferences, so the screen and later
                                                        // readers see the same labels.
                                                        setLanguageJson(new JSONObject(getLoginPrefs().getString("arraylang", "{}")));
                                                        refreshLabels();
                                                        // NEW_TASK together with CLEAR_TASK drops the
                                                        // current back stack, so MainActivity starts fresh
                                                        // with the new language.
                                                        startActivity(new Intent(Setting.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                        finish();
                                                    } else {
                                                        ToastKt.showToast(Setting.this, response.getString("message"));
                                                    }
                                                } catch (Throwable throwable) {
                                                    throw rethrow(throwable);
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public final void onErrorResponse(VolleyError error) {
                                                ToastKt.showToast(Setting.this, "Exception check your network");
                                            }
                                        });
                                        Volley.newRequestQueue(Setting.this).add(languageRequest);
                                    } catch (Throwable throwable) {
                                        throw rethrow(throwable);
                                    }
                                }
                            });
                            ((LinearLayout) _$_findCachedViewById(R.id.rate_apps)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // Opens this app's own store page, built from
                                    // getPackageName().
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            });
                            ((LinearLayout) _$_findCachedViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // Shares a text link to this app's store page through the
                                    // system chooser.
                                    Intent intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
                                    intent.putExtra("android.intent.extra.SUBJECT", "Try this awesome Beautiful App");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    startActivity(Intent.createChooser(intent, "Beautiful App"));
                                }
                            });
                            ((LinearLayout) _$_findCachedViewById(R.id.logout_layout)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    SharedPreferences.Editor edit = getLoginPrefs().edit();
                                    // The stored login is replaced by a single space rather than
                                    // removed.
                                    edit.putString("login", " ");
                                    edit.apply();
                                    edit.commit();
                                    // Removes the external user id set with OneSignal, so pushes
                                    // stop targeting this user.
                                    OneSignal.removeExternalUserId();
                                    // Login opens in a cleared task, so Back cannot return to the
                                    // signed-in screens.
                                    startActivity(new Intent(Setting.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            });
                            // Labels are applied last, after all listeners are attached. A missing
                            // label key throws here.
                            refreshLabels();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException(loginJsonName);
                        throw null;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException(loginJsonName);
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sets the toolbar title, dropdown placeholder and logout text from languageJson in that
     * order. A missing key throws JSONException and leaves the labels set before it unchanged.
     */
    public final void refreshLabels() {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(actionBar, "supportActionBar!!");
            JSONObject jsonObject = this.languageJson;
            if (jsonObject != null) {
                actionBar.setTitle(jsonObject.getString("settings"));
                DropDownView dropDownView = (DropDownView) _$_findCachedViewById(R.id.simpleDropDownView);
                JSONObject jsonObject2 = this.languageJson;
                if (jsonObject2 != null) {
                    dropDownView.setPlaceholderText(jsonObject2.getString("select_languages"));
                    TextView textView = (TextView) _$_findCachedViewById(R.id.logout);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "logout");
                    JSONObject jsonObject3 = this.languageJson;
                    if (jsonObject3 != null) {
                        textView.setText(jsonObject3.getString("sign_out"));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("LangvageJson");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("LangvageJson");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("LangvageJson");
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The setters reject null, so the getters below only throw before their field is first
     * assigned.
     */
    public final void setLanguagesArray(JSONArray jsonArray) {
        Intrinsics.checkParameterIsNotNull(jsonArray, "<set-?>");
        this.languagesArray = jsonArray;
    }

    /**
     * Throws until the first language list response has arrived.
     */
    public final ArrayList<String> getLanguageNames() {
        ArrayList<String> arrayList = this.languageNames;
        if (arrayList != null) {
            return arrayList;
        }
        Intrinsics.throwUninitializedPropertyAccessException("langvagef");
        throw null;
    }

    public final void setLanguageNames(ArrayList<String> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "<set-?>");
        this.languageNames = arrayList;
    }

    public final void setLanguageJson(JSONObject jsonObject) {
        Intrinsics.checkParameterIsNotNull(jsonObject, "<set-?>");
        this.languageJson = jsonObject;
    }

    /**
     * Throws until the first language list response has stored its "data" array.
     */
    public final JSONArray getLanguagesArray() {
        JSONArray jsonArray = this.languagesArray;
        if (jsonArray != null) {
            return jsonArray;
        }
        Intrinsics.throwUninitializedPropertyAccessException("Langvages");
        throw null;
    }

    /**
     * Set early in onCreate, so it only throws if called before onCreate.
     */
    public final SharedPreferences getLoginPrefs() {
        SharedPreferences sharedPreferences = this.loginPrefs;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
        throw null;
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of calling the default handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        // android.R.id.home is the up arrow enabled in onCreate, and it closes the screen just
        // like Back.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * The first lookup of an id calls findViewById and caches the result. A null result is stored
     * too, but get then returns null again, so that id is looked up again on each call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged. The declared return
        // value is never produced.
        throw (T) thrown;
    }
}
