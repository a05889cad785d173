/*
 * Shows one user's profile screen. On creation it reads the saved login and language JSON from the
 * "Login" preferences, then posts the viewer's id and token, the viewed user_id and page 0 to the
 * profile endpoint. The reply fills the header, the follow buttons and the post list. Scrolling
 * fetches later pages through the same RequestQueue and appends them to the posts array, with page
 * and canLoadMore shared between the callbacks so a pending scroll request blocks further ones.
 * The follower and following rows open Folower with a ready-made request, and the follow buttons
 * post to the follow endpoint, unfollow only after a confirmation dialog. Back and the toolbar up
 * arrow both finish the screen and open Spalsh when it was started from a notification.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.toast.ToastKt;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints;
import peldera.beautifuldpstatus.videostatus2020.AppStrings;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;
import peldera.beautifuldpstatus.videostatus2020.Spalsh;
import peldera.beautifuldpstatus.videostatus2020.adapter.PostProfileAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileView extends AppCompatActivity {
    /**
     * Map from view id to the view found for it; created on first use by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Starts true, so the first scroll event may request page 1. It is set false while a scroll
     * request is pending, and after any page that does not hold exactly 10 posts.
     */
    private boolean canLoadMore = true;
    /**
     * Number of the last page asked for: onCreate sends 0, each scroll request adds 1 before
     * sending, and a failed page subtracts it back.
     */
    private int page;

    /**
     * Posts loaded so far; set from the first reply and extended in place by each later page.
     */
    public JSONArray posts;

    /**
     * Id of the profile being shown, read from the user_id intent extra and sent as user_id in
     * every request.
     */
    public String profileId;

    /**
     * The "Login" preferences file, which holds both saved JSON strings read in onCreate.
     */
    public SharedPreferences loginPrefs;

    /**
     * Saved login object; its user_id and token go into every request as id and token.
     */
    public JSONObject loginJson;

    /**
     * Saved translations; the profile_screen, follower and following keys label this screen.
     */
    public JSONObject langJson;

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // The RuntimeException return type lets callers write throw rethrow(t), and the method
        // never actually returns.
        throw (T) throwable;
    }


    /**
     * findViewById runs on the first lookup of an id and is skipped once a non-null view is
     * stored. A null result is also stored, but get then returns null, so that id is looked up
     * again on the next call.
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

    public final JSONObject getLoginJson() {
        return this.loginJson;
    }

    // The profile response is not kept.
    public final void setProfileData(JSONObject profileData) {
    }

    public final boolean isCanLoadMore() {
        return this.canLoadMore;
    }

    public final int getPage() {
        return this.page;
    }

    public final void setPage(int i) {
        this.page = i;
    }

    public final JSONArray getPosts() {
        return this.posts;
    }

    public final void setPosts(JSONArray posts) {
        this.posts = posts;
    }

    public final String getProfileId() {
        return this.profileId;
    }


    @Override
    public void onBackPressed() {
        // The fromnotification extra decides whether Spalsh is started before this screen
        // finishes, so leaving the profile lands there.
        if (getIntent().getBooleanExtra("fromnotification", false)) {
            startActivity(new Intent(this, Spalsh.class));
        }
        finish();
    }


    public final void setCanLoadMore(boolean z) {
        this.canLoadMore = z;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Any setup failure is rethrown unchanged through rethrow, including a JSONException when
        // the saved login or language JSON lacks a key.
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_profile_view);
            // Every view lookup goes through _$_findCachedViewById, so each view is found once and
            // reused by all the listeners below.
            setSupportActionBar((Toolbar) _$_findCachedViewById(ResourceIds.toolbar));
            // FLAG_SECURE: blocks screenshots of this screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
            this.loginPrefs = sharedPreferences;
            // A missing preference falls back to "{}". That parses, but the getString calls that
            // follow then throw for the absent keys.
            String loginString = this.loginPrefs.getString("login", "{}");
            this.loginJson = new JSONObject(loginString);
            String langString = this.loginPrefs.getString("arraylang", "{}");
            this.langJson = new JSONObject(langString);
            getSupportActionBar().setTitle(this.langJson.getString("profile_screen"));
            TextView followerLabel = (TextView) _$_findCachedViewById(ResourceIds.followestring);
            followerLabel.setText(this.langJson.getString("follower"));
            TextView followingLabel = (TextView) _$_findCachedViewById(ResourceIds.followingstrin);
            followingLabel.setText(this.langJson.getString("following"));
            // Null when the extra is absent; the value is sent as user_id and compared with the
            // logged-in id below.
            String stringExtra = getIntent().getStringExtra("user_id");
            this.profileId = stringExtra;
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.posts_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Request body: id and token identify the viewer, user_id the profile shown, and page
            // is the page number, 0 for this first load.
            JSONObject request = new JSONObject();
            request.put("id", this.loginJson.getString("user_id"));
            request.put("token", this.loginJson.getString("token"));
            request.put("user_id", this.profileId);
            request.put("page", this.page);
            Log.e("request", "user_id: " + this.profileId + ", page: " + this.page);
            // Volley delivers the response on the main thread, so the
            // listener can update views directly.
            final RequestQueue queue = Volley.newRequestQueue(this);
            // First page: the reply fills the header, the follow buttons and the post list, and
            // decides whether scrolling may load more.
            queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.getUserProfile, request, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    try {
                        // Any success value other than 1 skips all view updates and falls through
                        // to the toast below.
                        if (response.getInt("success") == 1) {
                            ProfileView profileView = ProfileView.this;
                            profileView.setProfileData(response);
                            RequestManager requestManager = Glide.with(ProfileView.this);
                            // Sets the default placeholder drawable shown for the avatar.
                            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.default_user_art_g_2));
                            // The profile path from "data" is prefixed with
                            // AppStrings.mediaBaseUrl to form the image URL.
                            requestManager.load(AppStrings.mediaBaseUrl + response.getJSONObject("data").getString("profile")).into((CircleImageView) ProfileView.this._$_findCachedViewById(ResourceIds.profile_image));
                            // fullname goes into the username view, which the follow toasts later
                            // read back; username goes into the name view.
                            TextView usernameView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.username);
                            usernameView.setText(response.getJSONObject("data").getString("fullname"));
                            TextView nameView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.name);
                            nameView.setText(response.getJSONObject("data").getString("username"));
                            TextView followersView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.folowe);
                            // followers, following and totalpost are read from the top level of
                            // the reply, not from data.
                            followersView.setText(String.valueOf(response.getInt("followers")));
                            TextView followingView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.following);
                            followingView.setText(String.valueOf(response.getInt("following")));
                            TextView totalPostView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.totalpost);
                            totalPostView.setText(String.valueOf(response.getInt("totalpost")));
                            // Intrinsics.areEqual compares null-safely, so a null profile id
                            // counts as another user's profile instead of throwing.
                            if (!Intrinsics.areEqual(ProfileView.this.getLoginJson().getString("user_id"), ProfileView.this.getProfileId())) {
                                // friend_yes marks an existing follow and opens the unfollow
                                // dialog, while friend_no starts a follow. Each branch here shows
                                // one of the two and hides the other.
                                if (response.getInt("followed") == 1) {
                                    Button friendYes = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                                    friendYes.setVisibility(View.VISIBLE);
                                    Button friendNo = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                                    friendNo.setVisibility(View.GONE);
                                } else {
                                    Button friendYes = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                                    friendYes.setVisibility(View.GONE);
                                    Button friendNo = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                                    friendNo.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On the viewer's own profile both follow buttons are hidden and
                                // the edit button is shown instead.
                                Button friendYes = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                                friendYes.setVisibility(View.GONE);
                                Button friendNo = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                                friendNo.setVisibility(View.GONE);
                                Button editButton = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.editnew);
                                editButton.setVisibility(View.VISIBLE);
                            }
                            JSONArray postsArray = response.getJSONArray("posts");
                            ProfileView.this.setPosts(postsArray);
                            Log.e("responce", response.toString());
                            RecyclerView postsView = (RecyclerView) ProfileView.this._$_findCachedViewById(ResourceIds.posts_recyclerview);
                            // The adapter gets the posts array, the whole reply and the profile
                            // id. Later pages append to the array returned by getPosts.
                            postsView.setAdapter(new PostProfileAdapter(ProfileView.this.getPosts(), response, ProfileView.this.getProfileId()));
                            // An empty first page reveals the layout view; nothing in this class
                            // hides it again.
                            if (ProfileView.this.getPosts().length() == 0) {
                                LinearLayout emptyLayout = (LinearLayout) ProfileView.this._$_findCachedViewById(ResourceIds.layout);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // A full page is taken to be 10 posts. A reply with exactly 10 keeps
                            // loading enabled, while one with 7 (or 0) is treated as the last page
                            // and stops scroll requests.
                            if (ProfileView.this.getPosts().length() != 10) {
                                ProfileView.this.setCanLoadMore(false);
                                return;
                            } else {
                                ProfileView.this.setCanLoadMore(true);
                                return;
                            }
                        }
                        ToastKt.showToast(ProfileView.this, "Problem on Get Text");
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // A failed first load only shows a toast; canLoadMore keeps its value.
                    ToastKt.showToast(ProfileView.this, "Exception check your network");
                }
            }));
            RecyclerView postsRecyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.posts_recyclerview);
            // RecyclerView calls onScrolled on each scroll step, and with dx and dy of 0 when a
            // layout changes the visible range. The next page is therefore requested on the first
            // such event while canLoadMore is true, without checking how near the list is to its
            // end.
            postsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                    try {
                        super.onScrolled(scrolledView, dx, dy);
                        if (ProfileView.this.isCanLoadMore()) {
                            JSONObject pageRequest = new JSONObject();
                            // page goes up and canLoadMore is cleared before sending, so later
                            // scroll events send nothing until this reply turns loading back on.
                            // Example: after the first load, page goes from 0 to 1 and the body
                            // carries page 1.
                            ProfileView.this.setPage(ProfileView.this.getPage() + 1);
                            ProfileView.this.setCanLoadMore(false);
                            pageRequest.put("id", ProfileView.this.getLoginJson().getString("user_id"));
                            pageRequest.put("token", ProfileView.this.getLoginJson().getString("token"));
                            pageRequest.put("user_id", ProfileView.this.getProfileId());
                            pageRequest.put("page", ProfileView.this.getPage());
                            Log.e("request", "user_id: " + ProfileView.this.getProfileId() + ", page: " + ProfileView.this.getPage());
                            // Same endpoint and body layout as the first load, only with the
                            // increased page; the queue is the one created in onCreate.
                            queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.getUserProfile, pageRequest, new Response.Listener<JSONObject>() {
                                @Override
                                public final void onResponse(JSONObject response) {
                                    try {
                                        Log.e("responce", response.toString());
                                        if (response.getInt("success") == 1) {
                                            int length = response.getJSONArray("posts").length();
                                            // Appends each post of the new page to the existing
                                            // posts array, re-reading the posts array from the
                                            // reply on every pass.
                                            for (int index = 0; index < length; index++) {
                                                ProfileView.this.getPosts().put(response.getJSONArray("posts").getJSONObject(index));
                                            }
                                            RecyclerView postsView = (RecyclerView) ProfileView.this._$_findCachedViewById(ResourceIds.posts_recyclerview);
                                            RecyclerView.Adapter adapter = postsView.getAdapter();
                                            // notifyDataSetChanged redraws the whole list, not
                                            // just the appended rows.
                                            adapter.notifyDataSetChanged();
                                            // Same 10-post rule as the first load: only a full
                                            // page turns loading back on.
                                            if (response.getJSONArray("posts").length() != 10) {
                                                ProfileView.this.setCanLoadMore(false);
                                                return;
                                            } else {
                                                ProfileView.this.setCanLoadMore(true);
                                                return;
                                            }
                                        }
                                        // A non-success reply undoes the page increase, so page
                                        // again names the last page that loaded. canLoadMore keeps
                                        // the false set before sending.
                                        ProfileView.this.setPage(ProfileView.this.getPage() - 1);
                                        ToastKt.showToast(ProfileView.this, "Problem on Get Text");
                                    } catch (Throwable throwable) {
                                        throw rethrow(throwable);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public final void onErrorResponse(VolleyError error) {
                                    // A network failure rolls page back the same way and leaves
                                    // canLoadMore false.
                                    ProfileView.this.setPage(ProfileView.this.getPage() - 1);
                                    ToastKt.showToast(ProfileView.this, "Exception check your network");
                                }
                            }));
                        }
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            // Builds the same body as the profile request but always with page 0, and passes it to
            // Folower as the jsonset string. The follow extra is true here and false for the
            // following row.
            LinearLayout followerLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.follower_layout);
            followerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        JSONObject listRequest = new JSONObject();
                        listRequest.put("id", ProfileView.this.getLoginJson().getString("user_id"));
                        listRequest.put("token", ProfileView.this.getLoginJson().getString("token"));
                        listRequest.put("user_id", ProfileView.this.getProfileId());
                        listRequest.put("page", 0);
                        Intent intent = new Intent(ProfileView.this, Folower.class);
                        intent.putExtra("jsonset", listRequest.toString());
                        intent.putExtra("follow", true);
                        ProfileView.this.startActivity(intent);
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            LinearLayout followingLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.following_layout);
            followingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        JSONObject listRequest = new JSONObject();
                        listRequest.put("id", ProfileView.this.getLoginJson().getString("user_id"));
                        listRequest.put("token", ProfileView.this.getLoginJson().getString("token"));
                        listRequest.put("user_id", ProfileView.this.getProfileId());
                        listRequest.put("page", 0);
                        Intent intent = new Intent(ProfileView.this, Folower.class);
                        intent.putExtra("jsonset", listRequest.toString());
                        intent.putExtra("follow", false);
                        ProfileView.this.startActivity(intent);
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            // friend_no starts a follow. The buttons switch to the followed state at once, before
            // the server answers.
            Button button = (Button) _$_findCachedViewById(ResourceIds.friend_no);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        Button friendYes = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                        friendYes.setVisibility(View.VISIBLE);
                        Button friendNo = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                        friendNo.setVisibility(View.GONE);
                        // Follow body: viewer id and token plus the profile's user_id, with no
                        // page field.
                        JSONObject followRequest = new JSONObject();
                        followRequest.put("id", ProfileView.this.getLoginJson().getString("user_id"));
                        followRequest.put("token", ProfileView.this.getLoginJson().getString("token"));
                        followRequest.put("user_id", ProfileView.this.getProfileId());
                        queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.followUser, followRequest, new Response.Listener<JSONObject>() {
                            @Override
                            public final void onResponse(JSONObject response) {
                                try {
                                    Log.e("foolow", response.toString());
                                    // Success sets the same button state again and toasts the name
                                    // now shown in the username view. The other reply and the
                                    // network error only toast; neither changes the buttons back.
                                    if (response.getInt("success") == 1) {
                                        Button friendYesButton = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                                        friendYesButton.setVisibility(View.VISIBLE);
                                        Button friendNoButton = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                                        friendNoButton.setVisibility(View.GONE);
                                        ProfileView profileView = ProfileView.this;
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("Started Following ");
                                        TextView usernameView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.username);
                                        sb.append(usernameView.getText());
                                        ToastKt.showToast(profileView, sb.toString());
                                        return;
                                    }
                                    ToastKt.showToast(ProfileView.this, "error in follow");
                                } catch (Throwable throwable) {
                                    throw rethrow(throwable);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                ToastKt.showToast(ProfileView.this, "Exception check your network");
                            }
                        }));
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            // friend_yes asks before unfollowing; the dialog cannot be closed by back or by a
            // touch outside it.
            Button button2 = (Button) _$_findCachedViewById(ResourceIds.friend_yes);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(ProfileView.this);
                    builder.title("Confirmation");
                    builder.content("Are you sure do you want to UnFollow?");
                    builder.positiveText("Yes");
                    builder.negativeText("No");
                    builder.cancelable(false);
                    builder.canceledOnTouchOutside(false);
                    builder.neutralText("Cancel");
                    // Only the positive button unfollows; the negative one uses the shared
                    // DismissListener.
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                // Switches to the not-followed state at once. It then sends the
                                // same three fields to the same followUser endpoint as the follow
                                // button, so the body holds nothing that tells the two actions
                                // apart.
                                Button friendYes = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                                friendYes.setVisibility(View.GONE);
                                Button friendNo = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                                friendNo.setVisibility(View.VISIBLE);
                                JSONObject unfollowRequest = new JSONObject();
                                unfollowRequest.put("id", ProfileView.this.getLoginJson().getString("user_id"));
                                unfollowRequest.put("token", ProfileView.this.getLoginJson().getString("token"));
                                unfollowRequest.put("user_id", ProfileView.this.getProfileId());
                                queue.add(new JsonObjectRequest(Request.Method.POST, ApiEndpoints.followUser, unfollowRequest, new Response.Listener<JSONObject>() {
                                    @Override
                                    public final void onResponse(JSONObject response) {
                                        try {
                                            Log.e("foolowno", response.toString());
                                            // Success sets the not-followed state again and toasts
                                            // the user's name; other replies and errors only toast
                                            // and leave the buttons as switched.
                                            if (response.getInt("success") == 1) {
                                                Button friendYesButton = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_yes);
                                                friendYesButton.setVisibility(View.GONE);
                                                Button friendNoButton = (Button) ProfileView.this._$_findCachedViewById(ResourceIds.friend_no);
                                                friendNoButton.setVisibility(View.VISIBLE);
                                                ProfileView profileView = ProfileView.this;
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(" UnFollowing ");
                                                TextView usernameView = (TextView) ProfileView.this._$_findCachedViewById(ResourceIds.username);
                                                sb.append(usernameView.getText());
                                                ToastKt.showToast(profileView, sb.toString());
                                                return;
                                            }
                                            ToastKt.showToast(ProfileView.this, "error in follow");
                                        } catch (Throwable throwable) {
                                            throw rethrow(throwable);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public final void onErrorResponse(VolleyError error) {
                                        ToastKt.showToast(ProfileView.this, "Exception check your network");
                                    }
                                }));
                            } catch (Throwable throwable) {
                                throw rethrow(throwable);
                            }
                        }
                    });
                    builder.onNegative(DismissListener.INSTANCE);
                    builder.show();
                }
            });
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar up arrow is handled here; every other item goes to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Mirrors onBackPressed: the screen finishes, then Spalsh opens only when started from a
        // notification, and the item counts as consumed either way.
        finish();
        if (!getIntent().getBooleanExtra("fromnotification", false)) {
            return true;
        }
        startActivity(new Intent(this, Spalsh.class));
        return true;
    }
}
