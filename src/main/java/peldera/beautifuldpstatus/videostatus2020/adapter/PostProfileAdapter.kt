/*
 * Shows a profile's posts in a RecyclerView, one post object from the JSONArray per row, and fills
 * a profile header on row 0 from profileData. Each row's buttons and gestures send JSON bodies to
 * ApiEndpoints through one lazily created Volley queue. Every body carries the signed-in user's id
 * and token, taken from mainJson, which is reloaded from the "Login" preferences on each bind.
 * Share and download actions run on plain threads that write to the shared dialog and percentText
 * fields and return to the UI thread with runOnUiThread. context is assigned in
 * onCreateViewHolder, so it must exist before any bind, click or lazy queue use, and every cast to
 * Activity assumes the RecyclerView's context is one.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import app.toast.ToastKt.showToast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.ivbaranov.mfb.MaterialFavoriteButton
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.luseen.autolinklibrary.AutoLinkTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.UUID

import me.grantland.widget.AutofitTextView
import me.gujun.android.taggroup.TagGroup

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.AppApplication
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.Comment
import peldera.beautifuldpstatus.videostatus2020.view.Folower
import peldera.beautifuldpstatus.videostatus2020.view.PostFromTag
import peldera.beautifuldpstatus.videostatus2020.view.PostView
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView
import peldera.beautifuldpstatus.videostatus2020.view.ShareImageView
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost

import org.apache.commons.io.FileUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * mContacts is changed in place: the like handlers write "liked" and "likes" back into the row
 * objects before rebinding. profileId is compared with the signed-in user_id to choose which
 * header buttons row 0 shows, and it is the target user_id for the follow, unfollow and
 * follower-list requests.
 */
class PostProfileAdapter(val mContacts: JSONArray, private val profileData: JSONObject, val profileId:String) : RecyclerView.Adapter<PostProfileAdapter.PostProfileViewHolder>() {
    /**
     * One pair of interpolators is shared by every like animation. The decelerator eases the
     * growth and the fade of the overlay, and the accelerator speeds up the heart as it shrinks
     * away.
     */
    private val decelerator = DecelerateInterpolator()
    private val accelerator = AccelerateInterpolator()
    /**
     * Counts opens from a single tap on the post image and from clicks on imageHolder, across all
     * rows. It starts at 1 and is tested before it is incremented, so the 3rd, 6th, 9th and later
     * opens (counter 3, 6, 9) show an interstitial. The first open tests 1 and the second tests 2,
     * so neither shows one.
     */
    var adCounter = 1

