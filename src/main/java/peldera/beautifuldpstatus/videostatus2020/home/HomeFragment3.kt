/*
 * Shows a paged, three-column grid of a user's posts fetched with Volley POST requests to a JSON
 * endpoint. onCreateView binds the views, parses the user details passed in the fragment
 * arguments, and calls getPostDetails for page 0, which installs a PostAdapter over the returned
 * array. Scrolling to the last item requests the next page and appends it, while pull-to-refresh
 * resets to page 0 and replaces the adapter. All three request paths share the page counter, the
 * canLoadMore flag and the userDetails body, and the body's "page" field is overwritten before
 * each request.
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
import app.toast.ToastKt.showToast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.adapter.PostAdapter
import org.json.JSONArray
import org.json.JSONObject

class HomeFragment3 : Fragment() {

    lateinit var rootView: View
    lateinit var postsRecyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Holds the posts currently shown; replaced on first load and on refresh, appended to on each
     * further page.
     */
    lateinit var posts: JSONArray

    /**
     * Request body sent with every call, carrying the current page number under "page".
     */
    lateinit var userDetails: JSONObject

    /**
     * Zero-based page index; raised before a next-page request and lowered back if that request
     * fails.
     */
    var page = 0;
    /**
     * Gates the scroll listener so only one next-page request is pending and none are sent after a
     * short page.
     */
    var canLoadMore = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.frag_home, container, false)
        postsRecyclerView = rootView.findViewById(R.id.posts_recyclerview)
        progressBar = rootView.findViewById(R.id.progress)
        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        posts = JSONArray()


        // requireArguments throws if the fragment has no arguments, and the "userditails" string
        // must parse as a JSON object or the constructor throws.
        userDetails = JSONObject(requireArguments().getString("userditails"))
        userDetails.put("page", page)

        postsRecyclerView.layoutManager = GridLayoutManager(rootView.context, 3)

        // One queue per view, shared by the initial, scroll and refresh requests.
        val queue = Volley.newRequestQueue(rootView.context)
        getPostDetails(queue)


        postsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (canLoadMore) {
                    // The cast holds because GridLayoutManager extends LinearLayoutManager.
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    Log.e("main image", linearLayoutManager.findLastVisibleItemPosition().toString())
                    Log.e("compare image", (linearLayoutManager.itemCount - page).toString())

                    // With 10 items loaded, this fires once position 9 becomes visible.
                    if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.itemCount - 1) { //bottom of list!
                        //get your more data here!
                        canLoadMore = false
                        // canLoadMore was cleared just above so further scroll events queue no
                        // duplicate request before this one answers.
                        page++
                        userDetails.put("page", page)
                        val request = JsonObjectRequest(Request.Method.POST, ApiEndpoints.userPosts, userDetails, Response.Listener { response: JSONObject ->
                            if (response.getInt("success") == 1) {
                                Log.e("arraylist new", response.toString())
                                for (i in 0 until response.getJSONArray("data").length()) {
                                    val arrayObject = response.getJSONArray("data").getJSONObject(i)
                                    posts.put(arrayObject)
                                }

                                // A page shorter than 10 is taken as the last one: 7 new items
                                // stop paging, while 10 keep it on.
                                if (response.getJSONArray("data").length() < 10) {
                                    canLoadMore = false
                                } else {
                                    canLoadMore = true
                                }
                                // posts.put grew the array that was passed to the current
                                // PostAdapter. The !! relies on the first load having set an
                                // adapter before any scroll.
                                postsRecyclerView.adapter!!.notifyDataSetChanged()

                            } else {
                                // The page number is rolled back so the next scroll to the bottom
                                // requests the same page again.
                                page--
                                canLoadMore = true
                                showToast(rootView.context, response.getString("data"))
                            }

                        }, Response.ErrorListener {
                            // Network errors roll back the same way. The next request overwrites
                            // the body's "page" before sending.
                            page--
                            canLoadMore = true
                            showToast(rootView.context, "Exception check your network")
                        })
                        queue.add(request)
                    }
                }
            }
        })

        refreshLayout.setOnRefreshListener {
            // Refresh restarts at page 0 whatever page was reached, and on success swaps in a new
            // array and adapter instead of appending.
            page = 0;
            userDetails.put("page", page)
            val request = JsonObjectRequest(Request.Method.POST, ApiEndpoints.userPosts, userDetails, Response.Listener { response: JSONObject ->
                if (response.getInt("success") == 1) {
                    refreshLayout.isRefreshing = false
                    posts = response.getJSONArray("data")
                    postsRecyclerView.adapter = PostAdapter(posts)
                    progressBar.visibility = View.GONE
                    // Here only a count of exactly 10 keeps paging on, so 7 or 12 items both stop
                    // it.
                    if (response.getJSONArray("data").length() != 10) {
                        canLoadMore = false
                    } else {
                        canLoadMore = true
                    }
                } else {
                    // A failed refresh keeps the old list and canLoadMore, but page stays at 0.
                    showToast(rootView.context, response.getString("data"))
                    refreshLayout.isRefreshing = false
                }
            }, Response.ErrorListener { error: VolleyError? ->
                showToast(rootView.context, "Exception check your network")
                refreshLayout.isRefreshing = false
            })
            queue.add(request)
        }



        return rootView
    }

    private fun getPostDetails(queue: RequestQueue) {
        // Sends the body with page 0, as set in onCreateView.
        val request = JsonObjectRequest(Request.Method.POST, ApiEndpoints.userPosts, userDetails, Response.Listener { response: JSONObject ->
            if (response.getInt("success") == 1) {
                posts = response.getJSONArray("data")
                postsRecyclerView.adapter = PostAdapter(posts)
                // The progress bar is hidden only on success, so a failure leaves it showing.
                progressBar.visibility = View.GONE
                if (response.getJSONArray("data").length() < 10) {
                    canLoadMore = false
                } else {
                    canLoadMore = true
                }

            } else {
                showToast(rootView.context, response.getString("data"))
            }
        }, Response.ErrorListener { showToast(rootView.context, "Exception check your network") })
        queue.add(request)
    }
}
