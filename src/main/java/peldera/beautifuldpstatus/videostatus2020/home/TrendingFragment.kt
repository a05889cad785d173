/*
 * Shows a paged feed of popular posts, fetched by POST requests to a search endpoint with the
 * saved login as credentials. onCreateView builds one request body, bitmapJson, from the stored
 * login and language. It sends the first page, then reuses that same body for scroll-triggered
 * next pages and for pull-to-refresh, changing only its page and order_by fields. page and hasMore
 * are shared by all three request paths: each success moves page forward, and a page of fewer than
 * 10 items stops further loading. The first response also passes the trending subcategory names to
 * the application object, and a failure code on that request clears the login and opens the login
 * screen.
 */
package peldera.beautifuldpstatus.videostatus2020.home

import android.content.Context
import android.app.Activity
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.toast.ToastKt.showToast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import peldera.beautifuldpstatus.videostatus2020.AppApplication
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.Login
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.adapter.FeedAdapter2
import org.json.JSONArray
import org.json.JSONObject
import java.util.Random

class TrendingFragment : Fragment() {
    lateinit var postJson: JSONArray
    private var cache: HashMap<Any, Any>? = null
    /**
     * Index of the next page to ask for. It starts at 0 and is raised after each successful first
     * load or refresh, or just before a scroll request, which lowers it again if that request
     * fails.
     */
    var page: Int = 0
    var trending = JSONArray()
    /**
     * Gate for the scroll listener. It is set false while a scroll request is in flight, and also
     * when a page returns fewer than 10 items.
     */
    var hasMore = true
    lateinit var trendingList: ArrayList<String>
    /**
     * Pool that pickRandomOrder draws from. It needs at least two distinct values, or the retry
     * recursion never ends.
     */
    private var randomOrders = arrayListOf(0, 1, 2, 3)
    var orderBy = 0
        private set
    lateinit var bitmapJson: JSONObject
    lateinit var mainJson: JSONObject
    lateinit var loginPrefs: SharedPreferences
    lateinit var mView: View

    /**
     * Empties the cache map when the view goes away; while the map is null, the safe call does
     * nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }

    /**
     * Builds a separate fragment with "someInt" in its arguments. onCreateView calls
     * requireArguments, which throws IllegalStateException if a fragment has no arguments.
     */
    fun newInstance(someInt: Int): TrendingFragment {
        val myFragment = TrendingFragment()

        val args = Bundle()
        args.putInt("someInt", someInt)
        myFragment.arguments = args

        return myFragment
    }

