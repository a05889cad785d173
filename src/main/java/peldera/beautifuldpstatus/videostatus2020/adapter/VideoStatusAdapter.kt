/*
 * Shows a list of video posts, held as a JSON array, as cards in a RecyclerView, and handles three
 * actions on each card. Tapping the thumbnail opens VerticalPagerActivity with the whole array and
 * the tapped position. Tapping the share icon shows a progress dialog and starts a background
 * thread. That thread downloads the video with DownloadManager, copies it into a hidden folder and
 * opens a share chooser. The like button changes its state at once, then reports the change to the
 * server. Both the share and like actions post the saved login's user_id and token with Volley.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt
import com.android.volley.RequestQueue

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

import com.github.ivbaranov.mfb.MaterialFavoriteButton

import java.io.File
import java.io.IOException
import java.util.UUID
import org.apache.commons.io.FileUtils

import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.VerticalPagerActivity
import peldera.beautifuldpstatus.videostatus2020.view.ShareImageView

import org.json.JSONArray
import org.json.JSONObject

/**
 * The context must be an Activity, because the download thread casts it to post dialog and toast
 * updates to the UI thread.
 */
class VideoStatusAdapter(
    val context: Context,
    val dataArray: JSONArray,
    val bitmapJson: JSONObject
) : RecyclerView.Adapter<VideoStatusAdapter.ViewHolder>() {
    /**
     * loginPrefs and mainJson are loaded again on every bind, so the click handlers read the
     * current login JSON.
     */
    lateinit var loginPrefs: SharedPreferences
    lateinit var mainJson: JSONObject
    /**
     * dialog and percentText are shared by every row. Each share tap replaces them, and the
     * download thread reads whichever dialog was set last.
     */
    lateinit var dialog: Dialog
    lateinit var percentText: TextView

    // Downloads the video, polls its progress until it succeeds or fails, then shares it
    private fun downloadAndShare(videoLink: String, theme: String, filename: String, postjson: JSONObject, isWhatsAppInstalled: Boolean) : Boolean{
        // Called on a worker thread: the loop below blocks until the download ends. The result is
        // true on every return path.
        val uri = Uri.parse(videoLink)
        var downloading = true
        val request = DownloadManager.Request(uri)
        var percentage = 0
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setVisibleInDownloadsUi(false)
        // The hidden folder is created first so the finished download can later be copied into it.
        val dirname = File(
            Environment.getExternalStorageDirectory(),
            ".Beautiful"
        )
        if(!dirname.exists()){
            dirname.mkdirs()
        }
        // path is the copy inside .Beautiful, not the file DownloadManager writes; the
        // FileProvider URI is built from this copy.
        var path = File(Environment.getExternalStorageDirectory(),
            ".Beautiful/" + filename)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            filename)
        val manager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id used to query this one download on each pass of the loop.
        val downloadId = manager.enqueue(request)
        // Each pass makes a new query and cursor, reads the progress, and stops only on the
        // SUCCESSFUL or FAILED status, or on an exception.
        while (downloading) {
            try{
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // The status flags are ORed into a bitmask, so a download in any of these five
                // states matches the query.
                query.setFilterByStatus(
                    DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED
                )
                val c = manager.query(query)
                if (c.moveToFirst()) {
                    val sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                    val downloadedIndex =
                        c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                    val size = c.getInt(sizeIndex)
                    val downloaded = c.getInt(downloadedIndex)
                    // Integer percent: 2,500 of 10,000 bytes gives 250,000 / 10,000 = 25, shown as
                    // "25%".
                    percentage = ((downloaded*100) / size)
                    (context as Activity).runOnUiThread(Runnable { percentText.setText("$percentage%") })
                    // On other statuses (pending, running, paused), neither branch below runs and
                    // the loop polls again.
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false
                        val downloadLocalUri =
                            c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        try {
                            // The public Downloads file is copied into .Beautiful and the copy is
                            // passed to FileMediaScanner. If the copy throws IOException, the
                            // stack trace is printed and the share still goes ahead.
                            val downloadedFile: File = File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename)
                            var file = File(Environment.getExternalStorageDirectory().absolutePath + "/.Beautiful/${filename}")
                            FileUtils.copyFile(downloadedFile, file)
                            FileMediaScanner(context, File(Environment.getExternalStorageDirectory().absolutePath + "/.Beautiful/${filename}"))
                        } catch (e: IOException) {
                            e.printStackTrace();
                        }
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "video/*"
                        // The authority is the package name plus a fixed suffix; it has to match a
                        // provider declared for this app, or getUriForFile throws. That error is
                        // caught below as a generic Exception.
                        val photoURI =
                            FileProvider.getUriForFile(context, context.applicationContext.packageName + ".my.package.name.provider", path)
                        // The description, name, username and post_id come from the row's post
                        // JSON; if any key is missing, getString throws and the catch blocks below
                        // show the retry toast.
                        val description = postjson.getString("description")
                        val user = postjson.getString("fullname") + " ("+postjson.getString("username") + ")"
                        val id = postjson.getString("post_id")
                        var myLink = "https://www.videoshare.example?id=sharechat$id"
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "${user}\n\n${myLink}\n\n${description}"
                        )
                        if(isWhatsAppInstalled){
                            shareIntent.setPackage ("com.whatsapp")
                        }
                        context.startActivity(Intent.createChooser(shareIntent, "share:"))
                        (context as Activity).runOnUiThread(Runnable { dialog.dismiss() })
                    }
                    // A failed download ends the loop, shows "Fail" and dismisses the dialog; no
                    // share intent is built.
                    if (status == DownloadManager.STATUS_FAILED) {
                        downloading = false
                        (context as Activity).runOnUiThread(Runnable { ToastKt.showToast(context, "Fail"); dialog.dismiss() })
                    }
                }
                // The cursor is only closed when the pass does not throw.
                c.close()
            }
            catch(e: IllegalArgumentException){
                (context as Activity).runOnUiThread(Runnable { ToastKt.showToast(context, "Problem On download, Try Again After One Minute" ); dialog.dismiss() })
                Log.e("IllegalArgument", e.toString())
                // Each catch shows the same toast, dismisses the dialog and leaves the loop by
                // returning true.
                return true
            }
            catch(e: NullPointerException){
                (context as Activity).runOnUiThread(Runnable { ToastKt.showToast(context, "Problem On download, Try Again After One Minute" ); dialog.dismiss() })
                Log.e("NullPointerException", e.toString())
                return true
            }
            catch(e: Exception){
                (context as Activity).runOnUiThread(Runnable { ToastKt.showToast(context, "Problem On download, Try Again After One Minute" ); dialog.dismiss() })
                Log.e("Exception", e.toString())
                return true
            }
        }
        return true
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) { // binds the data to the ImageView in each item layout
        val dataSet = dataArray.getJSONObject(position)
        // The "login" value defaults to "{}", so with no saved login mainJson is empty. The
        // getString calls in the click handlers then throw.
        loginPrefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val data = loginPrefs.getString("login", "{}")
        mainJson = JSONObject(data)
        // Rows without a thumbnail stay in the list but are hidden with GONE.
        if(!dataSet.has("thumbnail")){
            holder.cardLayout.visibility = View.GONE
        }
        else {
            holder.cardLayout.visibility = View.VISIBLE
            val requestManager: RequestManager = Glide.with(context)
            requestManager.setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.placeholder2))
            // The thumbnail URL is mediaBaseUrl + "upload/thumb/" + the thumbnail value, with
            // placeholder2 shown while it loads.
            requestManager.load("${AppStrings.mediaBaseUrl}upload/thumb/${dataSet.getString("thumbnail")}").into(holder.shareImage)
            holder.shareText.setText(dataSet.getString("shares"))
            holder.whatsappText.setText(dataSet.getString("whatsapp_share"))
        }

        // When "liked" is present, the like count is written into shareText, replacing the share
        // count set above. Animation is off so rebinding does not replay it.
        if(dataSet.has("liked")) {
            if(dataSet.getInt("liked") == 1) {
                holder.likeButton.setFavorite(true, false)
            }
            else{
                holder.likeButton.setFavorite(false, false)
            }
            holder.shareText.setText(dataSet.getString("likes"))
        }

    holder.shareImage.setOnClickListener {
        // The whole array is passed as a string with the bound position, so the pager can open at
        // this post.
        val intent = Intent(context, VerticalPagerActivity::class.java)
        intent.putExtra("JsonArray", dataArray.toString())
        intent.putExtra("position", position)
        intent.putExtra("bitmapjson", bitmapJson.toString())
        context.startActivity(intent)
    }

    holder.whatsappImage.setOnClickListener {
        // This dialog cannot be cancelled by the user. downloadAndShare dismisses it when the
        // download ends, whether it succeeded or not.
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog)
        percentText = dialog.findViewById<TextView>(R.id.percent)
        dialog.show()
        // The video URL is mediaBaseUrl followed by the post's post_content value.
        var videoLink = "${AppStrings.mediaBaseUrl}${dataSet.getString("post_content")}"
        Thread(Runnable {
            val isWhatsAppInstalled = isAppInstalled(context, "com.whatsapp")
            // A random UUID prefix keeps each download's file name unique, so repeated taps do not
            // overwrite each other.
            val filename = "${UUID.randomUUID()}share.mp4"
            downloadAndShare(videoLink, "theme", filename, dataSet, isWhatsAppInstalled)
        }).start()
        // The share report is sent at once, while the download is still running; its result is not
        // awaited, and only an error shows a toast.
        val jsonObject = JSONObject()
        jsonObject.put("id", mainJson.getString("user_id"))
        jsonObject.put("token", mainJson.getString("token"))
        jsonObject.put("post_id", dataArray.getJSONObject(position).getString("post_id"))
        // 1 is the POST method
        Volley.newRequestQueue(context).add(JsonObjectRequest(
            Request.Method.POST,
            ApiEndpoints.userSharePostWhatsapp,
            jsonObject,
            Response.Listener<JSONObject> { },
            Response.ErrorListener { error ->
                ToastKt.showToast(context, "Exception check your network")
            }
        ))
    }

    holder.likeButton.setOnClickListener {
        // The button and the stored "liked" flag flip before the request is sent, so a rebind
        // shows the new state even if the request fails.
        if (holder.likeButton.isFavorite) {
            holder.likeButton.setFavorite(false, true)
            dataArray.getJSONObject(position).put("liked", 0)
        }
        else {
            holder.likeButton.setFavorite(true, true)
            dataArray.getJSONObject(position).put("liked", 1)
        }
        val jsonObject = JSONObject()
        jsonObject.put("id", mainJson.getString("user_id"))
        jsonObject.put("token", mainJson.getString("token"))
        jsonObject.put("post_id", dataArray.getJSONObject(position).getString("post_id"))
        // The log line is built from a copy made through toString, so removing the token leaves
        // the token in the request body.
        Log.e("likejson", JSONObject(jsonObject.toString()).apply { remove("token") }.toString())
        // 1 is the POST method
        Volley.newRequestQueue(context).add(JsonObjectRequest(
            Request.Method.POST,
            ApiEndpoints.userLikePost,
            jsonObject,
            Response.Listener<JSONObject> { response ->
                holder.shareText.setText(response.getString("count"))
                // The server's "count" is saved into the row's "likes" so a later bind shows the
                // same number.
                dataArray.getJSONObject(position).put("likes", response.getString("count"))
                Log.e("likejsonresponce", JSONObject(jsonObject.toString()).apply { remove("token") }.toString())
            },
            Response.ErrorListener { error ->
                ToastKt.showToast(context, "Exception check your network")
            }
        ))
    }

}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder { // inflates the row layout from xml when needed
        val view = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int { // total number of rows

        // One row per element of the array, including the elements hidden for having no thumbnail.
        return dataArray.length()
    }

        // Stores and recycles views as they are scrolled off screen
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * The view with id imageset must be a ShareImageView, or this cast throws while the holder
         * is being created.
         */
        val shareImage: ImageView = itemView.findViewById(R.id.imageset) as ShareImageView
        val whatsappImage : ImageView = itemView.findViewById(R.id.image_whatapp) as ImageView
        val likeButton : MaterialFavoriteButton = itemView.findViewById(R.id.like_button) as MaterialFavoriteButton
        val whatsappText : TextView = itemView.findViewById(R.id.textview_whatapp) as TextView
        val shareText : TextView = itemView.findViewById(R.id.textview_share) as TextView
        val cardLayout : CardView = itemView.findViewById(R.id.card_layout) as CardView
    }
}
