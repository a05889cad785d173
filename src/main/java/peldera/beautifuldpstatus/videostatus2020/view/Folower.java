/*
 * Lists a user's followers or followings, chosen by the boolean "follow" extra, and loads further
 * pages as the list scrolls. onCreate picks the endpoint and the toolbar title, then POSTs the
 * JSON body passed in the "jsonset" extra. The first non-empty response becomes followArray, and a
 * FollowerAdapter is attached on it. Later pages are appended to that same array. hasMore and page
 * gate paging: a later page of 10 or more advances page and re-enables loading, and a shorter one
 * stops it.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.toast.ToastKt;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;
import peldera.beautifuldpstatus.videostatus2020.adapter.FollowerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Folower extends AppCompatActivity {
    /**
     * Maps view ids, boxed as Integer, to views already looked up; created lazily by
     * findCachedViewById.
     */
    private HashMap viewCache;
    public JSONArray followArray;
    /**
     * Starts true. It is cleared before each scroll request, so only one request is sent until a
     * response sets it again, and it is cleared for good by an empty first page or a short later
     * page.
     */
    private boolean hasMore = true;
    /**
     * Localized strings; its "follower" and "following" keys supply the toolbar title, and
     * getString throws if the chosen key is missing.
     */
    public JSONObject langJson;
    public SharedPreferences loginPrefs;
    /**
     * Starts at 0. The first request sends whatever page the "jsonset" body carries, and each
     * scroll request overwrites "page" with this value.
     */
    private int page;
    /**
     * Empty until onCreate chooses one of the two list endpoints.
     */
    private String endpoint = "";

    /**
     * A cached null reads as a miss, so an id that findViewById cannot resolve is looked up again
     * on every call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    public final JSONArray getFollowArray() {
        return this.followArray;
    }

    public final boolean isHasMore() {
        return this.hasMore;
    }

    public final int getPage() {
        return this.page;
    }

    public final String getEndpoint() {
        return this.endpoint;
    }

    public final void setFollowArray(JSONArray jsonArray) {
        this.followArray = jsonArray;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_folower);
            setSupportActionBar((Toolbar) findCachedViewById(ResourceIds.toolbar));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
            this.loginPrefs = sharedPreferences;
            String langData = this.loginPrefs.getString("arraylang", "{}");
            this.langJson = new JSONObject(langData);
            String loginData = this.loginPrefs.getString("login", "{}");
            // The login object is parsed and discarded; a malformed stored value still makes
            // onCreate throw.
            new JSONObject(loginData);
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(ResourceIds.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            this.followArray = new JSONArray();
            // False when the extra is absent, which selects the following list.
            boolean booleanExtra = getIntent().getBooleanExtra("follow", false);
            if (booleanExtra) {
                getSupportActionBar().setTitle(this.langJson.getString("follower"));
                this.endpoint = ApiEndpoints.userFollowerList;
            } else {
                getSupportActionBar().setTitle(this.langJson.getString("following"));
                this.endpoint = ApiEndpoints.userFollowingList;
            }
            String stringExtra = getIntent().getStringExtra("jsonset");
            // Final because the scroll listener writes "page" into this same object before each
            // later request.
            final JSONObject requestJson = new JSONObject(stringExtra);
            Log.d("log_follow_er_ing", requestJson.toString());
            final RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(new JsonObjectRequest(Request.Method.POST, this.endpoint, requestJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("res_follow_er_ing", response.toString());
                        if (response.getInt("success") == 1) {
                            ProgressBar progressBar = (ProgressBar) Folower.this.findCachedViewById(ResourceIds.progressBar);
                            progressBar.setVisibility(View.GONE);
                            // Empty data means there is nothing to show: hasMore goes false and no
                            // adapter is attached. Non-empty data is attached in full and page
                            // moves from 0 to 1 whatever its size, so even 3 items leave scrolling
                            // enabled.
                            if (response.getJSONArray("data").length() != 0) {
                                Folower folower = Folower.this;
                                JSONArray data = response.getJSONArray("data");
                                folower.setFollowArray(data);
                                RecyclerView followList = (RecyclerView) Folower.this.findCachedViewById(ResourceIds.recyclerView);
                                followList.setLayoutManager(new LinearLayoutManager(Folower.this));
                                RecyclerView followList2 = (RecyclerView) Folower.this.findCachedViewById(ResourceIds.recyclerView);
                                followList2.setAdapter(new FollowerAdapter(Folower.this.getFollowArray()));
                                Folower.this.setHasMore(true);
                                Folower folower2 = Folower.this;
                                folower2.setPage(folower2.getPage() + 1);
                                return;
                            }
                            Folower.this.setHasMore(false);
                            return;
                        }
                        // A success value other than 1 shows a toast and leaves the spinner as it
                        // is.
                        ToastKt.showToast(Folower.this, "error in follow");
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error leaves hasMore true, so the first scroll sends a request
                    // with page still 0.
                    ToastKt.showToast(Folower.this, "Exception check your network");
                }
            }));
            ((RecyclerView) findCachedViewById(ResourceIds.recyclerView)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        super.onScrolled(recyclerView, dx, dy);
                        // Checking and clearing the flag together means a burst of onScrolled
                        // calls sends one request.
                        if (Folower.this.isHasMore()) {
                            Folower.this.setHasMore(false);
                            // Writes into the shared body, so every other key from "jsonset" is
                            // kept and only "page" changes between calls.
                            requestJson.put("page", Folower.this.getPage());
                            Log.e("state", requestJson.toString());
                            queue.add(new JsonObjectRequest(Request.Method.POST, Folower.this.getEndpoint(), requestJson, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("success") == 1) {
                                            for (int index = 0; index < response.getJSONArray("data").length(); index++) {
                                                JSONObject item = response.getJSONArray("data").getJSONObject(index);
                                                Folower.this.getFollowArray().put(item);
                                            }
                                            // Refreshes the adapter on the scrolled list, which
                                            // after a non-empty first page is built on
                                            // followArray, so the appended items appear.
                                            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                                            listAdapter.notifyDataSetChanged();
                                            // The threshold here is 10: for example, 10 items
                                            // advance page from 1 to 2 and allow another load,
                                            // while 9 stop paging.
                                            if (response.getJSONArray("data").length() < 10) {
                                                Folower.this.setHasMore(false);
                                            } else {
                                                Folower.this.setHasMore(true);
                                                Folower folower = Folower.this;
                                                folower.setPage(folower.getPage() + 1);
                                            }
                                        }
                                    } catch (Throwable e) {
                                        throw rethrow(e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // After an error hasMore stays false, so no further pages are
                                    // requested.
                                    ToastKt.showToast(Folower.this, "Exception check your network");
                                }
                            }));
                        }
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                }
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled here, and it closes the screen the way back does.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /** Throws the given exception unchanged, even when it is a checked one. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception propagates unchanged,
        // checked or not.
        throw (T) thrown;
    }
}
