/*
 * Shows a paged feed of posts fetched by POST to ApiEndpoints.searchPost, using the user_id and
 * token from the login JSON in the Login preferences. The first load, swipe-to-refresh and the
 * scroll listener all send the same body, and only page differs between them. The first two fetch
 * page 0 and give FeedAdapter2 a fresh postsArray, while scrolling fetches the next page and
 * appends it to postsArray. They share page, hasMore and postsArray, and a reply with fewer than
 * 10 posts ends paging.
 */
package peldera.beautifuldpstatus.videostatus2020.home

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.toast.ToastKt
import com.android.volley.Request
import com.android.volley.RequestQueue

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds
import peldera.beautifuldpstatus.videostatus2020.adapter.FeedAdapter2

import org.json.JSONArray
import org.json.JSONObject

class HomeFragment : Fragment() {

    lateinit var rootView: View
    /**
     * The page number put in the next request; the first load and each refresh start from 0, and a
     * successful reply advances it.
     */
    var page = 0
    lateinit var postsArray: JSONArray
    var hasMore = true
    lateinit var userJson: JSONObject
    lateinit var loginPrefs: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.frag_home, container, false)
        loginPrefs = rootView.context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // A missing login entry falls back to an empty object, and then the getString calls for
        // user_id and token throw JSONException, so a saved login holding both keys is required.
        userJson = JSONObject(loginPrefs.getString("login", "{}"))


        postsArray = JSONArray()
        rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).layoutManager = LinearLayoutManager(rootView.context)
        val requestData = JSONObject()
        requestData.put("id", userJson.getString("user_id"))
        requestData.put("token", userJson.getString("token"))
        requestData.put("search", "")
        requestData.put("page", page)
        requestData.put("language_id", loginPrefs.getInt("langvage", 2))
        val request = JsonObjectRequest(
            Request.Method.POST, ApiEndpoints.searchPost, requestData,
            Response.Listener<JSONObject> { response ->
                if (response.getInt("success") == 1) {
                    // This replaces any earlier array, so the feed shows only this page until
                    // scrolling appends more.
                    postsArray = response.getJSONArray("data")
                    Log.e("array main", response.toString())
                    rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).adapter = FeedAdapter2(postsArray)

                    // This moves to 1 whatever the number of posts that came back.
                    page += 1

                    // Fewer than 10 posts counts as the last page: with 7 posts, hasMore becomes
                    // false and the scroll listener never requests page 1.
                    if (postsArray.length() < 10) {
                        hasMore = false
                    }
                    Log.e("json", response.toString())
                } else {
                    // The server reports a failure through a success value other than 1 and puts
                    // its text in message.
                    ToastKt.showToast(rootView.context, response.getString("message"))
                }
            }, Response.ErrorListener {
              // Any Volley error, such as no connection, a timeout or an HTTP error status, shows
              // this fixed text.
              ToastKt.showToast(rootView.context, "Exception check your network")
            })

        // Volley sends the request off the main thread and calls both listeners on the main
        // thread, so they can touch views directly.
        Volley.newRequestQueue(rootView.context).add(request)

        rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).setOnRefreshListener {
            rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).layoutManager = LinearLayoutManager(rootView.context)
            // Resetting page and hasMore before the request lets scrolling resume from page 0,
            // even after a feed that had reached its end.
            page = 0
            hasMore = true
            val requestData = JSONObject()
            requestData.put("id", userJson.getString("user_id"))
            requestData.put("token", userJson.getString("token"))
            requestData.put("search", "")
            requestData.put("page", page)
            requestData.put("language_id", loginPrefs.getInt("langvage", 2))
            val request = JsonObjectRequest(
                Request.Method.POST, ApiEndpoints.searchPost, requestData,
                Response.Listener<JSONObject> { response ->
                    if (response.getInt("success") == 1) {
                        postsArray = response.getJSONArray("data")
                        // A new adapter over the new array drops every page that was appended
                        // before the refresh.
                        rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).adapter = FeedAdapter2(postsArray)

                        page += 1

                        if (postsArray.length() < 10) {
                            hasMore = false
                        }
                        Log.e("json", response.toString())
                    } else {
                       ToastKt.showToast(rootView.context, response.getString("message"))
                    }
                    // The spinner is stopped on success and failure alike, and in the error
                    // listener below, or it would keep spinning.
                    rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).isRefreshing = false
                }, Response.ErrorListener {
                  ToastKt.showToast(rootView.context, "Exception check your network")
                    rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).isRefreshing = false
                })

            Volley.newRequestQueue(rootView.context).add(request)

        }

        rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasMore) {

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // load the next page once the last item is reached
                    val nextPost = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                    // For example, with 10 posts loaded the request is sent once position 9 is
                    // fully visible.
                    if (nextPost) {
                        // Cleared while the page is in flight, so further scroll events send no
                        // second request for it; the reply sets it again.
                        hasMore = false
                        val requestData = JSONObject()
                        requestData.put("id", userJson.getString("user_id"))
                        requestData.put("token", userJson.getString("token"))
                        requestData.put("search", "")
                        requestData.put("page", page)
                        requestData.put("language_id", loginPrefs.getInt("langvage", 2))
                        val request = JsonObjectRequest(
                            Request.Method.POST, ApiEndpoints.searchPost, requestData,
                            Response.Listener<JSONObject> { response ->
                                if (response.getInt("success") == 1) {
                                    Log.e("arraylist new", response.toString())
                                    val responseArray = response.getJSONArray("data")
                                    // New posts are put onto postsArray, the array last given to
                                    // FeedAdapter2, and earlier posts stay in place.
                                    for (index in 0 until responseArray.length()) {
                                        postsArray.put(responseArray.getJSONObject(index))
                                    }
                                    // A full page of 10 advances page and reopens scrolling; a
                                    // short page, such as 3 posts, leaves page as it was and stops
                                    // further requests.
                                    if (responseArray.length() < 10) {
                                        hasMore = false
                                    } else {
                                        page += 1
                                        hasMore = true
                                    }
                                    rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).adapter!!.notifyDataSetChanged()
                                } else {
                                    // page is left unchanged, so reopening hasMore lets the next
                                    // scroll to the bottom retry the same page.
                                    hasMore = true
                                    ToastKt.showToast(rootView.context, response.getString("message"))
                                }
                            }, Response.ErrorListener(fun (_: VolleyError) {
                                // The same retry rule as a rejected reply applies: page stays
                                // unchanged and hasMore is reopened.
                                hasMore = true
                                ToastKt.showToast(rootView.context, "Exception check your network")
                            })
                        )

                        Volley.newRequestQueue(rootView.context).add(request)

                    }
                }

            }

        })

        return rootView
    }

}
