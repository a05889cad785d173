/*
 * Shows one video post full screen and connects its buttons to the server and to the system
 * download service. onCreate parses the post from the intent and the session user from shared
 * preferences. It then fills in the author, the counters and the player, and attaches click
 * handlers that POST the user id and token along with a post or user id. The share, package-share
 * and download handlers each open a non-cancelable progress dialog and bind progressText, then
 * start a worker thread that runs one of the two download methods. Those methods poll
 * DownloadManager, report the percent on the UI thread, copy the finished file, and then either
 * share it or show a toast.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.VideoView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.util.UUID

import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.MainActivity
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds

import org.apache.commons.io.FileUtils
import org.json.JSONObject

import app.toast.ToastKt.showToast
import com.android.volley.RequestQueue

/**
 * Its mutable state is the three JSON objects, liked, dialog and progressText. onCreate and the
 * click handlers write that state on the UI thread, and the download worker threads read it.
 */
class VideoViewPost : AppCompatActivity() {


    /**
     * Session user parsed from the "login" preference. It must hold user_id and token, because
     * every request and every owner check reads them with getString, which throws on a missing
     * key.
     */
    lateinit var mainJson: JSONObject
    /**
     * Post being shown, parsed from the "postjason" extra. The like handler writes liked and likes
     * back into it, so later reads see the updated values.
     */
    lateinit var postJson: JSONObject
    /**
     * Localized strings parsed from the "arraylang" preference. They are read for the
     * download-success toast.
     */
    lateinit var langJson: JSONObject

    /**
     * Percent label inside the current progress dialog. Each share or download handler rebinds it
     * to its new dialog before starting the worker thread.
     */
    lateinit var progressText: TextView

    /**
     * Local like state. onCreate seeds it from postJson liked, and each like tap flips it to
     * choose which icon to show.
     */
    var liked: Boolean = false

    private var showAds: Boolean = false

    lateinit var videoView: VideoView
    lateinit var controller: StandardVideoController
    lateinit var loginPrefs: SharedPreferences

