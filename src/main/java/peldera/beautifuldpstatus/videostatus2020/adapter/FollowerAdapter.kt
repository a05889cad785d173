/*
 * Lists users from a JSON array as folowe rows with picture, full name and bio, plus a follow icon
 * shown only while the row's followed value is 0. onCreateViewHolder stores the parent context
 * that onBindViewHolder later uses for preferences, Glide, intents and Volley. Tapping the card or
 * the name opens ProfileView with the row's id. Tapping follow hides the icon at once and posts to
 * ApiEndpoints.followUser, whose reply goes to FollowSuccessListener and whose errors go to
 * FollowErrorListener.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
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

class FollowerAdapter(val followers: JSONArray) : RecyclerView.Adapter<FollowerAdapter.FollowerViewHolder>() {
    lateinit var context : Context
    lateinit var loginJson : JSONObject
    lateinit var loginPrefs : SharedPreferences
    override fun onBindViewHolder(holder: FollowerViewHolder, k: Int) {
        val jsonObject = followers.getJSONObject(k)
        loginPrefs = context.getSharedPreferences(
            "Login",
            Context.MODE_PRIVATE
        )
        // The login is reparsed on every bind. The follow listener reads user_id and token at
        // click time, which throws JSONException if no login was saved and the "{}" default was
        // used.
        loginJson =
            JSONObject(loginPrefs.getString("login","{}"))
        holder.username.setText(jsonObject.getString("fullname"))
        // In these rows the timestamp view holds the user's bio.
        holder.timestamp.setText(jsonObject.getString("user_bio"))
        Glide.with(context).setDefaultRequestOptions(
            RequestOptions().placeholder(
                R.drawable.default_user_art_g_2
            )
        ).load(AppStrings.mediaBaseUrl + jsonObject.getString("profile")).into(holder.profileImage)
        // Any value other than 0, for example 1, hides the icon. Both branches set visibility so a
        // recycled holder does not keep a previous row's state.
        if(jsonObject.getInt("followed")==0){
            holder.followButton.visibility = View.VISIBLE
        }else{
            holder.followButton.visibility = View.GONE
        }

        holder.cardView.setOnClickListener {
            val intent = Intent(context, ProfileView::class.java)
            intent.putExtra("user_id",followers.getJSONObject(k).getString("id"))
            context.startActivity(intent)
        }

        holder.username.setOnClickListener {
            val intent = Intent(context, ProfileView::class.java)
            intent.putExtra("user_id",followers.getJSONObject(k).getString("id"))
            context.startActivity(intent)
        }

        holder.followButton.setOnClickListener {
            val params  = JSONObject()
            params.put("id",loginJson.getString("user_id"))
            params.put("token", loginJson.getString("token"))
            params.put("user_id",followers.getJSONObject(k).getString("id"))
            // Hidden before the request is sent. Because FollowErrorListener ignores errors, the
            // icon stays hidden even if the follow fails, until the row is rebound.
            holder.followButton.visibility = View.GONE
            // Sent as a POST with the stored user_id and token and the target's
            // id.
            Volley.newRequestQueue(context).add(
                JsonObjectRequest(Request.Method.POST,
                    ApiEndpoints.followUser,
                    params,
                    FollowSuccessListener,
                    FollowErrorListener)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowerViewHolder {
        // Every row uses folowe, and viewType is ignored.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.folowe, parent, false)
        context = parent.context
        return FollowerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return followers.length()
    }

    class FollowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImage: CircleImageView = itemView.findViewById(R.id.post_user_image)
        val username : TextView = itemView.findViewById(R.id.post_username)
        val timestamp : TextView = itemView.findViewById(R.id.post_timestamp)
        val followButton: ImageView = itemView.findViewById(R.id.follow_button)
        val cardView: CardView = itemView.findViewById(R.id.card_image)
    }
}
