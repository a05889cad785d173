/*
 * Shows one post passed in as JSON and lets the signed-in user like it, delete it when they own
 * it, download it, share it and read its comments page by page. onCreate parses the login JSON
 * from preferences and the post JSON from the launching intent, fills the views and wires the
 * buttons; each server call posts id, token and post_id through a Volley queue. Downloads and
 * shares run on plain threads. For videos they enqueue a DownloadManager request, poll it in a
 * loop and copy the finished file into a folder on external storage. Image and text posts are
 * instead fetched as a bitmap and re-encoded to JPEG. The dialog and percentText fields are shared
 * state: the download button and both share methods store their progress dialog there before
 * starting a thread, and the download loops write into and dismiss whatever those fields hold at
 * that moment.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt
import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.ivbaranov.mfb.MaterialFavoriteButton
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.HashMap
import java.util.UUID
import me.grantland.widget.AutofitTextView
import org.apache.commons.io.FileUtils
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.MainActivity
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds
import peldera.beautifuldpstatus.videostatus2020.adapter.SimpleCommentAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Expects the launching intent to carry the post JSON under postjason and, optionally, boolean url
 * or fromnotification extras that change what back navigation does.
 */
class PostView : AppCompatActivity() {

    /**
     * Progress label inside the current loading dialog; it is assigned before a download or share
     * thread starts, because the polling loops write the percentage into it through runOnUiThread.
     */
    lateinit var percentText: TextView

    /**
     * Login preferences, opened in onCreate; the share methods read the arraylang JSON from them,
     * so they can run only after onCreate.
     */
    lateinit var loginPrefs: SharedPreferences
    /**
     * Loading dialog shared by the download button, shareMedia, shareMediaToWhatsApp and both
     * download loops; each new flow replaces it, and a loop dismisses whichever dialog the field
     * holds when it finishes.
     */
    lateinit var dialog: Dialog
    /**
     * Comment list adapter, created when the first comments page comes back with success 1.
     */
    lateinit var adapter: SimpleCommentAdapter
    /**
     * Comments array handed to the adapter; later pages are appended into this same array before
     * the adapter is notified.
     */
    lateinit var comments: JSONArray
    /**
     * Signed-in user from the Login preferences; its user_id and token go into every request body
     * sent from this screen.
     */
    lateinit var userJson: JSONObject
    /**
     * Post being shown; the like handlers write liked and likes back into it so it keeps matching
     * what the screen shows.
     */
    lateinit var postObject: JSONObject
    /**
     * Index of the next comments page to request, starting at 0 and advanced only after a full
     * page of 20 arrives.
     */
    var page = 0
    /**
     * True while another page may exist and no page request is in flight; the scroll listener
     * clears it before sending, and the response or error decides whether it is set again.
     */
    var hasMore = true

