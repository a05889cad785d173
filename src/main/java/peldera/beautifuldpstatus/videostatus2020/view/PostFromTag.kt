/*
 * Shows a paginated feed of posts for one tag and lets the user start a text, image or video post
 * tagged with that tag. onCreate reads login and language data from the "Login" preferences,
 * builds one shared requestParams object and posts it to the tag search endpoint. The scroll
 * loader and the pull-to-refresh handler reuse that same object, changing only its page field. The
 * shared posts array, the page counter and the hasMore flag tie these three loaders together.
 * Picker results come back through onActivityResult, which passes the chosen media and the tag on
 * to the posting screens.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.toast.ToastKt.showToast
import com.android.volley.RequestQueue
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds
import peldera.beautifuldpstatus.videostatus2020.adapter.FeedAdapter2
import org.json.JSONArray
import org.json.JSONObject

class PostFromTag : AppCompatActivity() {

    /**
     * The one array behind FeedAdapter2. The first load and refresh replace it, while scroll loads
     * append to it in place, which is why notifyDataSetChanged is enough in the scroll handler.
     */
    lateinit var posts: JSONArray
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var sheetView: View
    lateinit var loginData: JSONObject
    lateinit var requestParams: JSONObject
    /**
     * Index of the next page to request. It goes up after each successful full page, so it points
     * past the last page loaded.
     */
    var page = 0
    /**
     * Created lazily by findView and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null
    lateinit var loginPrefs: SharedPreferences
    lateinit var langJson: JSONObject
    /**
     * Gates the scroll loader. It is false while a page request is pending, and also after a short
     * page (fewer than 10 items) has shown the end of the list.
     */
    var hasMore = true
    /**
     * tagid and name are filled from the launching intent in onCreate and passed on to every
     * posting screen.
     */
    var tagid = ""
    var name = ""
    /**
     * Request code 102 must match the onActivityResult branch that opens PostImage.
     */
    private fun openImagePicker(){
        var pickIntent = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.setType("image/*")
        startActivityForResult(Intent.createChooser(pickIntent,"Select Picture"),102)
    }

    /**
     * Request code 104 sends the result to the video branch of onActivityResult.
     */
    private fun openVideoPicker(){
        var pickIntent = Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        pickIntent.setType("video/*")
        startActivityForResult(Intent.createChooser(pickIntent,"Select Video"),104)
    }

    /**
     * Both branches need RESULT_OK and non-null data, so a cancelled picker does nothing. The
     * outer try logs any failure instead of letting it crash the screen.
     */
    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resCode, data)
        try {
            if(reqCode == 102 && resCode == RESULT_OK && data != null){
                var imaguri = data.data
                var intent = Intent(this,PostImage::class.java)
                intent.putExtra("imaguri",imaguri.toString())
                intent.putExtra("uses",true)
                intent.putExtra("tagid",tagid)
                intent.putExtra("name",name)

                startActivity(intent)
            }
            if(reqCode == 104 && resCode == RESULT_OK && data != null){
                val videoUri = data.data
                val projection = arrayOf(MediaStore.Video.Media.DATA)
                // Queries the DATA column to turn the content URI into a file path for PostVideo.
                // The !! calls throw if the URI or the cursor is null, and the outer catch logs
                // that.
                var cursor = contentResolver.query(videoUri!!, projection, null, null, null)!!
                cursor.moveToFirst()
                val filePath = cursor.getString(cursor.getColumnIndex(projection[0]))
                cursor.close()
                // Without a path, no video screen opens and nothing is shown to the user.
                if(filePath!=null) {
                    try {
                        // MediaPlayer is used only to read the duration in milliseconds and is
                        // released right after.
                        val retriever = MediaPlayer.create(this, videoUri)
                        val duration = retriever.duration
                        retriever.release()
                        // Integer division gives whole seconds. For example, 600999 ms gives 600
                        // and passes, while 601000 ms gives 601 and is rejected with a toast.
                        if (duration / 1000 > 600) {
                            showToast(this,"Select Less or 30 sec video")
                        } else {
                            var imaguri = data.data
                            var intent = Intent(this, PostVideo::class.java)
                            intent.putExtra("imaguri", imaguri.toString())
                            intent.putExtra("filePath", filePath)
                            intent.putExtra("uses", true)
                            intent.putExtra("tagid", tagid)
                            intent.putExtra("name", name)
                            startActivity(intent)

                        }
                    }catch (e: Exception){
                        Log.e("erroer",e.toString())
                        e.printStackTrace()
                    }
                }


            }


        }catch (e: Exception){
            Log.e("erroer",e.toString())
        }
    }
    /**
     * Closes the screen directly instead of running the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_from_tag)
        val toolbarId = ResourceIds.toolbar
        // The findView casts are unchecked, so the layout must contain these ids with these view
        // types.
        setSupportActionBar(findView(toolbarId) as Toolbar)
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = intent.getStringExtra("name")
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The defaults stop the JSON parsing from failing when preferences are empty. However,
        // getString on langJson and loginData throws if a key is missing, so language data and a
        // login must already be stored.
        val languageString = loginPrefs.getString("arraylang", "{}")
        langJson = JSONObject(languageString)
        val jsonArray = loginPrefs.getString("categories", "[]")
        val categories = JSONArray(jsonArray)
        val jsonObject = loginPrefs.getString("login", "{}")
        loginData = JSONObject(jsonObject)

        // Both extras are required, and !! throws if the screen is launched without them.
        tagid = intent.getStringExtra("tagid")!!
        name = intent.getStringExtra("name")!!
        (findView(ResourceIds.postsRecyclerview) as RecyclerView).layoutManager = LinearLayoutManager(this)
        // The bottom sheet is built once and reused each time the FAB is tapped. Each option
        // cancels it before going on.
        bottomSheetDialog = BottomSheetDialog(this)
        sheetView = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)
        bottomSheetDialog.setContentView(sheetView)

        val textPost = sheetView.findViewById<LinearLayout>(R.id.text_post)
        val imagePost = sheetView.findViewById<LinearLayout>(R.id.image_post)
        val videoPost = sheetView.findViewById<LinearLayout>(R.id.video_post)

        sheetView.findViewById<TextView>(R.id.textpost).text = langJson.getString("new_text_post")
        sheetView.findViewById<TextView>(R.id.imagepost).text = langJson.getString("new_image_post")
        sheetView.findViewById<TextView>(R.id.videopost).text = langJson.getString("new_video_post")

        imagePost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialog.cancel()
                openImagePicker()
            }
        })
        // A text post needs no picker, so PostText opens directly with the tag.
        textPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PostFromTag, PostText::class.java)
                intent.putExtra("tagid", tagid)
                intent.putExtra("name", name)
                intent.putExtra("uses", true)
                startActivity(intent)
                bottomSheetDialog.cancel()
            }
        })
        videoPost.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                bottomSheetDialog.cancel()
                openVideoPicker()
            }
        })
        (findView(ResourceIds.fab) as FloatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                bottomSheetDialog.show()
            }
        })

        // Shared by all three loaders. Only "page" is rewritten later, so the other fields keep
        // the values set here.
        requestParams = JSONObject()
        requestParams.put("id", loginData.getString("user_id"))
        requestParams.put("token", loginData.getString("token"))
        requestParams.put("language_id", loginPrefs.getInt("langvage", 2))
        requestParams.put("page", page)
        requestParams.put("order_by", 0)
        requestParams.put("tag_id",tagid)
        // One queue is reused for the scroll and refresh requests too.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(JsonObjectRequest(
            Request.Method.POST, ApiEndpoints.searchPostInTag, requestParams,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    if (response.getInt("success") == 1) {
                        posts = response.getJSONArray("data")
                        (findView(ResourceIds.postsRecyclerview) as RecyclerView).adapter = FeedAdapter2(posts)
                        // After page 0 loads, page becomes 1, so the first scroll request asks for
                        // the next page.
                        page++
                        if (posts.length() < 10) {
                            hasMore = false
                        }
                        Log.e("json", response.toString())
                    } else {
                        showToast(this@PostFromTag, response.getString("message"))
                    }
                    (findView(ResourceIds.progress) as ProgressBar).visibility = View.GONE
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    showToast(this@PostFromTag, "Exception check your network")
                    (findView(ResourceIds.progress) as ProgressBar).visibility = View.GONE
                }
            }))
        // implement setOnScrollLestener event on recycler view
        (findView(ResourceIds.postsRecyclerview) as RecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {

            // onScrolled fires many times during a fling, so the hasMore check is what keeps it
            // from sending duplicate requests.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(hasMore) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    val totalItemCount = layoutManager.itemCount
                    // A request fires once the last item is on screen, and not again while its
                    // page is in flight.
                    if ((lastVisibleItem == totalItemCount - 1)) {
                        // Cleared before the request is sent, so further scroll events while it is
                        // in flight don't queue the same page twice.
                        hasMore = false
                        requestParams.put("page", page)
                        Log.e("arraylist new json", requestParams.toString())

                        requestQueue.add(JsonObjectRequest(
                            Request.Method.POST, ApiEndpoints.searchPostInTag, requestParams,
                            object : Response.Listener<JSONObject> {
                                override fun onResponse(response: JSONObject) {
                                    if (response.getInt("success") == 1) {
                                        Log.e("arraylist new", response.toString())
                                        // Appends into the same JSONArray the adapter already
                                        // holds.
                                        for (i in 0 until response.getJSONArray("data").length()) {
                                            posts.put(response.getJSONArray("data").getJSONObject(i))
                                        }
                                        // A full page advances page and turns loading back on,
                                        // while a short page leaves hasMore false. For example,
                                        // page 1 returns 10 items, so page becomes 2 and hasMore
                                        // is true; page 2 then returns 4, so hasMore stays false.
                                        if (response.getJSONArray("data").length() < 10) {
                                            hasMore = false
                                        } else {
                                            page++
                                            hasMore = true
                                        }

                                        (findView(ResourceIds.postsRecyclerview) as RecyclerView)
                                            .adapter!!.notifyDataSetChanged()

                                    } else {
                                        // On a server failure here, or a network error below,
                                        // hasMore is restored and page is left as it was, so the
                                        // next scroll retries the same page.
                                        hasMore = true
                                        showToast(this@PostFromTag, response.getString("message"))
                                    }
                                }
                            },
                            object : Response.ErrorListener {
                                override fun onErrorResponse(error: VolleyError) {
                                    hasMore = true
                                    showToast(this@PostFromTag, "Exception check your network")
                                }
                            }))

                        //do pagination.. i.e. fetch new data
                    }
                }
            }
        })
        (findView(ResourceIds.refreshLayout) as SwipeRefreshLayout).setOnRefreshListener {

            // Starts again from the first page. Overwriting page in requestParams also changes
            // what the next scroll request sends.
            page = 0
            requestParams.put("page", page)
            requestQueue.add(JsonObjectRequest(
                Request.Method.POST, ApiEndpoints.searchPostInTag, requestParams,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        if (response.getInt("success") == 1) {
                            // Replaces the array and the adapter instead of appending, so the
                            // refreshed list drops pages loaded earlier.
                            posts = response.getJSONArray("data")
                            (findView(ResourceIds.postsRecyclerview) as RecyclerView)
                                .adapter = FeedAdapter2(posts)
                            page++
                            if (posts.length() < 10) {
                                hasMore = false
                            } else {
                                // Unlike the first load, refresh can set hasMore back to true,
                                // which turns scroll loading on again after the end was reached.
                                hasMore = true
                            }

                            Log.e("json", response.toString())
                        } else {
                            showToast(this@PostFromTag, response.getString("message"))
                        }
                        (findView(ResourceIds.progress) as ProgressBar).visibility = View.GONE
                        (findView(ResourceIds.refreshLayout) as SwipeRefreshLayout).isRefreshing = false
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {

                        showToast(this@PostFromTag, "Exception check your network")
                        (findView(ResourceIds.refreshLayout) as SwipeRefreshLayout).isRefreshing = false
                    }
                }))
        }
    }

    /**
     * Handling home here closes the screen and returns true so the event is consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Looks up a view once and remembers it. A null result is stored too, but because null fails
     * the cache check, the lookup is tried again on the next call.
     */
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
