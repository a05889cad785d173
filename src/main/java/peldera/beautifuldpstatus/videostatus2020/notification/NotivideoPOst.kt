/*
 * Shows a video post passed in as JSON, streams it with autoplay, and lets the user share it. The
 * launching intent's "jsonmain" extra is parsed once in onCreate into the jsonObject field, which
 * both playback and the share flow read. Tapping share opens a non-cancelable progress dialog and
 * starts a worker thread that runs startDownload. That method enqueues the file with
 * DownloadManager and polls its row until the download succeeds, fails or throws, updating
 * percentView through runOnUiThread. On success it copies the file into the .Beautiful folder and
 * opens a share chooser; the back button and onBackPressed both go to MainActivity and finish this
 * activity.
 */
package peldera.beautifuldpstatus.videostatus2020.notification

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.toast.ToastKt

import com.github.ivbaranov.mfb.MaterialFavoriteButton
import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.halilibo.bvpkotlin.VideoCallback

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.util.UUID
import org.apache.commons.io.FileUtils

import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.MainActivity
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds

import org.json.JSONObject
import peldera.beautifuldpstatus.videostatus2020.AppStrings

@Suppress("DEPRECATION", "LocalVariableName")
class NotivideoPOst : AppCompatActivity() {

    /**
     * Assigned in onCreate; onPause, onResume and onPostResume all use it, so they rely on
     * onCreate having run first.
     */
    lateinit var videoPlayer: BetterVideoPlayer
    private val decelerateInterpolator: Interpolator = DecelerateInterpolator()
    private val accelerateInterpolator: Interpolator = AccelerateInterpolator()
    /**
     * dialog and percentView are assigned only when share is tapped, then read from the download
     * thread through runOnUiThread.
     */
    lateinit var dialog: Dialog
    lateinit var percentView: TextView
    /**
     * Parsed from the "jsonmain" extra; startDownload reads "headings" and "contents" from it when
     * building the share text.
     */
    lateinit var jsonObject: JSONObject
    lateinit var loginPrefs: SharedPreferences
    /**
     * Only logs player events under the "MainActivity" tag; it holds no state and does not change
     * playback or the UI.
     */
    class PlayerCallback : VideoCallback {
        override fun onPaused(player: BetterVideoPlayer) {
            Log.i("MainActivity", "Paused")
        }

        override fun onCompletion(player: BetterVideoPlayer) {

            Log.i("MainActivity", "Completed")
        }

        override fun onError(player: BetterVideoPlayer, e: Exception) {
            Log.i("MainActivity", "Error " + e.message)
        }

        override fun onPreparing(player: BetterVideoPlayer) {
            Log.i("MainActivity", "Preparing")
        }

        override fun onStarted(player: BetterVideoPlayer) {

            Log.i("MainActivity", "Started")
        }

        override fun onPrepared(player: BetterVideoPlayer) {

            Log.i("MainActivity", "Preparing")
        }

        override fun onBuffering(i: Int) {


            Log.i("MainActivity", "Buffering $i")
        }

