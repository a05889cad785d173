/*
 * Binds a JSON array of feed posts to RecyclerView rows and connects every row control to server
 * calls, activities and sharing. onCreateViewHolder stores the Context that all later code uses.
 * Each onBindViewHolder reloads the login JSON from the Login preferences, and its user_id and
 * token go into every Volley POST sent from the click handlers. Like and double-tap responses
 * write the new count back into items and call notifyDataSetChanged, so the next bind redraws from
 * that data. Download, share and report all reuse the single dialog and percentText fields, and
 * the download and share work runs on worker threads that post progress and toasts through
 * runOnUiThread.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt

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
import com.luseen.autolinklibrary.AutoLinkTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.Arrays
import java.util.UUID

import me.grantland.widget.AutofitTextView
import me.gujun.android.taggroup.TagGroup
import org.apache.commons.io.FileUtils

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.AppApplication
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.FileMediaScanner
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.Comment
import peldera.beautifuldpstatus.videostatus2020.view.PostFromTag
import peldera.beautifuldpstatus.videostatus2020.view.PostView
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView
import peldera.beautifuldpstatus.videostatus2020.view.ShareImageView
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost

import org.json.JSONArray
import org.json.JSONObject

/**
 * The deprecation suppression covers older framework calls used below, such as
 * Resources.getDrawable(int), ConnectivityManager.activeNetworkInfo,
 * Environment.getExternalStorageDirectory and DownloadManager.Request.setVisibleInDownloadsUi.
 * items is the only data source: getItemCount reads its length, and handlers write liked and likes
 * back into its objects.
 */
@Suppress("DEPRECATION")
class FeedAdapter2(var items: JSONArray) : RecyclerView.Adapter<FeedAdapter2.ViewHolder>() {