    /**
     * The views are made visible and reset to scale 0.1 before the set starts. An earlier run
     * leaves the heart at scale 0 and the background at alpha 0, so without this reset a second
     * double tap would start from those end values.
     */
    private fun animateLike(vBgLike: View, ivLike: ImageView, btnLike: MaterialFavoriteButton) {
        vBgLike.visibility = View.VISIBLE
        ivLike.visibility = View.VISIBLE

        vBgLike.scaleY = 0.1f
        vBgLike.scaleX = 0.1f
        vBgLike.alpha = 1f
        ivLike.scaleY = 0.1f
        ivLike.scaleX = 0.1f

        // The background grows from 0.1 to 1 over 300 ms. Its fade from 1 to 0 starts 150 ms in
        // and lasts 300 ms, so the background is fully transparent at 450 ms.
        val bgScaleYAnim = ObjectAnimator.ofFloat(vBgLike, "scaleY", 0.1f, 1f)
        bgScaleYAnim.duration = 300
        bgScaleYAnim.interpolator = decelerator
        val bgScaleXAnim = ObjectAnimator.ofFloat(vBgLike, "scaleX", 0.1f, 1f)
        bgScaleXAnim.duration = 300
        bgScaleXAnim.interpolator = decelerator
        val bgAlphaAnim = ObjectAnimator.ofFloat(vBgLike, "alpha", 1f, 0f)
        bgAlphaAnim.duration = 300
        bgAlphaAnim.startDelay = 150
        bgAlphaAnim.interpolator = decelerator
        val imgScaleUpYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 0.1f, 1f)
        imgScaleUpYAnim.duration = 300
        imgScaleUpYAnim.interpolator = decelerator
        val imgScaleUpXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 0.1f, 1f)
        imgScaleUpXAnim.duration = 300
        imgScaleUpXAnim.interpolator = decelerator
        val imgScaleDownYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 1f, 0f)
        imgScaleDownYAnim.duration = 300
        imgScaleDownYAnim.interpolator = accelerator
        val imgScaleDownXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 1f, 0f)
        imgScaleDownXAnim.duration = 300
        imgScaleDownXAnim.interpolator = accelerator

        val animatorSet = AnimatorSet()
        // The five grow and fade animators start together at 0 ms. play().after() then queues the
        // heart's shrink to begin when imgScaleUpYAnim ends at 300 ms, so the shrink runs from 300
        // to 600 ms. That makes the whole set last about 600 ms.
        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim)
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The like button is switched to favorite, with its own animation, as soon as the
                // set starts. This changes only the button: mContacts and the server are updated
                // by the caller in onDoubleTap, and only when the post was not already liked.
                btnLike.setFavorite(true, true)
                val map = HashMap<String, Boolean>()
                map["liked"] = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // Runs after the last animator, the heart's shrink, finishes. The overlay is
                // hidden until the next double tap.
                hideViews(vBgLike, ivLike)
            }
        })
        animatorSet.start()
    }

    /**
     * Called on a worker thread from shareToAny and shareToWhatsApp. It blocks in a loop that
     * queries DownloadManager until the download succeeds, fails or throws. On success it copies
     * the file into .Beautiful and sends a share intent for it. The caller must already have shown
     * dialog and set percentText. Every way out of the loop dismisses the dialog, and the method
     * returns true on each path.
     */
    private fun downloadAndShare(url: String, type: String, filename: String, objsend: JSONObject, whatsapp: Boolean): Boolean {
        val uri = Uri.parse(url)
        var percent = 0
        val request = DownloadManager.Request(uri)
        // The download is hidden from the notification shade and from the Downloads app, so the
        // progress shown in percentText is the only sign of it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)
        val sdcard = Environment.getExternalStorageDirectory()
        val dir = File(sdcard, ".Beautiful")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val storageRoot = Environment.getExternalStorageDirectory()
        val file = File(storageRoot, ".Beautiful/$filename")

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        var run = true
        // Each pass of the loop runs a fresh query for this download id. The loop ends when a pass
        // sets run to false on success or failure, or when a catch block breaks out.
        while (run) {
            try {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // The status mask ORs together every status, so the row for this id comes back
                // whatever state the download is in. The id filter alone decides which row is
                // returned.
                query.setFilterByStatus(
                    DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED
                            or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING
                            or DownloadManager.STATUS_SUCCESSFUL
                )
                val cursor: Cursor = manager.query(query)
                // If the query returns no row, this pass does nothing except close the cursor, and
                // the loop queries again.
                if (cursor.moveToFirst()) {
                    val dl_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) //Total Size of the download in Bytes
                    var dl_progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) //Current Download Progress in Bytes

                    // The percentage uses integer arithmetic, so it is rounded down. For example,
                    // 1,500,000 of 6,000,000 bytes gives 150,000,000 / 6,000,000 = 25, and the
                    // text shows "25%".
                    val download_progress = dl_progress * 100 / dl_total

                    percent = download_progress
                    (context as Activity).runOnUiThread(object : Runnable {
                        override fun run() {
                            percentText.setText("$percent%")
                        }
                    })

                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) //This will be STATUS_SUCCESSFUL if the download was successful
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        val path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) //Saved path of the downloaded file
                        try {
                            // The file in Downloads is the source. The copy under .Beautiful is
                            // the one that is shared, because file points at the same path.
                            val from = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename)
                            // The copy target and the file used later for the content URI both
                            // resolve to .Beautiful/filename under external storage. The path is
                            // rebuilt here with string concatenation rather than taken from file.
                            val tofile = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Beautiful/" + filename)
                            FileUtils.copyFile(from, tofile)
                            val copy = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Beautiful/" + filename)
                            FileMediaScanner(context, copy)
                        } catch (ie: IOException) {
                            ie.printStackTrace()
                        }
                        // Setting run to false ends the loop after this pass, so the share intent
                        // below is sent only once.
                        run = false

                        val pack = context.getApplicationContext().getPackageName()
                        // The authority is the app's package name plus a fixed suffix.
                        // FileProvider only returns a URI when this string matches a provider
                        // declared for the app and the file lies in one of that provider's
                        // configured paths.
                        val uri = FileProvider.getUriForFile(context!!, "$pack.my.package.name.provider", file)
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.setType("video/*")

                        val sampleText = objsend.getString("post_id")!!
                        val descriptionText = objsend.getString("description")!!
                        // The shared text has three parts separated by blank lines: a heading, a
                        // link, and the description. The heading is "fullname (username)"; for
                        // example, fullname "A" and username "b" give "A (b)". The link is a fixed
                        // prefix with post_id appended. getString throws JSONException if any of
                        // these keys is missing.
                        val heading = objsend.getString("fullname") + " (" + objsend.getString("username") + ")"

                        val stringBuilder = StringBuilder()
                        stringBuilder.append("https://www.sharehub.example?id=sharechat")
                        stringBuilder.append(sampleText)

                        val sub = stringBuilder.toString()
                        // The read grant lets the app that receives the intent open the content
                        // URI. Without it, the receiver could not read the file behind
                        // EXTRA_STREAM.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.putExtra(Intent.EXTRA_TEXT, "$heading\n\n$sub\n\n$descriptionText")
                        // When whatsapp is true, the intent is limited to one package. The intent
                        // is still wrapped in createChooser, so the system chooser is shown for
                        // it.
                        if(whatsapp){
                            intent.setPackage("com.whatsapp")
                        }
                        context!!.startActivity(Intent.createChooser(intent, "share:"))
                        (context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                dialog.dismiss()
                            }
                        })

                    }
                    // On failure the loop ends with a "Fail" toast. No file is copied and nothing
                    // is shared.
                    if (status == DownloadManager.STATUS_FAILED) {
                        run = false
                        (context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                showToast(context, "Fail")
                            }
                        })
                    }
                }
                cursor.close()
            } catch (ql: IllegalArgumentException) {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(context, "Problem On download, Try Again After One Minute")
                    }
                })

                Log.e("IllegalArgument", ql.toString())
                break
            } catch (rt: NullPointerException) {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(context, "Problem On download, Try Again After One Minute")
                    }
                })
                Log.e("NullPointerException", rt.toString())
                break
            } catch (e2: Exception) {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(context, "Problem On download, Try Again After One Minute")
                    }
                })
                Log.e("Exception", e2.toString())
                break
            }

        }

        (context as Activity).runOnUiThread { dialog.dismiss() }
        return true
    }

    /**
     * Polls the download the same way downloadAndShare does. On success it copies the file into
     * the Beautiful folder and confirms with a toast; it never builds a share intent. It runs on
     * the worker thread started by the download button. That handler must first show dialog and
     * set percentText, because this method writes to both.
     */
    private fun downloadMedia(url: String, type: String, filename: String, objsend: JSONObject, whatsapp: Boolean): Boolean {
        val uri = Uri.parse(url)
        var percent = 0
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)
        val sdcard = Environment.getExternalStorageDirectory()
        // Downloads are kept under Beautiful, with no leading dot. Files being shared go under
        // .Beautiful instead, so the two kinds are stored in separate folders.
        val dir = File(sdcard, "Beautiful")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val storageRoot = Environment.getExternalStorageDirectory()
        val file = File(storageRoot, "Beautiful/$filename")

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        var run = true
        while (run) {
            try {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                query.setFilterByStatus(
                    DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED
                            or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING
                            or DownloadManager.STATUS_SUCCESSFUL
                )
                val cursor: Cursor = manager.query(query)
                if (cursor.moveToFirst()) {
                    val dl_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) //Total Size of the download in Bytes
                    var dl_progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) //Current Download Progress in Bytes

                    val download_progress = dl_progress * 100 / dl_total

                    percent = download_progress
                    (context as Activity).runOnUiThread(object : Runnable {
                        override fun run() {
                            percentText.setText("$percent%")
                        }
                    })

                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) //This will be STATUS_SUCCESSFUL if the download was successful
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        val path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) //Saved path of the downloaded file
                        try {
                            // As in downloadAndShare, the source is the file DownloadManager wrote
                            // to Downloads. The copy in Beautiful is the file passed to
                            // FileMediaScanner.
                            val from = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename)
                            val tofile = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Beautiful/" + filename)
                            FileUtils.copyFile(from, tofile)
                            val copy = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Beautiful/" + filename)
                            FileMediaScanner(context, copy)
                        } catch (ie: IOException) {
                            ie.printStackTrace()
                        }
                        run = false
                        (context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                showToast(context, "Download successful")
                                dialog.dismiss()
                            }
                        })
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        run = false
                        (context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                showToast(context, "Fail")
                            }
                        })
                    }
                }
                cursor.close()
            } catch (ql: IllegalArgumentException) {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(context, "Problem On download, Try Again After One Minute")
                    }
                })

                Log.e("IllegalArgument", ql.toString())
                break
            } catch (rt: NullPointerException) {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(context, "Problem On download, Try Again After One Minute")
                    }
                })
                Log.e("NullPointerException", rt.toString())
                break
            } catch (e2: Exception) {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(context, "Problem On download, Try Again After One Minute")
                    }
                })
                Log.e("Exception", e2.toString())
                break
            }

        }
        (context as Activity).runOnUiThread { dialog.dismiss() }
        return true
    }

    /**
     * INVISIBLE, not GONE, so the overlay keeps its space in the layout and the post area does not
     * shift when the animation ends.
     */
    private fun hideViews(vBgLike: View, ivLike: ImageView) {
        vBgLike.visibility = View.INVISIBLE
        ivLike.visibility = View.INVISIBLE
    }

    /**
     * Every view is looked up once when the holder is created and reused each time the row is
     * rebound. Every row inflates the profile-header views as well. onBindViewHolder shows
     * trendingList only on row 0, where it sets those fields.
     */
    class PostProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userImage: CircleImageView
        val usernameText: TextView
        val postImage: ShareImageView
        val likeBackground: View
        val likeIcon: ImageView
        val likeButton: MaterialFavoriteButton
        val description: AutoLinkTextView
        val textPreview: AutofitTextView
        val likeCount: TextView
        val commentCount: TextView
        val imageHolderNew: FrameLayout
        val commentButton: MaterialFavoriteButton
        val imageHolder: FrameLayout
        val saveButton: MaterialFavoriteButton
        val playVideo: ImageView
        val shareCount: TextView
        val shareButton: MaterialFavoriteButton
        val timestamp: TextView
        val reportButton: ImageView
        val downloadButton: ImageView
        val adView: AdView
        val followButton: ImageView
        val tagGroup: TagGroup
        val whatsappButton: MaterialFavoriteButton
        val trendingList: RelativeLayout
        val whatsappCount: TextView
        val profilePic: ImageView
        val username:TextView
        val name:TextView
        val followerCount:TextView
        val followingCount:TextView
        val totalPostCount:TextView
        val friendYesButton:Button
        val friendNoButton:Button
        val editButton:Button
        val followClickLayout:LinearLayout
        val followingClickLayout:LinearLayout

        init {
            userImage = itemView.findViewById(R.id.post_user_image)
            usernameText = itemView.findViewById(R.id.post_username)
            postImage = itemView.findViewById(R.id.image)
            likeBackground = itemView.findViewById(R.id.vBgLike1)
            likeIcon = itemView.findViewById(R.id.ivLike1)
            likeButton = itemView.findViewById(R.id.like_button)
            description = itemView.findViewById(R.id.post_desc)
            textPreview = itemView.findViewById(R.id.text_preview)
            likeCount = itemView.findViewById(R.id.like_count)
            commentCount = itemView.findViewById(R.id.comment_count)
            imageHolderNew = itemView.findViewById(R.id.image_holder_new)
            commentButton = itemView.findViewById(R.id.comment_button)
            imageHolder = itemView.findViewById(R.id.image_holder)
            saveButton = itemView.findViewById(R.id.save_button)
            playVideo = itemView.findViewById(R.id.playvideo)
            shareCount = itemView.findViewById(R.id.share_count)
            shareButton = itemView.findViewById(R.id.share_button)
            timestamp = itemView.findViewById(R.id.post_timestamp)
            reportButton = itemView.findViewById(R.id.report_button)
            downloadButton = itemView.findViewById(R.id.download_buttonitem)
            adView = itemView.findViewById(R.id.adView)
            followButton = itemView.findViewById(R.id.follow_button)
            tagGroup = itemView.findViewById(R.id.tag_group)
            whatsappButton = itemView.findViewById(R.id.whatsapp_button)
            trendingList = itemView.findViewById(R.id.trendionglist)
            whatsappCount = itemView.findViewById(R.id.whatsapp_count)
            profilePic = itemView.findViewById(R.id.profile_pic)
            username = itemView.findViewById(R.id.username)
            name = itemView.findViewById(R.id.name)
            followerCount = itemView.findViewById(R.id.folowe)
            followingCount = itemView.findViewById(R.id.following)
            totalPostCount = itemView.findViewById(R.id.totalpost)
            friendNoButton = itemView.findViewById(R.id.friend_no)
            friendYesButton = itemView.findViewById(R.id.friend_yes)
            editButton = itemView.findViewById(R.id.editnew)
            followClickLayout = itemView.findViewById(R.id.followeclick)
            followingClickLayout = itemView.findViewById(R.id.followinclick)
        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException when no package has that name. The exception
     * is turned into false, and a successful lookup returns true.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.getPackageManager().getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            return gestureDetector.onTouchEvent(event)
        }

    }

    /**
     * Set from the parent in onCreateViewHolder. Because it is lateinit, any bind, click handler
     * or first use of requestQueue before a holder has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * One AdRequest is built when the adapter is constructed and reused for every row that shows
     * an ad.
     */
    private val adRequest = AdRequest.Builder()
        .build()
    /**
     * Both are reloaded on every bind. Click handlers read mainJson when they run, so they use the
     * values from the most recent bind of any row. mainJson must contain user_id and token;
     * otherwise getString throws JSONException.
     */
    lateinit var loginPrefs:SharedPreferences
    lateinit var mainJson:JSONObject
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostProfileViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val postView = inflater.inflate(R.layout.item_post_profile, parent, false)
        context = parent.context
        return PostProfileViewHolder(postView)
    }

    /**
     * Each call sets the row's content from mContacts[position] and replaces all of the row's
     * listeners. The listeners capture position and holder. After notifyDataSetChanged, every
     * visible row is rebound, so the listeners pick up the updated post objects.
     */
    override fun onBindViewHolder(holder: PostProfileViewHolder, position: Int) {
        val currentPost = mContacts.getJSONObject(position)
        loginPrefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // If nothing is stored under "login", the default "{}" parses to an empty object, and the
        // first getString on it throws.
        mainJson = JSONObject(loginPrefs.getString("login", "{}"))
        Glide.with(context).setDefaultRequestOptions(
            RequestOptions().placeholder(R.drawable.default_user_art_g_2)).load(
            AppStrings.mediaBaseUrl+currentPost.getString("profile")).into(holder.userImage)
        holder.usernameText.setText(mContacts.getJSONObject(position).getString("fullname"))
        // Row 0 also fills the header from profileData: image, fullname and username come from its
        // "data" object, and the three counts are top-level integers. Every other row hides
        // trendingList instead.
        if(position==0){
            Glide.with(context).setDefaultRequestOptions(
                RequestOptions().placeholder(R.drawable.default_user_art_g_2)).load(
                AppStrings.mediaBaseUrl+profileData.getJSONObject("data").getString("profile")).into(holder.profilePic)
            holder.username.setText(profileData.getJSONObject("data").getString("fullname"))
            holder.name.setText(profileData.getJSONObject("data").getString("username"))
            holder.followerCount.setText(profileData.getInt("followers").toString())
            holder.followingCount.setText(profileData.getInt("following").toString())
            holder.totalPostCount.setText(profileData.getInt("totalpost").toString())
            // The ids are compared as strings. For another user's profile, followed == 1 shows
            // friendYesButton and any other value shows friendNoButton. For the signed-in user's
            // own profile, both buttons are hidden and editButton is shown.
            if(mainJson.getString("user_id")!=profileId){
                if(profileData.getInt("followed")==1){
                    holder.friendYesButton.visibility = View.VISIBLE
                    holder.friendNoButton.visibility = View.GONE
                }
                else{
                    holder.friendYesButton.visibility = View.GONE
                    holder.friendNoButton.visibility = View.VISIBLE
                }
            }
            else{
                holder.friendYesButton.visibility = View.GONE
                holder.friendNoButton.visibility = View.GONE
                holder.editButton.visibility = View.VISIBLE
            }
            holder.trendingList.visibility = View.VISIBLE
        }
        else{
            holder.trendingList.visibility = View.GONE
        }

        // Both list buttons send the same JSON payload with page 0. Only the boolean "follow"
        // extra differs: true here and false for the following button. It tells the Folower screen
        // which of the two buttons opened it.
        holder.followClickLayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val jsonSet = JSONObject()
                jsonSet.put("id", mainJson.getString("user_id"))
                jsonSet.put("token", mainJson.getString("token"))
                jsonSet.put("user_id",profileId)
                jsonSet.put("page",0)
                val intent = Intent(context,Folower::class.java)
                intent.putExtra("jsonset",jsonSet.toString())
                intent.putExtra("follow",true)
                context.startActivity(intent)
            }
        })

        holder.followingClickLayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val jsonSet = JSONObject()
                jsonSet.put("id", mainJson.getString("user_id"))
                jsonSet.put("token", mainJson.getString("token"))
                jsonSet.put("user_id",profileId)
                jsonSet.put("page",0)
                val intent = Intent(context,Folower::class.java)
                intent.putExtra("jsonset",jsonSet.toString())
                intent.putExtra("follow",false)
                context.startActivity(intent)
            }
        })

        // The buttons are swapped before the request is sent, so the change shows at once. The
        // success branch sets the same state again. An error reply or a success value other than 1
        // only shows a toast and leaves the buttons swapped.
        holder.friendNoButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                holder.friendYesButton.visibility = View.VISIBLE
                holder.friendNoButton.visibility = View.GONE
                val extraPostParams = JSONObject()
                extraPostParams.put("id", mainJson.getString("user_id"))
                extraPostParams.put("token", mainJson.getString("token"))
                extraPostParams.put("user_id",profileId)

                val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                    ApiEndpoints.followUser, extraPostParams, object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject) {
                            Log.e("foolow",response.toString())
                            // The reply must contain an integer "success". If it is missing,
                            // getString fails inside the listener and the success branch is
                            // skipped.
                            if(response.getInt("success")==1){
                                holder.friendYesButton.visibility = View.VISIBLE
                                holder.friendNoButton.visibility = View.GONE
                                showToast(context,"Started Following "+holder.username.text)
                            }
                            else {
                                showToast(context, "error in follow")
                            }
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            showToast(context,"Exception check your network")
                        }
                    })
                requestQueue.add(jsonObjectRequest)
            }
        })


        holder.friendYesButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The dialog cannot be cancelled by back or by an outside touch, so it closes only
                // through one of its buttons. Only "Yes" sends a request.
                val confirmDialog = MaterialDialog.Builder(context)
                confirmDialog.title("Confirmation")
                confirmDialog.content("Are you sure do you want to UnFollow?")
                confirmDialog.positiveText("Yes")
                confirmDialog.negativeText("No")
                confirmDialog.cancelable(false)
                confirmDialog.canceledOnTouchOutside(false)
                confirmDialog.neutralText("Cancel")
                confirmDialog.onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // As with following, the buttons swap before the request. The body has the
                        // same fields and is sent to the same followUser endpoint as a follow, so
                        // nothing in the request says which of the two actions it is.
                        holder.friendYesButton.visibility = View.GONE
                        holder.friendNoButton.visibility = View.VISIBLE
                        val unfollowParams = JSONObject()
                        unfollowParams.put("id", mainJson.getString("user_id"))
                        unfollowParams.put("token", mainJson.getString("token"))
                        unfollowParams.put("user_id",profileId)

                        val unfollowRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                            ApiEndpoints.followUser, unfollowParams, object : Response.Listener<JSONObject> {
                                override fun onResponse(response: JSONObject) {
                                    Log.e("foolowno",response.toString())
                                    if(response.getInt("success")==1){
                                        holder.friendYesButton.visibility = View.GONE
                                        holder.friendNoButton.visibility = View.VISIBLE
                                        showToast(context," UnFollowing "+holder.username.text)
                                    }
                                    else {
                                        showToast(context, "error in follow")
                                    }
                                }
                            }, object : Response.ErrorListener {
                                override fun onErrorResponse(error: VolleyError) {
                                    showToast(context,"Exception check your network")
                                }
                            })
                        requestQueue.add(unfollowRequest)
                    }
                })

                // "No" dismisses the dialog explicitly. "Cancel", the neutral button, has no
                // callback of its own.
                confirmDialog.onNegative(MaterialDialog.SingleButtonCallback { materialDialog, _ -> materialDialog.dismiss() })
                confirmDialog.show()
            }
        })

        // Opens the author's profile using the user_id of the post at the bound position, read
        // again from mContacts when the tap happens.
        holder.userImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context,ProfileView::class.java)
                intent.putExtra("user_id", mContacts.getJSONObject(position).getString("user_id"))
                context.startActivity(intent)
            }
        })

        val application = (context as Activity).application as AppApplication
        val listVariable = application.listVariable

        if (currentPost.has("tag_string")) {
            // Example: "funny_videos,love," becomes "funny videos,love," after the replace.
            // Splitting gives ["funny videos", "love", ""], and dropLastWhile removes the trailing
            // empty entry, leaving two tags.
            val tagString: String = currentPost.getString("tag_string").replace("_", " ")
            val tagNames: List<String> = tagString.split(",".toRegex()).dropLastWhile { it.isEmpty() }

            holder.tagGroup.setTags(tagNames)
            holder.tagGroup!!.setOnTagClickListener(object : TagGroup.OnTagClickListener {
                override fun onTagClick(tag: String) {
                    // The tapped tag is matched to its id by position in the same split. For
                    // example, with tag_id "12,7", tapping "love" (index 1) sends "7". Duplicate
                    // names resolve to the first match. A tag not in the list gives index -1,
                    // which get() rejects.
                    val tagNameString: String = currentPost.getString("tag_string").replace("_", " ")
                    val tagname: List<String> = tagNameString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    val index = tagname.indexOf(tag)

                    val tagIdString: String = currentPost.getString("tag_id")
                    val tagids: List<String> = tagIdString.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                    val intent = Intent(context,PostFromTag::class.java)
                    intent.putExtra("tagid", tagids.get(index).toString())
                    intent.putExtra("name",tag)
                    context.startActivity(intent)
                }
            })
        }

        // An ad shows when position + 1 is a multiple of listVariable. For example, with 5,
        // positions 4, 9 and 14 load ads. listVariable must not be 0, because the remainder
        // operation throws on a zero divisor.
        val showadvertise = (position + 1) % listVariable
        val adview = holder.adView

        if (showadvertise == 0) {
            adview.loadAd(adRequest)
            holder.adView.setVisibility(View.VISIBLE)
        } else {
            adview.setVisibility(View.GONE)
        }

        holder.usernameText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context,ProfileView::class.java)
                intent.putExtra("user_id", mContacts.getJSONObject(position).getString("user_id"))
                context.startActivity(intent)
            }
        })

        // The button and the "liked" flag flip locally before the request is sent. The body is the
        // same for a like and an unlike. The server's "count" reply then updates the label and
        // "likes", and notifyDataSetChanged rebinds every visible row with the new values.
        holder.likeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.e("post_id", mContacts.getJSONObject(position).getString("post_id"))

                if (holder.likeButton!!.isFavorite) {
                    holder.likeButton!!.setFavorite(false, true)
                    mContacts.getJSONObject(position).put("liked", 0)
                } else {
                    holder.likeButton!!.setFavorite(true, true)
                    mContacts.getJSONObject(position).put("liked", 1)
                }

                val extraPostParams = JSONObject()
                extraPostParams.put("id", mainJson.getString("user_id"))
                extraPostParams.put("token", mainJson.getString("token"))
                extraPostParams.put("post_id", mContacts.getJSONObject(position).getString("post_id"))

                // paramsForLog strips the token before the body reaches the log.
                Log.e("likejson", paramsForLog(extraPostParams))
                val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                    ApiEndpoints.userLikePost, extraPostParams, object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject) {
                            holder.likeCount.setText(response.getString("count"))
                            mContacts.getJSONObject(position).put("likes", response.getString("count"))
                            notifyDataSetChanged()
                            Log.e("likejsonresponce", paramsForLog(extraPostParams))
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            showToast(context,"Exception check your network")
                        }
                    })
                requestQueue.add(jsonObjectRequest)
            }
        })

        holder.shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                shareToAny(currentPost.getString("type"),currentPost)
            }
        })

        // If the package is installed, the share goes to it directly; otherwise the general
        // chooser path is used. In both cases the share is reported to userSharePostWhatsapp,
        // whose reply is ignored.
        holder.whatsappButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(isAppInstalled(context,"com.whatsapp")){
                    shareToWhatsApp(currentPost.getString("type"),currentPost)
                }else{
                    shareToAny(currentPost.getString("type"),currentPost)
                }

                val extraPostParams = JSONObject()
                extraPostParams.put("id", mainJson.getString("user_id"))
                extraPostParams.put("token", mainJson.getString("token"))
                extraPostParams.put("post_id", mContacts.getJSONObject(position).getString("post_id"))

                val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                        ApiEndpoints.userSharePostWhatsapp,extraPostParams, Response.Listener<JSONObject> { },
                    object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            showToast(context,"Exception check your network")
                        }
                    })
                requestQueue.add(jsonObjectRequest)
            }
        })

        // The second argument is false, so binding restores the saved liked and saved states
        // without playing the button animation.
        if (currentPost.getInt("liked") == 1) {
                holder.likeButton!!.setFavorite(true, false)
        } else {
            holder.likeButton!!.setFavorite(false, false)
        }

        if (currentPost.getInt("saved") == 1) {
            holder.saveButton!!.setFavorite(true, false)
        } else {
            holder.saveButton!!.setFavorite(false, false)
        }

        if (currentPost.getString("type") == "video") {
            holder.playVideo!!.visibility = View.VISIBLE
        } else {
            holder.playVideo!!.visibility = View.GONE
        }

        // The follow button appears only when "followed" is present and not 1, and the post's
        // author is not the signed-in user. A missing key or followed == 1 hides it.
        if (currentPost.has("followed")) {
            if (currentPost.getInt("followed") != 1) {
                if(mainJson.getString("user_id")!=mContacts.getJSONObject(position).getString("user_id")){
                    holder.followButton!!.visibility = View.VISIBLE
                }
                else{
                    holder.followButton!!.visibility = View.GONE
                }

            } else {
                holder.followButton!!.visibility = View.GONE
            }
        } else {
            holder.followButton!!.visibility = View.GONE
        }

        holder.followButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val extraPostParams = JSONObject()
                extraPostParams.put("id", mainJson.getString("user_id"))
                extraPostParams.put("token", mainJson.getString("token"))
                extraPostParams.put("user_id", mContacts.getJSONObject(position).getString("user_id"))
                // The button is hidden before the request. The error listener is empty, so a
                // failed follow leaves it hidden with no message.
                holder.followButton!!.visibility = View.GONE

                val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                        ApiEndpoints.followUser,extraPostParams, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        if(response.getInt("success")==1){
                            holder.followButton!!.visibility = View.GONE
                            showToast(context,"Started Following "+mContacts.getJSONObject(position).getString("username"))
                        }
                    }
                },  Response.ErrorListener { } )
                requestQueue.add(jsonObjectRequest)
            }
        })

        // A new detector is built on each bind and captures this row's position and holder.
        // onSingleTapConfirmed fires only after the double-tap timeout passes without a second
        // tap, so a double tap never also opens the post.
        val scaleGestureDetector = GestureDetector(context, object: GestureDetector.SimpleOnGestureListener(){
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                var intent:Intent
                if(mContacts.getJSONObject(position).getString("type") != "video"){
                    intent = Intent(context,PostView::class.java)
                }
                else{
                    intent = Intent(context,VideoViewPost::class.java)
                    // For videos, the "ads" extra is true under the same adCounter % 3 test that
                    // then shows an interstitial. Both checks happen before adCounter is
                    // incremented.
                    if(adCounter%3 == 0){
                        intent.putExtra("ads",true)

                    }else{
                        intent.putExtra("ads",false)
                    }
                }

                intent.putExtra("postjason",mContacts.getJSONObject(position).toString())
                context.startActivity(intent)

                if(adCounter%3 == 0){
                    val application = (context as Activity).application as AppApplication
                    application.showInterstitial()
                }

                adCounter++

                return true
            }

            // Returning true for the first touch down makes GestureTouchListener claim the
            // gesture. The view then receives the rest of the events the detector needs to
            // recognize taps and double taps.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                super.onLongPress(e)
            }

            // Offline, a double tap does nothing and is still consumed. Online, the like request
            // is sent only when the button is not already a favorite, so a double tap never
            // unlikes. The animation plays whenever the device is online, even if the post was
            // already liked.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if(isNetworkAvailable()){
                    if(!holder.likeButton!!.isFavorite) {
                        val extraPostParams = JSONObject()
                        extraPostParams.put("id", mainJson.getString("user_id"))
                        extraPostParams.put("token", mainJson.getString("token"))
                        extraPostParams.put("post_id", currentPost.getString("post_id"))

                        val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                                ApiEndpoints.userLikePost,extraPostParams, object : Response.Listener<JSONObject> {
                            override fun onResponse(response: JSONObject) {
                                holder.likeCount.setText(response.getString("count"))
                                // Only this reply sets "liked" to 1 in mContacts. Until it
                                // arrives, the button state comes from animateLike's setFavorite
                                // call.
                                mContacts.getJSONObject(position).put("liked",1)
                                mContacts.getJSONObject(position).put("likes",response.getString("count"))
                                notifyDataSetChanged()
                            }
                        }, object : Response.ErrorListener {
                            override fun onErrorResponse(error: VolleyError) {
                                showToast(context,"Exception check your network")
                            }
                        })
                        requestQueue.add(jsonObjectRequest)
                    }
                    animateLike(holder.likeBackground, holder.likeIcon, holder.likeButton)

                }
                return true
            }

        })

        holder.postImage.setOnTouchListener(GestureTouchListener(scaleGestureDetector))

        holder.timestamp.setText(mContacts.getJSONObject(position).getString("user_bio"))
        holder.likeCount.setText(mContacts.getJSONObject(position).getString("likes"))
        holder.commentCount.setText(mContacts.getJSONObject(position).getString("comments"))

        holder.shareCount.setText(mContacts.getJSONObject(position).getString("shares"))
        holder.whatsappCount.setText(mContacts.getJSONObject(position).getString("whatsapp_share"))

        if (currentPost.getString("type") == "image") {
            holder.postImage!!.visibility = View.VISIBLE
            Glide.with(context)
                .setDefaultRequestOptions(
                    RequestOptions().placeholder(R.drawable.placeholder2)
                ).load(
                    AppStrings.mediaBaseUrl+currentPost.getString("post_content")
                ).into(holder.postImage)
            holder.description!!.visibility = View.VISIBLE
            holder.textPreview!!.visibility = View.GONE
            holder.description!!.setText(mContacts.getJSONObject(position).getString("description"))
        }

        if (currentPost.getString("type") == "video") {
            holder.postImage!!.visibility = View.VISIBLE
            Glide.with(context)
                .setDefaultRequestOptions(
                    RequestOptions().placeholder(R.drawable.placeholder2)
                ).load(
                    AppStrings.mediaBaseUrl+"upload/thumb/"+currentPost.getString("thumbnail")
                ).into(holder.postImage)
            holder.description!!.visibility = View.VISIBLE
            holder.textPreview!!.visibility = View.GONE
            holder.description!!.setText(mContacts.getJSONObject(position).getString("description"))
        }
        // The post id is read when the button is clicked and handed to the report dialog.
        holder.reportButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val postId = mContacts.getJSONObject(position).getString("post_id")
                showReportDialog(postId)
            }

        })

        // The Comment screen opens when the button's favorite animation ends, not at the moment of
        // the click.
        holder.commentButton!!.setOnFavoriteAnimationEndListener(object : MaterialFavoriteButton.OnFavoriteAnimationEndListener {
            override fun onAnimationEnd(buttonView: MaterialFavoriteButton, favorite: Boolean) {
                val intent = Intent(context, Comment::class.java)

                intent.putExtra("post_id",mContacts.getJSONObject(position).getString("post_id"))
                context.startActivity(intent)
            }

        })

        holder.downloadButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // dialog and percentText are assigned here, before the thread starts, because
                // downloadMedia writes progress into percentText and dismisses dialog from that
                // thread.
                dialog = Dialog(context)
                dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog!!.setCancelable(false)
                dialog!!.setContentView(R.layout.dialog)
                percentText = dialog!!.findViewById<View>(R.id.percent) as TextView
                dialog!!.show()

                Thread(object : Runnable{
                    override fun run() {
                        var url:String = ""
                        var filename = ""

                        // Videos download post_content as "<uuid>share.mp4". Images and text posts
                        // download their rendered share_url as "<uuid>share.png". The random UUID
                        // keeps repeated downloads from reusing a name.
                        if (currentPost.getString("type") == "video") {
                            url = AppStrings.mediaBaseUrl+currentPost.getString("post_content")
                            filename = UUID.randomUUID().toString() + "share.mp4"
                        } else if (currentPost.getString("type") == "image" || currentPost.getString("type") == "text") {
                            url = AppStrings.mediaBaseUrl+currentPost.getString("share_url")
                            filename = UUID.randomUUID().toString() + "share.png"
                        } else {
                            // Types other than video, image and text download nothing.
                            return
                        }

                        downloadMedia(url, "theme", filename, currentPost, true)

                    }
                }).start()

            }
        })

        // Opens PostView whatever the post type, and advances the same adCounter as a single tap
        // on the image.
        holder.imageHolder.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val intent = Intent(context,PostView::class.java)
                intent.putExtra("postjason",mContacts.getJSONObject(position).toString())
                context.startActivity(intent)
                if(adCounter%3 == 0){
                    val application = (context as Activity).application as AppApplication
                    application.showInterstitial()
                }
                adCounter++
            }
        })

        holder.saveButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Turning save off has no animation, while turning it on animates. The body does
                // not say which way the state changed. The reply is ignored, and "saved" in
                // mContacts is not updated, so a later rebind shows the earlier state again.
                if (holder.saveButton!!.isFavorite) {
                    holder.saveButton!!.setFavorite(false, false)
                } else {
                    holder.saveButton!!.setFavorite(true, true)
                }

                val extraPostParams = JSONObject()
                extraPostParams.put("id", mainJson.getString("user_id"))
                extraPostParams.put("token", mainJson.getString("token"))
                extraPostParams.put("post_id", mContacts.getJSONObject(position).getString("post_id"))

                val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                        ApiEndpoints.savePost,extraPostParams, Response.Listener<JSONObject> { },
                    object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            showToast(context,"Exception check your network")
                        }
                    })
                requestQueue.add(jsonObjectRequest)
            }

        })

        // Text posts hide the image and description and show the content in textPreview. The
        // "color" string picks gradient 1 to 19. Any other number leaves the background as it was,
        // and a non-numeric value throws NumberFormatException.
        if (currentPost.getString("type") == "text") {
            holder.postImage!!.visibility = View.GONE
            holder.textPreview!!.visibility = View.VISIBLE
            holder.textPreview!!.setText(currentPost.getString("post_content"))
            holder.description!!.visibility = View.GONE
            when (currentPost.getString("color").toInt()) {
                1 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_1)
                2 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_2)
                3 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_3)
                4 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_4)
                5 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_5)
                6 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_6)
                7 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_7)
                8 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_8)
                9 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_9)
                10 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_10)
                11 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_11)
                12 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_12)
                13 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_13)
                14 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_14)
                15 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_15)
                16 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_16)
                17 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_17)
                18 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_18)
                19 -> holder.imageHolderNew.background = context.resources.getDrawable(R.drawable.gradient_19)
            }
        }
    }

    /**
     * Row 0 is both the header and the first post, so the count is just the number of posts.
     */
    override fun getItemCount() : Int {
        return mContacts.length()
    }

    /**
     * One dialog and one percentText are shared by sharing, downloading and reporting. Each action
     * overwrites them, so background work always writes to the most recently opened dialog.
     */
    lateinit var dialog: Dialog
    lateinit var percentText: TextView
    /**
     * Created on the first request, using whatever context is set at that point. All requests from
     * this adapter then share this single queue.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(context) }

    /**
     * Image and text posts are fetched as a bitmap from share_url on a new thread, saved as a JPEG
     * at quality 100 in .Beautiful, and shared with a chooser. Video posts go through
     * downloadAndShare without a fixed package. Any other type leaves the loading dialog showing.
     */
    fun shareToAny(type:String,objsend:JSONObject){
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.dialog)
        percentText = dialog!!.findViewById<View>(R.id.percent) as TextView
        dialog!!.show()

        // The "arraylang" preference must contain a "loading" string; otherwise getString throws
        // before any thread starts.
        val langarray = JSONObject(loginPrefs.getString("arraylang", "{}"))
        percentText.setText(langarray.getString("loading"))
        if (type == "image" || type == "text") {
            Thread(object : Runnable {
                override fun run() {
                    try {
                        val u = URL(AppStrings.mediaBaseUrl + objsend.getString("share_url"))
                        val b = BitmapFactory.decodeStream(
                            u.openConnection().getInputStream())
                        val sdcard = Environment.getExternalStorageDirectory()
                        val dir = File(sdcard, ".Beautiful")
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        // The name is made unique with the current time in milliseconds. For
                        // example, a share at 1700000000000 writes share_1700000000000.jpg.
                        var destination = File(
                            dir, "share_" + System.currentTimeMillis() + ".jpg")
                        val fo = FileOutputStream(destination)
                        // If decodeStream returns null, the opened file stays empty, nothing is
                        // shared, and this path does not dismiss the dialog.
                        if (b != null) {
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fo)
                            fo.close()

                            val intent = Intent(Intent.ACTION_SEND)
                            intent.setType("image/*")
                            val pack = context.getApplicationContext().getPackageName()
                            val uri = FileProvider.getUriForFile(context!!, "$pack.my.package.name.provider", destination)

                            val sampleText = objsend.getString("post_id")!!
                            val descriptionText = objsend.getString("description")!!
                            val heading = objsend.getString("fullname") + " (" + objsend.getString("username") + ")"

                            val stringBuilder = StringBuilder()
                            stringBuilder.append("https://www.sharehub.example?id=sharechat")
                            stringBuilder.append(sampleText)

                            val sub = stringBuilder.toString()

                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.putExtra(Intent.EXTRA_TEXT, "$heading\n\n$sub\n\n$descriptionText")
                            context.startActivity(Intent.createChooser(intent, "share:"))
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        // Any exception in the fetch, write or share steps is printed. A toast and
                        // the dialog dismissal are then posted to the UI thread.
                        println(e)
                        (context as Activity).runOnUiThread {
                            showToast(context, "Exception check your network")
                            dialog.dismiss()
                        }
                    }

                }
            }).start()
        }
        if (type == "video") {
            val url = AppStrings.mediaBaseUrl+objsend.getString("post_content")
            val filename = UUID.randomUUID().toString() + "share.mp4"
            Thread(object : Runnable{
                override fun run() {
                    downloadAndShare(url, "theme", filename, objsend,false)
                }
            }).start()
        }
    }

    /**
     * Works like shareToAny, except that setPackage limits the image share to one package and the
     * video path passes true to downloadAndShare.
     */
    fun shareToWhatsApp(type:String,objsend:JSONObject){
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.dialog)
        percentText = dialog!!.findViewById<View>(R.id.percent) as TextView
        dialog!!.show()

        val langarray = JSONObject(loginPrefs.getString("arraylang", "{}"))
        percentText.setText(langarray.getString("loading"))
        if (type == "image" || type == "text") {
            Thread(object : Runnable{
                override fun run() {
                    try {
                        val u = URL(AppStrings.mediaBaseUrl + objsend.getString("share_url"))
                        val b = BitmapFactory.decodeStream(
                            u.openConnection().getInputStream())
                        val sdcard = Environment.getExternalStorageDirectory()
                        val dir = File(sdcard, ".Beautiful")
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        var destination = File(
                            dir, "share_" + System.currentTimeMillis() + ".jpg")
                        val fo = FileOutputStream(destination)
                        if (b != null) {
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fo)
                            fo.close()

                            val intent = Intent(Intent.ACTION_SEND)
                            intent.setType("image/*")
                            val pack = context.getApplicationContext().getPackageName()
                            val uri = FileProvider.getUriForFile(context!!, "$pack.my.package.name.provider", destination)

                            val sampleText = objsend.getString("post_id")!!
                            val descriptionText = objsend.getString("description")!!
                            val heading = objsend.getString("fullname") + " (" + objsend.getString("username") + ")"

                            val stringBuilder = StringBuilder()
                            stringBuilder.append("https://www.sharehub.example?id=sharechat")
                            stringBuilder.append(sampleText)

                            val sub = stringBuilder.toString()

                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.putExtra(Intent.EXTRA_TEXT, "$heading\n\n$sub\n\n$descriptionText")
                            intent.setPackage("com.whatsapp")
                            context.startActivity(Intent.createChooser(intent, "share:"))
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        println(e)
                        (context as Activity).runOnUiThread {
                            showToast(context, "Exception check your network")
                            dialog.dismiss()
                        }
                    }

                }
            }).start()
        }
        if (type == "video") {
            val url = AppStrings.mediaBaseUrl+objsend.getString("post_content")
            val filename = UUID.randomUUID().toString() + "share.mp4"
            Thread(object : Runnable{
                override fun run() {
                    downloadAndShare(url, "theme", filename, objsend,true)
                }
            }).start()
        }
    }

    /**
     * Builds a cancellable report dialog whose radio labels come from the "arraylang" preference.
     * Every key it reads must be present, or getString throws before the dialog is shown.
     */
    fun showReportDialog(postId: String) {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.report)

        val langarray = JSONObject(loginPrefs.getString("arraylang", "{}"))

        val wrongTagButton = dialog.findViewById<RadioButton>(R.id.report_wrong_tag)
        wrongTagButton.setText(langarray.getString("report_wrong_tag"))

        val spamButton = dialog.findViewById<RadioButton>(R.id.report_spam)
        spamButton.setText(langarray.getString("report_spam"))

        val adultButton = dialog.findViewById<RadioButton>(R.id.report_adult)
        adultButton.setText(langarray.getString("report_adult"))

        val violenceButton = dialog.findViewById<RadioButton>(R.id.report_violence)
        violenceButton.setText(langarray.getString("report_violence"))

        val wrongMessageButton = dialog.findViewById<RadioButton>(R.id.report_wrong_message)
        wrongMessageButton.setText(langarray.getString("report_wrong_message"))

        val personalMessageButton = dialog.findViewById<RadioButton>(R.id.report_personal_message)
        personalMessageButton.setText(langarray.getString("report_personal_message"))

        val disagreeButton = dialog.findViewById<RadioButton>(R.id.report_i_dont_agree_with_you)
        disagreeButton.setText(langarray.getString("report_i_dont_agree_with_you"))

        val otherButton = dialog.findViewById<RadioButton>(R.id.report_other)
        otherButton.setText(langarray.getString("report_other"))

        val reasonGroup = dialog.findViewById<RadioGroup>(R.id.radioSex)
        val buttonDisplay = dialog.findViewById<Button>(R.id.btnDisplay)

        buttonDisplay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The submit button is hidden and the progress bar shown, so a second tap cannot
                // queue another report while the first is in flight.
                buttonDisplay.visibility = View.GONE

                dialog.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                // Get the checked radio button id from radio group
                val id: Int = reasonGroup.getCheckedRadioButtonId()

                val extraPostParams = JSONObject()
                val reasonButton: RadioButton = dialog.findViewById(id)

                val reason = reasonButton.text

                extraPostParams.put("id", mainJson.getString("user_id"))
                extraPostParams.put("token", mainJson.getString("token"))
                extraPostParams.put("post_id", postId)

                // The reason is the label text of the checked button, in whatever language
                // arraylang supplied. The same text is sent as both reason_choice and reason_text.
                extraPostParams.put("reason_choice", reason)
                extraPostParams.put("reason_text", reason)

                Log.e("reportarry", paramsForLog(extraPostParams))

                val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                        ApiEndpoints.reportPost, extraPostParams, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        // Any reply closes the dialog; its content is not checked.
                        dialog.dismiss()
                    }
                },
                    object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            showToast(context,"Exception check your network")
                            dialog.dismiss()
                        }
                    })
                requestQueue.add(jsonObjectRequest)
            }
        })
        dialog.show()
    }

    /**
     * Returns true only when there is an active network that is connected or connecting. A null
     * activeNetworkInfo, meaning no active network, returns false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    // Request parameters as text for logging, without the session token
    private fun paramsForLog(params: JSONObject): String {
        // The parameters are copied by reparsing their string form, so removing the token affects
        // only the logged copy and not the body that is sent.
        val copy = JSONObject(params.toString())
        copy.remove("token")
        return copy.toString()
    }
}
