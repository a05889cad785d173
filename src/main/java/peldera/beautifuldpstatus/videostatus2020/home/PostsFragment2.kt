/*
 * Shows a three-column grid of posts loaded from ApiEndpoints.allSavedPost, requesting the first
 * page on creation, further pages when the list is scrolled to its end, and page 0 again on swipe
 * refresh. All three paths send the same userDetails object as the POST body, with its "page" key
 * overwritten before each send, and they share one request queue. The fields page, hasMore and
 * postsArray carry the paging state between responses: a successful first-page or refresh reply
 * assigns postsArray and installs the adapter, and later pages append to that array.
 */
package peldera.beautifuldpstatus.videostatus2020.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.toast.ToastKt
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds
import peldera.beautifuldpstatus.videostatus2020.adapter.PostAdapter
import org.json.JSONArray
import org.json.JSONObject

class PostsFragment2 : Fragment() {

    lateinit var rootView: View
    lateinit var userDetails: JSONObject
    /**
     * Index of the next page to ask for; it only advances when a reply carries more than 10 items.
     */
    var page: Int = 0
    /**
     * Gates the scroll listener: true lets the next end-of-list scroll send a request.
     */
    var hasMore:Boolean = true
    lateinit var  postsArray : JSONArray

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.frag_home, container, false)
        // requireArguments() throws if the fragment was created without arguments, and the
        // "userditails" string must parse as a JSON object.
        val userDetailsString = requireArguments()!!.getString("userditails")
        userDetails = JSONObject(userDetailsString)
        // put replaces any existing "page" value, so the body always carries the current page
        // number.
        userDetails.put("page", page)
        // One queue per created view; the scroll and refresh listeners capture it, so their
        // requests share it.
        val requestQueue = Volley.newRequestQueue(rootView.getContext())
        val postSuccess =
            JsonObjectRequest(Request.Method.POST, ApiEndpoints.allSavedPost, userDetails, Response.Listener<JSONObject> {
                    // A reply is handled as data only when "success" is 1; otherwise "data" is
                    // read as a message string for the toast.
                    if(it.getInt("success")==1){
                        // GridLayoutManager extends LinearLayoutManager, which is what lets the
                        // scroll listener's cast succeed on this grid.
                        rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).layoutManager =
                            GridLayoutManager(this.rootView.context,3)
                        postsArray = it.getJSONArray("data")
                        rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).adapter =
                            PostAdapter(postsArray)

                        rootView.findViewById<ProgressBar>(ResourceIds.progress).visibility = View.GONE
                        // More than 10 items is read as a full page: 11 items moves page from 0 to
                        // 1 and keeps hasMore true, while 10 or fewer stops further loading.
                        if (it.getJSONArray("data").length() > 10) {
                            page += 1
                            hasMore = true
                        } else {
                            hasMore = false
                        }
                    }else{
                        ToastKt.showToast(rootView.context, it.getString("data"))
                    }
                },
                Response.ErrorListener {
                    // Any Volley failure (timeout, no connection, error status, unparsable body)
                    // ends up here and hides the spinner.
                    ToastKt.showToast(rootView.context, "Exception check your network")
                    rootView.findViewById<ProgressBar>(ResourceIds.progress).visibility = View.GONE
                })
        requestQueue.add(postSuccess)

        // load the next page once the last item is reached
        rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasMore) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // For 24 items this fires once item 23 is fully on screen.
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager!!.getItemCount() - 1) {
                        // Cleared while the page is in flight, so further scroll events send no
                        // second request for it; the reply sets it again.
                        hasMore = false
                        // page already holds the value advanced by the previous reply, so this
                        // asks for the next unseen page.
                        userDetails.put("page", page)
                        requestQueue.add(JsonObjectRequest(
                            Request.Method.POST,
                            ApiEndpoints.allSavedPost,
                            userDetails,
                            Response.Listener<JSONObject> {
                                if(it.getInt("success")==1){
                                    Log.e("arraylist new", "" + it.toString())
                                    // Each new post is appended to postsArray, the array given to
                                    // PostAdapter, and the adapter is notified after the loop.
                                    for (i in 0 until it.getJSONArray("data").length()) {
                                        val post = it.getJSONArray("data").getJSONObject(i)
                                        postsArray.put(post)
                                    }
                                    // Same full-page rule as the first load, so a short page ends
                                    // scroll loading.
                                    if (it.getJSONArray("data").length() > 10) {
                                        page += 1
                                        hasMore = true
                                    } else {
                                        hasMore = false
                                    }
                                    rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView)
                                        .adapter!!.notifyDataSetChanged()
                                }else{
                                    // Restored without advancing page, so the next scroll to the
                                    // end retries the same page; the error listener below does the
                                    // same.
                                    hasMore = true
                                    ToastKt.showToast(rootView.context, it.getString("data"))
                                }
                            },
                            Response.ErrorListener {
                                hasMore = true
                                ToastKt.showToast(rootView.context, "Exception check your network")
                            }))

                    }
                }
            }
        })
        //swipe layout
        rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Reset before the request, so a refresh always starts from the first page.
                page = 0
                userDetails.put("page", page)
                requestQueue.add(JsonObjectRequest(
                    Request.Method.POST,
                    ApiEndpoints.allSavedPost,
                    userDetails,
                    Response.Listener<JSONObject> {
                        if(it.getInt("success")==1){
                            rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).layoutManager =
                                GridLayoutManager(rootView.context,3)
                            // Later pages append into the new first page, as after the first load.
                            postsArray = it.getJSONArray("data")
                            // A fresh adapter replaces the old one, discarding the posts appended
                            // by earlier scroll loads.
                            rootView.findViewById<RecyclerView>(ResourceIds.postsRecyclerView).adapter =
                                PostAdapter(postsArray)
                            // Same full-page rule as the first load: 11 or more items sets hasMore
                            // and moves page to 1.
                            hasMore = postsArray.length() > 10
                            if (hasMore) page += 1
                            // The refresh spinner is cleared on every outcome, including the two
                            // failure branches below.
                            rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).isRefreshing = false
                        }else{
                            ToastKt.showToast(rootView.context, it.getString("data"))
                            rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).isRefreshing = false
                        }
                    },
                    object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            ToastKt.showToast(rootView.context, "Exception check your network")
                            rootView.findViewById<SwipeRefreshLayout>(ResourceIds.refreshLayout).isRefreshing = false
                        }
                    }))
            }
        })

        return rootView
    }

}
