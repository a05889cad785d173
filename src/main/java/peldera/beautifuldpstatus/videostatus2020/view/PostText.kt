/*
 * Lets a signed-in user compose a text post over a chosen gradient background, tag it, and send it
 * to the server as a rendered PNG image. onCreate reads login and language JSON from the "Login"
 * preferences, builds the tag picker dialog, attaches '#' autocomplete to the description field
 * and mirrors typed text into the preview. Tapping the post button either opens the picker and
 * loads tags through loadPostList, or, once tags exist, renders image_holder to a bitmap and posts
 * it with the text, tags and colorId. Tag search code receives this activity as its Composer.
 * addTag stores the chosen tag and, while the dialog is open, closes it and clicks the post button
 * again so the upload goes ahead.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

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

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.HashMap

import me.grantland.widget.AutofitTextView
import org.apache.commons.lang3.StringUtils

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.adapter.TagSearchTextAdapter
import peldera.beautifuldpstatus.videostatus2020.tagsearch.PostTextTagSearch

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements PostTextTagSearch.Composer so tag search code can push tags in through addTag and
 * read them back as JSON through buildTagsJson.
 */
class PostText : AppCompatActivity(), PostTextTagSearch.Composer {
    /**
     * Gradient id sent as the post's "color" field. onFabClicked sets it to a value from "1" to
     * "19", and "2" is sent if no swatch is tapped.
     */
    var colorId: String = "2"
    /**
     * Assigned only in the post click handler, from a snapshot of image_holder. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var bitmap: Bitmap
    /**
     * UI strings keyed by name, read from the "arraylang" preference. getString throws
     * JSONException when a key is absent, so every key used here must be present.
     */
    lateinit var languageJson: JSONObject
    /**
     * Holds "user_id" and "token", which every request body here copies in as "id" and "token".
     */
    lateinit var loginJson: JSONObject
    lateinit var loginPrefs: SharedPreferences
    /**
     * tags and tagIds are parallel lists: entry i of tagIds is the id of the tag whose text is
     * entry i of tags, and buildTagsJson joins both in that order.
     */
    lateinit var tags: java.util.ArrayList<kotlin.String>
    lateinit var tagIds: java.util.ArrayList<kotlin.String>
    /**
     * Tag picker shown when the user posts with no tags. Its layout supplies posts_recyclerview
     * and its own progress bar.
     */
    lateinit var dialog: android.app.Dialog
    /**
     * Created on the first lookup and kept for the life of the activity.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks a view up once and serves later calls from viewCache. Kotlin's getOrPut treats a
     * stored null as absent, so an id that found no view is searched for again on every call
     * rather than being cached as missing.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        return viewCache!!.getOrPut(id) { findViewById<View>(id) }
    }

    /**
     * Popup callback that ignores visibility changes and returns false for every item click, doing
     * nothing with the editable itself.
     */
    private class AutocompleteListener : AutocompleteCallback<PostTextTagSearch> {
        override fun onPopupItemClicked(editable: Editable, item: PostTextTagSearch): Boolean {
            return false
        }

        override fun onPopupVisibilityChanged(present: Boolean) {
        }
    }

    /**
     * Attaches the tag popup to descriptiontext. PostTextTagSearch supplies the popup's data; it
     * receives the same credentials body that loadPostList sends, plus this activity as its
     * Composer.
     */
    private fun setupAutocomplete() {
        val txt = findViewById<View>(R.id.descriptiontext) as EditText
        val imageLoader = ColorDrawable(Color.WHITE)
        // CharPolicy('#') makes the popup react to words that start with '#'.
        val tokenizer = CharPolicy('#')

        val obj = JSONObject()
        obj.put("id", loginJson.getString("user_id"))
        obj.put("token", loginJson.getString("token"))
        // The "langvage" key is read exactly as stored, falling back to 2 when it has never been
        // written.
        obj.put("language_id", loginPrefs.getInt("langvage", 2))

        val adapter = PostTextTagSearch(this, obj, findCachedView(R.id.descriptiontext) as EditText, this)

        val listener = AutocompleteListener()

        val builder = Autocomplete.on<PostTextTagSearch>(txt)
        builder.with(6f)
        builder.with(imageLoader)
        builder.with(tokenizer)
        builder.with(adapter)
        builder.with(listener)
        builder.build()
    }

/**
 * Fetches the tag list for the picker dialog, sending the user id, token and language id. The
 * reply's "data" array becomes the rows of posts_recyclerview through TagSearchTextAdapter, and
 * then the dialog's spinner is hidden. On a network or server error only a toast appears, so the
 * dialog's spinner stays visible until the dialog is dismissed.
 */
fun loadPostList() {
    val obj = JSONObject()
    obj.put("id", loginJson.getString("user_id"))
    obj.put("token", loginJson.getString("token"))
    obj.put("language_id", loginPrefs.getInt("langvage", 2))

    val requestQueue = Volley.newRequestQueue(this)
    // A new request queue is built on every call.
    val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, ApiEndpoints.allSearchedTags, obj,
        Response.Listener<JSONObject> { jsonObject ->
            dialog.findViewById<RecyclerView>(R.id.posts_recyclerview).layoutManager = LinearLayoutManager(this)
            // getJSONArray throws JSONException when "data" is missing, and that happens before
            // the spinner is hidden.
            dialog.findViewById<RecyclerView>(R.id.posts_recyclerview).setAdapter(TagSearchTextAdapter(jsonObject.getJSONArray("data"), this))

            dialog.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
            Log.e("listing", jsonObject.toString())
        },
        Response.ErrorListener { volleyError -> ToastKt.showToast(this@PostText, "Exception check your network") })

