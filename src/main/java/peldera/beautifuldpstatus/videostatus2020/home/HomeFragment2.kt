/*
 * Shows a feed of posts fetched from the search-post endpoint and loads further pages as the list
 * is scrolled. The feed kind comes from a fragment argument and the saved login. onCreateView
 * builds one request body from SharedPreferences and sends it through a Volley queue. It then
 * shows the results either as a vertical list with FeedAdapter2 or, for the video feed, as a
 * two-column staggered grid with VideoStatusAdapter whose data carries inserted marker items. A
 * scroll listener fetches the next page when the last item is visible, and swipe-to-refresh
 * restarts from page 0; the fields page, hasMore, posts and requestJson carry the paging state
 * between these callbacks.
 */
package peldera.beautifuldpstatus.videostatus2020.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import app.toast.ToastKt
import com.android.volley.RequestQueue
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.Login
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.adapter.FeedAdapter2
import peldera.beautifuldpstatus.videostatus2020.adapter.VideoStatusAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instances must be built through newInstance, because onCreateView reads its feed kind with
 * requireArguments, which throws when no arguments bundle was set.
 */
class HomeFragment2 : Fragment() {

    lateinit var mView: View
    /**
     * Selects the request "type": 0 following, 1 popular, 2 image, 3 text, 4 video, and any value
     * above 4 a category taken from the stored categories list.
     */
    var feedType: Int = 0
        private set
    // start the pagination
    var page = 0
    /**
     * Gates the scroll listener, so no page request is sent while this is false. It is cleared
     * while a page request is in flight or after a short page, and set back to true when a request
     * fails so the same page can be retried.
     */
    var hasMore = true
    /**
     * One request body shared by the initial load, every page request and refresh; only its "page"
     * value is rewritten between requests.
     */
    lateinit var requestJson: JSONObject
    /**
     * Backing data of the current adapter, replaced by the initial load and by refresh, and
     * appended to in place by page requests.
     */
    lateinit var posts: JSONArray
    lateinit var loginJson: JSONObject
    lateinit var categoriesJson: JSONArray
    lateinit var loginPrefs: SharedPreferences