    // LIKE ANIMATION
    private val decelerateInterpolator = DecelerateInterpolator()
    private val accelerateInterpolator = AccelerateInterpolator()
    /**
     * Plays the double-tap heart: the background view pops from 10% to full size while fading out,
     * and the heart image grows and then shrinks away. Timeline: from 0 to 300 ms both scale up
     * with deceleration, the background fades from 150 to 450 ms, and the heart shrinks from 1 to
     * 0 between 300 and 600 ms with acceleration. Both views are then hidden. All three arguments
     * are unwrapped with !!, so a null view throws.
     */
    private fun playLikeAnimation(view: View?, imageView1: ImageView?, materialFavoriteButton: MaterialFavoriteButton?) {
        // Both views have to be made visible again here because hideViews leaves them INVISIBLE
        // after every run.
        view!!.visibility = View.VISIBLE
        imageView1!!.visibility = View.VISIBLE
        // Start values are set directly so the first frame matches the animators' start values,
        // not the zero scale and alpha a previous run left behind.
        view.scaleY = 0.1f
        view.scaleX = 0.1f
        view.alpha = 1f
        imageView1.scaleY = 0.1f
        imageView1.scaleX = 0.1f
        val animatorSet = AnimatorSet()
        val bgScaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1f)
        bgScaleYAnim.duration = 300
        bgScaleYAnim.interpolator = decelerateInterpolator
        val bgScaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1f)
        bgScaleXAnim.duration = 300
        bgScaleXAnim.interpolator = decelerateInterpolator
        val bgAlphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        bgAlphaAnim.duration = 300
        bgAlphaAnim.startDelay = 150
        bgAlphaAnim.interpolator = decelerateInterpolator
        val imgScaleUpYAnim = ObjectAnimator.ofFloat(imageView1, "scaleY", 0.1f, 1f)
        imgScaleUpYAnim.duration = 300
        imgScaleUpYAnim.interpolator = decelerateInterpolator
        val imgScaleUpXAnim = ObjectAnimator.ofFloat(imageView1, "scaleX", 0.1f, 1f)
        imgScaleUpXAnim.duration = 300
        imgScaleUpXAnim.interpolator = decelerateInterpolator
        val imgScaleDownYAnim = ObjectAnimator.ofFloat(imageView1, "scaleY", 1f, 0f)
        imgScaleDownYAnim.duration = 300
        imgScaleDownYAnim.interpolator = accelerateInterpolator
        val imgScaleDownXAnim = ObjectAnimator.ofFloat(imageView1, "scaleX", 1f, 0f)
        imgScaleDownXAnim.duration = 300
        imgScaleDownXAnim.interpolator = accelerateInterpolator
        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim)
        // The shrink pair is chained after the vertical grow, so it starts at 300 ms, when that
        // animator ends, and runs to 600 ms.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Turns the like button on, with its own animation, as soon as the heart starts;
                // this is visual only and sends no request.
                materialFavoriteButton!!.setFavorite(true, true)

                val obj = HashMap<String, Boolean>()
                obj["liked"] = true

            }

            override fun onAnimationEnd(animator: Animator) {
                // Hides both views once the last animator finishes, so they are ready for the next
                // double tap.
                hideViews(view, imageView1)
            }
        })
        animatorSet.start()
    }

    /**
     * INVISIBLE rather than GONE, so the views keep their layout space between runs.
     */
    private fun hideViews(view: View?, imageView1: ImageView?) {
        view!!.visibility = View.INVISIBLE
        imageView1!!.visibility = View.INVISIBLE
    }

    // ONCREATE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_view)
        // FLAG_SECURE makes the platform treat the window as secure, keeping its content out of
        // screenshots and off non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )
        // adView is lateinit and assigned here; adRequest was already built when the activity was
        // constructed.
        adView = findViewById(R.id.adView_post)
        adView.loadAd(adRequest)
        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Reads the login JSON stored under login; the default {} parses, but it has no user_id,
        // so the getString call below would throw JSONException.
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        val loginJson = loginPrefs.getString("login", "{}")
        userJson = JSONObject(loginJson)

        // The post arrives as a JSON string in the postjason extra; every handler below reads its
        // fields from this parsed object.
        val userData = intent.getStringExtra("postjason")
        postObject = JSONObject(userData)

        val commentsView = findViewById<RecyclerView>(ResourceIds.recyclerView)
        commentsView.layoutManager = LinearLayoutManager(this)

        val options = RequestOptions()
                .placeholder(R.drawable.default_user_art_g_2)
        // Loads the author's avatar from the media base URL plus the post's profile path, showing
        // the default art until it arrives.
        Glide.with(this).setDefaultRequestOptions(options).load(AppStrings.mediaBaseUrl + postObject.getString("profile")).into(findViewById<CircleImageView>(ResourceIds.post_profile))

        val banner = findViewById<TextView>(ResourceIds.post_username)
        banner.text = postObject.getString("fullname")
        val id = userJson.getString("user_id")
        // The delete button appears only when the signed-in user_id string equals the post's
        // user_id string.
        if (id == postObject.getString("user_id")) {
            findViewById<ImageView>(ResourceIds.delete_button).visibility = View.VISIBLE
        }
        findViewById<View>(ResourceIds.download_button).setOnClickListener {

            // Stored in the field rather than a local, because downloadAndNotify on the worker
            // thread updates percentText and dismisses this dialog.
            dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable, so the user cannot close it while the download is still running.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog)
            percentText = dialog.findViewById(R.id.percent)
            dialog.show()
            // A plain thread is needed because downloadAndNotify blocks while it polls the
            // download.
            val t = Thread {
                val downloadUrl1: String
                val downloadName1: String
                // Videos download post_content as "<uuid>share.mp4". Images and text posts download
                // share_url as "<uuid>share.png". The random prefix keeps repeated downloads from
                // colliding in Downloads.
                if (postObject.getString("type") == "video") {
                    downloadUrl1 = AppStrings.mediaBaseUrl + postObject.getString("post_content")
                    downloadName1 = UUID.randomUUID().toString() + "share.mp4"
                } else if (postObject.getString("type") == "image" || postObject.getString("type") == "text") {
                    downloadUrl1 = AppStrings.mediaBaseUrl + postObject.getString("share_url")
                    downloadName1 = UUID.randomUUID().toString() + "share.png"
                } else {
                    // Any other type returns without starting a download.
                    return@Thread
                }
                // Saves the file into the public Downloads folder, copies it into the Beautiful
                // folder and shows a toast on success.
                downloadAndNotify(downloadUrl1, "theme", downloadName1, postObject, true)
            }
            t.start()
        }

        val count = findViewById<TextView>(ResourceIds.whatsapp_count)
        // Shows the share counter from the post JSON; it is not refreshed after a share, because
        // the share request ignores its reply.
        count.text = postObject.getString("whatsapp_share")
        val share = findViewById<View>(ResourceIds.whatsapp_button)

        share.setOnClickListener {
            val packageName = "com.whatsapp"
            // If the package is installed, the share targets it; otherwise the unrestricted share
            // lets the user pick any app.
            if (isPackageInstalled(this, packageName)) {
                shareMediaToWhatsApp(postObject.getString("type"), postObject)
            } else {
                shareMedia(postObject.getString("type"), postObject)
            }
            // The share is reported to the server whichever path ran, while that path's thread may
            // still be working; only a failure shows a toast.
            val data1 = JSONObject()
            data1.put("id", userJson.getString("user_id"))
            data1.put("token", userJson.getString("token"))
            data1.put("post_id", postObject.getString("post_id"))
            val queue1 = Volley.newRequestQueue(this)
            val jsonRequest1 = JsonObjectRequest(
                    Request.Method.POST, ApiEndpoints.userSharePostWhatsapp, data1,
                    EmptyResponseListener,
                    Response.ErrorListener {
                        ToastKt.showToast(this@PostView, "Exception check your network")
                    })
            queue1.add(jsonRequest1)
        }

        val like = findViewById<MaterialFavoriteButton>(ResourceIds.like_button)
        like.setOnClickListener {
            Log.e("post_id", postObject.getString("post_id"))
            // Flips the button and the post's liked flag locally first, so the screen changes even
            // if the request fails. The body carries no liked value, only id, token and post_id,
            // and it goes to the same endpoint for both like and unlike.
            if (like.isFavorite()) {
                like.setFavorite(false, true)
                postObject.put("liked", 0)
            } else {
                like.setFavorite(true, true)
                postObject.put("liked", 1)
            }
            val data = JSONObject()
            data.put("id", userJson.getString("user_id"))
            data.put("token", userJson.getString("token"))
            data.put("post_id", postObject.getString("post_id"))
            val queue = Volley.newRequestQueue(this)
            val jsonRequest = JsonObjectRequest(
                    Request.Method.POST, ApiEndpoints.userLikePost, data,
                    Response.Listener<JSONObject> { response ->
                        findViewById<TextView>(ResourceIds.like_count).text =
                                response.getString("count")
                        // The server's count replaces both the label and the post's likes field,
                        // keeping postObject in step with the screen.
                        postObject.put("likes", response.getString("count"))
                    },
                    Response.ErrorListener {
                        ToastKt.showToast(this@PostView, "Exception check your network")
                    })
            queue.add(jsonRequest)

        }

        // Asks for confirmation in a dialog that cannot be cancelled by back or an outside touch;
        // only Yes sends the delete, and No closes the dialog through the shared dismiss callback.
        findViewById<ImageView>(ResourceIds.delete_button).setOnClickListener {
            val dialog = MaterialDialog.Builder(this)
            dialog.title("Confirmation")
            dialog.content("Are you sure do you want to Delete?")
            dialog.positiveText("Yes")
            dialog.negativeText("No")
            dialog.cancelable(false)
            dialog.canceledOnTouchOutside(false)
            dialog.neutralText("Cancel")
            dialog.onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                val data = JSONObject()
                data.put("id", userJson.getString("user_id"))
                data.put("token", userJson.getString("token"))
                data.put("post_id", postObject.getString("post_id"))
                val queue = Volley.newRequestQueue(this)
                val jsonRequest = JsonObjectRequest(
                        Request.Method.POST, ApiEndpoints.userPostDelete, data,
                        Response.Listener<JSONObject> {
                            // Any success response closes the screen; the body is not checked for
                            // a success field.
                            finish()
                        },
                        Response.ErrorListener {
                            ToastKt.showToast(this@PostView, "Exception check your network")
                        })
                queue.add(jsonRequest)
            })
            dialog.onNegative(DismissClickListener)
            dialog.show()
        }

        // Sets the starting like state without animation from the post's liked value, where 1
        // means liked and anything else means not liked.
        if (postObject.getInt("liked") == 1) {
            like.setFavorite(true, false)
        } else {
            like.setFavorite(false, false)
        }

        // START DOUBLE TAP TO LIKE

        val simpleOnGestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event lets the detector keep receiving the gesture; with
            // false, onTouchEvent would report the down as unconsumed and the events that make up
            // a double tap would not arrive.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                super.onLongPress(e)
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                // Nothing happens without a connection. With one, the heart plays on every double
                // tap, but the like request goes out only when the post is not liked yet, so a
                // double tap never unlikes.
                if (isNetworkAvailable()) {
                    val like = findViewById<MaterialFavoriteButton>(ResourceIds.like_button)
                    if (like.isFavorite() == false) {
                        val data = JSONObject()
                        data.put("id", userJson.getString("user_id"))
                        data.put("token", userJson.getString("token"))
                        data.put("post_id", postObject.getString("post_id"))
                        val queue = Volley.newRequestQueue(this@PostView)
                        val jsonRequest = JsonObjectRequest(
                                Request.Method.POST, ApiEndpoints.userLikePost, data,
                                Response.Listener<JSONObject> { response ->

                                    findViewById<TextView>(ResourceIds.like_count).text =
                                            response.getString("count")

                                    // liked and likes are written only after the server answers;
                                    // the button itself is turned on by the animation's start
                                    // listener.
                                    postObject.put("liked", 1)
                                    postObject.put("likes", response.getString("count"))

                                },
                                Response.ErrorListener {
                                    ToastKt.showToast(this@PostView, "Exception check your network")
                                })
                        queue.add(jsonRequest)
                    }
                    playLikeAnimation(findViewById(ResourceIds.vBgLike1), findViewById(ResourceIds.ivLike1), findViewById(ResourceIds.like_button))

                }
                // The double tap counts as consumed whether or not a request was sent.
                return true
            }
        }

        // Double taps are detected on the post image; for text posts this view is set to GONE
        // below, so it gets no touches there.
        findViewById<ShareImageView>(ResourceIds.image).setOnTouchListener(GestureTouchListener(GestureDetector(this, simpleOnGestureListener)))

        // END DOUBLE TAP TO LIKE

        findViewById<TextView>(ResourceIds.like_count).text = postObject.getString("likes")
        // Both counters start from the post JSON values; only the like count is refreshed later,
        // from server replies.
        findViewById<TextView>(ResourceIds.comment_count).text = postObject.getString("comments")
        // Image posts show the picture and description and hide the text preview. Video posts
        // match neither this branch nor the text branch below, so those views keep their layout
        // defaults.
        if (postObject.getString("type") == "image") {
            findViewById<ShareImageView>(ResourceIds.image).visibility = View.VISIBLE

            val options2 = RequestOptions()
                    .placeholder(R.drawable.placeholder2)
            Glide.with(this).setDefaultRequestOptions(options2).load(AppStrings.mediaBaseUrl + postObject.getString("post_content")).into(findViewById<ShareImageView>(ResourceIds.image))

            findViewById<TextView>(ResourceIds.post_desc).visibility = View.VISIBLE
            findViewById<AutofitTextView>(ResourceIds.text_preview).visibility = View.GONE
            findViewById<TextView>(ResourceIds.post_desc).text = postObject.getString("description")

        }

        val comment = findViewById<MaterialFavoriteButton>(ResourceIds.comment_button)

        // Opens the comments screen when the button's favorite animation ends, in whichever state
        // it ended, passing only the post_id.
        comment.setOnFavoriteAnimationEndListener { buttonView, favorite ->
            val intent = Intent(this, Comment::class.java)
            intent.putExtra("post_id", postObject.getString("post_id"))
            startActivity(intent)
        }

        val data = JSONObject()
        data.put("id", userJson.getString("user_id"))
        data.put("token", userJson.getString("token"))
        data.put("post_id", postObject.getString("post_id"))
        // The first comments request always asks for page 0, since page has not been advanced yet.
        data.put("page", page)

        // Instantiate the RequestQueue.
        val queue = Volley.newRequestQueue(this)

        val jsonRequest = JsonObjectRequest(
                Request.Method.POST, ApiEndpoints.allComments, data,
                Response.Listener<JSONObject> { response ->
                    if (response.getInt("success") == 1) {
                        comments = response.getJSONArray("data")

                        val commentsView = findViewById<RecyclerView>(ResourceIds.recyclerView)
                        commentsView.layoutManager = LinearLayoutManager(this)

                        adapter = SimpleCommentAdapter(comments, userJson.getString("user_id"))
                        commentsView.adapter = adapter

                        // A page shorter than 20 ends paging. For example, 12 comments set hasMore
                        // to false, while exactly 20 move page to 1 so the next request asks for
                        // the second page.
                        if (comments.length() < 20) {
                            hasMore = false
                        } else {
                            page += 1
                        }
                    }
                },
                Response.ErrorListener {
                    ToastKt.showToast(this@PostView, "Exception check your network")
                })

        queue.add(jsonRequest)

        val recyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // onScrolled fires for every scroll step in either direction, so the hasMore gate is
            // what keeps this to one page request at a time.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This runs on a scroll callback while hasMore is true, which is cleared until the
                // page's response arrives. page changes only when a response arrives.
                if (hasMore == true) {
                    hasMore = false
                    val data = JSONObject()
                    data.put("id", userJson.getString("user_id"))
                    data.put("token", userJson.getString("token"))
                    data.put("post_id", postObject.getString("post_id"))
                    data.put("page", page)

                    val jsonRequest = JsonObjectRequest(
                            Request.Method.POST, ApiEndpoints.allComments, data,
                            Response.Listener<JSONObject> { response ->
                                if (response.getInt("success") == 1) {
                                    // Appends each returned comment onto the array shared with the
                                    // adapter, then redraws the whole list.
                                    for (i in 0..response.getJSONArray("data").length() - 1) {
                                        val comment = response.getJSONArray("data").getJSONObject(i)
                                        comments.put(comment)
                                    }
                                    // Notify adapter about data changes
                                    recyclerView.adapter!!.notifyDataSetChanged()
                                    // Same page-size rule as the first load. If page 1 returns 20,
                                    // page becomes 2 and the gate reopens; if it returns 5,
                                    // hasMore stays false and no more requests are sent.
                                    if (response.getJSONArray("data").length() < 20) {
                                        hasMore = false
                                    } else {
                                        page += 1
                                        hasMore = true
                                    }
                                    ToastKt.showToast(this@PostView, response.toString())
                                } else {
                                    // A reply without success 1 reopens the gate without advancing
                                    // page, so the next scroll asks for the same page again.
                                    hasMore = true
                                }
                            },
                            Response.ErrorListener {
                                // A network error also reopens the gate with page unchanged, so
                                // the next scroll retries.
                                hasMore = true
                                ToastKt.showToast(this@PostView, "Exception check your network")
                            })
                    queue.add(jsonRequest)
                }
            }
        })


        // Shares the post's share_url image with any app. It uses its own local dialog rather than
        // the shared field, and it shows no percentage.
        findViewById<View>(ResourceIds.share_button).setOnClickListener {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog)
            dialog.show()
            val t = Thread {
                try {
                    // Fetches the image over a plain URL connection on this worker thread;
                    // BitmapFactory returns null when the data cannot be decoded.
                    val url = URL(AppStrings.mediaBaseUrl + postObject.getString("share_url"))
                    val image = BitmapFactory.decodeStream(
                            url.openConnection().getInputStream()
                    )
                    // Writes into a dot-named folder on external storage; the millisecond
                    // timestamp gives each share its own file name.
                    val newDir = File(Environment.getExternalStorageDirectory(), ".Beautiful")
                    if (!newDir.exists()) {
                        newDir.mkdirs()
                    }
                    val file = File(newDir, "share_" + System.currentTimeMillis() + ".jpg")
                    val fileOutputStream = FileOutputStream(file)
                    if (image != null) {
                        // Re-encodes the bitmap as JPEG at quality 100, whatever format the source
                        // had.
                        image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                        fileOutputStream.close()


                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "image/*"
                        // FileProvider turns the file into a content URI. getUriForFile throws
                        // IllegalArgumentException when the authority or the file's folder is not
                        // configured for a provider, and the catch below turns that into the
                        // network toast.
                        val uri = FileProvider.getUriForFile(this@PostView,
                                applicationContext.packageName + ".my.package.name.provider",
                                file
                        )
                        val id = postObject.getString("post_id")
                        val content = postObject.getString("description")
                        // The share text is the fullname with the username in parentheses, a blank
                        // line, a link ending in post_id, another blank line and the description.
                        val name = postObject.getString("fullname") + " (" + postObject.getString("username") + ")"
                        val link = "https://www.sharedposts.example?id=sharechat" + id
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.putExtra(Intent.EXTRA_TEXT, (
                                name
                                        + "\n\n"
                                        + link
                                        + "\n\n"
                                        + content
                                )
                        )
                        startActivity(Intent.createChooser(intent, "share:"))
                        dialog.dismiss()
                    } else {
                        // A null bitmap is sent into the catch so the user gets the same toast and
                        // the dialog still closes.
                        throw NullPointerException()
                    }
                } catch (s: Exception) {
                    // Every failure in this thread, network or file, ends here; the toast and
                    // dismiss are posted to the UI thread.
                    println(s)
                    runOnUiThread {
                        ToastKt.showToast(this@PostView, "Exception check your network")
                        dialog.dismiss()
                    }
                }
            }
            t.start()
        }
        if (postObject.getString("type") == "text") {

            findViewById<ShareImageView>(ResourceIds.image).visibility = View.GONE
            findViewById<AutofitTextView>(ResourceIds.text_preview).visibility = View.VISIBLE
            findViewById<AutofitTextView>(ResourceIds.text_preview).text = postObject.getString("post_content")
            findViewById<TextView>(ResourceIds.post_desc).visibility = View.GONE

            // The color field is a number string that picks one of 19 gradient drawables for the
            // text background. Any other number keeps the current background, and a non-numeric
            // string makes parseInt throw NumberFormatException.
            when (Integer.parseInt(postObject.getString("color"))) {
                1 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_1)
                )
                2 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_2)
                )
                3 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_3)
                )
                4 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_4)
                )
                5 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_5)
                )
                6 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_6)
                )
                7 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_7)
                )
                8 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_8)
                )
                9 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_9)
                )
                10 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_10)
                )
                11 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_11)
                )
                12 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_12)
                )
                13 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_13)
                )
                14 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_14)
                )
                15 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_15)
                )
                16 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_16)
                )
                17 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_17)
                )
                18 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_18)
                )
                19 -> findViewById<FrameLayout>(ResourceIds.image_holder_new).setBackgroundDrawable(
                        resources.getDrawable(R.drawable.gradient_19)
                )
            }
        }
    }

    /**
     * False when there is no active network; a network that is still connecting already counts as
     * available.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting()
    }

    /**
     * Downloads a video through DownloadManager on the calling thread, waits for it to finish and
     * then opens a share chooser for a copy kept in the hidden .Beautiful folder. With whatsApp
     * true the chooser is limited to one package. The caller must set dialog and percentText first
     * and must not call it on the main thread, since it blocks until the download ends.
     */
    private fun downloadAndShareToFolder(downloadUrl: String, downloadPath: String, downloadName: String, postObject: JSONObject, whatsApp: Boolean): Boolean {
        // Build the download request.
        val mDownloadRequest = DownloadManager.Request(Uri.parse(downloadUrl))
        // Hidden from notifications and the Downloads UI; progress appears through percentText.
        mDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        mDownloadRequest.setVisibleInDownloadsUi(false)
        val newDir: File
        newDir = File(Environment.getExternalStorageDirectory(), ".Beautiful")
        if (!newDir.exists()) {
            newDir.mkdirs()
        }
        // The copy in the hidden folder is the file that gets shared, not the one in Downloads.
        val file = File(Environment.getExternalStorageDirectory(), ".Beautiful/$downloadName")
        // DownloadManager writes the file into the public Downloads folder under downloadName; the
        // copy into .Beautiful happens only after success.
        mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadName)

        // Initialise the download manager and enqueue the download request.
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id used to find this download again on each pass of the loop.
        val downloadId = manager.enqueue(mDownloadRequest)

        // Poll the download progress on the calling thread until it finishes.
        var downloading = true
        while (downloading) {
            try {
                // Initialise the download manager query.
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // All five statuses are OR-ed so the filter never hides the row; PAUSED, PENDING
                // and RUNNING simply let the loop go round again.
                query.setFilterByStatus(DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL)

                // Check whether the download has been completed and act accordingly.
                val cursor = manager.query(query)
                // With no row yet, this pass does nothing and the loop queries again.
                if (cursor.moveToFirst()) {
                    // Update the download progress.
                    val bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Integer percentage: 1,048,576 of 4,194,304 bytes gives 104,857,600 /
                    // 4,194,304 = 25, shown as 25%, and any fraction is dropped.
                    val percentageDownloaded = (bytesDownloaded * 100 / bytesTotal)
                    runOnUiThread {
                        percentText.text = (percentageDownloaded.toString() + "%")
                    }

                    // Check whether the download is complete.
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        try {
                            // Copies from Downloads into the hidden folder. An IOException here is
                            // only printed, and the share still goes ahead with the URI of the
                            // copy.
                            FileUtils.copyFile(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + downloadName), File(Environment.getExternalStorageDirectory().absolutePath + "/.Beautiful" + "/" + downloadName))
                            FileMediaScanner(this, File(Environment.getExternalStorageDirectory().absolutePath + "/.Beautiful" + "/" + downloadName))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "video/*"
                        val uri = FileProvider.getUriForFile(this,
                                applicationContext.packageName + ".my.package.name.provider",
                                file
                        )
                        val id = postObject.getString("post_id")
                        val content = postObject.getString("description")
                        val name = postObject.getString("fullname") + " (" + postObject.getString("username") + ")"
                        val link = "https://www.sharedposts.example?id=sharechat" + id
                        // Set the share items.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The read-permission flag added just above lets the receiving app open
                        // this content URI.
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.putExtra(
                                Intent.EXTRA_TEXT, (
                                name
                                        + "\n\n"
                                        + link
                                        + "\n\n"
                                        + content
                                )
                        )
                        if (whatsApp) {
                            // With whatsApp true the chooser only offers that package; with false,
                            // any app that accepts video can receive it.
                            share.setPackage("com.whatsapp")
                        }
                        startActivity(Intent.createChooser(share, "share:"))
                        runOnUiThread {
                            dialog.dismiss()
                        }


                        // Set the download loop boolean variable to false to exit the loop.
                        downloading = false
                    }

                    // Check whether the download has failed.
                    if (status == DownloadManager.STATUS_FAILED) {
                        runOnUiThread {
                            ToastKt.showToast(this, "Fail")
                        }
                        // Set the download loop boolean variable to false to exit the loop.
                        downloading = false
                    }
                }
                cursor.close()
            } catch (s: IllegalArgumentException) {
                runOnUiThread {
                    ToastKt.showToast(this, "Problem On download, Try Again After One Minute")
                }
                Log.e("IllegalArgument", s.toString())
                break;
            } catch (s: NullPointerException) {
                runOnUiThread {
                    ToastKt.showToast(this, "Problem On download, Try Again After One Minute")
                }
                Log.e("NullPointerException", s.toString())
                break;
            } catch (e: Exception) {
                runOnUiThread {
                    ToastKt.showToast(this, "Problem On download, Try Again After One Minute")
                }
                Log.e("Exception", e.toString())
                break;
            }
        }
        // Runs after the loop however it ended, so the dialog also closes after a failure or a
        // caught exception.
        runOnUiThread { dialog.dismiss() }
        // Returns true on every normal exit, so the result does not tell success from failure.
        return true
    }

    /**
     * getApplicationInfo throws NameNotFoundException when no installed app has that package name,
     * and this turns it into false.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * Runs the same download-and-poll loop as downloadAndShareToFolder, but copies the finished
     * file into the visible Beautiful folder and shows a success toast instead of a share chooser.
     * The caller must set dialog and percentText first and must run it off the main thread.
     */
    private fun downloadAndNotify(downloadUrl: String, downloadPath: String, downloadName: String, postObject: JSONObject, whatsApp: Boolean): Boolean {
        // Build the download request.
        val mDownloadRequest = DownloadManager.Request(Uri.parse(downloadUrl))
        mDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        mDownloadRequest.setVisibleInDownloadsUi(false)
        val newDir: File
        newDir = File(Environment.getExternalStorageDirectory(), "Beautiful")
        if (!newDir.exists()) {
            newDir.mkdirs()
        }
        val file = File(Environment.getExternalStorageDirectory(), "Beautiful/$downloadName")
        mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadName)

        // Initialise the download manager and enqueue the download request.
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(mDownloadRequest)

        // Poll the download progress on the calling thread until it finishes.
        var downloading = true
        while (downloading) {
            try {
                // Initialise the download manager query.
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                query.setFilterByStatus(DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL)

                // Check whether the download has been completed and act accordingly.
                val cursor = manager.query(query)
                if (cursor.moveToFirst()) {
                    // Update the download progress.
                    val bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Same integer rule: 300 of 1,200 bytes gives 30,000 / 1,200 = 25%.
                    val percentageDownloaded = (bytesDownloaded * 100 / bytesTotal)
                    runOnUiThread {
                        percentText.text = (percentageDownloaded.toString() + "%")
                    }

                    // Check whether the download is complete.
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        try {
                            // The IOException from this copy is only printed; the success toast
                            // below still shows.
                            FileUtils.copyFile(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + downloadName), File(Environment.getExternalStorageDirectory().absolutePath + "/Beautiful" + "/" + downloadName))
                            FileMediaScanner(this, File(Environment.getExternalStorageDirectory().absolutePath + "/Beautiful" + "/" + downloadName))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // The toast and dismiss run together on the UI thread; dismiss also runs
                        // again after the loop.
                        runOnUiThread {
                            ToastKt.showToast(this, "Download successful")
                            dialog.dismiss()
                        }


                        // Set the download loop boolean variable to false to exit the loop.
                        downloading = false
                    }

                    // Check whether the download has failed.
                    if (status == DownloadManager.STATUS_FAILED) {
                        runOnUiThread {
                            ToastKt.showToast(this, "Fail")
                        }
                        // Set the download loop boolean variable to false to exit the loop.
                        downloading = false
                    }
                }
                cursor.close()
            } catch (s: IllegalArgumentException) {
                runOnUiThread {
                    ToastKt.showToast(this, "Problem On download, Try Again After One Minute")
                }
                Log.e("IllegalArgument", s.toString())
                break;
            } catch (s: NullPointerException) {
                runOnUiThread {
                    ToastKt.showToast(this, "Problem On download, Try Again After One Minute")
                }
                Log.e("NullPointerException", s.toString())
                break;
            } catch (e: Exception) {
                runOnUiThread {
                    ToastKt.showToast(this, "Problem On download, Try Again After One Minute")
                }
                Log.e("Exception", e.toString())
                break;
            }
        }
        runOnUiThread { dialog.dismiss() }
        return true
    }

    /**
     * Assigned in onCreate before any other view setup.
     */
    lateinit var adView: AdView
    /**
     * Built once, when the activity is constructed, and reused for the banner load in onCreate.
     */
    private val adRequest = AdRequest.Builder()
            .build()

    /**
     * Shares the post through the same package name the share button checks. It opens the shared
     * loading dialog with the localized loading label. Image and text posts are downloaded from
     * share_url, saved as JPEG in .Beautiful and sent to a chooser limited to that package. Video
     * posts are handed to downloadAndShareToFolder with whatsApp true. Either branch does its work
     * on a new thread.
     */
    fun shareMediaToWhatsApp(type: String, shareJson: JSONObject) {
        try {
            dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog)
            percentText = dialog.findViewById(R.id.percent)
            dialog.show()
            // The loading label comes from the arraylang JSON in the Login preferences; a missing
            // loading key makes getString throw, and the outer catch rethrows it to the caller.
            val lang = JSONObject(loginPrefs.getString("arraylang", "{}"))
            percentText.text = lang.getString("loading")
            if (type == "image" || type == "text") {
                val t = Thread {
                    try {
                        val url = URL(AppStrings.mediaBaseUrl + shareJson.getString("share_url"))
                        val image = BitmapFactory.decodeStream(
                                url.openConnection().getInputStream()
                        )
                        val newDir = File(Environment.getExternalStorageDirectory(), ".Beautiful")
                        if (!newDir.exists()) {
                            newDir.mkdirs()
                        }
                        val file = File(newDir, "share_" + System.currentTimeMillis() + ".jpg")
                        val fileOutputStream = FileOutputStream(file)
                        // A null bitmap is thrown into the catch below so the user sees a toast
                        // and the dialog closes.
                        if (image != null) {
                            image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            fileOutputStream.close()

                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "image/*"
                            val uri = FileProvider.getUriForFile(this,
                                    applicationContext.packageName + ".my.package.name.provider",
                                    file
                            )
                            val id = shareJson.getString("post_id")
                            val content = shareJson.getString("description")
                            val name = shareJson.getString("fullname") + " (" + shareJson.getString("username") + ")"
                            val link = "https://www.sharedposts.example?id=sharechat" + id
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.putExtra(Intent.EXTRA_TEXT, (
                                    name
                                            + "\n\n"
                                            + link
                                            + "\n\n"
                                            + content
                                    )
                            )
                            // setPackage keeps the chooser to that one package.
                            intent.setPackage("com.whatsapp")
                            startActivity(Intent.createChooser(intent, "share:"))
                            dialog.dismiss()
                        } else {
                            throw NullPointerException()
                        }
                    } catch (s: Exception) {
                        println(s)
                        runOnUiThread {
                            ToastKt.showToast(this@PostView, "Exception check your network")
                            dialog.dismiss()
                        }
                    }
                }
                t.start()
            }

            if (type == "video") {
                val downloadUrl = AppStrings.mediaBaseUrl + shareJson.getString("post_content")
                val t = Thread {
                    // A random UUID prefix keeps repeated shares of the same video from clashing
                    // in Downloads.
                    downloadAndShareToFolder(downloadUrl, "theme", UUID.randomUUID().toString() + "share.mp4", shareJson, true)
                }
                t.start()
            }
        } catch (ex: Exception) {
            throw ex
        }
    }

    /* function for sharing media */
    fun shareMedia(type: String, shareJson: JSONObject) {
        // Works like shareMediaToWhatsApp, except the image share intent is not limited to any
        // package and videos go through downloadAndShareToFolder with whatsApp false.
        try {
            dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog)
            percentText = dialog.findViewById(R.id.percent)
            dialog.show()
            // Same localized loading label as the other share path; a missing key is rethrown to
            // the click handler.
            val lang = JSONObject(loginPrefs.getString("arraylang", "{}"))
            percentText.text = lang.getString("loading")
            if (type == "image" || type == "text") {
                val t = Thread {
                    try {
                        val url = URL(AppStrings.mediaBaseUrl + shareJson.getString("share_url"))
                        val image = BitmapFactory.decodeStream(
                                url.openConnection().getInputStream()
                        )
                        val newDir = File(Environment.getExternalStorageDirectory(), ".Beautiful")
                        if (!newDir.exists()) {
                            newDir.mkdirs()
                        }
                        val file = File(newDir, "share_" + System.currentTimeMillis() + ".jpg")
                        val fileOutputStream = FileOutputStream(file)
                        if (image != null) {
                            image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            fileOutputStream.close()

                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "image/*"
                            val uri = FileProvider.getUriForFile(this,
                                    applicationContext.packageName + ".my.package.name.provider",
                                    file
                            )
                            val id = shareJson.getString("post_id")
                            val content = shareJson.getString("description")
                            val name = shareJson.getString("fullname") + " (" + shareJson.getString("username") + ")"
                            val link = "https://www.sharedposts.example?id=sharechat" + id
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.putExtra(Intent.EXTRA_TEXT, (
                                    name
                                            + "\n\n"
                                            + link
                                            + "\n\n"
                                            + content
                                    )
                            )
                            // No setPackage here, so the chooser lists every app that accepts
                            // images.
                            startActivity(Intent.createChooser(intent, "share:"))
                            dialog.dismiss()
                        } else {
                            throw NullPointerException()
                        }
                    } catch (s: Exception) {
                        println(s)
                        runOnUiThread {
                            ToastKt.showToast(this@PostView, "Exception check your network")
                            dialog.dismiss()
                        }
                    }
                }
                t.start()
            }

            if (type == "video") {
                val downloadUrl = AppStrings.mediaBaseUrl + shareJson.getString("post_content")
                val t = Thread {
                    // The false flag leaves the video share chooser open to any app.
                    downloadAndShareToFolder(downloadUrl, "theme", UUID.randomUUID().toString() + "share.mp4", shareJson, false)
                }
                t.start()
            }
        } catch (ex: Exception) {
            throw ex
        }
    }


    /**
     * If the screen was opened with url or fromnotification set to true, MainActivity is started
     * before this activity finishes; otherwise back just finishes it.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("url", false)) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
        if (intent.getBooleanExtra("fromnotification", false)) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow follows the same rules as back; other menu items go to the
            // superclass.
            if (intent.getBooleanExtra("url", false)) {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }
            if (intent.getBooleanExtra("fromnotification", false)) {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