    /**
     * Runs on a worker thread. It enqueues a hidden download of download_url into public Downloads
     * and loops on its status, writing the percent to progressText. For example, 2,500,000 of
     * 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25. On success the file is copied into the
     * .Beautiful folder and offered through a send chooser; on failure a toast is shown. dialog
     * and progressText must be set before this runs, and true is returned whenever the loop ends.
     */
    @SuppressLint("SetTextI18n")
    private fun startDownloadShare(
        download_url: String, theme: String,
        filename: String, postJson: JSONObject, whatsapp: Boolean
    ): Boolean {
        val uri = Uri.parse(download_url)
        var progress = 0
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)
        // Creates the .Beautiful folder under external storage so the copy step later has a target
        // directory.
        val direct = File(Environment.getExternalStorageDirectory(), ".Beautiful")
        if (!direct.exists()) {
            direct.mkdirs()
        }
        // root is the same path the copy step writes. The FileProvider URI is built from it, so
        // the shared file is the copy, not the Downloads original.
        val root = File(Environment.getExternalStorageDirectory(), ".Beautiful/" + filename)
        // The download itself lands in public Downloads under filename. Each tap supplies a fresh
        // UUID-based name, so separate downloads do not share a file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)

        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id that every query below filters on.
        val downloadId = manager.enqueue(request)
        // Poll the download manager until the download succeeds or fails
        var downloading = true
        // Loops with no pause until a success or failure branch clears downloading or a catch
        // block breaks out.
        while (downloading) {
            try {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // Matches every status this loop handles. A paused, pending or running download
                // still returns a row, which only refreshes the percent.
                query.setFilterByStatus(
                    DownloadManager.STATUS_PAUSED
                            or DownloadManager.STATUS_PENDING
                            or DownloadManager.STATUS_RUNNING
                            or DownloadManager.STATUS_SUCCESSFUL
                            or DownloadManager.STATUS_FAILED
                )
                val cursor = manager.query(query)
                // When the cursor has no row, nothing is updated and the loop simply queries
                // again.
                if (cursor.moveToFirst()) {
                    // Integer division truncates, so 999 of 1,000 bytes gives 999*100/1000 = 99
                    // until the last bytes arrive.
                    progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100 /
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                    // The loop runs off the main thread, so the label update is posted to it.
                    runOnUiThread {
                        progressText.setText("$progress%")
                    }
                    when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val uri1 = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                            // Copy the finished file from Downloads into the app folder
                            try {
                                // Both the source and the copy path are derived from filename and
                                // the two folder roots.
                                val source = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + filename)
                                val copy = File(Environment.getExternalStorageDirectory().absolutePath + "/.Beautiful/" + filename)
                                FileUtils.copyFile(source, copy)
                                // Called after copyFile, so it receives the file once it has been
                                // written.
                                FileMediaScanner(this, copy)
                            } catch (e: IOException) {
                                // A failed copy is only logged. The share below still goes ahead
                                // with root.
                                e.printStackTrace()
                            }
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "video/*"
                            // Clearing the flag ends the loop after this pass.
                            downloading = false

                            var videoLink: Uri? = null

                            // Wraps root in a content URI under the package-based FileProvider
                            // authority. Together with the read grant added below, this lets the
                            // receiving app open it.
                            videoLink = FileProvider.getUriForFile(
                                this, applicationContext.packageName + ".my.package.name.provider",
                                root
                            )
                            // getString throws if description, fullname, username or post_id is
                            // missing. That exception reaches the catch blocks below, which show
                            // the retry toast and break.
                            val caption = postJson.getString("description")
                            val fullname = postJson.getString("fullname")
                            val username = postJson.getString("username")
                            val postid = postJson.getString("post_id")

                            // The share link appends post_id to a fixed prefix.
                            var link = "https://www.videoshare.example?id=sharechat$postid"
                            // The body is laid out as name, username in brackets, blank line,
                            // link, blank line, caption.
                            val shareBody = "$fullname ($username)\n\n$link\n\n$caption"
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            share.putExtra(Intent.EXTRA_STREAM, videoLink)
                            share.putExtra(Intent.EXTRA_TEXT, shareBody)

                            // When whatsapp is true, the send intent is restricted to that one
                            // package; otherwise any matching app can be chosen.
                            if (whatsapp)
                                share.setPackage("com.whatsapp")

                            // The chooser wraps share, and the read grant flag on share applies to
                            // the app the user picks.
                            startActivity(Intent.createChooser(share, "share:"))


                            // Dismissed on the UI thread because the dialog belongs to it.
                            runOnUiThread { dialog.dismiss() }


                        }
                        // A failed download shows a toast, dismisses the dialog and ends the loop.
                        DownloadManager.STATUS_FAILED -> {
                            runOnUiThread {
                                showToast(this, "Fail")
                                dialog.dismiss()
                            }

                            downloading = false
                        }
                    }
                }
                // Each pass makes a new query and cursor, so each one is closed before the next
                // pass.
                cursor.close()
            } catch (e: IllegalArgumentException) {
                runOnUiThread { showToast(this, "Problem On download, Try Again After One Minute") }
                Log.e("IllegalArgument", e.toString())
                break
            } catch (e: NullPointerException) {
                runOnUiThread { showToast(this, "Problem On download, Try Again After One Minute") }
                Log.e("NullPointerException", e.toString())
                break
            } catch (e: Exception) {
                runOnUiThread { showToast(this, "Problem On download, Try Again After One Minute") }
                Log.e("Exception", e.toString())
                break
            }
        }
        // Dismisses once more after the loop so the break paths, which only show a toast, also
        // close the dialog. On the other paths the dialog was already dismissed.
        runOnUiThread { dialog.dismiss() }
        return true


    }


    /**
     * Same polling download as startDownloadShare, but the copy goes into the Beautiful folder and
     * the method ends with the localized success toast instead of a share. dialog, progressText
     * and langJson must be set before it runs, and true is returned whenever the loop ends.
     */
    @SuppressLint("SetTextI18n")
    private fun startDownloadNotify(
        download_url: String, theme: String,
        filename: String, postJson: JSONObject, shareNotify: Boolean
    ): Boolean {
        val uri = Uri.parse(download_url)
        var progress = 0
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)


        // This folder name has no leading dot, unlike the share path, so downloads and shares are
        // copied into different folders.
        val direct = File(Environment.getExternalStorageDirectory(), "Beautiful")
        if (!direct.exists()) {
            direct.mkdirs()
        }
        val root = File(Environment.getExternalStorageDirectory(), "Beautiful/" + filename)
        // The download lands in public Downloads under the caller's UUID-based filename.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)

        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        // Poll the download manager until the download succeeds or fails
        var downloading = true
        while (downloading) {
            try {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                query.setFilterByStatus(
                    DownloadManager.STATUS_PAUSED
                            or DownloadManager.STATUS_PENDING
                            or DownloadManager.STATUS_RUNNING
                            or DownloadManager.STATUS_SUCCESSFUL
                            or DownloadManager.STATUS_FAILED
                )
                val cursor = manager.query(query)
                if (cursor.moveToFirst()) {
                    // Same truncating percent: 7,340,032 of 14,680,064 bytes gives
                    // 734,003,200/14,680,064 = 50.
                    progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100 /
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                    runOnUiThread {
                        progressText.setText("$progress%")
                    }
                    when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val uri1 = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                            // Copy the finished file from Downloads into the app folder
                            try {
                                // The copy target is Beautiful/filename inside the folder created
                                // above. A failed copy is only logged.
                                val source = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + filename)
                                val copy = File(Environment.getExternalStorageDirectory().absolutePath + "/Beautiful/" + filename)
                                FileUtils.copyFile(source, copy)
                                FileMediaScanner(this, copy)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            // The toast text comes from langJson under video_download_successful,
                            // and the dialog is closed in the same UI-thread block.
                            runOnUiThread {
                                val message = langJson.getString("video_download_successful")
                                showToast(this, message)
                                dialog.dismiss()

                            }
                            // Clearing the flag ends the loop after this pass.
                            downloading = false
                        }
                        // A failed download shows a toast, dismisses the dialog and ends the loop.
                        DownloadManager.STATUS_FAILED -> {
                            runOnUiThread {
                                showToast(this, "Fail")
                                dialog.dismiss()
                            }

                            downloading = false
                        }
                    }
                }
                // A new cursor is made on every pass, so each one is closed before the next pass.
                cursor.close()
            } catch (e: IllegalArgumentException) {
                runOnUiThread { showToast(this, "Problem On download, Try Again After One Minute") }
                Log.e("IllegalArgument", e.toString())
                break
            } catch (e: NullPointerException) {
                runOnUiThread { showToast(this, "Problem On download, Try Again After One Minute") }
                Log.e("NullPointerException", e.toString())
                break
            } catch (e: Exception) {
                runOnUiThread { showToast(this, "Problem On download, Try Again After One Minute") }
                Log.e("Exception", e.toString())
                break
            }
        }
        // Closes the dialog for the break paths too, which only show a toast.
        runOnUiThread { dialog.dismiss() }
        return true

    }

    /**
     * Reports whether packageName is installed. getApplicationInfo throws NameNotFoundException
     * when it is not, and that maps to false.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    /**
     * Releases the player. If the activity was opened with the url or fromnotification extra set,
     * it starts MainActivity before finishing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        videoView.release()

        if (intent.getBooleanExtra("url", false)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        if (intent.getBooleanExtra("fromnotification", false)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()

    }
    /**
     * Progress dialog shared between the click handlers and the worker thread. Each share or
     * download tap replaces it, and the download methods dismiss whichever dialog is current when
     * they finish.
     */
    lateinit var dialog: Dialog
    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * Every later step reads the JSON objects, so they are parsed first. After that the views are
     * filled and the click handlers are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_video_auto_play)
        // Requests a full-screen window for playback.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)

        // Falls back to an empty object when no login is stored. In that case the user_id lookups
        // below throw.
        mainJson = JSONObject(loginPrefs.getString("login", "{}"))
        // The "postjason" extra must carry the post as a JSON string.
        postJson = JSONObject(intent.getStringExtra("postjason"))
        langJson= JSONObject(loginPrefs.getString("arraylang", "{}"))




        showAds = intent.getBooleanExtra("ads",false)


        videoView = findViewById(R.id.video_player)
        controller = StandardVideoController(this)

       // we Use VideoView Library For Video


        val glide = Glide.with(this)
        // This placeholder shows in the avatar view until the profile image arrives.
        glide.setDefaultRequestOptions(
            RequestOptions().placeholder(R.drawable.default_user_art_g_2)
        )


        // The profile and thumbnail paths are relative and are joined to mediaBaseUrl.
        glide.load(AppStrings.mediaBaseUrl + postJson.getString("profile")).into(findViewById<CircleImageView>(ResourceIds.postUserImage))
        findViewById<TextView>(ResourceIds.postUserName).setText(postJson.getString("fullname"))

        // The thumbnail is loaded into the controller's own thumb view, with white shown until it
        // arrives.
        val thumb = controller.getThumb()
        val thumbRequestBuilder = Glide.with(thumb.context)
        thumbRequestBuilder
            .load(AppStrings.mediaBaseUrl + "upload/thumb/" + postJson.getString("thumbnail"))
            .placeholder(android.R.color.white).into(thumb)

        // The URL is set only on first creation, not when the activity is restored from saved
        // state.
        if (savedInstanceState == null) {
            videoView.setUrl(AppStrings.mediaBaseUrl + postJson.getString("post_content"))
        }
        videoView.setVideoController(controller)



        // Shows the delete icon for the post's owner. The branch below repeats this check and also
        // handles the GONE case.
        if (mainJson.getString("user_id") == postJson.getString("user_id")) {
            findViewById<ImageView>(ResourceIds.deleteImageView).visibility = View.VISIBLE
        }


        controller.show()



        // The delete icon is visible only when the session user_id matches the post's user_id.
        if (mainJson.getString("user_id") == postJson.getString("user_id")) {

            findViewById<ImageView>(ResourceIds.deleteImageView).visibility = View.VISIBLE

        } else {

            findViewById<ImageView>(ResourceIds.deleteImageView).visibility = View.GONE
        }
        // Delete asks for confirmation. Yes posts id, token and post_id and closes the screen on
        // any successful response; No dismisses the dialog.
        findViewById<ImageView>(ResourceIds.deleteImageView).setOnClickListener {


            val builder = MaterialDialog.Builder(this)

            // Add the buttons
            builder.title("Confirmation")
            builder.content("Are you sure do you want to Delete?")

            builder.positiveText("Yes")
            builder.negativeText("No")

            // Neither back nor a touch outside dismisses the confirmation, so the user has to pick
            // a button.
            builder.cancelable(false)
            builder.canceledOnTouchOutside(false)
            builder.neutralText("Cancel")
            builder.onPositive { dialog, which ->

                val params = JSONObject()

                params.put("id", mainJson.getString("user_id"))
                params.put("token", mainJson.getString("token"))
                params.put("post_id", postJson.getString("post_id"))

                // A new Volley queue is created for each request.
                Volley.newRequestQueue(this).add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.userPostDelete,
                        params,
                        Response.Listener { response ->


                            finish()

                        },
                        Response.ErrorListener { error ->

                            showToast(this, "Exception check your network")
                        })
                )

            }
            builder.onNegative { dialog, which -> dialog.dismiss() }
            builder.show()
        }
        // Follow is offered only when the post carries followed, that value is not 1, and the
        // author is someone else. Every other case hides it.
        if (postJson.has("followed")) {
            if (postJson.getInt("followed") != 1) {
                if (mainJson.getString("user_id") != postJson.getString("user_id")) {

                    findViewById<ImageView>(ResourceIds.followImageView).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ResourceIds.followImageView).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(ResourceIds.followImageView).visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(ResourceIds.followImageView).visibility = View.GONE
        }

        findViewById<ImageView>(ResourceIds.followImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val params = JSONObject()
                params.put("id", mainJson.getString("user_id"))
                params.put("token", mainJson.getString("token"))
                params.put("user_id", postJson.getString("user_id"))

                // Hidden before the request returns, so repeated taps cannot send more requests.
                // The error listener does nothing, so a failed follow leaves the icon hidden.
                findViewById<ImageView>(ResourceIds.followImageView).visibility = View.GONE
                Volley.newRequestQueue(this@VideoViewPost).add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.followUser,
                        params,
                        Response.Listener { response ->
                            val jsonObject = response
                            // Only a success value of 1 produces the "following" toast.
                            if (jsonObject.getInt("success") == 1) {

                                findViewById<ImageView>(ResourceIds.followImageView).visibility = View.GONE

                                showToast(this@VideoViewPost, "following")

                            }


                        },
                        Response.ErrorListener { error ->
                        })
                )

            }
        })
        // Flips the icon and liked right away, before the server answers.
        findViewById<ImageView>(ResourceIds.likeImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.e("post_id", postJson.getString("post_id"))
                var like = 0
                if (liked) {

                    like = 0

                    findViewById<ImageView>(ResourceIds.likeImageView).setImageDrawable(resources.getDrawable(R.drawable.videodislike))
                } else {

                    // Tapping while liked sets like to 0 with the unliked icon; otherwise like is
                    // 1 with the liked icon.
                    like = 1
                    findViewById<ImageView>(ResourceIds.likeImageView).setImageDrawable(resources.getDrawable(R.drawable.videolike))
                }
                postJson.put("liked", like)
                liked = like != 0
                // The request carries only id, token and post_id, not the new like value.
                val params = JSONObject()
                params.put("id", mainJson.getString("user_id"))
                params.put("token", mainJson.getString("token"))
                params.put("post_id", postJson.getString("post_id"))

                Volley.newRequestQueue(this@VideoViewPost).add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.userLikePost,
                        params,
                        Response.Listener { response ->


                            val jsonObject = response
                            // The server's count replaces the like counter and is also stored in
                            // postJson likes.
                            findViewById<TextView>(ResourceIds.textLike).setText(jsonObject.getString("count"))
                            postJson.put("likes", jsonObject.getString("count"))

                        },
                        Response.ErrorListener { error ->

                            showToast(this@VideoViewPost, "Exception check your network")
                        })
                )

            }
        })
        // Seeds liked and the icon from the post. getInt throws if liked is missing.
        if (postJson.getInt("liked") == 1) {
            liked = true
            findViewById<ImageView>(ResourceIds.likeImageView).setImageDrawable(resources.getDrawable(R.drawable.videolike))
        } else {
            liked = false
            findViewById<ImageView>(ResourceIds.likeImageView).setImageDrawable(resources.getDrawable(R.drawable.videodislike))
        }
        // The counters are shown as given, and each of these keys must be present in the post.
        findViewById<TextView>(ResourceIds.textLike).setText(postJson.getString("likes"))
        findViewById<TextView>(ResourceIds.textComment).setText(postJson.getString("comments"))
        findViewById<TextView>(ResourceIds.textShare).setText(postJson.getString("shares"))
        findViewById<TextView>(ResourceIds.textWa).setText(postJson.getString("whatsapp_share"))

        findViewById<ImageView>(ResourceIds.commentImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The Comment screen receives only the post_id.
                val intent = Intent(this@VideoViewPost, Comment::class.java)
                intent.putExtra("post_id", postJson.getString("post_id"))

                startActivity(intent)
            }
        })
        // Same exit path as onBackPressed: for url or fromnotification launches MainActivity is
        // started, then the player is released and the activity finishes.
        findViewById<ImageView>(ResourceIds.backImageView).setOnClickListener {
            if (getIntent().getBooleanExtra("url",false)) {
                startActivity(Intent(this, MainActivity::class.java));
            }
            if (getIntent().getBooleanExtra("fromnotification",false)) {
                startActivity(Intent(this, MainActivity::class.java));
            }
            videoView.release()
            finish()
        }
        findViewById<ImageView>(ResourceIds.shareImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Builds a fresh non-cancelable progress dialog and binds progressText before the
                // thread starts, because startDownloadShare writes to both.
                dialog = Dialog(this@VideoViewPost)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                dialog.setCancelable(false)

                dialog.setContentView(R.layout.dialog);
                progressText = dialog.findViewById(R.id.percent);


                dialog.show()

                // post_content is read on the UI thread, and the worker uses the resulting URL.
                var download_url = AppStrings.mediaBaseUrl + postJson.getString("post_content")
                val r: Runnable = object : Runnable {
                    override fun run() {


                        // A random UUID prefix gives each tap its own file name.
                        var filename = UUID.randomUUID().toString() + "share.mp4"
                        startDownloadShare(
                            download_url,
                            "theme",
                            filename,
                            postJson, false
                        )
                    }
                }
                // Runs on a plain thread so the polling loop does not block the UI.
                Thread(r).start()

            }
        })
        // Package-share button. It uses the same dialog and download flow, but the send intent is
        // pinned to the hard-coded package when isPackageInstalled finds it, with a general
        // chooser as the fallback.
        findViewById<ImageView>(ResourceIds.whatsappImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                dialog = Dialog(this@VideoViewPost)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                dialog.setCancelable(false)

                dialog.setContentView(R.layout.dialog);
                progressText = dialog.findViewById(R.id.percent);


                dialog.show()

                var download_url = AppStrings.mediaBaseUrl + postJson.getString("post_content")
                val r: Runnable = object : Runnable {
                    override fun run() {
                        var whatsapp = false
                        var filename = UUID.randomUUID().toString() + "share.mp4"
                        // If the package is missing, whatsapp stays false and the general chooser
                        // is used.
                        if (this@VideoViewPost.isPackageInstalled(
                                this@VideoViewPost, "com.whatsapp") == true) {

                            filename = UUID.randomUUID().toString() + "share.mp4"
                            whatsapp = true
                        }


                        startDownloadShare(
                            download_url,
                            "theme",
                            filename,
                            postJson, whatsapp
                        )
                    }
                }
                Thread(r).start()


                // The share-count request is sent right away, in parallel with the download,
                // whatever the download's outcome.
                val params = JSONObject()
                params.put("id", mainJson.getString("user_id"))
                params.put("token", mainJson.getString("token"))
                params.put("post_id", postJson.getString("post_id"))

                Volley.newRequestQueue(this@VideoViewPost).add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.userSharePostWhatsapp,
                        params,
                        Response.Listener { response ->
                        },
                        Response.ErrorListener { error ->

                            showToast(this@VideoViewPost, "Exception check your network")
                        })
                )


            }
        })
        // Download button. It uses the same dialog setup, then startDownloadNotify saves the video
        // into the Beautiful folder and ends with a toast rather than a share.
        findViewById<ImageView>(ResourceIds.downloadImageView).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog = Dialog(this@VideoViewPost)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                dialog.setCancelable(false)

                dialog.setContentView(R.layout.dialog);
                progressText = dialog.findViewById(R.id.percent);

                dialog.show()

                var download_url =  AppStrings.mediaBaseUrl + postJson.getString("post_content")
                val r: Runnable = object : Runnable {
                    override fun run() {


                        // A random UUID prefix keeps each download's file name distinct.
                        var filename = UUID.randomUUID().toString() + "share.mp4"
                        startDownloadNotify(
                            download_url,
                            "theme",
                            filename,
                            postJson, true
                        )
                    }
                }
                // The polling download runs on its own thread so the UI stays responsive.
                Thread(r).start()
            }
        })


    }

}
