/*
 * Screen for posting a chosen video with a description and tags. onCreate loads login and language
 * JSON from the "Login" preferences, plays the video from the "imaguri" extra, and sets up the
 * post button. Posting needs a non-empty description and at least one tag. With no tags, the
 * button opens progressDialog and loadPostList fills its list from the server. addTag stores a tag
 * and, if that dialog is open, closes it and presses post again. With tags, the button builds the
 * request body (tags via buildTagsJson), starts the foreground upload service and closes the
 * screen.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.otaliastudios.autocomplete.Autocomplete
import com.otaliastudios.autocomplete.AutocompleteCallback
import com.otaliastudios.autocomplete.CharPolicy
import org.apache.commons.lang3.StringUtils

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.Foreground.MyForeGroundServiceKotlin
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds
import peldera.beautifuldpstatus.videostatus2020.adapter.TagSearchVideoAdapter
import peldera.beautifuldpstatus.videostatus2020.tagsearchvideo.PostVideoTagSearch

import org.json.JSONException
import org.json.JSONObject

class PostVideo: AppCompatActivity() {

    lateinit var loginPrefs: SharedPreferences
    lateinit var mainJson: JSONObject
    lateinit var langJson: JSONObject
    lateinit var imageUri: Uri
    lateinit var progressDialog: Dialog

    /**
     * Parallel lists: a name and its id share an index. They only grow together, in addTag and in
     * onCreate's preset tag.
     */
    lateinit var tagNames: ArrayList<String>
    lateinit var tagIds: ArrayList<String>

    /**
     * Ignores popup visibility changes. It exists only so the autocomplete builder has a callback.
     */
    class PopupVisibilityListener: AutocompleteCallback<Any>
    {
        override fun onPopupVisibilityChanged(visible: Boolean) {
        }
    }

    /**
     * Reads mainJson and loginPrefs, so it must run after onCreate sets them. The session id,
     * token and language id ("langvage", default 2) are handed to the presenter, so typing '#' in
     * the description opens the tag popup.
     */
    private fun setupAutocomplete() {

        val editText = findViewById<EditText>(R.id.descriptiontext)
        val textViewColor = ColorDrawable( Color.WHITE )
        val tokenizer = CharPolicy('#')
        var tagSearchParams:JSONObject= JSONObject()
        tagSearchParams.put("id",mainJson.getString("user_id"))
        tagSearchParams.put("token",mainJson.getString("token"))
        tagSearchParams.put("language_id",loginPrefs.getInt("langvage",2))

        val adapter =  PostVideoTagSearch(this,tagSearchParams,findViewById(ResourceIds.descriptiontext),this)

        val popupVisibilityListener = PopupVisibilityListener()

        // '#'-triggered tag popup on the description field: elevation, background, policy, presenter, callback
        val builder = Autocomplete.on<Any>(editText)
        builder.with(6f)

        builder.with(textViewColor)
        builder.with(tokenizer)

        builder.with(adapter)

        builder.with(popupVisibilityListener)
        builder.build()

    }

    /**
     * POSTs the same session fields to allSearchedTags. On success, the "data" array fills the
     * dialog's list and its spinner is hidden. On error, only a toast is shown and the spinner
     * stays. Each call creates a new Volley request queue.
     */
    fun loadPostList()
    {
        val jsonObject=JSONObject()
        jsonObject.put("id",mainJson.getString("user_id"))
        jsonObject.put("token",mainJson.getString("token"))
        jsonObject.put("language_id",loginPrefs.getInt("langvage",2))

        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, ApiEndpoints.allSearchedTags, jsonObject,
            Response.Listener<JSONObject> { response ->
                run {

                    // Looked up on progressDialog, not the activity, because the list lives in the
                    // dialog's posttagdsiplay layout.
                    progressDialog.findViewById<RecyclerView>(R.id.posts_recyclerview)
                        .layoutManager = LinearLayoutManager(this)

                    progressDialog.findViewById<RecyclerView>(R.id.posts_recyclerview).adapter =
                        TagSearchVideoAdapter(response.getJSONArray("data"), this)
                    progressDialog.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Log.e("listing", response.toString())
                }
            },
            Response.ErrorListener { error ->
                run {
                    ToastKt.showToast(this, "Exception check your network")
                }
            })


        Volley.newRequestQueue(this).add(jsonObjectRequest)

    }

    /**
     * A duplicate name is skipped along with its id, keeping both lists aligned. For example,
     * addTag("dance","7") called twice leaves one entry. If the tag dialog is open, it is
     * dismissed and post is clicked again. Now tagNames is non-empty, so with a description the
     * click takes the upload branch.
     */
    fun addTag(stringtag:String,tagid:String)
    {
        if (!tagNames.contains(stringtag)) {
            tagNames.add(stringtag)
            tagIds.add(tagid)
        }

        if (progressDialog.isShowing)
        {
            progressDialog.dismiss()
            findViewById<TextView>(ResourceIds.postimage).callOnClick()
        }
    }

    /**
     * Example: names [a, b] and ids [1, 2] give tagstring "a,b" and tagid "1,2". If put throws
     * JSONException, the object is returned with whatever was stored before.
     */
    fun buildTagsJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // comma-separated tag names and ids
            val tagstring:String = StringUtils.join(tagNames, ",")
            val tagid:String = StringUtils.join(tagIds, ",")

            jsonObject.put("tagstring", tagstring)
            jsonObject.put("tagid", tagid)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * getString throws JSONException if the language JSON lacks either key.
     */
    fun applyLanguageText(){
        findViewById<TextView>(ResourceIds.postimage).text=langJson.getString("post_video")
        findViewById<EditText>(ResourceIds.descriptiontext).hint=langJson.getString("set_description_about_post")

    }
    /**
     * Back ends the screen directly, even mid-dialog or mid-setup.
     */
    override fun onBackPressed() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_video)
        setSupportActionBar(findViewById<View>(ResourceIds.toolbar) as Toolbar)
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)

        // A missing preference yields an empty JSON object, so the getString at the next use would
        // throw.
        var language = loginPrefs!!.getString("arraylang", "{}")
        langJson = JSONObject(language)


        supportActionBar!!.title=langJson.getString("post_video")
        val string = loginPrefs!!.getString("login", "{}")
        mainJson = JSONObject(string)


        // One dialog is built here and reused for every tag lookup. Being cancelable, back closes
        // it without choosing a tag.
        progressDialog = Dialog(this,R.style.Theme_Dialog)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setCancelable(true)
        progressDialog.setContentView(R.layout.posttagdsiplay)

        // Placed after mainJson and loginPrefs are set, because setupAutocomplete reads both.
        setupAutocomplete()

         imageUri= Uri.parse(intent.getStringExtra("imaguri"))

        tagNames=ArrayList<String>()
        tagIds=ArrayList<String>()


        var videoView= findViewById<VideoView>(ResourceIds.player)

        videoView.setVideoURI(imageUri)
        videoView.start()


        try {

            // The "uses" extra presets one tag from the "tagid" and "name" extras. Any exception
            // here is swallowed, so the screen still opens.
            if (intent.getBooleanExtra("uses",false))
            {
                val tagId=intent.getStringExtra("tagid")
                val tagName=intent.getStringExtra("name")
                tagNames.add(tagName!!)
                tagIds.add(tagId!!)
            }
        }
        catch (e:Exception)
        {
        }
        applyLanguageText()

        // Tapping the player toggles playback. The play/pause icon is visible only while paused.
        findViewById<FrameLayout>(ResourceIds.playerFrame).setOnClickListener {
            if (videoView!!.isPlaying())
            {
                findViewById<ImageView>(ResourceIds.playpouse).visibility=View.VISIBLE
                videoView!!.pause()
            }
            else{
                findViewById<ImageView>(ResourceIds.playpouse).visibility=View.GONE
                videoView!!.start()
            }

        }

        findViewById<TextView>(ResourceIds.postimage).setOnClickListener {

            // Three outcomes. An empty description shows a toast. No tags opens the tag dialog and
            // fetches the list. Otherwise the upload starts.
            if (findViewById<EditText>(ResourceIds.descriptiontext).getText().length<=0)
            {
                ToastKt.showToast(this, langJson.getString("add_description_first"))
            }
            else if (tagNames.isEmpty())
            {
                progressDialog.show();
                loadPostList()
            }
            else
            {

                // Swaps the button for a spinner while the upload is handed off.
                findViewById<TextView>(ResourceIds.postimage).visibility=View.GONE
                findViewById<ProgressBar>(ResourceIds.progress).visibility=View.VISIBLE

                    // Upload body: description, session id and token, joined tags, language id,
                    // type "video" and app_id 1.
                    var dataJson:JSONObject= JSONObject()
                    dataJson.put("description",findViewById<EditText>(ResourceIds.descriptiontext).getText().toString())
                    dataJson.put("id",mainJson.getString("user_id"))
                    dataJson.put("token",mainJson.getString("token"))
                    dataJson.put("tags",buildTagsJson())
                    dataJson.put("language_id",loginPrefs.getInt("langvage",2))
                    dataJson.put("type","video")
                    dataJson.put("app_id",1)
                    // The !! throws if the "filePath" extra is absent.
                    val filePath =intent.getStringExtra("filePath");
                    val myForeGroundServiceKotlin= MyForeGroundServiceKotlin(filePath!!,dataJson)
                    val intent = Intent(this, MyForeGroundServiceKotlin::class.java)
                    // The service is started with this action, and the activity then finishes
                    // right away. The upload continues outside this screen.
                    intent.action = "ACTION_START_FOREGROUND_SERVICE";
                    startService(intent);
                    ToastKt.showToast(this, "Uploading video in background")
                    finish()
            }


        }
    }

    /**
     * The toolbar's Up arrow closes the screen like back. Other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
