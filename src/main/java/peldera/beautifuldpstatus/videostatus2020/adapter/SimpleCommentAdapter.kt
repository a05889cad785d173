/*
 * Binds a JSON array of comments to item_comment rows, showing each author's picture, "fullname
 * (username)", comment text and timestamps, with a delete icon only where the row's user_id equals
 * userId. onCreateViewHolder stores the parent context that binding, the lazy request queue and
 * the click listeners all depend on. A name tap opens ProfileView. A delete tap posts to
 * ApiEndpoints.deleteComment and, on success, removes the entry from the array and redraws every
 * row.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses the same row layout and delete request as CommentAdapter; a successful delete removes the
 * row from its own list.
 */
class SimpleCommentAdapter(val comments: JSONArray, private val userId: String) : RecyclerView.Adapter<SimpleCommentAdapter.SimpleCommentViewHolder>() {
    /**
     * Set in onCreateViewHolder. It must be assigned before requestQueue is first read, since the
     * lazy queue is built from it.
     */
    lateinit var context : Context
    lateinit var loginJson : JSONObject
    lateinit var loginPrefs : SharedPreferences
    /**
     * Built once, on the first delete tap, from the context held at that moment, and reused for
     * later taps.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(context) }
    private val decelerateInterpolator: DecelerateInterpolator
    private val accelerateInterpolator: AccelerateInterpolator

    init {
        this.decelerateInterpolator = DecelerateInterpolator()
        this.accelerateInterpolator = AccelerateInterpolator()
    }

    override fun onBindViewHolder(holder: SimpleCommentViewHolder, k: Int) {
        loginPrefs = context.getSharedPreferences(
            "Login",
            Context.MODE_PRIVATE
        )
        // Reparsed on each bind. An absent login gives "{}", an empty object, and the delete
        // listener's getString calls then throw JSONException.
        loginJson =
            JSONObject(loginPrefs.getString("login","{}"))
        val jsonObject = comments.getJSONObject(k)
        Glide.with(context).setDefaultRequestOptions(
            RequestOptions().placeholder(
                R.drawable.default_user_art_g_2
            )
        ).load(AppStrings.mediaBaseUrl + jsonObject.getString("profile")).into(holder.profileImage)
        holder.username.text = jsonObject.getString("fullname") + " (" +  jsonObject.getString("username") + ")"
        holder.commentText.text = jsonObject.getString("comment")
        holder.timestamp.text = jsonObject.getString("timestamps")

        // Both branches set visibility so a recycled holder does not keep the icon from an earlier
        // row.
        if(userId == jsonObject.getString("user_id")){
            holder.deleteButton.visibility = View.VISIBLE
        }else{
            holder.deleteButton.visibility = View.GONE
        }

        holder.username.setOnClickListener {
            val intent = Intent(context, ProfileView::class.java)
            intent.putExtra("user_id", comments.getJSONObject(k).getString("user_id"))
            context.startActivity(intent)
        }
        // Sent as a POST with the stored user_id and token and the row's
        // comment_id and post_id.
        holder.deleteButton.setOnClickListener {
            val params  = JSONObject()
            params.put("id",loginJson.getString("user_id"))
            params.put("token", loginJson.getString("token"))
            params.put("comment_id",comments.getJSONObject(k).getString("comment_id"))
            params.put("post_id",comments.getJSONObject(k).getString("post_id"))
            requestQueue.add(
                JsonObjectRequest(Request.Method.POST,
                    ApiEndpoints.deleteComment,
                    params,
                    { response ->
                        // Only a success value of 1 removes the row.
                        if (response.getInt("success") == 1) {
                            // Removing shifts later entries down: with 3 comments, deleting index
                            // 1 leaves length 2 and moves the old index 2 to 1.
                            // notifyDataSetChanged then rebinds every row, so each listener
                            // captures its new index.
                            comments.remove(k)
                            notifyDataSetChanged()
                        }
                    },
                    {
                        // Errors only show a toast, and the array and rows stay unchanged.
                        ToastKt.showToast(context,"Exception check yout network")
                    })
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleCommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        context = parent.context
        return SimpleCommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Tracks the array's length, which drops by one after each successful delete.
        return comments.length()
    }

    /**
     * Finds the five row views once per holder; the ids match CommentAdapter's holder since both
     * use item_comment.
     */
    class SimpleCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImage: CircleImageView = itemView.findViewById(R.id.comment_user_image)
        val username: TextView = itemView.findViewById(R.id.comment_username)
        val commentText: TextView = itemView.findViewById(R.id.comment_text)
        val timestamp: TextView = itemView.findViewById(R.id.comment_timestamp)
        val deleteButton: ImageView = itemView.findViewById(R.id.delete)
    }
}
