/*
 * Shows a two-column grid of categories fetched from the server. onCreateView inflates the layout
 * and stores the view and the Login preferences in fields, then calls loadCategories.
 * loadCategories posts the stored language id and hands the reply to Success or Failed. Success
 * stores the returned data array and builds a new CategoryAdapter over it, and both callbacks stop
 * the refresh spinner and hide the progress bar. A pull to refresh runs loadCategories again
 * through Listener, so each refresh replaces the adapter. The callbacks reach the view through
 * getMView, so they depend on onCreateView having run first.
 */
package peldera.beautifuldpstatus.videostatus2020.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.toast.ToastKt;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;
import peldera.beautifuldpstatus.videostatus2020.adapter.CategoryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryFragment extends Fragment {
    private HashMap _$_findViewCache;
    /**
     * Holds the last category list received. It stays null until the first successful reply, and
     * getCategoryJson throws until then.
     */
    public JSONArray CategoryJson;
    /**
     * Set in onCreateView. loadCategories reads the language id from it, so loadCategories must
     * not run before onCreateView.
     */
    public SharedPreferences LoginShared;
    public View mView;

    /**
     * Returns the inflated root view. If onCreateView has not stored it yet, the Kotlin runtime
     * call throws UninitializedPropertyAccessException, so the throw null after it is never
     * reached.
     */
    public final View getMView() {
        View view = this.mView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mView");
        throw null;
    }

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
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.frag_home, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026g_home, container, false)");
        this.mView = inflate;
        if (inflate != null) {
            // The same "Login" file is read by the posts and profile screens.
            SharedPreferences sharedPreferences = inflate.getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "mView.context.getSharedP\u2026n\", Context.MODE_PRIVATE)");
            this.LoginShared = sharedPreferences;
            View view = this.mView;
            if (view != null) {
                RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.posts_recyclerview);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mView.posts_recyclerview");
                View view2 = this.mView;
                if (view2 != null) {
                    Context context = view2.getContext();
                    // A span count of 2 lays the categories out two per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                    // The request starts only after LoginShared is filled and the layout manager
                    // is set, because loadCategories reads the preferences and Success sets an
                    // adapter on this recycler view.
                    loadCategories();
                    View view3 = this.mView;
                    if (view3 != null) {
                        ((SwipeRefreshLayout) view3.findViewById(ResourceIds.refreshLayout)).setOnRefreshListener(new Listener());
                        View view4 = this.mView;
                        if (view4 != null) {
                            return view4;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mView");
        throw null;
    }

    public final JSONArray getCategoryJson() {
        JSONArray jSONArray = this.CategoryJson;
        if (jSONArray != null) {
            return jSONArray;
        }
        Intrinsics.throwUninitializedPropertyAccessException("CategoryJson");
        throw null;
    }

    /**
     * Builds the request body from the "langvage" int and posts it to the main categories
     * endpoint. The reply arrives later on a new Success or Failed instance.
     */
    public final void loadCategories() {
        try {
            JSONObject jSONObject = new JSONObject();
            SharedPreferences sharedPreferences = this.LoginShared;
            if (sharedPreferences != null) {
                // With no stored "langvage" value, the body becomes {"language_id":2}.
                jSONObject.put("language_id", sharedPreferences.getInt("langvage", 2));
                View view = this.mView;
                if (view != null) {
                    // Volley delivers the listener callbacks on the main thread, which is why they
                    // can touch the views directly.
                    Volley.newRequestQueue(view.getContext()).add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.mainCategories, jSONObject, new Success(), new Failed()));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("LoginShared");
            throw null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void setCategoryJson(JSONArray jSONArray) {
        // The Kotlin null check rejects null, so CategoryJson is either unset or a real array.
        Intrinsics.checkParameterIsNotNull(jSONArray, "<set-?>");
        this.CategoryJson = jSONArray;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked, so the original throwable propagates
        // unchanged. The RuntimeException return type exists only so that callers can write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Error listener shared by every loadCategories request, whether it came from the first load
     * or from a pull to refresh.
     */
    public final class Failed implements Response.ErrorListener {
        Failed() {
        }
        @Override
        public final void onErrorResponse(VolleyError error) {
            // A message is shown, and the spinner and the progress bar stop.
            Context context = getMView().getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "mView.context");
            ToastKt.showToast(context, "Exception check your network");
            ((SwipeRefreshLayout) getMView().findViewById(ResourceIds.refreshLayout)).setRefreshing(false);
            getMView().findViewById(ResourceIds.progress).setVisibility(View.GONE);
        }
    }

    /**
     * Expects a reply object with a "data" array. If "data" is missing or not an array,
     * getJSONArray throws JSONException, which leaves the callback through sneakyThrow before the
     * spinner or the progress bar is touched.
     */
    public final class Success implements Response.Listener<JSONObject> {
        Success() {
        }
        @Override
        public final void onResponse(JSONObject object) {
            try {
                JSONArray jsonArray = object.getJSONArray("data");
                Intrinsics.checkExpressionValueIsNotNull(jsonArray, "response.getJSONArray(\"data\")");
                setCategoryJson(jsonArray);
                View view = getMView();
                RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.posts_recyclerview);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mView.posts_recyclerview");
                // A fresh adapter is built each time, so a refresh swaps in the whole new list
                // instead of changing the old one.
                recyclerView.setAdapter(new CategoryAdapter(getCategoryJson()));
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ResourceIds.refreshLayout);
                Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "mView.refreshLayout");
                // Stops any spinner left by a pull to refresh. On the first load it is already
                // stopped.
                swipeRefreshLayout.setRefreshing(false);
                ProgressBar progressBar = (ProgressBar) view.findViewById(ResourceIds.progress);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "mView.progress");
                progressBar.setVisibility(View.GONE);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Attached to the swipe layout in onCreateView. Each pull starts another loadCategories
     * request.
     */
    public final class Listener implements SwipeRefreshLayout.OnRefreshListener {
        Listener() {
        }
        @Override
        public final void onRefresh() {
            loadCategories();
        }
    }
}
