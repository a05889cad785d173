/*
 * Binds a JSON array of feed posts to full-screen video rows in a RecyclerView, and turns any
 * entry without a "thumbnail" into a native ad row instead. Each video row wires buttons for
 * download, share, like, follow, comment and delete. The server calls go through Volley with the
 * stored login id and token. A download runs on a new thread, which enqueues a DownloadManager
 * request and polls it, then copies the finished file and either opens a share chooser or confirms
 * the save. Every download-type click replaces the adapter-wide dialog and progressText, and that
 * thread then writes them through runOnUiThread, so the context must be an Activity.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider

import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt
import com.afollestad.materialdialogs.MaterialDialog

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.dueeeke.videoplayer.player.VideoView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.util.UUID
import org.apache.commons.io.FileUtils

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.Comment

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Takes posts as its data. The array is read by position and its objects are held directly, so a
 * like click that writes into a row's JSON is seen by later binds of that row.
 */
class VideoFeedAdapter(private val context: Context, private val posts: JSONArray) :
    RecyclerView.Adapter<VideoFeedAdapter.VideoViewHolder>() {

    /**
     * The most recently loaded native ad, shared by every ad row. It is destroyed when the next ad
     * arrives for any row.
     */
    var nativeAd: UnifiedNativeAd? = null
    /**
     * Progress dialog for the current download. Each download, share or package-share click builds
     * a new one here, and the worker thread dismisses whatever dialog this field holds when its
     * loop ends.
     */
    lateinit var dialog: Dialog
    /**
     * The percent label inside that dialog. It is looked up from R.id.percent when the dialog is
     * built and is written by the polling loop.
     */
    lateinit var progressText: TextView
    /**
     * Follows the like state of the row last bound or clicked. It is set both in onBindViewHolder
     * and in the like listener.
     */
    var liked = false

    /**
     * Login data and language strings are read once, when the adapter is built, from the "Login"
     * preferences. A missing entry becomes the empty object "{}".
     */
    private val prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
    /**
     * Every video row and every server call reads "user_id" and "token" from here with getString,
     * which throws JSONException when the key is absent, so binding a video row needs a saved
     * login.
     */
    val loginJson = JSONObject(prefs.getString("login", "{}")!!)
    /**
     * Holds localized strings. Only "video_download_successful" is read from it, in
     * downloadAndSave.
     */
    val langJson = JSONObject(prefs.getString("arraylang", "{}")!!)

    /**
     * Blocking. Downloads url through DownloadManager and polls until the download ends. On
     * success it copies the file into the ".Beautiful" folder and starts a send chooser for that
     * copy. It must run off the UI thread, and context must be an Activity. When isIntent is true
     * the send intent goes only to the package the caller tested. It always returns true, whatever
     * the outcome.
     */
    private fun downloadAndShare(
        url: String,
        theme: String?,
        filename: String,
        jsonObject: JSONObject,
        isIntent: Boolean,
    ): Boolean {
        val uri: Uri = Uri.parse(url)
        var percent = 0
        val request = DownloadManager.Request(
            uri
        )
        // The download is hidden from the notification shade and from the system downloads list,
        // so progressText is the only progress shown.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)

        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        // The folder name begins with a dot, the usual mark of a hidden entry on Unix-like file
        // systems. mkdirs is called only when the folder is missing.
        val myDir = File(externalStorageDirectory, ".Beautiful")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        // Target of the later copy and the file whose content URI is shared. Nothing exists there
        // until the copy succeeds.
        val file = File(Environment.getExternalStorageDirectory(), ".Beautiful/$filename")
        // DownloadManager writes into the public Downloads folder under that file name. The success
        // branch then works from that location.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            filename
        )
        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id that every poll below filters on.
        val downloadId = downloadManager.enqueue(request)
        var downloading = true
        // Poll the download manager until the download has finished or failed
        while (downloading) {
            try {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // The mask includes all five status values, so the row matches in any state. If
                // moveToFirst finds no row, nothing is read and the loop simply polls again.
                query.setFilterByStatus(
                    DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED
                            or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING
                            or DownloadManager.STATUS_SUCCESSFUL
                )
                val cursor = downloadManager.query(query)
                if (cursor.moveToFirst()) {
                    val bytes_downloaded =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytes_total =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Integer percent: 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                    // 10,000,000 = 25. A total of 0 throws ArithmeticException, which the general
                    // Exception branch turns into the retry toast before it ends the loop.
                    percent = bytes_downloaded * 100 / bytes_total
                    (context as Activity).runOnUiThread { progressText.text = "$percent%" }
                    // Only SUCCESSFUL and FAILED end the loop. PENDING, RUNNING and PAUSED keep it
                    // polling.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_SUCCESSFUL
                    ) {
                        downloading = false
                        val path = cursor.getString(
                            cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI
                            )
                        )
                        try {
                            // Copies from public Downloads, where DownloadManager wrote the file,
                            // into ".Beautiful". The Downloads copy is left in place.
                            FileUtils.copyFile(
                                File(
                                    Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS
                                    )
                                        .absolutePath + "/" + filename
                                ),
                                File(
                                    Environment.getExternalStorageDirectory().absolutePath
                                            + "/.Beautiful/" + filename
                                )
                            )
                            // FileMediaScanner is given the copied file right after the copy. An
                            // IOException from either step is only printed, and the share below
                            // still goes ahead.
                            FileMediaScanner(
                                context, File(
                                    (Environment.getExternalStorageDirectory().absolutePath
                                            + "/.Beautiful/" + filename)
                                )
                            )
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "video/*"
                        // The authority is the package name plus ".my.package.name.provider" and
                        // must match a provider declared in the manifest. If the file's path is
                        // not covered, FileProvider throws IllegalArgumentException, which the
                        // catch below handles.
                        val videoURI = FileProvider.getUriForFile(
                            context,
                            context.applicationContext.packageName + ".my.package.name.provider",
                            file
                        )
                        val postId = jsonObject.getString("post_id")
                        val description = jsonObject.getString("description")
                        // The shared text is the heading, the link and the description, separated
                        // by blank lines. For example, fullname "A" and username "b" give the
                        // heading "A (b)". Each getString throws if the post lacks the key.
                        val heading =
                            jsonObject.getString("fullname") + " (" + jsonObject.getString("username") + ")"
                        val link = "https://www.clipfeed.example?id=sharechat$postId"
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra(Intent.EXTRA_STREAM, videoURI)
                        intent.putExtra(Intent.EXTRA_TEXT, "$heading\n\n$link\n\n$description")
                        // setPackage sends the intent only to that app instead of offering every
                        // receiver. The chooser still wraps it.
                        if (isIntent) {
                            intent.setPackage("com.whatsapp")
                        }
                        // Called from the background thread. The dialog is dismissed after the
                        // loop, whichever way it ends.
                        context.startActivity(Intent.createChooser(intent, "share:"))
                    } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_FAILED
                    ) {
                        // A failed download ends the loop with a toast. The dismiss after the loop
                        // closes the dialog.
                        downloading = false
                        (context as Activity).runOnUiThread {
                            ToastKt.showToast(context, "Fail")
                        }
                    }
                }
                // Closed at the end of each normal pass, so every poll's cursor is released before
                // the next query.
                cursor.close()
            } catch (e: IllegalArgumentException) {
                (context as Activity).runOnUiThread {
                    // Each caught exception shows the same retry toast, logs, and leaves the loop
                    // with break. The dialog is then dismissed after the loop.
                    ToastKt.showToast(
                        context,
                        "Problem On download, " +
                                "Try Again After One Minute"
                    )
                }
                Log.e("IllegalArgument", e.toString())
                break
            } catch (e: NullPointerException) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(
                        context,
                        "Problem On download, " +
                                "Try Again After One Minute"
                    )
                }
                Log.e("NullPointerException", e.toString())
                break
            } catch (e: Exception) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(
                        context,
                        "Problem On download, " +
                                "Try Again After One Minute"
                    )
                }
                Log.e("Exception", e.toString())
                break
            }
        }
        (context as Activity).runOnUiThread { dialog.dismiss() }
        return true
    }

    /**
     * Follows the same download-and-poll flow as downloadAndShare. Here the copy goes to the
     * "Beautiful" folder, and success ends with a localized toast instead of a share chooser. It
     * is also blocking, needs an Activity context and always returns true.
     */
    private fun downloadAndSave(
        url: String,
        theme: String?,
        filename: String,
        jsonObject: JSONObject,
        withShare: Boolean
    ): Boolean {
        val uri: Uri = Uri.parse(url)
        var percent = 0
        val request = DownloadManager.Request(
            uri
        )
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        // This folder name has no leading dot, unlike the one used by downloadAndShare.
        val myDir = File(externalStorageDirectory, "Beautiful")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val file = File(Environment.getExternalStorageDirectory(), "Beautiful/$filename")
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            filename
        )
        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = downloadManager.enqueue(request)
        var downloading = true
        // Poll the download manager until the download has finished or failed
        while (downloading) {
            try {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                query.setFilterByStatus(
                    DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED
                            or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING
                            or DownloadManager.STATUS_SUCCESSFUL
                )
                val cursor = downloadManager.query(query)
                if (cursor.moveToFirst()) {
                    val bytes_downloaded =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytes_total =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Same integer percent as in downloadAndShare: 750 of 1,000 bytes shows "75%".
                    percent = bytes_downloaded * 100 / bytes_total
                    (context as Activity).runOnUiThread { progressText.text = "$percent%" }
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_SUCCESSFUL
                    ) {
                        downloading = false
                        val path = cursor.getString(
                            cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI
                            )
                        )
                        try {
                            // Copies Downloads/filename into "Beautiful". The original stays in
                            // Downloads.
                            FileUtils.copyFile(
                                File(
                                    Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS
                                    )
                                        .absolutePath + "/" + filename
                                ),
                                File(Environment.getExternalStorageDirectory().absolutePath + "/Beautiful/" + filename)
                            )
                            FileMediaScanner(
                                context, File(
                                    Environment.getExternalStorageDirectory().absolutePath + "/Beautiful/" + filename
                                )
                            )
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        (context as Activity).runOnUiThread {
                            // This lookup runs later on the UI thread, outside the loop's catch
                            // clauses, so langJson must contain "video_download_successful".
                            val heading = langJson.getString("video_download_successful")
                            ToastKt.showToast(context, heading)
                            dialog.dismiss()
                        }
                    } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_FAILED
                    ) {
                        // Failure ends the loop with a toast, and the dismiss after the loop
                        // closes the dialog.
                        downloading = false
                        (context as Activity).runOnUiThread {
                            ToastKt.showToast(context, "Fail")
                        }
                    }
                }
                cursor.close()
            } catch (e: IllegalArgumentException) {
                (context as Activity).runOnUiThread {
                    // Same handling as in downloadAndShare: toast, log, then break.
                    ToastKt.showToast(
                        context,
                        "Problem On download, " +
                                "Try Again After One Minute"
                    )
                }
                Log.e("IllegalArgument", e.toString())
                break
            } catch (e: NullPointerException) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(
                        context,
                        "Problem On download, " +
                                "Try Again After One Minute"
                    )
                }
                Log.e("NullPointerException", e.toString())
                break
            } catch (e: Exception) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(
                        context,
                        "Problem On download, " +
                                "Try Again After One Minute"
                    )
                }
                Log.e("Exception", e.toString())
                break
            }
        }
        (context as Activity).runOnUiThread { dialog.dismiss() }
        return true
    }

    /**
     * Returns false only when getApplicationInfo throws NameNotFoundException for the name. Any
     * other exception propagates to the caller.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    /**
     * Rows without "thumbnail" become ad rows, and every other row becomes a video row. One layout
     * serves all rows, so both branches set the visibility of adContainer and videoLayout, which
     * lets a recycled holder show the right part. Listeners capture jsonObject, the live entry in
     * posts.
     */
    @SuppressLint("WrongConstant")
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val jsonObject = posts.getJSONObject(position)
        Log.e("jsetter", jsonObject.toString())
        if (!jsonObject.has("thumbnail")) {
            holder.adContainer.visibility = View.VISIBLE
            holder.videoLayout.visibility = View.GONE
            // A new ad request starts on every bind of an ad row, including each rebind after
            // scrolling.
            val builder = AdLoader.Builder(context, context.getString(R.string.native_ads))
            builder.forUnifiedNativeAd { unifiedNativeAd ->
                if (nativeAd != null) {
                    // The previous ad is destroyed before the new one is kept, so the adapter
                    // holds at most one loaded ad.
                    nativeAd!!.destroy()
                }
                nativeAd = unifiedNativeAd
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                assert(inflater != null)
                // Inflated with no parent, then filled by populateNativeAd before it replaces
                // whatever the container held.
                val adView =
                    inflater.inflate(
                        R.layout.ad_unified,
                        null
                    ) as UnifiedNativeAdView
                populateNativeAd(unifiedNativeAd, adView)
                holder.adContainer.removeAllViews()
                holder.adContainer.addView(adView)
            }
            builder.withAdListener(object : AdListener() {
                // A failed load only shows a toast with the error code. The container keeps its
                // previous children.
                override fun onAdFailedToLoad(errorCode: Int) {
                    Toast.makeText(
                        context,
                        "Failed to load native ad: $errorCode",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
            // The request has no extra targeting, and the callbacks above handle the result
            // asynchronously.
            builder.build().loadAd(
                AdRequest.Builder().build()
            )
        } else {
            holder.adContainer.visibility = View.GONE
            holder.videoLayout.visibility = View.VISIBLE
            val imageView: ImageView = holder.videoController.thumb
            val mediaBaseUrl = AppStrings.mediaBaseUrl
            // The thumbnail URL is mediaBaseUrl + "upload/thumb/" + thumbnail. For example, a
            // thumbnail "abc.jpg" gives "<mediaBaseUrl>upload/thumb/abc.jpg".
            Glide.with(imageView.context).load("${mediaBaseUrl}upload/thumb/${jsonObject.getString("thumbnail")}")
                .placeholder(android.R.color.white)
                .into(imageView)
            try {
                // A missing "post_content" is only printed here, so the rest of the row still
                // binds. The click handlers below read the same key with getString, which throws
                // when it is absent.
                holder.videoView.setUrl(AppStrings.mediaBaseUrl + jsonObject.getString("post_content"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The holder's own controller is attached on every bind, so a recycled player gets it
            // again after setUrl.
            holder.videoView.setVideoController(holder.videoController)
            holder.videoController.show()
            holder.thumbnail.setOnClickListener {
                Toast.makeText(context, "Wa", Toast.LENGTH_LONG).show()
            }
            // The default placeholder shows until the profile image has loaded.
            val requestManager = Glide.with(context)
            requestManager.setDefaultRequestOptions(
                RequestOptions()
                    .placeholder(R.drawable.default_user_art_g_2)
            )
            requestManager.load(AppStrings.mediaBaseUrl + jsonObject.getString("profile"))
                .into(holder.userImage)
            holder.userName.text = jsonObject.getString("fullname")
            // Pauses playback, shows a non-cancelable progress dialog, and runs the blocking
            // download on a new thread so the polling loop never holds the UI thread. The UUID
            // prefix gives each download its own file name, such as "<uuid>share.mp4".
            holder.downloadButton.setOnClickListener { v: View? ->
                holder.videoView.pause()
                // Assigned before the thread starts, because downloadAndSave writes progressText
                // and dismisses dialog through these fields.
                dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog)
                progressText = dialog.findViewById(R.id.percent)
                dialog.show()
                val videoUrl = AppStrings.mediaBaseUrl + jsonObject.getString("post_content")
                Thread {
                    val share = downloadAndSave(
                        videoUrl,
                        "theme",
                        UUID.randomUUID().toString() + "share.mp4",
                        jsonObject,
                        true
                    )
                }.start()
            }
            // Checks on the worker thread whether the target package is installed and passes the
            // result as isIntent. The share then goes straight to that app when it is present and
            // to the general chooser when it is absent. The share is also recorded on the server
            // at once, without waiting for the download.
            holder.whatsappButton.setOnClickListener { v: View? ->
                holder.videoView.pause()
                dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog)
                progressText = dialog.findViewById(R.id.percent)
                dialog.show()
                val videoUrl = AppStrings.mediaBaseUrl + jsonObject.getString("post_content")
                Thread {
                    val packageInstalled = isPackageInstalled(context, "com.whatsapp")
                    val share = downloadAndShare(
                        videoUrl,
                        "theme",
                        UUID.randomUUID().toString() + "share.mp4",
                        jsonObject,
                        packageInstalled
                    )
                }.start()
                // Body of the share record: the login id and token, plus the post id read from
                // posts at the bound position.
                val json = JSONObject()
                json.put("id", loginJson.getString("user_id"))
                json.put("token", loginJson.getString("token"))
                json.put("post_id", posts.getJSONObject(position).getString("post_id"))
                // The success response is ignored. Only a network error shows a toast.
                Volley.newRequestQueue(context).add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.userSharePostWhatsapp,
                        json,
                        { _ -> },
                        { error ->
                            ToastKt.showToast(context, "Exception check your network")
                        }
                    )
                )
            }
            // Same as the package share, but the intent is never limited to a package. Unlike the
            // other two buttons, this one does not pause the video.
            holder.shareButton.setOnClickListener {
                dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog)
                progressText = dialog.findViewById(R.id.percent)
                dialog.show()
                val videoUrl = AppStrings.mediaBaseUrl + jsonObject.getString("post_content")
                Thread {
                    val share = downloadAndShare(
                        videoUrl,
                        "theme",
                        UUID.randomUUID().toString() + "share.mp4",
                        jsonObject,
                        false
                    )
                }.start()
            }
            // Finishes the hosting Activity. The cast requires context to be one.
            holder.backButton.setOnClickListener { (context as Activity).finish() }
            // The delete button shows only on the logged-in user's own posts, with the ids
            // compared as strings.
            if (loginJson.getString("user_id") == posts.getJSONObject(position)
                    .getString("user_id")
            ) {
                holder.deleteButton.visibility = View.VISIBLE
            } else {
                holder.deleteButton.visibility = View.GONE
            }
            // Builds a confirmation dialog that cannot be cancelled by back or by touching
            // outside. No dismisses it, and the neutral Cancel has no handler of its own here.
            holder.deleteButton.setOnClickListener {
                val dialog = MaterialDialog.Builder(context)
                dialog.title("Confirmation")
                dialog.content("Are you sure do you want to Delete?")
                dialog.positiveText("Yes")
                dialog.negativeText("No")
                dialog.cancelable(false)
                dialog.canceledOnTouchOutside(false)
                dialog.neutralText("Cancel")
                // Yes sends the delete request. Any successful response finishes the Activity
                // without reading the body, and an error shows a toast.
                dialog.onPositive { dialog, _ ->
                    val json = JSONObject()
                    json.put("id", loginJson.getString("user_id"))
                    json.put("token", loginJson.getString("token"))
                    json.put("post_id", jsonObject.getString("post_id"))
                    Volley.newRequestQueue(context).add(
                        JsonObjectRequest(
                            Request.Method.POST,
                            ApiEndpoints.userPostDelete,
                            json,
                            { response ->
                                (context as Activity).finish()
                            },
                            { error ->
                                ToastKt.showToast(context, "Exception check your network")
                            }
                        )
                    )
                }
                dialog.onNegative { dialog, _ ->
                    dialog.dismiss()
                }
                dialog.show()
            }
            // Follow is hidden when the post has no "followed" flag, when that flag is 1, or when
            // the post is the user's own. Any other value shows it.
            if (!jsonObject.has("followed") || jsonObject.getInt("followed") == 1 || loginJson.getString(
                    "user_id"
                ) == jsonObject.getString("user_id")
            ) {
                holder.followButton.visibility = View.GONE
            } else {
                holder.followButton.visibility = View.VISIBLE
            }
            // The follow request sends the post owner's id as "user_id" next to the login "id" and
            // token.
            holder.followButton.setOnClickListener { view ->
                run {
                    val json = JSONObject()
                    json.put("id", loginJson.getString("user_id"))
                    json.put("token", loginJson.getString("token"))
                    json.put("user_id", jsonObject.getString("user_id"))
                    // Hidden before the request is sent, so a second tap cannot repeat it. The
                    // error handler is empty, so a failure leaves the button hidden.
                    holder.followButton.visibility = View.GONE
                    Volley.newRequestQueue(context).add(
                        JsonObjectRequest(
                            Request.Method.POST,
                            ApiEndpoints.followUser,
                            json,
                            { response ->
                                if (response.getInt("success") == 1) {
                                    // Only success == 1 shows the toast. The post's stored
                                    // "followed" flag is not changed, so a later bind of this row
                                    // decides visibility from the old value.
                                    holder.followButton.visibility = View.GONE
                                    ToastKt.showToast(context, "following")
                                }
                            }, {})
                    )
                }
            }
            holder.likeButton.setOnClickListener { view: View? ->
                Log.e("post_id", jsonObject.getString("post_id"))
                var filename: Int
                // The new state is the opposite of this row's own "liked". 1 means liked and 0
                // means not liked.
                if (jsonObject.getInt("liked") == 1) {
                    holder.likeButton.setImageDrawable(context.resources.getDrawable(R.drawable.videodislike))
                    filename = 0
                } else {
                    holder.likeButton.setImageDrawable(context.resources.getDrawable(R.drawable.videolike))
                    filename = 1
                }
                // Storing the new value in the row's JSON makes the next bind of this row draw the
                // same icon.
                jsonObject.put("liked", filename)
                liked = filename != 0
                // The request body has no liked value, only the user, token and post. The server's
                // returned "count" then replaces the label and the stored "likes".
                val json = JSONObject()
                json.put("id", loginJson.getString("user_id"))
                json.put("token", loginJson.getString("token"))
                json.put("post_id", jsonObject.getString("post_id"))
                Volley.newRequestQueue(context).add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.userLikePost,
                        json,
                        { response ->
                            holder.likeCount.text = response.getString("count")
                            jsonObject.put("likes", response.getString("count"))
                        },
                        { error ->
                            ToastKt.showToast(context, "Exception check your network")
                        }
                    )
                )
            }
            // The starting icon comes from "liked": 1 draws videolike, and any other number draws
            // videodislike.
            val resId: Int
            if (jsonObject.getInt("liked") == 1) {
                resId = R.drawable.videolike
                liked = true
            } else {
                resId = R.drawable.videodislike
                liked = false
            }
            holder.likeButton.setImageDrawable(context.resources.getDrawable(resId))
            // Counts are shown as the raw strings stored on the post. A missing key throws
            // JSONException during bind.
            holder.likeCount.text = jsonObject.getString("likes")
            holder.commentCount.text = jsonObject.getString("comments")
            // Opens the Comment screen for this post and passes its id as the "post_id" extra.
            holder.commentButton.setOnClickListener {
                val activity = Intent(context, Comment::class.java)
                activity.putExtra("post_id", jsonObject.getString("post_id"))
                context.startActivity(activity)
            }
            holder.shareCount.text = jsonObject.getString("shares")
            holder.whatsappCount.text = jsonObject.getString("whatsapp_share")
        }
    }

    /**
     * Every row, ad or video, is inflated from item_video_auto_play. There is no getItemViewType
     * override, so all rows share one view type and onBindViewHolder picks which part is visible.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideoViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_video_auto_play,
            parent,
            false
        )
        return VideoViewHolder(itemView)
    }

    /**
     * Inner, so it can reach the adapter. Each holder looks up its views once and owns one
     * StandardVideoController built from the item's context.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoView: VideoView = itemView.findViewById(R.id.video_player)
        val thumbnail: ImageView = itemView.findViewById(R.id.wa_imageview)
        val adContainer: FrameLayout = itemView.findViewById(R.id.fl_adplaceholder)
        val videoLayout: RelativeLayout = itemView.findViewById(R.id.videolayout)
        val userImage: CircleImageView = itemView.findViewById(R.id.post_user_image)
        val userName: TextView = itemView.findViewById(R.id.post_user_name)
        val commentCount: TextView = itemView.findViewById(R.id.text_comment)
        val whatsappCount: TextView = itemView.findViewById(R.id.text_wa)
        val likeCount: TextView = itemView.findViewById(R.id.text_like)
        val shareCount: TextView = itemView.findViewById(R.id.text_share)

        val downloadButton: ImageView = itemView.findViewById(R.id.download_imageview)
        val shareButton: ImageView = itemView.findViewById(R.id.share_imageview)
        val whatsappButton: ImageView = itemView.findViewById(R.id.wa_imageview)
        val backButton: ImageView = itemView.findViewById(R.id.back_imageview)
        val deleteButton: ImageView = itemView.findViewById(R.id.delete_imageview)

        val commentButton: ImageView = itemView.findViewById(R.id.comment_imageview)
        val followButton: ImageView = itemView.findViewById(R.id.follow_imageview)
        val likeButton: ImageView = itemView.findViewById(R.id.like_imageview)
        val videoController = com.dueeeke.videocontroller.StandardVideoController(itemView.context)
    }

    /**
     * Registers each asset view with the ad view, fills text, icon and rating from the ad, and
     * hides assets the ad lacks. Every id looked up here must exist in R.layout.ad_unified,
     * because the !! calls below throw on a missing view.
     */
    @SuppressLint("WrongConstant")
    fun populateNativeAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).text = nativeAd.headline
        // A missing text asset becomes INVISIBLE and keeps its space in the layout. A missing icon
        // is set to GONE and gives up its space.
        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        // starRating is a Double and is converted to Float for the RatingBar.
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating =
                nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // setNativeAd comes after every asset view is registered and filled, so the ad is bound to
        // the finished view.
        adView.setNativeAd(nativeAd)
        nativeAd.videoController
    }

    /**
     * Ad entries are items too, so the count is the number of posts including ad rows.
     */
    override fun getItemCount(): Int {
        return posts.length()
    }
}