        override fun onToggleControls(player: BetterVideoPlayer, b: Boolean) {


        }

    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity, and MainActivity is then started explicitly,
        // so back always leads there rather than to whatever launched this screen.
        super.onBackPressed()
        val startIntent = Intent(this@NotivideoPOst, MainActivity::class.java)
        startActivity(startIntent)
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notivideo_post)
        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Stored "login" and "arraylang" values must be valid JSON, since JSONObject throws
        // JSONException otherwise; when a key is absent, the "{}" default parses to an empty
        // object.
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        val creds = loginPrefs.getString("login", "{}")
        val jsonObject1 = JSONObject(creds!!)
        // The launching intent must carry "jsonmain"; without it the !! throws
        // NullPointerException. getString also throws if "headings" or "post" is missing.
        val jsonmain = intent.getStringExtra("jsonmain")
        jsonObject = JSONObject(jsonmain!!)
        val languageString = loginPrefs.getString("arraylang", "{}")
        val languageJson = JSONObject(languageString!!)
        findViewById<CircleImageView>(ResourceIds.postUserImage).setImageDrawable(resources.getDrawable(R.drawable.logo))
        findViewById<TextView>(ResourceIds.postUsername).text = jsonObject.getString("headings")
        videoPlayer = findViewById(R.id.bvp)
        val uri = Uri.parse(jsonObject.getString("post"))
        videoPlayer.setSource(uri)
        videoPlayer.setAutoPlay(true)
        videoPlayer.setHideControlsOnPlay(true)
        videoPlayer.setCallback(PlayerCallback())

        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener {
            val startIntent = Intent(this@NotivideoPOst, MainActivity::class.java)
            startActivity(startIntent)
            finish()
        }
        findViewById<MaterialFavoriteButton>(ResourceIds.shareButton).setOnClickListener {
            // Each tap creates a new dialog and replaces the field; with setCancelable(false) it
            // closes only when startDownload dismisses it on success, failure or exception.
            dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog)
            percentView = dialog.findViewById(R.id.percent)
            dialog.show()
            // Playback uses "post" as is, but the download URL is prefixed with
            // AppStrings.mediaBaseUrl.
            val downloadURL = AppStrings.mediaBaseUrl + jsonObject.getString("post")
            // startDownload loops until the download ends, so it must run off the main thread to
            // keep the UI responsive.
            Thread {
                // A random UUID prefix gives each share its own file name ending in "share.mp4",
                // so repeated shares do not collide in Downloads.
                val name = UUID.randomUUID().toString()

                // The return value is ignored; passing false for whatsApp leaves the chooser open
                // to any app.
                startDownload(downloadURL, "theme", name + "share.mp4", jsonObject, false)
            }.start()
        }


    }




    /**
     * Pausing here stops playback when the activity leaves the foreground; onResume restarts it.
     */
    override fun onPause() {
        videoPlayer.pause()
        super.onPause()
    }


    override fun onPostResume() {
        super.onPostResume()
        videoPlayer.start()
    }

    /**
     * Together with onPostResume, this means start runs twice on each resume.
     */
    override fun onResume() {
        super.onResume()
        videoPlayer.start()
    }

    @Suppress("LocalVariableName")
    private fun startDownload(url: String, folder_name: String, fileName: String, jsonObject: JSONObject, whatsApp: Boolean): Boolean {
        // The file is saved to the public Downloads directory under fileName, and on success a
        // copy is placed in the .Beautiful folder on external storage.
        val uri = Uri.parse(url)
        var percent: Int
        val request = DownloadManager.Request(uri)
        // With the notification hidden and no entry in the Downloads UI, the dialog's percentage
        // is the only visible progress.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)
        // The folder is created before enqueueing so the later copy has a target directory; mkdirs
        // also creates any missing parents.
        val dir = File(Environment.getExternalStorageDirectory(), ".Beautiful")
        if (!dir.exists())
            dir.mkdirs()
        // downloaded_file is the .Beautiful copy, not the Downloads original, and it is the file
        // that gets shared.
        val downloaded_file = File(
                Environment.getExternalStorageDirectory(),
                ".Beautiful" + "/" + fileName)
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName)
        val downloadmanager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = downloadmanager.enqueue(request)

        // PAUSED, PENDING and RUNNING keep the loop polling; only SUCCESSFUL, FAILED or a thrown
        // exception end it.
        var DOWNLOADING = true
        while (DOWNLOADING) {
            try {
                val q = DownloadManager.Query()
                // The id filter narrows the result to this one download, and the status mask below
                // covers all five statuses, so no state is left out.
                q.setFilterById(downloadId)
                // Bitmask of download statuses to include in the query
                q.setFilterByStatus(DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED)
                val cursor = downloadmanager.query(q)
                if (cursor.moveToFirst()) {
                    val bytes_downloaded = cursor.getInt(
                            cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytes_total = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Integer percentage: 2,500,000 of 10,000,000 bytes gives 2,500,000 * 100 /
                    // 10,000,000 = 25, shown as "25%". Multiplying first keeps the fraction from
                    // truncating to 0.
                    percent = bytes_downloaded * 100 / bytes_total
                    // Views may only be touched on the UI thread, so the text update is posted
                    // there from this worker loop.
                    runOnUiThread {
                        percentView!!.text = "$percent%"
                    }
                    val dl_status: Int = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (dl_status == DownloadManager.STATUS_SUCCESSFUL) {
                        val uri = cursor
                                .getString(cursor
                                        .getColumnIndex("local_uri"))
                        try {
                            // Copies the Downloads original to .Beautiful; on IOException the
                            // stack trace is printed and the share still goes ahead.
                            val source = File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + fileName)
                            val destination = File(
                                    Environment.getExternalStorageDirectory().absolutePath + "/" + ".Beautiful" + "/" + fileName)
                            FileUtils.copyFile(source, destination)

                            val mediaFile = File(Environment.getExternalStorageDirectory().absolutePath + "/" + ".Beautiful" + "/" + fileName)
                            val mediaFileScanner = FileMediaScanner(this, mediaFile)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        val whatsappIntent = Intent(Intent.ACTION_SEND)
                        whatsappIntent.type = "video/*"
                        // The authority must match a FileProvider declared in the manifest, and
                        // the file must lie under one of its configured paths; otherwise
                        // getUriForFile throws IllegalArgumentException, which the catch below
                        // turns into the retry toast.
                        val shareUri = FileProvider.getUriForFile(this@NotivideoPOst, applicationContext.packageName + ".my.package.name.provider", downloaded_file)
                        // this.jsonObject reads the field; the parameter of the same name receives
                        // that same object from the click handler.
                        val headings = this.jsonObject.getString("headings")
                        val contents = this.jsonObject.getString("contents")
                        // The read grant lets the receiving app open the content URI.
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                        // Contents, then three blank lines, then headings: "Hi" and "Title" give
                        // "Hi\n\n\n\nTitle".
                        val textToShare = "$contents\n\n\n\n$headings"
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare)
                        // When true, the intent is restricted to the com.whatsapp package.
                        if (whatsApp) {
                            whatsappIntent.setPackage("com.whatsapp")
                        }
                        // The chooser is started from the worker thread; only the dialog and view
                        // updates are posted to the UI thread.
                        startActivity(Intent.createChooser(whatsappIntent, "share:"))
                        runOnUiThread {
                            dialog!!.dismiss()
                        }
                        DOWNLOADING = false
                    }
                    // A failed download shows "Fail" and closes the dialog; no file is copied or
                    // shared.
                    if (dl_status == DownloadManager.STATUS_FAILED) {
                        runOnUiThread {
                            ToastKt.showToast(this@NotivideoPOst, "Fail")
                            dialog!!.dismiss()
                        }
                        DOWNLOADING = false
                    }
                }
                cursor.close()
            } catch (e: IllegalArgumentException) {
                runOnUiThread {
                    ToastKt.showToast(this@NotivideoPOst, "Problem On download, Try Again After One Minute")
                    dialog!!.dismiss()
                }
                Log.e("IllegalArgument", e.toString())
                DOWNLOADING = true
                return DOWNLOADING
            } catch (e: NullPointerException) {
                runOnUiThread {
                    ToastKt.showToast(this@NotivideoPOst, "Problem On download, Try Again After One Minute")
                    dialog!!.dismiss()
                }
                Log.e("NullPointerException", e.toString())
                DOWNLOADING = true
                return DOWNLOADING
            } catch (e: Exception) {
                runOnUiThread {
                    ToastKt.showToast(this@NotivideoPOst, "Problem On download, Try Again After One Minute")
                    dialog!!.dismiss()
                }
                Log.e("Exception", e.toString())
                DOWNLOADING = true
                return DOWNLOADING
            }
        }
        // Every path returns true, whether the share was launched, the download failed or an
        // exception was caught.
        return true
    }


}