    /**
     * Draws uniformly from randomOrders and recurses until the draw differs from the current
     * orderBy, so every call changes the order. For example, with orderBy at 0, a draw of 0
     * retries, and a draw of 2 sets orderBy to 2.
     */
    fun pickRandomOrder() {
        val oldOrder = orderBy
        val allOrders = randomOrders.size
        val random = Random()
        val randNum = random.nextInt(allOrders) // between 0 (inclusive) and 4 (exclusive)
        val order_by = randomOrders[randNum]
        if (order_by != oldOrder) {
            orderBy = randomOrders[randNum]
        } else {
            pickRandomOrder()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.frag_home_trending, container as ViewGroup?, false)
        mView = view

        // The private "Login" preferences hold the session JSON under "login" and the language
        // under "langvage".
        loginPrefs = mView.context.getSharedPreferences("Login", Context.MODE_PRIVATE)

        // A missing login yields an empty object, so the getString("user_id") call below then
        // throws JSONException.
        mainJson = JSONObject(loginPrefs.getString("login", "{}"))
        JSONArray(loginPrefs.getString("categories", "[]"))
        requireArguments().getInt("someInt", 0)
        postJson = JSONArray()
        //defining Recycler view
        mView.findViewById<RecyclerView>(R.id.posts_recyclerview)
            .layoutManager = LinearLayoutManager(mView.context)
        //array list for trending
        trendingList = ArrayList<String>()
        //giving data for json object
        bitmapJson = JSONObject()
        //add details for search in bitmap json object
        bitmapJson.put("id", mainJson.getString("user_id"))
        bitmapJson.put("token", mainJson.getString("token"))
        // Falls back to language 2 when no language is stored.
        bitmapJson.put("language_id", loginPrefs.getInt("langvage", 2))
        // page is still 0 here, so the first request asks for page 0 with the current orderBy.
        bitmapJson.put("page", page)
        bitmapJson.put("order_by", orderBy)
        bitmapJson.put("type", "popular")

        // A single queue serves the first load, scroll and refresh requests of this view.
        val queue = Volley.newRequestQueue(mView.context)
        val url = ApiEndpoints.searchPost
        val jsonObjectRequestHomeJson = JsonObjectRequest(
            Request.Method.POST, url, bitmapJson,

            Response.Listener<JSONObject> { response ->
                if (response.getInt("success") == 1) {
                    // Kept in a field so the refresh handler can rebuild trendingList from it
                    // later.
                    trending = response.getJSONArray("trending")
                    // Underscores become spaces, for example "a_b" becomes "a b".
                    for (i in 0 until trending.length()) {
                        trendingList.add(
                            trending.getJSONObject(i).getString("sub_category").replace("_", " ")
                        )
                    }
                    // These casts throw ClassCastException unless the context is an Activity whose
                    // application is AppApplication.
                    val activity = mView.context as Activity
                    val application = activity.application as AppApplication
                    application.setTrendingData(trendingList, trending)

                    // Later pages are appended into this same JSONArray object, followed by
                    // notifyDataSetChanged on the adapter.
                    postJson = response.getJSONArray("data");
                    mView.findViewById<RecyclerView>(R.id.posts_recyclerview)
                        .adapter =
                        FeedAdapter2(postJson)
                    // After the first load page becomes 1, and a short page such as 7 items marks
                    // the end of the feed.
                    page++
                    if (response.getJSONArray("data").length() < 10) {
                        hasMore = false
                    } else {
                        hasMore = true
                    }
                    Log.e("json", response.toString())
                } else {
                    // Any success value other than 1 is treated as a rejected session.
                    showToast(mView.context, response.getString("message"))
                    // clear the stored login and return to the login screen
                    val editor = loginPrefs.edit()
                    // Overwrites the stored login with a single space before the login screen
                    // opens.
                    editor.putString("login", " ")
                    editor.apply()
                    editor.commit()
                    startActivity(Intent(mView.context, Login::class.java))
                    (mView.context as Activity).finish()
                }
                // Reached on both branches, so the spinner hides whether or not the session was
                // accepted.
                mView.findViewById<ProgressBar>(R.id.progress).visibility =
                    View.GONE
            },

            Response.ErrorListener { error ->
                //Handling error
                showToast(mView.context, "Exception check your network")
                // On a network error no adapter is set and page stays 0.
                mView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            })
        queue.add(jsonObjectRequestHomeJson)
        //scroll listener
        mView.findViewById<RecyclerView>(R.id.posts_recyclerview)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Called for every scroll movement, so hasMore also acts as a lock against
                // repeated requests.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (hasMore) {
                        val layoutManager =
                            recyclerView.layoutManager as LinearLayoutManager
                        Log.e("main", layoutManager.findLastVisibleItemPosition().toString())
                        Log.e("compare", (layoutManager.getItemCount() - 1).toString())
                        // Fires when the final row is visible; for example, with 10 items the last
                        // visible position 9 equals 10 - 1.
                        if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                            // Cleared before sending, so further scroll events queue no duplicate
                            // page request until the response sets it again.
                            hasMore = false
                            // The body gets the current page before the counter moves on. After
                            // the first load this requests page 1 and leaves page at 2.
                            bitmapJson.put("page", page)
                            page++
                            Log.e("arraylist new json", bitmapJson.toString())
                            val jsonObjectRequestScroll = JsonObjectRequest(
                                Request.Method.POST, ApiEndpoints.searchPost,
                                bitmapJson,
                                Response.Listener<JSONObject> { response ->
                                    if (response.getInt("success") == 1) {
                                        Log.e("arraylist new", response.toString())
                                        for (i in 0 until response.getJSONArray("data").length()) {
                                            val posList =
                                                response.getJSONArray("data").getJSONObject(
                                                    i
                                                )
                                            // Each new item is appended in place to the array the
                                            // current adapter was built over.
                                            postJson.put(posList)
                                        }
                                        // As on the first load, fewer than 10 new items ends
                                        // paging.
                                        if (response.getJSONArray("data").length() < 10) {
                                            hasMore = false
                                        } else {
                                            hasMore = true
                                        }
                                        mView.findViewById<RecyclerView>(
                                            R.id.posts_recyclerview
                                        ).adapter!!.notifyDataSetChanged()
                                    } else {
                                        // Rolls page back so the next scroll to the bottom retries
                                        // the same page, and re-opens the gate.
                                        page--
                                        hasMore = true
                                        showToast(
                                            mView.context,
                                            response.getString("message")
                                        )
                                    }
                                },
                                Response.ErrorListener { error ->
                                    //Handling error
                                    page--
                                    hasMore = true
                                    // Network errors undo the page step in the same way as a
                                    // failure code.
                                    showToast(
                                        mView.context,
                                        "Exception check your network"
                                    )
                                })
                            queue.add(jsonObjectRequestScroll)
                        }
                    }
                }
            })
        //swipe refresh listner
        mView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Refresh restarts at page 0 with a newly picked order, written into the
                    // shared body before sending.
                    page = 0
                    hasMore = true
                    pickRandomOrder()
                    bitmapJson.put("order_by", orderBy)
                    bitmapJson.put("page", page)
                    Log.e("array main", orderBy.toString())

                    val jsonObjectRequestRefresh = JsonObjectRequest(
                        Request.Method.POST, ApiEndpoints.searchPost, bitmapJson,
                        Response.Listener<JSONObject> { response ->
                            if (response.getInt("success") == 1) {
                                // Replaces postJson with a new array and a new adapter, so later
                                // scroll pages append to this new array.
                                postJson = response.getJSONArray("data")
                                Log.e("array main", response.toString())
                                mView.findViewById<RecyclerView>(R.id.posts_recyclerview)
                                    .adapter =
                                    FeedAdapter2(
                                        postJson
                                    )
                                page++
                                trendingList = ArrayList()
                                // Rebuilds trendingList from the array saved by the first load.
                                // Unlike the first load, it keeps underscores and does not pass
                                // the list to the application.
                                for (i in 0 until trending.length()) {
                                    trendingList.add(
                                        trending.getJSONObject(i).getString("sub_category")
                                    )
                                }
                                if (postJson.length() < 10) {
                                    hasMore = false
                                } else {
                                    hasMore = true
                                }
                                Log.e("json", response.toString())

                            } else {
                                showToast(
                                    mView.context,
                                    response.getString("message")
                                )
                            }
                            // The refresh spinner stops on both branches here, and in the error
                            // listener below.
                            mView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                                false
                        },
                        Response.ErrorListener { error ->
                            //Handling error
                            showToast(
                                mView.context,
                                "Exception check your network"
                            )
                            mView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                        })

                    queue.add(jsonObjectRequestRefresh)
                }
            })

        return mView
    }
}
