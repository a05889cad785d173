/*
 * Runs a combined search of posts, users and tags, and shows each kind of result in its own tab
 * with endless scrolling. A tap on the search button, or Enter in the text field, posts the query
 * with the stored login id, token and language to one endpoint, which returns all three lists.
 * Their arrays feed three RecyclerView adapters, and the paging counters are reset. Scrolling a
 * list to its last item then posts the same shared params, with a "page" and a "type", to a second
 * endpoint and appends the returned items to that list's array. Each list has a page counter and a
 * hasMore flag, shared between its scroll listener and its replies, so it has at most one page
 * request in flight and stops paging after a short page.
 */
package peldera.beautifuldpstatus.videostatus2020.home

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ViewShaker
import peldera.beautifuldpstatus.videostatus2020.adapter.FeedAdapter2
import peldera.beautifuldpstatus.videostatus2020.adapter.TagAdapter
import peldera.beautifuldpstatus.videostatus2020.adapter.UserAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * All views and listeners are built in onCreateView; the fields below hold state shared between
 * the search reply, the tab labels and the three scroll listeners.
 */
class SearchFragment : Fragment() {


    lateinit var rootView : View
    lateinit var loginPrefs : SharedPreferences
    /**
     * UI strings are read from this object by key, such as the hint for the search field.
     */
    lateinit var languageJson : JSONObject

    /**
     * These are set only by a search reply; the page replies append to them, so a search must have
     * answered before any page arrives.
     */
    lateinit var userJson : JSONArray
    lateinit var postJson : JSONArray
    lateinit var tagJson : JSONArray

    /**
     * This is only ever cleared, when the view is destroyed; a null value is left as it is.
     */
    private var cache: HashMap<*, *>? = null

    /**
     * Each counter is the next page number its list sends; it is raised when a request goes out
     * and lowered again if the request fails.
     */
    var userPage = 1
    var postPage = 1
    var tagPage = 1



    /**
     * A flag is true while its list may ask for another page; it is false while a page request is
     * in flight or after a short page.
     */
    var postHasMore = true
    var userHasMore = true
    var tagHasMore = true

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    fun hideKeyboard(activity: Activity) {
        val inputManager = activity.getSystemService("input_method") as InputMethodManager
        val currentFocusedView = activity.currentFocus
        // With no focused view, a new View that is not attached to a window supplies the token.
        inputManager.hideSoftInputFromWindow((currentFocusedView ?: View(activity)).windowToken, 0)
    }

