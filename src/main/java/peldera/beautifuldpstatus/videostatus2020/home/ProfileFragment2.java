/*
 * Fills a profile screen from two JSON objects: user details passed as a string argument, and
 * language labels saved under "arraylang" in the Login preferences. The bio text comes from the
 * user details, and the bio and account-details headings come from the labels. The post and friend
 * counts are shown with fixed prefixes. All of this happens once, in onCreateView, so the screen
 * does not change until the view is created again. A missing key or malformed JSON raises a
 * JSONException that leaves through sneakyThrow.
 */
package peldera.beautifuldpstatus.videostatus2020.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;

import org.json.JSONObject;

public final class ProfileFragment2 extends Fragment {
    private HashMap _$_findViewCache;
    /**
     * Labels read from "arraylang". They supply the user_bio and account_details heading texts.
     */
    public JSONObject LangvageJson;
    public SharedPreferences LoginShared;
    /**
     * User details parsed from the "userditails" argument. They supply user_bio, totalpost and
     * followers.
     */
    public JSONObject Userdtaile;
    public View mView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            View inflate = layoutInflater.inflate(R.layout.ownprofile, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026rofile, container, false)");
            this.mView = inflate;
            if (inflate != null) {
                // Only "arraylang" is read from this file here.
                SharedPreferences sharedPreferences = inflate.getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
                Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "mView.context.getSharedP\u2026n\", Context.MODE_PRIVATE)");
                this.LoginShared = sharedPreferences;
                SharedPreferences sharedPreferences2 = this.LoginShared;
                if (sharedPreferences2 != null) {
                    // With the "{}" default the label lookups below throw JSONException, so the
                    // labels must already be saved before this screen opens.
                    String string = sharedPreferences2.getString("arraylang", "{}");
                    this.LangvageJson = new JSONObject(string);
                    // requireArguments throws IllegalStateException if no arguments were set. The
                    // caller must put the details as a JSON string under "userditails".
                    String string2 = requireArguments().getString("userditails");
                    this.Userdtaile = new JSONObject(string2);
                    View view = this.mView;
                    if (view != null) {
                        TextView textView = (TextView) view.findViewById(ResourceIds.bio);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "mView.bio");
                        JSONObject jSONObject = this.Userdtaile;
                        if (jSONObject != null) {
                            // The bio view gets the user's own bio text, while userbiotext below
                            // gets the heading from the labels.
                            textView.setText(jSONObject.getString("user_bio"));
                            View view2 = this.mView;
                            if (view2 != null) {
                                TextView textView2 = (TextView) view2.findViewById(ResourceIds.userbiotext);
                                Intrinsics.checkExpressionValueIsNotNull(textView2, "mView.userbiotext");
                                JSONObject jSONObject2 = this.LangvageJson;
                                if (jSONObject2 != null) {
                                    // Uses the same key "user_bio" as above, but read from the
                                    // labels object, so here it is a heading rather than the
                                    // user's bio.
                                    textView2.setText(jSONObject2.getString("user_bio"));
                                    View view3 = this.mView;
                                    if (view3 != null) {
                                        TextView textView3 = (TextView) view3.findViewById(ResourceIds.accountdetails);
                                        Intrinsics.checkExpressionValueIsNotNull(textView3, "mView.accountdetails");
                                        JSONObject jSONObject3 = this.LangvageJson;
                                        if (jSONObject3 != null) {
                                            // Heading text for the account section, taken from the
                                            // labels.
                                            textView3.setText(jSONObject3.getString("account_details"));
                                            View view4 = this.mView;
                                            if (view4 != null) {
                                                TextView textView4 = (TextView) view4.findViewById(ResourceIds.posts);
                                                Intrinsics.checkExpressionValueIsNotNull(textView4, "mView.posts");
                                                // Builds text such as "Post:- 12" when totalpost is
                                                // "12".
                                                StringBuilder sb = new StringBuilder();
                                                sb.append("Post:- ");
                                                JSONObject jSONObject4 = this.Userdtaile;
                                                if (jSONObject4 != null) {
                                                    sb.append(jSONObject4.getString("totalpost"));
                                                    textView4.setText(sb.toString());
                                                    View view5 = this.mView;
                                                    if (view5 != null) {
                                                        TextView textView5 = (TextView) view5.findViewById(ResourceIds.friends);
                                                        Intrinsics.checkExpressionValueIsNotNull(textView5, "mView.friends");
                                                        // The followers value appears under the Friends
                                                        // prefix, so a followers value of "5" shows as
                                                        // "Friends:- 5".
                                                        StringBuilder sb2 = new StringBuilder();
                                                        sb2.append("Friends:- ");
                                                        JSONObject jSONObject5 = this.Userdtaile;
                                                        if (jSONObject5 != null) {
                                                            sb2.append(jSONObject5.getString("followers"));
                                                            textView5.setText(sb2.toString());
                                                            View view6 = this.mView;
                                                            if (view6 != null) {
                                                                return view6;
                                                            }
                                                            Intrinsics.throwUninitializedPropertyAccessException("mView");
                                                            throw null;
                                                        }
                                                        Intrinsics.throwUninitializedPropertyAccessException("Userdtaile");
                                                        throw null;
                                                    }
                                                    Intrinsics.throwUninitializedPropertyAccessException("mView");
                                                    throw null;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("Userdtaile");
                                                throw null;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("mView");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("LangvageJson");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("mView");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("LangvageJson");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("mView");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("Userdtaile");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mView");
            throw null;
        } catch (Throwable e) {
            // Rethrows the JSONException or uninitialized-property exception unchanged, so
            // creating the view fails with it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked, so the caught throwable leaves as it is. The
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
