/*
 * Shows the comments of one post, named by the "post_id" intent extra, and lets the signed-in user
 * add new ones. onCreate reads the saved login object and sends a first POST for page 0 of the
 * comments. It also wires a send button and a scroll listener, and all of these share one Volley
 * queue. Results go into commentArray: a fresh CommentAdapter is built on it when the list is
 * rebuilt, and items are appended to it in place when a new page or a new comment arrives. The
 * page counter and the loadable flag gate paging together: a page of 20 or more advances page, and
 * a shorter page stops further loads.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;
import peldera.beautifuldpstatus.videostatus2020.adapter.CommentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Comment extends AppCompatActivity {
    /**
     * Maps view ids, boxed as Integer, to views already looked up; created lazily on the first
     * findCachedViewById call.
     */
    private HashMap viewCache;
    public CommentAdapter adapter;
    public JSONArray commentArray;
    /**
     * Starts true so the first scroll event may request a page. The scroll listener clears it
     * before each request, and only a response with 20 or more items sets it again.
     */
    private boolean loadable = true;
    public JSONObject mainJson;
    /**
     * Page index sent as "page". It starts at 0 and is incremented after each page of 20 or more
     * comments, so it names the next page to ask for.
     */
    private int page;
    public String postId;
    public SharedPreferences loginPrefs;

    /**
     * Returns a view by id and caches the lookup. A null from findViewById is stored too, but a
     * cached null reads as a miss, so that id is looked up again on the next call.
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

    public final CommentAdapter getAdapter() {
        return this.adapter;
    }

    public final JSONArray getCommentArray() {
        return this.commentArray;
    }

    public final JSONObject getMainJson() {
        return this.mainJson;
    }

    public final boolean isLoadable() {
        return this.loadable;
    }

    public final int getPage() {
        return this.page;
    }

    public final String getPostId() {
        return this.postId;
    }

    /** Rebuilds the comment list without the comment at the given position. */
    public final void removeComment(int position) {
        try {
            // Copies every comment except the one at position into a new array, so later indexes
            // shift down by one: removing position 1 from [a, b, c] gives [a, c]. A position
            // outside 0..length-1 copies everything.
            JSONArray remaining = new JSONArray();
            Log.e("robin", String.valueOf(position));
            for (int index = 0; index < this.commentArray.length(); index++) {
                if (position != index) {
                    remaining.put(this.commentArray.getJSONObject(index));
                }
            }
            this.commentArray = remaining;
            Log.e("json", this.commentArray.toString());
            // Builds a fresh adapter on the new array and swaps it into the list instead of
            // notifying the old one; the user id from the login object goes along with the
            // comments.
            String userId = this.mainJson.getString("user_id");
            this.adapter = new CommentAdapter(this.commentArray, userId, this);
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(ResourceIds.recyclerView);
            recyclerView.setAdapter(this.adapter);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void setCommentAdapter(CommentAdapter commentAdapter) {
        this.adapter = commentAdapter;
    }

    public final void setCommentArray(JSONArray jsonArray) {
        this.commentArray = jsonArray;
    }

    public final void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_comment);
            setSupportActionBar((Toolbar) findCachedViewById(ResourceIds.toolbar));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Both keys default to "{}", so a missing key parses to an
            // empty object instead of throwing. An empty login object still makes every later
            // getString("user_id") or getString("token") throw.
            SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
            this.loginPrefs = sharedPreferences;
            // The language object is parsed and then discarded; a malformed stored value still
            // makes the parse throw and abort onCreate.
            String langData = this.loginPrefs.getString("arraylang", "{}");
            new JSONObject(langData);
            String loginData = this.loginPrefs.getString("login", "{}");
            this.mainJson = new JSONObject(loginData);
            // Null when the extra is missing; org.json's put with a null value leaves "post_id"
            // out of every request body.
            this.postId = getIntent().getStringExtra("post_id");
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(ResourceIds.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Starts empty so the send handler can tell whether any comments have been loaded yet.
            this.commentArray = new JSONArray();
            // Final so the anonymous listeners below can reuse the same queue.
            final RequestQueue queue = Volley.newRequestQueue(this);
            ((MaterialButton) findCachedViewById(ResourceIds.sendButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        EditText commentText = (EditText) Comment.this.findCachedViewById(ResourceIds.textcommwent);
                        // Empty input sends nothing; whitespace-only text has length above zero
                        // and is still posted.
                        if (commentText.getText().length() > 0) {
                            JSONObject requestBody = new JSONObject();
                            requestBody.put("id", Comment.this.getMainJson().getString("user_id"));
                            requestBody.put("token", Comment.this.getMainJson().getString("token"));
                            requestBody.put("post_id", Comment.this.getPostId());
                            EditText commentInput = (EditText) Comment.this.findCachedViewById(ResourceIds.textcommwent);
                            // Reads the same cached field as commentText a second time.
                            requestBody.put("comment", commentInput.getText());
                            // Every request of the screen goes through its one queue.
                            queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.commentOnPost, requestBody, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Any other success value leaves both the list and the
                                        // typed text unchanged.
                                        if (response.getInt("success") == 1) {
                                            // When comments are already shown, the new one from
                                            // "addjson" is appended to the shared array and the
                                            // existing adapter is told to refresh.
                                            if (Comment.this.getCommentArray().length() != 0) {
                                                Comment.this.getCommentArray().put(response.getJSONObject("addjson"));
                                                Comment.this.getAdapter().notifyDataSetChanged();
                                            } else {
                                                // An empty array may have no adapter attached at
                                                // all, since the first load sets one only on
                                                // success, so here an adapter is built and attached.
                                                Comment.this.getCommentArray().put(response.getJSONObject("addjson"));
                                                JSONArray comments = Comment.this.getCommentArray();
                                                String userId = Comment.this.getMainJson().getString("user_id");
                                                Comment.this.setCommentAdapter(new CommentAdapter(comments, userId, Comment.this));
                                                RecyclerView commentList = (RecyclerView) Comment.this.findCachedViewById(ResourceIds.recyclerView);
                                                commentList.setAdapter(Comment.this.getAdapter());
                                            }
                                            ((EditText) Comment.this.findCachedViewById(ResourceIds.textcommwent)).setText("");
                                        }
                                    } catch (Throwable e) {
                                        throw rethrow(e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network error the typed comment stays in the field so
                                    // it can be sent again.
                                    ToastKt.showToast(Comment.this, "Exception check yout network");
                                }
                            }));
                        }
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                }
            });
            // First load: page is still 0 at this point.
            JSONObject requestBody = new JSONObject();
            requestBody.put("id", this.mainJson.getString("user_id"));
            requestBody.put("token", this.mainJson.getString("token"));
            requestBody.put("post_id", this.postId);
            requestBody.put("page", this.page);
            queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.allComments, requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("success") == 1) {
                            Comment comment = Comment.this;
                            JSONArray data = response.getJSONArray("data");
                            // The server's "data" array itself becomes commentArray, so later
                            // appends go straight into the array the adapter was built on.
                            comment.setCommentArray(data);
                            JSONArray comments = Comment.this.getCommentArray();
                            String userId = Comment.this.getMainJson().getString("user_id");
                            Comment.this.setCommentAdapter(new CommentAdapter(comments, userId, Comment.this));
                            RecyclerView commentList = (RecyclerView) Comment.this.findCachedViewById(ResourceIds.recyclerView);
                            commentList.setAdapter(Comment.this.getAdapter());
                            // Fewer than 20 items marks the last page. For example, 7 comments
                            // clear loadable, while exactly 20 move page from 0 to 1 and leave
                            // loadable true for the scroll listener.
                            if (Comment.this.getCommentArray().length() < 20) {
                                Comment.this.setLoadable(false);
                            } else {
                                Comment nextPage = Comment.this;
                                nextPage.setPage(nextPage.getPage() + 1);
                            }
                            ProgressBar progressBar = (ProgressBar) Comment.this.findCachedViewById(ResourceIds.progressBar);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastKt.showToast(Comment.this, "Exception check yout network");
                    ProgressBar progressBar = (ProgressBar) Comment.this.findCachedViewById(ResourceIds.progressBar);
                    // The spinner is hidden on a network error too, leaving the list empty.
                    progressBar.setVisibility(View.GONE);
                }
            }));
            // Loads the next page of comments while more pages are available.
            ((RecyclerView) findCachedViewById(ResourceIds.recyclerView)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        super.onScrolled(recyclerView, dx, dy);
                        // Clearing the flag first means the many onScrolled calls of one fling
                        // send a single request; only a full page sets it back.
                        if (Comment.this.isLoadable()) {
                            Comment.this.setLoadable(false);
                            JSONObject pageRequest = new JSONObject();
                            pageRequest.put("id", Comment.this.getMainJson().getString("user_id"));
                            pageRequest.put("token", Comment.this.getMainJson().getString("token"));
                            pageRequest.put("post_id", Comment.this.getPostId());
                            pageRequest.put("page", Comment.this.getPage());
                            queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.allComments, pageRequest, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("success") == 1) {
                                            // Each item is appended to the shared array in order,
                                            // and the adapter is refreshed rather than replaced.
                                            for (int index = 0; index < response.getJSONArray("data").length(); index++) {
                                                JSONObject item = response.getJSONArray("data").getJSONObject(index);
                                                Comment.this.getCommentArray().put(item);
                                            }
                                            // recyclerView is the list passed to onScrolled, so
                                            // this refreshes whatever adapter is attached to it.
                                            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                                            listAdapter.notifyDataSetChanged();
                                            // Same stop rule as the first load: 20 or more items
                                            // re-enable loading and advance the page, for example
                                            // from 1 to 2; fewer items end paging for good.
                                            if (response.getJSONArray("data").length() < 20) {
                                                Comment.this.setLoadable(false);
                                            } else {
                                                Comment.this.setLoadable(true);
                                                Comment comment = Comment.this;
                                                comment.setPage(comment.getPage() + 1);
                                            }
                                            Comment comment2 = Comment.this;
                                            String responseText = response.toString();
                                            ToastKt.showToast(comment2, responseText);
                                        }
                                    } catch (Throwable e) {
                                        throw rethrow(e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // After an error loadable stays false, so no further pages are
                                    // requested.
                                    ToastKt.showToast(Comment.this, "Exception check yout network");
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
        // The cast to T is erased at run time, so the original exception propagates as-is. The
        // declared RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