    /**
     * Inflates the search layout, reads the login and language data from the "Login" preferences
     * and wires every listener; all later behaviour runs from these listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                           savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.search, container, false)
        loginPrefs = rootView.context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The "{}" default gives an empty object, and getString throws JSONException for a missing
        // key, so the hint lookup below needs "search_here" to be stored.
        languageJson = JSONObject(loginPrefs.getString("arraylang", "{}"))

        rootView.findViewById<EditText>(R.id.searchText).requestFocus()
        rootView.findViewById<EditText>(R.id.searchText).hint = languageJson.getString("search_here")


        val imm = rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Opens the keyboard at once so the focused search field can take typing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)

        rootView.findViewById<RecyclerView>(R.id.usersList).layoutManager = LinearLayoutManager(rootView.context)
        rootView.findViewById<RecyclerView>(R.id.postList).layoutManager = LinearLayoutManager(rootView.context)
        rootView.findViewById<RecyclerView>(R.id.tagsList).layoutManager = LinearLayoutManager(rootView.context)

        // One params object serves the search and all three page requests; each put overwrites its
        // key, so a search sent after scrolling still carries the last "page" and "type" as well.
        var params = JSONObject()
        var loginJson = JSONObject(loginPrefs.getString("login", "{}"))
        params.put("id", loginJson.getString("user_id"))
        params.put("token", loginJson.getString("token"))
        // The key read here is "langvage", and 2 is used when it is absent.
        params.put("language_id", loginPrefs.getInt("langvage", 2))

        // Enter hides the keyboard and then takes the same path as a tap on the search button.
        rootView.findViewById<EditText>(R.id.searchText).setOnKeyListener { view, i, keyEvent ->
            if(keyEvent!!.keyCode == KeyEvent.KEYCODE_ENTER){
                hideKeyboard(rootView.context as Activity)
                rootView.findViewById<FloatingActionButton>(R.id.searchButton).callOnClick()
            }
            // Returning false leaves the key event to the field's own handling as well.
            false
        }
        rootView.findViewById<FloatingActionButton>(R.id.searchButton).setOnClickListener{
            // An empty field sends nothing; the field is shaken instead.
            if(rootView.findViewById<EditText>(R.id.searchText).text.isNotEmpty()){
                // The query is put on the shared params and replaces any earlier query.
                params.put("search",rootView.findViewById<EditText>(R.id.searchText).text.toString())
                Log.e("userseqarch", params.toString())
                // Each request builds a new Volley queue from the view's context; Volley delivers
                // the replies on the main thread, where they touch views and fields.
                Volley.newRequestQueue(rootView.context).add(JsonObjectRequest(Request.Method.POST, ApiEndpoints.userSearchAll, params,
                    { response ->
                        postJson = response.getJSONArray("posts")
                        // The reply must hold "posts", "users" and "tags" arrays; getJSONArray
                        // throws if any of them is missing.
                        userJson = response.getJSONArray("users")
                        tagJson = response.getJSONArray("tags")
                        // New adapters, built from the arrays just read, replace any adapters from
                        // an earlier search.
                        rootView.findViewById<RecyclerView>(R.id.postList).adapter = postJson.let { it1 -> FeedAdapter2(it1) }
                        rootView.findViewById<RecyclerView>(R.id.tagsList).adapter = tagJson.let { it1 -> TagAdapter(it1) }
                        rootView.findViewById<RecyclerView>(R.id.usersList).adapter = userJson.let { it1 -> UserAdapter(it1) }
                        // Each list of the new search pages from its start.
                        postPage = 1; tagPage = 1; userPage = 1
                        postHasMore = true; tagHasMore = true; userHasMore = true
                        // Shows the tab bar and selects the posts tab, the same state a tap on
                        // posttag gives.
                        rootView.findViewById<LinearLayout>(R.id.tablayout).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.userrtag).background = rootView.resources.getDrawable(R.drawable.round_background)
                        rootView.findViewById<TextView>(R.id.posttag).background = rootView.resources.getDrawable(R.drawable.rounded_green)
                        rootView.findViewById<TextView>(R.id.taguser).background = rootView.resources.getDrawable(R.drawable.round_background)
                        rootView.findViewById<CoordinatorLayout>(R.id.layoutpost).visibility = View.VISIBLE
                        rootView.findViewById<CoordinatorLayout>(R.id.layouttags).visibility = View.GONE
                        rootView.findViewById<CoordinatorLayout>(R.id.layoutuser).visibility = View.GONE
                        Log.e("getjson", response.toString())
                    },
                    {
                        // A network or parse failure of the search shows a toast and leaves the
                        // earlier results and the paging state as they were.
                        ToastKt.showToast(rootView.context, "Exception check your network")
                    }))
            }else{
                ViewShaker.playShakeAnimation(rootView.findViewById(R.id.searchText),rootView.context)
            }
        }
        // Each of the three tab handlers gives the green background to its own label and shows
        // only its own layout: posttag shows posts, userrtag shows users and taguser shows tags.
        rootView.findViewById<TextView>(R.id.posttag).setOnClickListener{
            rootView.findViewById<TextView>(R.id.userrtag).background = resources.getDrawable(R.drawable.round_background)
            rootView.findViewById<TextView>(R.id.posttag).background = resources.getDrawable(R.drawable.rounded_green)
            rootView.findViewById<TextView>(R.id.taguser).background = resources.getDrawable(R.drawable.round_background)
            rootView.findViewById<CoordinatorLayout>(R.id.layoutpost).visibility = View.VISIBLE
            rootView.findViewById<CoordinatorLayout>(R.id.layouttags).visibility = View.GONE
            rootView.findViewById<CoordinatorLayout>(R.id.layoutuser).visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.userrtag).setOnClickListener{
            rootView.findViewById<TextView>(R.id.userrtag).background = resources.getDrawable(R.drawable.rounded_green)
            rootView.findViewById<TextView>(R.id.posttag).background = resources.getDrawable(R.drawable.round_background)
            rootView.findViewById<TextView>(R.id.taguser).background = resources.getDrawable(R.drawable.round_background)
            rootView.findViewById<CoordinatorLayout>(R.id.layoutpost).visibility = View.GONE
            rootView.findViewById<CoordinatorLayout>(R.id.layouttags).visibility = View.GONE
            rootView.findViewById<CoordinatorLayout>(R.id.layoutuser).visibility = View.VISIBLE
        }
        rootView.findViewById<TextView>(R.id.taguser).setOnClickListener{
            rootView.findViewById<TextView>(R.id.userrtag).background = resources.getDrawable(R.drawable.round_background)
            rootView.findViewById<TextView>(R.id.posttag).background = resources.getDrawable(R.drawable.round_background)
            rootView.findViewById<TextView>(R.id.taguser).background = resources.getDrawable(R.drawable.rounded_green)
            rootView.findViewById<CoordinatorLayout>(R.id.layoutpost).visibility = View.GONE
            rootView.findViewById<CoordinatorLayout>(R.id.layouttags).visibility = View.VISIBLE
            rootView.findViewById<CoordinatorLayout>(R.id.layoutuser).visibility = View.GONE
        }
        // Each list requests its next page once its last item is visible
        rootView.findViewById<RecyclerView>(R.id.postList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This runs on every scroll step, so the hasMore flag is what keeps a burst of scroll
            // events from sending the same page request twice.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(postHasMore){
                    // With an empty list, the last visible position is -1 and the item count minus
                    // one is also -1, so the bottom check passes then too.
                    val layoutManager: LinearLayoutManager =
                        rootView.findViewById<RecyclerView>(R.id.postList).layoutManager as LinearLayoutManager
                    Log.e("main", layoutManager.findLastCompletelyVisibleItemPosition().toString())
                    Log.e("compare", (layoutManager.getItemCount() - 2).toString())
                    // Fires only when findLastCompletelyVisibleItemPosition() equals getItemCount() - 1, and
                    // not again while its page is in flight.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {

                        // Cleared while the page is in flight; the reply sets it again.
                        postHasMore = false
                        // For example, right after a search postPage is 1, so this sends page 1
                        // and postPage becomes 2; a full reply leaves it at 2 for the next
                        // request.
                        params.put("page", postPage)
                        postPage += 1
                        // "type" picks the list kind at the shared endpoint; both it and "page"
                        // stay in params afterwards.
                        params.put("type", "post")
                        Log.e("arraylist new json", params.toString())
                        Volley.newRequestQueue(rootView.context).add(JsonObjectRequest(Request.Method.POST, ApiEndpoints.userSearchTypeAll, params,
                            { response ->
                                if(response.getInt("success")==1){
                                    Log.e("arraylist new", response.toString())
                                    for(i in 0 until response.getJSONArray("data").length()){
                                        var post = response.getJSONArray("data").getJSONObject(i)
                                        // New items go after the existing ones, so earlier
                                        // positions do not move.
                                        postJson.put(post)
                                    }
                                    // A page of fewer than 10 items is taken as the last one.
                                    // After that, this list makes no more page requests until a
                                    // new search.
                                    if(response.getJSONArray("data").length() < 10){
                                        postHasMore = false
                                    } else {
                                        postHasMore = true
                                    }
                                    // This needs the adapter that the search reply set.
                                    rootView.findViewById<RecyclerView>(R.id.postList).adapter!!.notifyDataSetChanged()
                                }
                                else{
                                    // Undoes the page bump and allows paging again, so the next
                                    // scroll to the bottom asks for the same page; for example,
                                    // postPage 2 drops back to 1.
                                    postPage -= 1
                                    postHasMore = true
                                }
                            },
                            {
                                // A network failure takes the same rollback as a rejected reply.
                                postPage -= 1
                                postHasMore = true
                            }))
                    }
                }

            }
        })
        // The tag list pages in the same way as the post list, using tagPage, tagHasMore and the
        // type "tag".
        rootView.findViewById<RecyclerView>(R.id.tagsList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(tagHasMore){
                    val layoutManager: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager

                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {

                        // Cleared while the page is in flight; the reply sets it again.
                        tagHasMore = false
                        // The page number goes out before the counter is raised, so the request
                        // and the counter differ by one until the reply.
                        params.put("page", tagPage)
                        tagPage += 1
                        params.put("type", "tag")
                        Log.e("arraylist new json", params.toString())
                        Volley.newRequestQueue(rootView.context).add(JsonObjectRequest(Request.Method.POST, ApiEndpoints.userSearchTypeAll, params,
                            { response ->
                                if(response.getInt("success")==1){
                                    Log.e("arraylist new", response.toString())
                                    for(i in 0 until response.getJSONArray("data").length()){
                                        var tag = response.getJSONArray("data").getJSONObject(i)
                                        tagJson.put(tag)
                                    }
                                    // The same 10-item rule as for posts: for example, a reply of
                                    // 4 tags ends tag paging until the next search sets tagHasMore
                                    // again.
                                    if(response.getJSONArray("data").length() < 10){
                                        tagHasMore = false
                                    } else {
                                        tagHasMore = true
                                    }
                                    rootView.findViewById<RecyclerView>(R.id.tagsList).adapter!!.notifyDataSetChanged()
                                }
                                else{
                                    // A rejected reply rolls tagPage back and allows paging again,
                                    // so the same page is asked for next time.
                                    tagPage -= 1
                                    tagHasMore = true
                                }
                            },
                            {
                                // A network failure takes the same rollback.
                                tagPage -= 1
                                tagHasMore = true
                            }))
                    }
                }
            }
        })
        // The user list pages in the same way, using userPage, userHasMore and the type "user".
        rootView.findViewById<RecyclerView>(R.id.usersList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(userHasMore){
                    val layoutManager: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager

                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {

                        // Cleared while the page is in flight; the reply sets it again.
                        userHasMore = false
                        params.put("page", userPage)
                        userPage += 1
                        params.put("type", "user")
                        Log.e("arraylist new json", params.toString())
                        Volley.newRequestQueue(rootView.context).add(JsonObjectRequest(Request.Method.POST, ApiEndpoints.userSearchTypeAll, params,
                            { response ->
                                if(response.getInt("success")==1){
                                    Log.e("arraylist new", response.toString())
                                    for(i in 0 until response.getJSONArray("data").length()){
                                        var user = response.getJSONArray("data").getJSONObject(i)
                                        userJson.put(user)
                                    }
                                    // A reply of fewer than 10 users ends paging for this list
                                    // until the next search.
                                    if(response.getJSONArray("data").length() < 10){
                                        userHasMore = false
                                    } else {
                                        userHasMore = true
                                    }
                                    rootView.findViewById<RecyclerView>(R.id.usersList).adapter!!.notifyDataSetChanged()
                                }
                                else{
                                    // A rejected reply rolls userPage back and allows paging
                                    // again.
                                    userPage -= 1
                                    userHasMore = true
                                }
                            },
                            {
                                // A network failure takes the same rollback.
                                userPage -= 1
                                userHasMore = true
                            }))
                    }
                }
            }
        })
        // The same view stays in rootView, and every listener above looks up its views through it.
        return rootView
    }
}