    private var cache: HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }

    // Shifts the items from pos onwards one place to the right and puts jsonObj at pos
    fun insertAt(pos: Int, jsonObj: JSONObject, jsonArr: JSONArray) {
        val len = jsonArr.length()
        // Runs only when pos is inside the array; it walks from the end down so each element is
        // copied before its slot is overwritten, e.g. len 5, pos 2 moves 4→5, 3→4, 2→3.
        if (len >= pos + 1) {
            for (i in len downTo pos + 1) {
                jsonArr.put(i, jsonArr.get(i - 1))
            }
        }
        jsonArr.put(pos, jsonObj)
    }

    // Inserts a marker item at every fifth position; the length is read again after each insert
    fun insertPlaceholders(arrayList: JSONArray): JSONArray {

        var i = 0
        // Example with 10 posts: a marker goes in at 4 (length 11, old item 4 moves to 5), then at
        // 9 (length 12). The loop then ends, leaving markers at indices 4 and 9 and returning the
        // same array it was given.
        while (i < arrayList.length()){
            if ((i+1)%5==0){
                val adMarker= JSONObject()
                adMarker.put("name","yes")
                adMarker.put("photo","yes")
                adMarker.put("video","yes")
                insertAt(i, adMarker, arrayList)
            }
            i++
        }
        return arrayList

    }

    /**
     * Member function rather than companion, so it needs an existing instance; it returns a fresh
     * fragment whose only argument is the feed kind under "someInt".
     */
    fun newInstance(x: Int): HomeFragment2 {
        val fragment = HomeFragment2()
        val args = Bundle()
        args.putInt("someInt", x)
        fragment.setArguments(args)
        return fragment
    }

    // Request body without the auth token, for logging
    private fun requestJsonForLog(): String {
        // Round-trips through a string so the token is removed from a separate object and
        // requestJson keeps it.
        val copy = JSONObject(requestJson.toString())
        copy.remove("token")
        return copy.toString()
    }


    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.frag_home, parent, false)
        loginPrefs = mView.context.getSharedPreferences("Login", Context.MODE_PRIVATE)

        // With no saved login the default is "{}", and the getString calls below then throw
        // JSONException for the missing "user_id".
        loginJson = JSONObject(loginPrefs.getString("login", "{}"))
        categoriesJson = JSONArray(loginPrefs.getString("categories", "[]"))
        feedType = requireArguments().getInt("someInt", 0)

        posts = JSONArray()
        requestJson = JSONObject()

        requestJson.put("id", loginJson.getString("user_id"))
        requestJson.put("token", loginJson.getString("token"))
        // The preference key is read as spelled, and language 2 is sent when it was never stored.
        requestJson.put("language_id", loginPrefs.getInt("langvage", 2))
        requestJson.put("page", page)

        requestJson.put("order_by", 0)

        if (feedType==0) {
            requestJson.put("type", "following")
        }

        if (feedType==1){
            requestJson.put("type", "popular")
        }

        if (feedType==2) {
            requestJson.put("type", "image")
        }

        if (feedType==3) {
            requestJson.put("type", "text")
        }
        if (feedType==4) {
            requestJson.put("type", "video")
        }

        // Categories follow the five fixed kinds, so feedType 7 sends the id of categoriesJson[2];
        // an index past the stored list makes getJSONObject throw.
        if (feedType >4) {
            requestJson.put("type", "category")
            requestJson.put("category_id", categoriesJson.getJSONObject(feedType-5).getInt("id"))
        }

        // Request search post
        val requestQueue = Volley.newRequestQueue(mView.context)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, ApiEndpoints.searchPost, requestJson,
                Response.Listener { response ->
                    if (response.getInt("success") == 1) {

                        // The received array becomes the adapter data; after the adapter is set, a
                        // page of fewer than 10 entries turns hasMore off.
                        posts = response.getJSONArray("data")
                        val temp = posts.toString(2)
                        println(temp)

                        // Every feed except video uses a linear list, which is what the scroll
                        // listener's first branch can cast to.
                        if (feedType!=4)
                        {
                            mView.findViewById<RecyclerView>(R.id.posts_recyclerview).layoutManager = LinearLayoutManager(mView.context)
                            mView.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter = FeedAdapter2(posts)
                        }
                        else {
                            // Markers are inserted into posts itself, so the array also seen
                            // through response "data" grows as well.
                            val arrayListMain = insertPlaceholders(posts)
                            posts=arrayListMain
                            mView.findViewById<RecyclerView>(R.id.posts_recyclerview).layoutManager = StaggeredGridLayoutManager(2,
                                    StaggeredGridLayoutManager.VERTICAL)
                            mView.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter = VideoStatusAdapter(mView.context, posts,requestJson)

                        }

                        // Increase page by one
                        page++

                        if (response.getJSONArray("data").length() < 10) hasMore = false
                        else hasMore = true
                        Log.e("json",response.toString())


                    } else {
                        // A non-success reply overwrites the stored login with a blank string,
                        // opens the Login screen and finishes the hosting activity.
                        val username=response.getString("message")
                        ToastKt.showToast(mView.context, username)
                        val editor=loginPrefs.edit()
                        editor.putString("login"," " )
                        editor.apply()
                        editor.commit()
                        startActivity(Intent(mView.context, Login::class.java))
                        (mView.context as Activity).finish()
                    }
                    // Reached after both server outcomes, so the spinner is hidden whether or not
                    // posts arrived.
                    mView.findViewById<ProgressBar>(R.id.progress).visibility= View.GONE
                },
                Response.ErrorListener {
                    ToastKt.showToast(mView.context, "Exception check your network")
                    mView.findViewById<ProgressBar>(R.id.progress).visibility= View.GONE
                     })

        requestQueue.add(jsonObjectRequest)
        // Requests the next page when the last item becomes visible. Which branch runs depends on
        // the layout manager installed by the initial load or refresh.
        mView.findViewById<RecyclerView>(R.id.posts_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (hasMore) {

                    // 1. Check if this is a photo recyclerview
                    try {
                        val recycler = mView.findViewById<RecyclerView>(R.id.posts_recyclerview)
                        // For the video feed the manager is a StaggeredGridLayoutManager, which is
                        // not a LinearLayoutManager; the cast throws and control moves to the
                        // catch branch.
                        val lastVisible = (recycler.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                        Log.e("main image", lastVisible.toString())
                        Log.e("compare image", (recycler.layoutManager as LinearLayoutManager).getItemCount().minus(page).toString())

                        // Fires only when the very last adapter position is on screen, not
                        // earlier.
                        if (lastVisible == (recycler.layoutManager as LinearLayoutManager).getItemCount() - 1) {

                            // Pause loading new data
                            hasMore = false

                            // Add / increase page
                            requestJson.put("page", page)
                            // After the initial load page is 1, so this sends page 1 and leaves
                            // page at 2 for the next request.
                            page++

                            Log.e("arraylist new json", requestJsonForLog())
                            // Request new post
                            val jsonObjectRequest = JsonObjectRequest(
                                Request.Method.POST,
                                ApiEndpoints.searchPost, requestJson,
                                Response.Listener
                                { response ->
                                    if (response.getInt("success") == 1) {
                                        Log.e("arraylist new", response.toString())
                                        // Append new post
                                        for (ix in 0 until response.getJSONArray("data").length()) {
                                            // New items are appended to the existing array and the
                                            // same adapter is notified, so already-shown items
                                            // keep their positions.
                                            val feed =
                                                response.getJSONArray("data").getJSONObject(ix)
                                            posts.put(feed)
                                        }
                                        // Keep paginating only after a full page of 10
                                        if (response.getJSONArray("data").length() != 10) hasMore =
                                            false else hasMore = true
                                        // Update adapter
                                        (mView.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter!!).notifyDataSetChanged()

                                    } else {
                                        // Undoes the increment and reopens loading, so the next
                                        // scroll to the bottom asks for the same page again.
                                        page--
                                        hasMore = true
                                        ToastKt.showToast(
                                            mView.context,
                                            response.getString("message")
                                        )
                                    }
                                },
                                Response.ErrorListener {
                                    page--
                                    hasMore = true
                                    ToastKt.showToast(mView.context, "Exception check your network")
                                }
                            )
                            requestQueue.add(jsonObjectRequest)
                        }
                    } catch (e: Exception) {


                        // 2. Staggered grid of the video feed

                        val staggeredLayoutManager =
                            recyclerView.layoutManager as StaggeredGridLayoutManager
                        // The array is sized by the span count, which is 2 for the grid built
                        // here, so indexes 0 and 1 cover every column.
                        val lastVisibleItemPositions =
                            staggeredLayoutManager.findLastVisibleItemPositions(IntArray(staggeredLayoutManager.getSpanCount()))
                        // The furthest position shown in either column decides whether the end is
                        // reached.
                        val lastVisible = maxOf(
                            lastVisibleItemPositions[0],
                            lastVisibleItemPositions[1]
                        )
                        Log.e("main video", lastVisible.toString())
                        Log.e("compare video", staggeredLayoutManager.getItemCount().minus(1).toString())



                        // Same end-of-list test as the linear branch, applied to the grid's item
                        // count, which includes inserted markers.
                        if (lastVisible == staggeredLayoutManager.getItemCount() - 1) {

                            // Pause loading new data
                            hasMore = false

                            // Add / increase page

                            requestJson.put("page", page)
                            // The page number advances before the reply arrives and is stepped
                            // back in both failure handlers.
                            page++

                            Log.e("arraylist new json", requestJsonForLog())
                            // Request new post
                            val jsonObjectRequest = JsonObjectRequest(
                                Request.Method.POST,
                                ApiEndpoints.searchPost, requestJson,
                                Response.Listener
                                { response ->
                                    if (response.getInt("success") == 1) {
                                        Log.e("arraylist new", response.toString())
                                        // Append new post

                                        val arrayListNew =
                                            response.getJSONArray("data")


                                        // Keep paginating only after a full page of 10
                                        if (response.getJSONArray("data").length() != 10) hasMore =
                                            false else hasMore = true
                                        // Insert placeholder items, then append
                                        insertPlaceholders(arrayListNew)
                                        // Markers are placed by position within this page, e.g. at
                                        // local 4 and 9, before the items are appended after the
                                        // existing posts.
                                        for (j in 0 until arrayListNew.length()) {

                                            val post = arrayListNew.getJSONObject(j)
                                            posts.put(post)
                                        }
                                        (mView.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter!!).notifyDataSetChanged()

                                    } else {
                                        page--
                                        hasMore = true
                                        ToastKt.showToast(
                                            mView.context,
                                            response.getString("message")
                                        )
                                    }
                                },
                                Response.ErrorListener {
                                    // Network failure restores the page number and reopens
                                    // loading, as the server-failure branch does.
                                    page--
                                    hasMore = true
                                    ToastKt.showToast(mView.context, "Exception check your network")

                                }
                            )
                            requestQueue.add(jsonObjectRequest)
                        }

                    }
                }


            }
        })

        // Starts again from page 0 and rebuilds the layout manager and adapter from scratch
        // instead of appending.
        mView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Reset page
            page = 0
            hasMore = true
            // Written into the shared body before sending, so later page requests continue from
            // this reset.
            requestJson.put("page", page)

            Log.e("arraylist new json", requestJsonForLog())
            // Request new post
            val jsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                    ApiEndpoints.searchPost, requestJson,
                    Response.Listener
                    { response ->
                        if (response.getInt("success") == 1) {

                            posts = response.getJSONArray("data")
                            Log.e("array main", response.toString())
                            // Checked before insertPlaceholders below, so the raw page size
                            // decides whether more pages follow.
                            if (posts.length() != 10) hasMore =
                                    false else hasMore = true
                            if (feedType!=4) {
                                mView.findViewById<RecyclerView>(R.id.posts_recyclerview).layoutManager =
                                        LinearLayoutManager(mView.context)
                                mView.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter =
                                        FeedAdapter2(posts)
                            }
                            else {
                                val arrayListMain = insertPlaceholders(posts)
                                posts=arrayListMain
                                mView.findViewById<RecyclerView>(R.id.posts_recyclerview).layoutManager = StaggeredGridLayoutManager(2,
                                        StaggeredGridLayoutManager.VERTICAL)
                                mView.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter = VideoStatusAdapter(mView.context, posts,requestJson)
                            }
                            // Increase page by one
                            page++
                            Log.e("json",response.toString())
                        } else {
                            // Unlike the initial load, a non-success reply here only shows the
                            // message and keeps the user signed in.
                            ToastKt.showToast(mView.context, response.getString("message"))
                        }

                        // Stop refresh
                        mView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    },
                    Response.ErrorListener {
                        ToastKt.showToast(mView.context,"Exception check your network")
                        // The refresh indicator is cleared on network failure as well as after any
                        // server reply.
                        mView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    })
            requestQueue.add(jsonObjectRequest)
        }

        return mView

    }


}