	/**
	 * Set in onCreateViewHolder from the parent view. The bind code, the lazy request queue, the
	 * dialogs and the worker threads all read it. Several places cast it to Activity for
	 * runOnUiThread and the application object, so the RecyclerView has to live inside an
	 * Activity.
	 */
	lateinit var context: Context
	/**
	 * Besides the login entry, the share, download and report paths read the arraylang JSON of UI
	 * strings from these preferences.
	 */
	lateinit var loginPrefs: SharedPreferences
	/**
	 * Reassigned on every bind. The click handlers read user_id and token from it, so they depend
	 * on at least one bind having run.
	 */
	lateinit var mainJson: JSONObject
    /**
     * Each download, share or report flow assigns a new Dialog here before showing it. Later
     * dismiss calls act on whatever this field holds at that moment.
     */
    lateinit var dialog:Dialog
    /**
     * This is the label inside the dialog layout; it first gets the loading text, and the download
     * loops then write values such as "25%" into it.
     */
    lateinit var percentText: TextView
	/**
	 * Created on first use, which needs context to be set already, so the first request can only
	 * come after onCreateViewHolder. After that, one queue serves every row.
	 */
	private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(context) }
	/**
	 * These interpolators are shared by every animateLike call instead of being created per
	 * animation.
	 */
	private val decelerateInterpolator = DecelerateInterpolator()
	private val accelerateInterpolator = AccelerateInterpolator()

	/**
	 * The single-tap and image-holder paths share this counter. It starts at 1 and is incremented
	 * after each open. The interstitial shows when the counter is a multiple of 3, so on the 3rd,
	 * 6th and 9th opens counted across all rows.
	 */
	var currentIndex = 1
	/**
	 * Built once and reused for every row that shows a banner.
	 */
	private val adRequest: AdRequest = AdRequest.Builder().build()

	/**
	 * The viewType parameter is ignored, so every row inflates the same layout, and the views for
	 * each post type are shown or hidden during bind.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
		val view: View = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_feed_post, parent, false)
		context = parent.context
		return ViewHolder(view)
	}

	@SuppressLint("NewApi", "SetTextI18n", "SuspiciousIndentation")
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val item = items.getJSONObject(position)
		// Preferences are re-read on every bind, so a changed login is picked up. The literal "{}"
		// is used when no login string is stored.
		loginPrefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
		mainJson = JSONObject(loginPrefs.getString("login", "{}"))
		// The avatar URL is mediaBaseUrl followed by the relative path in profile. The placeholder
		// drawable shows while the image loads.
		Glide.with(context)
			.setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.default_user_art_g_2))
			.load(AppStrings.mediaBaseUrl + item.getString("profile"))
			.into(holder.userImage)
		holder.username.text = items.getJSONObject(position).getString("fullname")
		// The trending section is never shown in this adapter's rows.
		holder.trendingList.visibility = View.GONE
		holder.userImage.setOnClickListener {
			val intent = Intent(context, ProfileView::class.java)
			intent.putExtra("user_id", items.getJSONObject(position).getString("user_id"))
			context.startActivity(intent)
		}
		val app: AppApplication = (context as Activity).application as AppApplication
		// listVariable from the application object sets how often a banner row appears; it is used
		// in the modulo below.
		val interval = app.listVariable
		if (item.has("tag_string")) {
			// Underscores in tag names become spaces for display. The click handler repeats the
			// same change, so the clicked text can be matched back to its position in the list.
			val str = item.getString("tag_string").toString().replace(
				"_",
				" "
			)
			holder.tagGroup.setTags(
				str.split(",".toRegex()).dropLastWhile { it.isEmpty() }) //separating based on comma

			holder.tagGroup.setOnTagClickListener(object : TagGroup.OnTagClickListener {
				override fun onTagClick(tag: String?) {
					val strTags = item.getString("tag_string").replace("_", " ")
					val strTagsId = item.getString("tag_id")
					val tags =
						strTags.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
					// tag_string and tag_id are parallel comma lists. With "love_quotes,sad" and
					// "12,7", clicking "sad" gives index 1, and PostFromTag opens with tagid "7".
					val tagIndex = Arrays.asList(*tags).indexOf(tag)
					val tagIds =
						strTagsId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
					val intent = Intent(context, PostFromTag::class.java)
					intent.putExtra("tagid", tagIds[tagIndex].toString())
					intent.putExtra("name", tag)
					context.startActivity(intent)
				}
			})
		}


		// Every interval-th row carries a banner. With interval 5, positions 4, 9 and 14 give
		// (position + 1) % 5 == 0 and load the ad. Other rows hide the AdView, so a recycled
		// holder does not keep showing it.
		val index = (position + 1).rem(interval)
		if (index == 0) {
			holder.adView.loadAd(adRequest)
			holder.adView.visibility = View.VISIBLE
		} else {
			holder.adView.visibility = View.GONE
		}
		holder.username.setOnClickListener {
			val intent = Intent(context, ProfileView::class.java)
			intent.putExtra("user_id", items.getJSONObject(position).getString("user_id"))
			context.startActivity(intent)
		}
		holder.likeButton.setOnClickListener {
			Log.e("post_id", items.getJSONObject(position).getString("post_id"))
			// The button flips locally before the request, so the UI responds at once. liked in
			// items is updated to match, so a rebind keeps the state. Like and unlike both call
			// the same endpoint.
			if (holder.likeButton.isFavorite()) {
				holder.likeButton.setFavorite(false, true)
				items.getJSONObject(position).put("liked", 0)
			} else {
				holder.likeButton.setFavorite(true, true)
				items.getJSONObject(position).put("liked", 1)
			}
			val jsonBody = JSONObject()
			jsonBody.put("id", mainJson.getString("user_id"))
			jsonBody.put("token", mainJson.getString("token"))
			jsonBody.put("post_id", items.getJSONObject(position).getString("post_id"))
			Log.e("likejson", jsonBody.toString())
			// On success, the server's count replaces both the shown and the stored likes. On
			// error, the local flip stays and only a toast appears.
			requestQueue.add(
				JsonObjectRequest(
					Request.Method.POST, ApiEndpoints.userLikePost, jsonBody,
					Response.Listener<JSONObject> { response ->
						holder.likeCount.text = response.getString("count")
						items.getJSONObject(position).put("likes", response.getString("count"))
						// notifyDataSetChanged rebinds every visible row from items, which also
						// re-attaches all listeners.
						notifyDataSetChanged()
						Log.e("likejsonresponce", jsonBody.toString())
					}, Response.ErrorListener {
						ToastKt.showToast(context, "Exception check your network")
					})
			)
		}

		holder.shareButton.setOnClickListener {
			var type: String = item.getString("type")
			shareContent(type, item)
		}

		holder.whatsappButton.setOnClickListener {
			// If com.whatsapp is installed, the post goes through shareToWhatsApp; otherwise it
			// goes through the chooser in shareContent. In both cases the userSharePostWhatsapp
			// endpoint is called right away, without waiting for the share, and its response is
			// ignored.
			if (isAppInstalled(context, "com.whatsapp")) {
				var type: String = item.getString("type")
				shareToWhatsApp(type, item)
			} else {
				var type: String = item.getString("type")
				shareContent(type, item)
			}
			val jsonBody = JSONObject()
			jsonBody.put("id", mainJson.getString("user_id"))
			jsonBody.put("token", mainJson.getString("token"))
			jsonBody.put("post_id", items.getJSONObject(position).getString("post_id"))
			requestQueue.add(
				JsonObjectRequest(
					Request.Method.POST,
					ApiEndpoints.userSharePostWhatsapp,
					jsonBody,
					Response.Listener<JSONObject> { },
					Response.ErrorListener {
						ToastKt.showToast(context, "Exception check your network")
					})
			)
		}
		if (item.getInt("liked") == 1) {
			// The second argument is false, so restoring the state during a bind does not replay
			// the button animation.
			holder.likeButton.setFavorite(true, false)
		} else {
			holder.likeButton.setFavorite(false, false)
		}
		if (item.getInt("saved") == 1) {
			holder.saveButton.setFavorite(true, false)
		} else {
			holder.saveButton.setFavorite(false, false)
		}
		// The play overlay marks video posts only.
		if (item.getString("type") == "video") {
			holder.playButton.visibility = View.VISIBLE
		} else {
			holder.playButton.visibility = View.GONE
		}
		// The follow button shows only when followed is present and not 1, and the post's user_id
		// differs from the logged-in user's. Every other case hides it.
		if(item.has("followed")) {
			if(item.getInt("followed") != 1) {
				if (mainJson.getString("user_id") != items.getJSONObject(position).getString("user_id")) {
					holder.followButton.visibility = View.VISIBLE
				} else {
					holder.followButton.visibility = View.GONE
				}
			}else {
				holder.followButton.visibility = View.GONE
			}
		}else {
			holder.followButton.visibility = View.GONE
		}

		//follow button
		holder.followButton.setOnClickListener {
			val jsonBody = JSONObject()
			jsonBody.put("id", mainJson.getString("user_id"))
			jsonBody.put("token", mainJson.getString("token"))
			jsonBody.put("user_id", items.getJSONObject(position).getString("user_id"))
			// The button is hidden immediately, before any response. items is not updated, so a
			// later rebind shows it again while followed is still not 1.
			holder.followButton.visibility = View.GONE
			requestQueue.add(
				JsonObjectRequest(
					Request.Method.POST,
					ApiEndpoints.followUser,
					jsonBody,
					Response.Listener<JSONObject> { response ->
						if (response.getInt("success") == 1) {
							holder.followButton.visibility = View.GONE
							ToastKt.showToast(
								context,
								"Started Following " + items.getJSONObject(position)
									.getString("username")
							)
                        }
					}, Response.ErrorListener { }
				)
			)
		}

		// double tap behaviour
		val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
			// Returning true from onDown makes GestureDetector keep receiving the rest of the
			// gesture. Without it, single and double taps are never reported.
			override fun onDown(e: MotionEvent): Boolean {
				return true
			}

			override fun onLongPress(e: MotionEvent) {
				super.onLongPress(e)
			}

			// This runs only after the double-tap timeout passes with no second tap, so a double
			// tap never also opens the post.
			override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
				val intent: Intent
				if (item.getString("type") != "video") {
					intent = Intent(context, PostView::class.java)
				} else {
					intent = Intent(context, VideoViewPost::class.java)
					//  ads thing
					if (currentIndex % 3 == 0) {
						intent.putExtra("ads", true)
					} else {
						intent.putExtra("ads", false)
					}
				}
				// The whole post goes to the next screen as a JSON string under the extra key
				// postjason.
				intent.putExtra("postjason", items.getJSONObject(position).toString())
				context.startActivity(intent)

				if (currentIndex % 3 == 0) {
					((context as Activity).application as AppApplication).showInterstitial()
				}
				currentIndex++

				return true
			}

			override fun onDoubleTap(e: MotionEvent): Boolean {
				// With no network nothing happens. Otherwise a like request is sent only if the
				// button is not already in the state tested by isFavorite(), but the animation plays either
				// way.
				if (isNetworkAvailable) {
					if (!holder.likeButton.isFavorite()) {
						val jsonBody = JSONObject()
						jsonBody.put("id", mainJson.getString("user_id"))
						jsonBody.put("token", mainJson.getString("token"))
						jsonBody.put("post_id", item.getString("post_id"))
						requestQueue.add(
							JsonObjectRequest(
								Request.Method.POST, ApiEndpoints.userLikePost, jsonBody,
								Response.Listener<JSONObject> { response ->
									holder.likeCount.text = response.getString("count")
									items.getJSONObject(position).put("liked", 1)
									items.getJSONObject(position)
										.put("likes", response.getString("count"))
									notifyDataSetChanged()
								}, Response.ErrorListener {
									ToastKt.showToast(context, "Exception check your network")
								})
						)
					}
					animateLike(holder.likeBackground, holder.likeIcon, holder.likeButton)
				}
				return true
			}
		})
		// The listener returns the detector's result, which onDown makes true, so postImage takes
		// every touch that starts on it.
		holder.postImage.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
		// Counts are shown as the raw strings from the post. The timestamp view shows user_bio.
		holder.likeCount.text = item.getString("likes")
		holder.commentCount.text = item.getString("comments")
		holder.shareCount.text = item.getString("shares")
		holder.timestamp.text = item.getString("user_bio")
		holder.whatsappCount.text = item.getString("whatsapp_share")
		// Image posts load post_content as the picture and show the description instead of the
		// text preview.
		if (item.getString("type") == "image") {
			holder.postImage.visibility = View.VISIBLE
			Glide.with(context).setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.placeholder2))
				.load(AppStrings.mediaBaseUrl + item.getString("post_content"))
				.into(holder.postImage)
			holder.description.visibility = View.VISIBLE
			holder.textPreview.visibility = View.GONE
			holder.description.text = items.getJSONObject(position).getString("description")
		}
		// Video rows load a thumbnail from the upload/thumb/ path rather than the video itself.
		if (item.getString("type") == "video") {
			holder.postImage.visibility = View.VISIBLE
			Glide.with(context).setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.placeholder2))
				.load(AppStrings.mediaBaseUrl + "upload/thumb/" + item.getString("thumbnail"))
				.into(holder.postImage)
			holder.description.visibility = View.VISIBLE
			holder.textPreview.visibility = View.GONE
			holder.description.text = items.getJSONObject(position).getString("description")
		}
		holder.reportButton.setOnClickListener {
			val post_id = items.getJSONObject(position).getString("post_id")
			showReportDialog(post_id)
		}
		// Comment opens when the comment button's favorite animation ends, not on the click
		// itself, so the button animates before the screen changes.
		holder.commentButton.setOnFavoriteAnimationEndListener(
			MaterialFavoriteButton.OnFavoriteAnimationEndListener { buttonView, favorite ->
				val intent = Intent(context, Comment::class.java)
				intent.putExtra("post_id", items.getJSONObject(position).getString("post_id"))
				context.startActivity(intent)
			})



		holder.downloadButton.setOnClickListener {
			// The non-cancelable dialog is created and shown on the UI thread before the worker
			// starts, so percentText exists when downloadFile first writes to it.
			dialog =  Dialog(context)
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
			dialog.setCancelable(false)
			dialog.setContentView(R.layout.dialog)

			percentText = dialog.findViewById<TextView>(R.id.percent)

			dialog.show()

			// Videos download post_content as .mp4, and every other type downloads share_url as
			// .png. The random UUID prefix gives names like "<uuid>share.png", so repeated
			// downloads get distinct names in Downloads.
			val u = Thread(Runnable {
				var filename: String
				var type: String
				if (item.getString("type") == "video") {
					type = AppStrings.mediaBaseUrl + item.getString("post_content")
					filename = "share.mp4"
				} else {
					type = AppStrings.mediaBaseUrl + item.getString("share_url")
					filename = "share.png"
				}
				filename = UUID.randomUUID().toString() + filename
				downloadFile(type, "theme", filename, item, true)

			})
			u.start()
		}

		// Post click
		holder.imageHolder.setOnClickListener {
			// Opening through imageHolder always goes to PostView, even for videos. It shares the
			// currentIndex counter with single taps.
			val intent = Intent(context, PostView::class.java)
			intent.putExtra("postjason", items.getJSONObject(position).toString())
			context.startActivity(intent)
			if (currentIndex % 3 == 0) {
				((context as Activity).application as AppApplication).showInterstitial()
			}
			currentIndex++
		}
		holder.saveButton.setOnClickListener {
			// Both arguments are evaluated before setFavorite runs, so each equals the negated old
			// state: the button animates only when turning on. The local change comes before the
			// request, and it stays if the request fails.
			holder.saveButton.setFavorite(!holder.saveButton.isFavorite(), !holder.saveButton.isFavorite())
			val jsonBody = JSONObject()
			jsonBody.put("id", mainJson.getString("user_id"))
			jsonBody.put("token", mainJson.getString("token"))
			jsonBody.put("post_id", items.getJSONObject(position).getString("post_id"))
			requestQueue.add(
				JsonObjectRequest(
					Request.Method.POST, ApiEndpoints.savePost, jsonBody,
					Response.Listener<JSONObject> { }, Response.ErrorListener {
						ToastKt.showToast(context, "Exception check your network")
					})
			)
		}

		//text post

		if (item.getString("type") == "text") {
			// Text posts hide the picture and the description and show post_content inside
			// textHolder over a gradient.
			holder.postImage.visibility = View.GONE
			holder.textPreview.visibility = View.VISIBLE
			holder.textPreview.text = item.getString("post_content")
			holder.description.visibility = View.GONE
			// color picks one of 19 gradient drawables. A value outside 1..19 matches no branch
			// and leaves textHolder's background untouched.
			when (Integer.parseInt(item.getString("color"))) {
				1 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_1)
				2 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_2)
				3 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_3)
				4 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_4)
				5 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_5)
				6 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_6)
				7 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_7)
				8 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_8)
				9 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_9)
				10 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_10)
				11 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_11)
				12 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_12)
				13 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_13)
				14 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_14)
				15 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_15)
				16 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_16)
				17 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_17)
				18 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_18)
				19 -> holder.textHolder.background =
					context.resources.getDrawable(R.drawable.gradient_19)
			}
		}
	}

	override fun getItemCount(): Int {
		// The row count follows items directly, so replacing or growing items needs a notify call
		// to reach the list.
		return items.length()
	}

	/**
	 * Looks up each row view once, when the holder is created, so bind only assigns data. The
	 * casts expect item_feed_post to contain these ids with these view types.
	 */
	class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val userImage: CircleImageView
		val username: TextView
		val postImage: ShareImageView
		val likeBackground: View
		val likeIcon: ImageView
		val likeButton: MaterialFavoriteButton
		val description: AutoLinkTextView
		val textPreview: AutofitTextView
		val likeCount: TextView
		val commentCount: TextView
		val textHolder: FrameLayout
		val commentButton: MaterialFavoriteButton
		val imageHolder: FrameLayout
		val saveButton: MaterialFavoriteButton
		val playButton: ImageView
		val shareCount: TextView
		val shareButton: MaterialFavoriteButton
		val timestamp: TextView
		val reportButton: ImageView
		val downloadButton: ImageView
		val adView: AdView
		val followButton: ImageView
		lateinit var newTag: TagGroup
		val tagGroup: TagGroup
		val whatsappButton: MaterialFavoriteButton
		val trendingList: RelativeLayout
		val whatsappCount: TextView


		init {
			userImage = itemView.findViewById<View>(R.id.post_user_image) as CircleImageView
			username = itemView.findViewById<View>(R.id.post_username) as TextView
			postImage = itemView.findViewById<View>(R.id.image) as ShareImageView
			likeBackground = itemView.findViewById<View>(R.id.vBgLike1) as View
			likeIcon = itemView.findViewById<View>(R.id.ivLike1) as ImageView
			likeButton = itemView.findViewById<View>(R.id.like_button) as MaterialFavoriteButton
			description = itemView.findViewById<View>(R.id.post_desc) as AutoLinkTextView
			textPreview = itemView.findViewById<View>(R.id.text_preview) as AutofitTextView
			likeCount = itemView.findViewById<View>(R.id.like_count) as TextView
			commentCount = itemView.findViewById<View>(R.id.comment_count) as TextView
			textHolder = itemView.findViewById<View>(R.id.image_holder_new) as FrameLayout
			commentButton = itemView.findViewById<View>(R.id.comment_button) as MaterialFavoriteButton
			imageHolder = itemView.findViewById<View>(R.id.image_holder) as FrameLayout
			saveButton = itemView.findViewById<View>(R.id.save_button) as MaterialFavoriteButton
			playButton = itemView.findViewById<View>(R.id.playvideo) as ImageView
			shareCount = itemView.findViewById<View>(R.id.share_count) as TextView
			shareButton = itemView.findViewById<View>(R.id.share_button) as MaterialFavoriteButton
			timestamp = itemView.findViewById<View>(R.id.post_timestamp) as TextView
			reportButton = itemView.findViewById<View>(R.id.report_button) as ImageView
			downloadButton = itemView.findViewById<View>(R.id.download_buttonitem) as ImageView
			adView = itemView.findViewById<View>(R.id.adView) as AdView
			followButton = itemView.findViewById<View>(R.id.follow_button) as ImageView
			tagGroup = itemView.findViewById(R.id.tag_group)
			whatsappButton = itemView.findViewById<View>(R.id.whatsapp_button) as MaterialFavoriteButton
			trendingList = itemView.findViewById<View>(R.id.trendionglist) as RelativeLayout
			newTag = itemView.findViewById<View>(R.id.tag_groupnew) as TagGroup
			whatsappCount = itemView.findViewById<View>(R.id.whatsapp_count) as TextView
		}
	}


	/**
	 * Re-evaluated on each read. A null activeNetworkInfo means there is no default network; a
	 * network that is still connecting counts as available.
	 */
	val isNetworkAvailable: Boolean
		get() {
			val connectivityManager =
				context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val activeNetworkInfo = connectivityManager.activeNetworkInfo
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
		}

	/**
	 * The background and icon grow from 0.1 to full size over 300 ms. The background fades from
	 * 150 ms to 450 ms, and the icon then shrinks to nothing. The views are reset first, so a
	 * repeated double tap restarts from the same start state.
	 */
	private fun animateLike(vBgLike: View, ivLike: ImageView, like_button: MaterialFavoriteButton) {
		vBgLike.visibility = View.VISIBLE
		ivLike.visibility = View.VISIBLE
		vBgLike.scaleY = 0.1f
		vBgLike.scaleX = 0.1f
		vBgLike.alpha = 1f
		ivLike.scaleY = 0.1f
		ivLike.scaleX = 0.1f
		val animatorSet = AnimatorSet()
		val bgScaleYAnim =
			ObjectAnimator.ofFloat(vBgLike, "scaleY", 0.1f, 1f)
		bgScaleYAnim.duration = 300
		bgScaleYAnim.interpolator = decelerateInterpolator
		val bgScaleXAnim =
			ObjectAnimator.ofFloat(vBgLike, "scaleX", 0.1f, 1f)
		bgScaleXAnim.duration = 300
		bgScaleXAnim.interpolator = decelerateInterpolator
		val bgAlphaAnim =
			ObjectAnimator.ofFloat(vBgLike, "alpha", 1f, 0f)
		bgAlphaAnim.duration = 300
		bgAlphaAnim.startDelay = 150
		bgAlphaAnim.interpolator = decelerateInterpolator
		val imgScaleUpYAnim =
			ObjectAnimator.ofFloat(ivLike, "scaleY", 0.1f, 1f)
		imgScaleUpYAnim.duration = 300
		imgScaleUpYAnim.interpolator = decelerateInterpolator
		val imgScaleUpXAnim =
			ObjectAnimator.ofFloat(ivLike, "scaleX", 0.1f, 1f)
		imgScaleUpXAnim.duration = 300
		imgScaleUpXAnim.interpolator = decelerateInterpolator
		val imgScaleDownYAnim =
			ObjectAnimator.ofFloat(ivLike, "scaleY", 1f, 0f)
		imgScaleDownYAnim.duration = 300
		imgScaleDownYAnim.interpolator = accelerateInterpolator
		val imgScaleDownXAnim =
			ObjectAnimator.ofFloat(ivLike, "scaleX", 1f, 0f)
		imgScaleDownXAnim.duration = 300
		imgScaleDownXAnim.interpolator = accelerateInterpolator
		animatorSet.playTogether(
			bgScaleYAnim,
			bgScaleXAnim,
			bgAlphaAnim,
			imgScaleUpYAnim,
			imgScaleUpXAnim
		)
		// The shrink starts when imgScaleUpYAnim ends at 300 ms and runs to 600 ms. That is after
		// the fade ends at 450 ms, so the whole set ends at 600 ms.
		animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim)
		animatorSet.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				// The overlay views are hidden once every animation in the set has finished.
				hideViews(vBgLike, ivLike)
			}

			override fun onAnimationStart(animation: Animator) {
				super.onAnimationStart(animation)
				// Marks the like button as favorite, with animation, as the heart appears. This
				// changes only the button; liked in items changes only in the double-tap request's
				// response.
				like_button.setFavorite(true, true)
				val temp = HashMap<String, Boolean>()
				temp["liked"] = true
			}
		})
		animatorSet.start()
	}

	/**
	 * INVISIBLE keeps the views' layout space, unlike GONE, so hiding the overlay does not resize
	 * the row.
	 */
	private fun hideViews(vBgLike: View, ivLike: ImageView) {
		vBgLike.visibility = View.INVISIBLE
		ivLike.visibility = View.INVISIBLE
	}

	/**
	 * Blocks until the download ends, so it must run off the UI thread. It enqueues shareUrl to
	 * the public Downloads directory under filename and polls its status, updating percentText. On
	 * success it copies the file into the Beautiful folder. It always returns true; the outcome
	 * reaches the user only through toasts.
	 */
	private fun downloadFile(
		shareUrl: String,
		folder: String,
		filename: String,
		o: JSONObject,
		record: Boolean
	): Boolean {
		val link = shareUrl
		val downloadUri = Uri.parse(link)
		var percent: Int
		val request = DownloadManager.Request(downloadUri)
		// The system notification and the Downloads UI entry are suppressed, so progress appears
		// only in the adapter's dialog.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
		request.setVisibleInDownloadsUi(false)
		val storageDir = Environment.getExternalStorageDirectory()
		val dir = File(storageDir, "Beautiful")
		// The Beautiful folder is created up front so the copy after a successful download has a
		// target directory.
		if (!dir.exists()) {
			dir.mkdirs()
		}
		val oldfile = File(Environment.getExternalStorageDirectory(), "Beautiful/" + filename)

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
		val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id that each poll filters on, so every query concerns only this
        // download.
        val downloadId = manager.enqueue(request)
		var downloading = true

        val lang = JSONObject(loginPrefs.getString("arraylang", "{}"))
        // Re-queries on each pass until the status is successful or failed, or until an exception
        // breaks out of the loop.
        while (downloading) {
            val q = DownloadManager.Query()
            q.setFilterById(downloadId)
            // Status constants are bit flags, so or-ing all five matches downloads in any state.
            // The loop reads the first row of the result, this download's own.
            q.setFilterByStatus(
                DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED
            )
            try {
                val cursor = manager.query(q)

                if (cursor.moveToFirst()) {
                    val bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // For 2,500,000 of 10,000,000 bytes this is 250,000,000 / 10,000,000 = 25.
                    // Integer division rounds down, so 99.9% shows as 99.
                    percent = bytes_downloaded * 100 / bytes_total
                    (context as Activity).runOnUiThread {
                        percentText.setText("$percent" + "%")
                    }

                    val dl_progress =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (dl_progress == DownloadManager.STATUS_SUCCESSFUL) {
                        // process download
                        val path = cursor.getString(
                            cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI
                            )
                        )
                        try {
                            val destination = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                            // The file is copied, not moved, so it stays in Downloads and a second
                            // copy lands in Beautiful under the same name.
                            val fromfile = File(destination.absolutePath + "/" + filename)
                            val storageRoot =
                                Environment.getExternalStorageDirectory()
                            val tofile =
                                File(storageRoot.absolutePath + "/Beautiful/" + filename)

                            FileUtils.copyFile(fromfile, tofile)
                            // The new copy in Beautiful is handed to FileMediaScanner together
                            // with the context.
                            FileMediaScanner(context, tofile)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // Ends the loop after the copy, whether or not the copy threw IOException.
                        // The toast says successful in both cases.
                        downloading = false;
                        (context as Activity).runOnUiThread {
                            ToastKt.showToast(context, "Download successful")
                            dialog.dismiss()
                        }
                    }
                    // A failed download shows a short toast and stops polling, and the dialog is
                    // then closed after the loop.
                    if (dl_progress == DownloadManager.STATUS_FAILED) {
                        (context as Activity).runOnUiThread {
                            ToastKt.showToast(context, "Fail")
                        }

                        downloading = false;
                    }
                }
                // The cursor is closed on every normal pass, because a new query opens a new
                // cursor each time.
                cursor.close()
            } catch (e: IllegalArgumentException) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(context, "Problem On download, Try Again After One Minute")
                }

                // All three catch blocks show the same toast and break the loop. They differ only
                // in the log tag, and the dismiss after the loop still runs.
                Log.e("IllegalArgument", e.toString())
                break
            } catch (e: NullPointerException) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(context, "Problem On download, Try Again After One Minute")
                }

                Log.e("NullPointerException", e.toString())
                break
            }  catch (e: Exception) {
                (context as Activity).runOnUiThread {
                    ToastKt.showToast(context, "Problem On download, Try Again After One Minute")
                }

                Log.e("Exception", e.toString())
                break
            }
        }
        (context as Activity).runOnUiThread { dialog.dismiss() }
        // Returns true on success, failure and after an exception alike.
        return true
    }

	/**
	 * Shows a cancelable dialog of report reasons and posts the chosen reason for postId. The
	 * dialog closes on either response.
	 */
	fun showReportDialog(postId: String) {
		dialog =  Dialog(context)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setCancelable(true)
		dialog.setContentView(R.layout.report)
		// Radio labels come from the arraylang JSON. Every key must be present, because
		// JSONObject.getString throws JSONException for a missing key.
		val lang = JSONObject(loginPrefs.getString("arraylang", "{}"))
		val wrongTagButton = dialog.findViewById<RadioButton>(R.id.report_wrong_tag)
		wrongTagButton.text = lang.getString("report_wrong_tag")
		val spamButton = dialog.findViewById<RadioButton>(R.id.report_spam)
		spamButton.text = lang.getString("report_spam")
		val adultButton = dialog.findViewById<RadioButton>(R.id.report_adult)
		adultButton.text = lang.getString("report_adult")
		val violenceButton = dialog.findViewById<RadioButton>(R.id.report_violence)
		violenceButton.text = lang.getString("report_violence")
		val wrongMessageButton = dialog.findViewById<RadioButton>(R.id.report_wrong_message)
		wrongMessageButton.text = lang.getString("report_wrong_message")
		val personalMessageButton = dialog.findViewById<RadioButton>(R.id.report_personal_message)
		personalMessageButton.text = lang.getString("report_personal_message")
		val disagreeButton = dialog.findViewById<RadioButton>(R.id.report_i_dont_agree_with_you)
		disagreeButton.text = lang.getString("report_i_dont_agree_with_you")
		val otherButton = dialog.findViewById<RadioButton>(R.id.report_other)
		otherButton.text = lang.getString("report_other")

		// The reasons sit in the RadioGroup with id radioSex.
		val reasonGroup = dialog.findViewById<RadioGroup>(R.id.radioSex)
		val btnDisplay = dialog.findViewById<Button>(R.id.btnDisplay)
		// Submitting hides the button and shows the progress bar, so the dialog shows progress
		// until a response dismisses it.
		btnDisplay.setOnClickListener {
			btnDisplay.visibility = View.GONE
			val mProgressBar = dialog.findViewById<ProgressBar>(R.id.progress)
			mProgressBar.visibility = View.VISIBLE
			// get selected radio button from radioGroup
			val selectedId = reasonGroup.checkedRadioButtonId

			// find the radiobutton by returned id
			val reasonButton = dialog.findViewById<RadioButton>(selectedId)
			// The label text loaded from arraylang becomes the reason, and the same text is sent
			// as both reason_choice and reason_text.
			val message = reasonButton.text
			val jsonBody = JSONObject()
			jsonBody.put("id", mainJson.getString("user_id"))
			jsonBody.put("token", mainJson.getString("token"))
			jsonBody.put("post_id", postId)
			jsonBody.put("reason_choice", message)
			jsonBody.put("reason_text", message)
			Log.e("reportarry", jsonBody.toString())
			requestQueue.add(
				JsonObjectRequest(
					Request.Method.POST, ApiEndpoints.reportPost, jsonBody,
					Response.Listener<JSONObject> { response ->
						dialog.dismiss()
					}, Response.ErrorListener {
						ToastKt.showToast(context, "Exception check yout network")
						dialog.dismiss()
					})
			)
		}
		dialog.show()
	}

	/**
	 * Shares a post through the system chooser. Images and text posts share a JPEG rendered from
	 * share_url, and videos are downloaded through downloadAndShare first. Both run on a new
	 * thread while the loading dialog is showing.
	 */
	fun shareContent(type: String, postObject: JSONObject) {
        dialog =  Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog)
        percentText = dialog.findViewById<TextView>(R.id.percent)

        dialog.show()
        val lang = JSONObject(loginPrefs.getString("arraylang", "{}"))
        // The dialog shows the loading string from arraylang until the worker replaces it with a
        // percent or closes the dialog.
        percentText.text = lang.getString("loading")
        if (type == "image" || type == "text") {
			val t = Thread(Runnable {
				try {
					val url = URL(AppStrings.mediaBaseUrl + postObject.getString("share_url"))
					// The share image is fetched and decoded in memory before it is written, so
					// the shared file is always a JPEG whatever format the server sent.
					val image = BitmapFactory.decodeStream(url.openConnection().getInputStream())
					// Files go into the .Beautiful folder on external storage, and the folder is
					// created when missing.
					val rootFile = File(Environment.getExternalStorageDirectory(), ".Beautiful")
					if (!rootFile.exists()) {
						rootFile.mkdirs()
					}
					val file = File(
						rootFile,
						"share_" + System.currentTimeMillis() + ".jpg"
					) // JPEG image
					val out = FileOutputStream(file)
					// Quality 100 keeps the JPEG re-encoding as close to the decoded bitmap as the
					// format allows.
					image.compress(Bitmap.CompressFormat.JPEG, 100, out)
					out.close()
					val shareIntent = Intent(Intent.ACTION_SEND)
					shareIntent.type = "image/*"


					// FileProvider builds a content URI for the file. The authority has to match a
					// provider declared with packageName plus this suffix, otherwise getUriForFile
					// throws IllegalArgumentException, which the catch below turns into a toast.
					val uri = FileProvider.getUriForFile(
						context,
						context.applicationContext.packageName + ".my.package.name.provider", file
					)


					val post_id = postObject.getString("post_id")
					val description = postObject.getString("description")
					val user = postObject.getString("fullname") + " (" + postObject.getString("username") + ")"
					// The share link is a fixed address followed by "sharechat" and the post_id.
					val shareurl = "https://www.feedapp.example?id=sharechat$post_id"

					shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
					// The text is the user line, a blank line, the link, a blank line, then the
					// description. A fullname F and username U give "F (U)" as the first line.
					shareIntent.putExtra(Intent.EXTRA_TEXT, "$user\n\n$shareurl\n\n$description")
					context.startActivity(Intent.createChooser(shareIntent, "share:"))
					dialog.dismiss()
				} catch (e: Exception) {
					// Any failure in fetching, decoding, writing or building the URI prints the
					// exception, shows a toast and closes the dialog.
					println(e);
					(context as Activity).runOnUiThread {
						ToastKt.showToast(context, "Exception check your network")
						dialog.dismiss()
					}
					return@Runnable
				}
			})
			t.start()
		}
		if (type == "video") {
			// The local val type shadows the parameter: from here on it holds the full video URL.
			val type = AppStrings.mediaBaseUrl + postObject.getString("post_content")
			val u = Thread(Runnable {
				var filename: String
				filename = "share.mp4"
				filename = UUID.randomUUID().toString() + filename
				val res: Boolean
				// false leaves the chooser open to every app that accepts video.
				res = downloadAndShare(type, "theme", filename, postObject, false)
			})
			u.start()
		}
    }

	/**
	 * Works like downloadFile, but copies into the hidden .Beautiful folder and then opens a video
	 * share chooser for the copy. With isWhatsapp true, the intent is limited to com.whatsapp. It
	 * always returns true.
	 */
	private fun downloadAndShare(
		shareUrl: String,
		folder: String,
		filename: String,
		postObject: JSONObject,
		isWhatsapp: Boolean
	): Boolean {
		val link = shareUrl
		val downloadUri = Uri.parse(link)
		var percent: Int
		val request = DownloadManager.Request(downloadUri)
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
		request.setVisibleInDownloadsUi(false)
		val storageDir = Environment.getExternalStorageDirectory()
		// The dot-prefixed folder is kept separate from the Beautiful folder used by the download
		// button.
		val dir = File(storageDir, ".Beautiful")
		if (!dir.exists()) {
			dir.mkdirs()
		}
		// oldfile points at the same path that tofile gets after a successful download, so the
		// share URI below refers to the copied file.
		val oldfile = File(Environment.getExternalStorageDirectory(), ".Beautiful/" + filename)

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
		val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
		val downloadId = manager.enqueue(request)
		var downloading = true
		while (downloading) {
			val q = DownloadManager.Query()
			q.setFilterById(downloadId)
			q.setFilterByStatus(
				DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED
			)
			try {
				val cursor = manager.query(q)
				if (cursor.moveToFirst()) {
					val bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
					val bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
					percent = bytes_downloaded * 100 / bytes_total
					(context as Activity).runOnUiThread {
						percentText.setText("$percent" + "%")
					}

					val dl_progress =
						cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
					if (dl_progress == DownloadManager.STATUS_SUCCESSFUL) {
						// process download
						val path = cursor.getString(
							cursor.getColumnIndex(
								DownloadManager.COLUMN_LOCAL_URI
							)
						)
						try {
							val destination = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS
							)
							val fromfile = File(destination.absolutePath + "/" + filename)
							val storageRoot =
								Environment.getExternalStorageDirectory()
							val tofile =
								File(storageRoot.absolutePath + "/.Beautiful/" + filename)

							FileUtils.copyFile(fromfile, tofile)
							FileMediaScanner(context, tofile)
						} catch (e: IOException) {
							e.printStackTrace()
						}
						// Polling ends as soon as the copy step finishes, and the share intent is
						// then built in the same pass.
						downloading = false;
						val shareIntent = Intent(Intent.ACTION_SEND)
						shareIntent.type = "video/*"
						val uri = FileProvider.getUriForFile(
							context,
							context.applicationContext.packageName + ".my.package.name.provider",
							oldfile
						)

						val post_id = postObject.getString("post_id")
						val description = postObject.getString("description")
						val user = postObject.getString("fullname") + " (" + postObject.getString(
							"username"
						) + ")"
						val shareurl = "https://www.feedapp.example?id=sharechat$post_id"
						// The read grant lets the receiving app open the content URI.
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
						shareIntent.putExtra(Intent.EXTRA_TEXT, "$user\n\n$shareurl\n\n$description")
						// setPackage sends the share straight to com.whatsapp.
						if (isWhatsapp) {
							shareIntent.setPackage("com.whatsapp")
						}
						context.startActivity(Intent.createChooser(shareIntent, "share:"))
						(context as Activity).runOnUiThread {
							dialog.dismiss()
						}
					}
					// A failed download shows a toast and ends polling without sharing anything.
					if (dl_progress == DownloadManager.STATUS_FAILED) {
						(context as Activity).runOnUiThread {
							ToastKt.showToast(context, "Fail")
						}
						downloading = false;
					}
				}
				cursor.close()
			} catch (e: IllegalArgumentException) {
				(context as Activity).runOnUiThread {
					ToastKt.showToast(context, "Problem On download, Try Again After One Minute")
				}

				// As in downloadFile, each catch shows the same toast, logs under its own tag and
				// leaves the loop.
				Log.e("IllegalArgument", e.toString())
				break
			} catch (e: NullPointerException) {
				(context as Activity).runOnUiThread {
					ToastKt.showToast(context, "Problem On download, Try Again After One Minute")
				}

				Log.e("NullPointerException", e.toString())
				break
			} catch (e: Exception) {
				(context as Activity).runOnUiThread {
					ToastKt.showToast(context, "Problem On download, Try Again After One Minute")
				}

				Log.e("Exception", e.toString())
				break
			}
		}
		(context as Activity).runOnUiThread { dialog.dismiss() }
        // Returns true on every path, so callers get no sign of whether the share took place.
        return true
    }

	/**
	 * Mirrors shareContent but sends the share to com.whatsapp. The image and text path sets the
	 * package on its intent, and the video path passes true to downloadAndShare.
	 */
	fun shareToWhatsApp(type: String, postObject: JSONObject) {
        dialog =  Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog)
        percentText = dialog.findViewById<TextView>(R.id.percent)

        dialog.show()
        val lang = JSONObject(loginPrefs.getString("arraylang", "{}"))
        percentText.text = lang.getString("loading")
        if (type == "image" || type == "text") {
			val t = Thread(Runnable {
				try {
					val url = URL(AppStrings.mediaBaseUrl + postObject.getString("share_url"))
					val image = BitmapFactory.decodeStream(url.openConnection().getInputStream())
					val rootFile = File(Environment.getExternalStorageDirectory(), ".Beautiful")
					if (!rootFile.exists()) {
						rootFile.mkdirs()
					}
					val file = File(
						rootFile,
						"share_" + System.currentTimeMillis() + ".jpg"
					) // JPEG image
					val out = FileOutputStream(file)
					image.compress(Bitmap.CompressFormat.JPEG, 100, out)
					out.close()
					val shareIntent = Intent(Intent.ACTION_SEND)
					shareIntent.type = "image/*"

					val uri = FileProvider.getUriForFile(
						context,
						context.applicationContext.packageName + ".my.package.name.provider", file
					)


					val post_id = postObject.getString("post_id")
					val description = postObject.getString("description")
					val user = postObject.getString("fullname") + " (" + postObject.getString("username") + ")"
					val shareurl = "https://www.feedapp.example?id=sharechat$post_id"

					shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
					shareIntent.putExtra(Intent.EXTRA_TEXT, "$user\n\n$shareurl\n\n$description")
					// With the package set, only com.whatsapp can take this intent. The caller
					// chooses this path only after isAppInstalled reported the package as present.
					shareIntent.setPackage("com.whatsapp")
					context.startActivity(Intent.createChooser(shareIntent, "share:"))
					dialog.dismiss()
				} catch (e: Exception) {
					println(e);
					(context as Activity).runOnUiThread {
						ToastKt.showToast(context, "Exception check your network")
						dialog.dismiss()
					}
					return@Runnable
				}
			})
			t.start()
		}

		if (type == "video") {
			val type = AppStrings.mediaBaseUrl + postObject.getString("post_content")
			val u = Thread(Runnable {
				var filename: String
				filename = "share.mp4"
				filename = UUID.randomUUID().toString() + filename
				val res = downloadAndShare(type, "theme", filename, postObject, true)
			})
			u.start()
		}
	}

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so reaching the
     * next line means it is installed.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
