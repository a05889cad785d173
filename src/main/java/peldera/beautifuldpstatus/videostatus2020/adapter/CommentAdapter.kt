/*
 * Shows a JSON array of comments as item_comment rows with the author's picture, "fullname
 * (username)", text and timestamps, and a delete icon only where the row's user_id equals userId.
 * onCreateViewHolder stores the parent context that binding and every click listener later use. A
 * name tap opens ProfileView. A delete tap posts to ApiEndpoints.deleteComment and, when success
 * is 1, passes the row index to comment.removeComment instead of changing the array here.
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
import peldera.beautifuldpstatus.videostatus2020.view.Comment
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView
import org.json.JSONArray
import org.json.JSONObject

class CommentAdapter(val comments: JSONArray, private val userId: String, val comment: Comment) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {
    /**
     * Assigned in onCreateViewHolder, which RecyclerView calls before any bind of that holder;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context : Context
    /**
     * Holds the login parsed by the most recent bind of any row, and the delete listener reads it
     * at click time.
     */
    lateinit var loginJson : JSONObject
    lateinit var loginPrefs : SharedPreferences
    private val decelerateInterpolator: DecelerateInterpolator
    private val accelerateInterpolator: AccelerateInterpolator

    init {
        this.decelerateInterpolator = DecelerateInterpolator()
        this.accelerateInterpolator = AccelerateInterpolator()
    }

    override fun onBindViewHolder(holder: CommentViewHolder, k: Int) {
        loginPrefs = context.getSharedPreferences(
            "Login",
            Context.MODE_PRIVATE
        )
        // With no stored login the "{}" default parses to an empty object, so the delete
        // listener's getString("user_id") throws JSONException.
        loginJson =
            JSONObject(loginPrefs.getString("login","{}"))
        val jsonObject = comments.getJSONObject(k)
        // Loads mediaBaseUrl joined with the row's profile value, showing default_user_art_g_2
        // until the image arrives.
        Glide.with(context).setDefaultRequestOptions(
            RequestOptions().placeholder(
                R.drawable.default_user_art_g_2
            )
        ).load(AppStrings.mediaBaseUrl + jsonObject.getString("profile")).into(holder.profileImage)
        holder.username.text = jsonObject.getString("fullname") + " (" +  jsonObject.getString("username") + ")"
        holder.commentText.text = jsonObject.getString("comment")
        holder.timestamp.text = jsonObject.getString("timestamps")

        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // holder last bound to the user's own comment would keep its icon.
        if(userId == jsonObject.getString("user_id")){
            holder.deleteButton.visibility = View.VISIBLE
        }else{
            holder.deleteButton.visibility = View.GONE
        }

        holder.username.setOnClickListener {
            val intent = Intent(context, ProfileView::class.java)
            // Reads the row again by k when tapped, not when bound.
            intent.putExtra("user_id", comments.getJSONObject(k).getString("user_id"))
            context.startActivity(intent)
        }

        // Sent as a Volley POST with the stored user_id and token plus this row's
        // comment_id and post_id.
        holder.deleteButton.setOnClickListener {
            val params = JSONObject()
            params.put("id", loginJson.getString("user_id"))
            params.put("token", loginJson.getString("token"))
            params.put("comment_id", comments.getJSONObject(k).getString("comment_id"))
            params.put("post_id", comments.getJSONObject(k).getString("post_id"))
            // A new request queue is created from the context on every tap.
            Volley.newRequestQueue(context)
                .add(
                    JsonObjectRequest(
                        Request.Method.POST,
                        ApiEndpoints.deleteComment,
                        params,
                        { response ->
                            if(response.getInt("success")==1){
                                // Any other success value leaves the row in place; k is the index
                                // captured at the row's last bind.
                                comment.removeComment(k)
                            }
                        },
                        {
                            // Network or server errors only show a toast and keep the row.
                            ToastKt.showToast(context, "Exception check yout network")
                        }
                    )
                )
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        context = parent.context
        return CommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return comments.length()
    }

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImage: CircleImageView = itemView.findViewById(R.id.comment_user_image)
        val username: TextView = itemView.findViewById(R.id.comment_username)
        val commentText: TextView = itemView.findViewById(R.id.comment_text)
        val timestamp: TextView = itemView.findViewById(R.id.comment_timestamp)
        val deleteButton: ImageView = itemView.findViewById(R.id.delete)
    }
}