    requestQueue.add(jsonObjectRequest)
}

/**
 * Adds a tag unless its text is already listed, and adds the id only together with it, so both
 * lists keep the same length. Duplicates are matched on text alone, so a second id under the same
 * text is dropped. When the picker is open, it is closed and the post button is clicked again;
 * tags is now non-empty, so that click takes the upload branch. Example: tags empty, user picks
 * "love" with id "3" gives tags ["love"], tagIds ["3"], dialog dismissed, post sent.
 */
override fun addTag(stringtag: String, tagid: String) {
    if (!this.tags.contains(stringtag)) {
        this.tags.add(stringtag)
        this.tagIds.add(tagid)
    }

    if (dialog.isShowing()) {
        dialog.dismiss()
        (findCachedView(R.id.postimage) as TextView).callOnClick()
    }
}

    /**
     * Joins both lists with commas in list order. For example, tags ["love","sad"] and tagIds
     * ["3","7"] give {"tagstring":"love,sad","tagid":"3,7"}, and empty lists give two empty
     * strings.
     */
    override fun buildTagsJson(): JSONObject {
        val tagsJson = JSONObject()
        try {
            tagsJson.put("tagstring", StringUtils.join(tags, ","))
            tagsJson.put("tagid", StringUtils.join(tagIds, ","))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return tagsJson
    }

    /**
     * Replaces the hint and the two labels with texts from languageJson. The views must already
     * exist, so this runs after setContentView.
     */
    fun applyLanguageStrings() {
        (findCachedView(R.id.descriptiontext) as EditText).setHint(languageJson.getString("your_text_hear"))
        (findCachedView(R.id.preview) as TextView).setText(languageJson.getString("preview"))
        (findCachedView(R.id.postimage) as TextView).setText(languageJson.getString("post_text"))
    }

    /**
     * Order matters here. loginPrefs must be read before languageJson and loginJson are parsed,
     * and tags, tagIds and dialog must exist before setupAutocomplete, the intent extras and the
     * click handler use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_text)
        setSupportActionBar(findCachedView(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        loginPrefs = this.getSharedPreferences("Login", MODE_PRIVATE)
        // A missing preference falls back to "{}", so the object still parses, but later getString
        // calls on it throw.
        languageJson = JSONObject(loginPrefs.getString("arraylang", "{}"))
        loginJson = JSONObject(loginPrefs.getString("login", "{}"))
        tags = ArrayList()
        tagIds = ArrayList()
        dialog = Dialog(this, R.style.Theme_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.frag_home)

        try {
            // A caller can preset one tag by passing "uses" as true along with "tagid" and "name".
            // A missing extra makes the !! throw, and the catch below only logs it.
            if (intent.getBooleanExtra("uses", false)) {

                val tagid = intent.getStringExtra("tagid")
                val stringtag = intent.getStringExtra("name")
                this.tags.add(stringtag!!)
                this.tagIds.add(tagid!!)
            }
        } catch (e: Exception) {
            Log.e("adasd",e.toString())
        }

        supportActionBar!!.title = languageJson.getString("post_text")
        setupAutocomplete()

        (findCachedView(R.id.descriptiontext) as EditText).addTextChangedListener(object : TextWatcher {
            // Copies the whole description into the preview after every edit, so the preview, and
            // later the rendered image, show the current text.
            override fun afterTextChanged(s: Editable) {
                (findCachedView(R.id.text_preview) as AutofitTextView)!!.text = (findCachedView(R.id.descriptiontext) as EditText).text
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        applyLanguageStrings()
        (findCachedView(R.id.postimage) as TextView).setOnClickListener {
            // Nothing is sent while the description is empty; the localized
            // "add_description_first" message is shown instead.
            if ((findCachedView(R.id.descriptiontext) as EditText)!!.text.length > 0) {
                // With no tags yet, the picker is shown and filled. Choosing a tag calls addTag,
                // which clicks this button again.
                if (tags.isEmpty()) {
                    dialog.show()
                    loadPostList()

                } else {
                    (findCachedView(R.id.postimage) as TextView)!!.visibility = View.GONE
                    (findCachedView(R.id.progress) as ProgressBar).visibility = View.VISIBLE

                    var encodedImage = ""
                    try {
                        // The bitmap takes image_holder's current laid-out size. createBitmap
                        // throws when the width or height is 0, and that lands in the catch below.
                        bitmap = Bitmap.createBitmap((findCachedView(R.id.image_holder) as FrameLayout).width, (findCachedView(R.id.image_holder) as FrameLayout).height, Bitmap.Config.ARGB_8888)

                        // Drawing the FrameLayout onto this canvas captures its gradient
                        // background and everything drawn inside it.
                        val canvas = Canvas(bitmap)
                        (findCachedView(R.id.image_holder) as FrameLayout).draw(canvas)
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // output.
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

                        val byteArray = byteArrayOutputStream.toByteArray()


                        // Base64.DEFAULT inserts line breaks every 76 characters, plus a trailing
                        // newline, into the encoded string.
                        encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT)
                    } catch (e: Exception) {
                        // the post is sent with an empty image
                    }

                    // The request body holds the image, the raw description, the credentials, the
                    // tags object from buildTagsJson, the language id, colorId, and fixed "type"
                    // and "app_id" values.
                    val obj = JSONObject()
                    obj.put("image", encodedImage)
                    obj.put("description", (findCachedView(R.id.descriptiontext) as EditText)!!.text.toString())
                    obj.put("id", loginJson.getString("user_id"))
                    obj.put("token", loginJson.getString("token"))
                    obj.put("tags", buildTagsJson())
                    obj.put("language_id", loginPrefs.getInt("langvage", 2))
                    obj.put("color", colorId)
                    obj.put("type", "text")
                    obj.put("app_id", 1)


                    // The post button was hidden above, so it cannot be tapped again while this
                    // request is pending. The callbacks below restore it unless the post succeeds.
                    val requestQueue = Volley.newRequestQueue(this)
                    // When success is 1, the message is shown and the activity closes. Any other
                    // value, or a failed request, shows the message and the post button again.
                    val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, ApiEndpoints.addPost, obj,
                        Response.Listener<JSONObject?> { jsonObject ->
                            if (!(jsonObject!!.getInt("success") == 1)) {
                                ToastKt.showToast(this@PostText, jsonObject!!.getString("message"))
                                (findCachedView(R.id.postimage) as TextView).visibility = View.VISIBLE
                                (findCachedView(R.id.progress) as ProgressBar).visibility = View.GONE
                            } else {
                                ToastKt.showToast(this@PostText, jsonObject!!.getString("message"))
                                finish()
                            }
                        },
                        Response.ErrorListener { volleyError ->
                            ToastKt.showToast(this@PostText, "Exception check your network")
                            (findCachedView(R.id.postimage) as TextView).visibility = View.VISIBLE
                            (findCachedView(R.id.progress) as ProgressBar).visibility = View.GONE
                        })

                    requestQueue.add(jsonObjectRequest)
                }
            } else {
                ToastKt.showToast(this@PostText, languageJson.getString("add_description_first"))
            }
        }
    }

    /**
     * Handles the 19 swatch buttons. Each fabN sets image_holder's background to gradient_N and
     * colorId to "N", so the rendered image and the sent color stay in step; for example, fab7
     * gives gradient_7 and "7". Any other view id changes nothing.
     */
    fun onFabClicked(view: View) {
        when (view.id) {
            R.id.fab1 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_1)
                colorId = "1"

            }
            R.id.fab2 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_2)
                colorId = "2"
            }
            R.id.fab3 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_3)
                colorId = "3"
            }
            R.id.fab4 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_4)
                colorId = "4"
            }
            R.id.fab5 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_5)
                colorId = "5"
            }
            R.id.fab6 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_6)
                colorId = "6"
            }
            R.id.fab7 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_7)
                colorId = "7"
            }
            R.id.fab8 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_8)
                colorId = "8"
            }
            R.id.fab9 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_9)
                colorId = "9"
            }
            R.id.fab10 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_10)
                colorId = "10"
            }
            R.id.fab11 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_11)
                colorId = "11"
            }
            R.id.fab12 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_12)
                colorId = "12"
            }
            R.id.fab13 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_13)
                colorId = "13"
            }
            R.id.fab14 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_14)
                colorId = "14"
            }
            R.id.fab15 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_15)
                colorId = "15"
            }
            R.id.fab16 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_16)
                colorId = "16"
            }
            R.id.fab17 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_17)
                colorId = "17"
            }
            R.id.fab18 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_18)
                colorId = "18"
            }
            R.id.fab19 -> {
                (findCachedView(R.id.image_holder) as FrameLayout).background = getResources().getDrawable(R.drawable.gradient_19)
                colorId = "19"
            }
        }
    }

    /**
     * Back only finishes the activity, the same as the toolbar's up arrow below.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen. Other
     * items go to the superclass.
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
