/*
 * Shows the tags of one category as a vertical list. onCreateView reads the saved login object and
 * category array from the Login preferences and picks the category at the index passed in the
 * arguments. From these it builds one request body holding the user id, token, language id and
 * category id, kept in bitmapjson. That body is posted to the tags filter endpoint at once, and
 * again on every pull to refresh. Success and RefreshSuccess both replace tags and set a new
 * TagAdapter when the reply's success flag is 1, and otherwise show the server's message. Success
 * then hides the progress bar, while RefreshSuccess stops the spinner. Failed handles errors on
 * both paths.
 */
package peldera.beautifuldpstatus.videostatus2020.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.toast.ToastKt;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;
import peldera.beautifuldpstatus.videostatus2020.adapter.TagAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PostsFragment extends Fragment {
    private HashMap _$_findViewCache;
    /**
     * The category array saved under "categories". index picks one entry, and that entry's "id"
     * becomes the request's category_id.
     */
    public JSONArray categories;
    /**
     * The position taken from the "someInt" argument, or 0 when the argument is absent.
     */
    private int index;
    public SharedPreferences LoginShared;
    /**
     * Parsed from the saved "login" string. It must hold "user_id" and "token", or onCreateView
     * throws.
     */
    public JSONObject loginJson;
    public View mView;
    /**
     * Each successful reply replaces the whole array; nothing is appended to it.
     */
    public JSONArray tags;
    /**
     * The request body is built once in onCreateView and reused by every refresh. Language or
     * category changes saved later are not sent until the view is created again.
     */
    public JSONObject bitmapjson;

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

    /**
     * Used by the refresh listener. It throws UninitializedPropertyAccessException if onCreateView
     * has not built the body yet.
     */
    public final JSONObject getBitmapjson() {
        JSONObject jSONObject = this.bitmapjson;
        if (jSONObject != null) {
            return jSONObject;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bitmapjson");
        throw null;
    }

    /**
     * Used by every callback to reach the views. It throws if the view has not been inflated yet.
     */
    public final View getMView() {
        View view = this.mView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mView");
        throw null;
    }

    public final JSONArray getTags() {
        JSONArray jSONArray = this.tags;
        if (jSONArray != null) {
            return jSONArray;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tags");
        throw null;
    }

    /**
     * Ignores the instance it is called on and returns a new fragment whose "someInt" argument is
     * i. onCreateView later reads that value as the index into the saved categories, so i must be
     * a valid position in that array.
     */
    public final PostsFragment newInstance(int i) {
        PostsFragment postsFragment = new PostsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", i);
        postsFragment.setArguments(bundle);
        return postsFragment;
    }

    public final void setTags(JSONArray jSONArray) {
        Intrinsics.checkParameterIsNotNull(jSONArray, "<set-?>");
        // Only non-null arrays get here, because of the null check above.
        this.tags = jSONArray;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
            // The same layout as the category screen, reused with a vertical list instead of a
            // grid.
            View inflate = layoutInflater.inflate(R.layout.frag_home, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026g_home, container, false)");
            this.mView = inflate;
            if (inflate != null) {
                SharedPreferences sharedPreferences = inflate.getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
                Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "mView.context.getSharedP\u2026n\", Context.MODE_PRIVATE)");
                this.LoginShared = sharedPreferences;
                if (sharedPreferences != null) {
                    // Defaults to "{}". In that case the getString calls for user_id and token
                    // below throw JSONException.
                    String string = sharedPreferences.getString("login", "{}");
                    this.loginJson = new JSONObject(string);
                    SharedPreferences sharedPreferences2 = this.LoginShared;
                    if (sharedPreferences2 != null) {
                        String string2 = sharedPreferences2.getString("categories", "[]");
                        // With the "[]" default the array is empty, and getJSONObject(index) below
                        // throws JSONException.
                        this.categories = new JSONArray(string2);
                        // requireArguments throws IllegalStateException when the fragment was made
                        // without arguments, for example through the plain constructor instead of
                        // newInstance.
                        this.index = requireArguments().getInt("someInt", 0);
                        // Starts empty so getTags returns a list before the first response
                        // arrives.
                        this.tags = new JSONArray();
                        View view = this.mView;
                        if (view != null) {
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.posts_recyclerview);
                            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mView.posts_recyclerview");
                            View view2 = this.mView;
                            if (view2 != null) {
                                Context context = view2.getContext();
                                // A single column, one tag row under another.
                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                // Filled in the order id, token, language_id, category_id. The
                                // request is sent only after all four are set, since any failing
                                // lookup throws first.
                                this.bitmapjson = new JSONObject();
                                JSONObject jSONObject = this.bitmapjson;
                                if (jSONObject != null) {
                                    JSONObject jSONObject2 = this.loginJson;
                                    if (jSONObject2 != null) {
                                        jSONObject.put("id", jSONObject2.getString("user_id"));
                                        JSONObject jSONObject3 = this.bitmapjson;
                                        if (jSONObject3 != null) {
                                            JSONObject jSONObject4 = this.loginJson;
                                            if (jSONObject4 != null) {
                                                jSONObject3.put("token", jSONObject4.getString("token"));
                                                JSONObject jSONObject5 = this.bitmapjson;
                                                if (jSONObject5 != null) {
                                                    SharedPreferences sharedPreferences3 = this.LoginShared;
                                                    if (sharedPreferences3 != null) {
                                                        // The same "langvage" key and default of 2 as the
                                                        // category screen.
                                                        jSONObject5.put("language_id", sharedPreferences3.getInt("langvage", 2));
                                                        JSONObject jSONObject6 = this.bitmapjson;
                                                        if (jSONObject6 != null) {
                                                            JSONArray jSONArray = this.categories;
                                                            if (jSONArray != null) {
                                                                // For example, with categories [{"id":4},{"id":9}]
                                                                // and index 1, the body gets category_id 9.
                                                                jSONObject6.put("category_id", jSONArray.getJSONObject(this.index).getInt("id"));
                                                                View view3 = this.mView;
                                                                if (view3 != null) {
                                                                    RequestQueue a2 = Volley.newRequestQueue(view3.getContext());
                                                                    String str = ApiEndpoints.tagsFilter;
                                                                    JSONObject jSONObject7 = this.bitmapjson;
                                                                    if (jSONObject7 != null) {
                                                                        // First load: the reply goes to Success, which hides
                                                                        // the progress bar.
                                                                        a2.add(new JsonObjectRequest(Request.Method.POST, str, jSONObject7, new Success(), new Failed()));
                                                                        View view4 = this.mView;
                                                                        if (view4 != null) {
                                                                            ((SwipeRefreshLayout) view4.findViewById(ResourceIds.refreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                                                @Override
                                                                                public final void onRefresh() {
                                                                                    Volley.newRequestQueue(getMView().getContext()).add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.tagsFilter, getBitmapjson(), new RefreshSuccess(), new Failed()));
                                                                                }
                                                                            });
                                                                            View view5 = this.mView;
                                                                            if (view5 != null) {
                                                                                return view5;
                                                                            }
                                                                            Intrinsics.throwUninitializedPropertyAccessException("mView");
                                                                            throw null;
                                                                        }
                                                                        Intrinsics.throwUninitializedPropertyAccessException("mView");
                                                                        throw null;
                                                                    }
                                                                    Intrinsics.throwUninitializedPropertyAccessException("bitmapjson");
                                                                    throw null;
                                                                }
                                                                Intrinsics.throwUninitializedPropertyAccessException("mView");
                                                                throw null;
                                                            }
                                                            Intrinsics.throwUninitializedPropertyAccessException("categories");
                                                            throw null;
                                                        }
                                                        Intrinsics.throwUninitializedPropertyAccessException("bitmapjson");
                                                        throw null;
                                                    }
                                                    Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                                                    throw null;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("bitmapjson");
                                                throw null;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("loginJson");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("bitmapjson");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("loginJson");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("bitmapjson");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("mView");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mView");
            throw null;
        } catch (Throwable e) {
            // Rethrows each JSONException or other failure from above unchanged through
            // sneakyThrow, so creating the fragment's view fails with that exception.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked, so the caught throwable leaves as it is. The
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * A message is shown, and the progress bar and the spinner stop after a network failure.
     */
    public final class Failed implements Response.ErrorListener {
        Failed() {
        }

        /**
         * Stops both indicators, because this one listener serves the first load and the refresh
         * requests alike.
         */
        @Override
        public final void onErrorResponse(VolleyError error) {
            Context context = getMView().getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "mView.context");
            ToastKt.showToast(context, "Exception check your network");
            getMView().findViewById(ResourceIds.progress).setVisibility(View.GONE);
            ((SwipeRefreshLayout) getMView().findViewById(ResourceIds.refreshLayout)).setRefreshing(false);
        }
    }

    public final class Success implements Response.Listener<JSONObject> {
        Success() {
        }
        @Override
        public final void onResponse(JSONObject jSONObject) {
            try {
                // getInt throws JSONException when "success" is missing or not a number. Any value
                // other than 1 takes the message branch, which needs a "message" string.
                if (jSONObject.getInt("success") == 1) {
                    JSONArray jsonArray = jSONObject.getJSONArray("data");
                    Intrinsics.checkExpressionValueIsNotNull(jsonArray, "response.getJSONArray(\"data\")");
                    setTags(jsonArray);
                    View view = getMView();
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.posts_recyclerview);
                    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mView.posts_recyclerview");
                    // A new adapter over the replaced array, so the list shows exactly the latest
                    // reply.
                    recyclerView.setAdapter(new TagAdapter(getTags()));
                    // Writes the whole reply to the log at error level under the tag "json".
                    Log.e("json", jSONObject.toString());
                } else {
                    Context context = getMView().getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "mView.context");
                    String string2 = jSONObject.getString("message");
                    Intrinsics.checkExpressionValueIsNotNull(string2, "response.getString(\"message\")");
                    ToastKt.showToast(context, string2);
                }
                // Runs for both outcomes, so the progress bar goes away even when the server
                // reports failure. The spinner is left alone because a pull did not start this
                // request.
                ProgressBar progressBar = (ProgressBar) getMView().findViewById(ResourceIds.progress);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "mView.progress");
                progressBar.setVisibility(View.GONE);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }

    // Handles the reload started by pull-to-refresh.
    public final class RefreshSuccess implements Response.Listener<JSONObject> {
        RefreshSuccess() {
        }
        @Override
        public final void onResponse(JSONObject jSONObject) {
            try {
                // Follows the same success rules as Success, but this path leaves the progress bar
                // as it is.
                if (jSONObject.getInt("success") == 1) {
                    JSONArray jsonArray = jSONObject.getJSONArray("data");
                    Intrinsics.checkExpressionValueIsNotNull(jsonArray, "response.getJSONArray(\"data\")");
                    setTags(jsonArray);
                    Log.e("array main", jSONObject.toString());
                    RecyclerView recyclerView = (RecyclerView) getMView().findViewById(ResourceIds.posts_recyclerview);
                    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mView.posts_recyclerview");
                    // A new adapter replaces the old one, the same as on the first load.
                    recyclerView.setAdapter(new TagAdapter(getTags()));
                } else {
                    Context context = getMView().getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "mView.context");
                    String string2 = jSONObject.getString("message");
                    Intrinsics.checkExpressionValueIsNotNull(string2, "response.getString(\"message\")");
                    ToastKt.showToast(context, string2);
                }
                // Stops the spinner for both outcomes. A JSON error above skips this step and
                // leaves the spinner running.
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getMView().findViewById(ResourceIds.refreshLayout);
                Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "mView.refreshLayout");
                swipeRefreshLayout.setRefreshing(false);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }
}
