/*
 * Turns each element of the users JSON array into an item_user row. Glide loads the profile image,
 * showing a placeholder until it arrives, and the name line combines full name and username. The
 * bio goes into the third text view, and tapping the card opens ProfileView for that user.
 * onCreateViewHolder stores the parent's context in the shared context field, and onBindViewHolder
 * uses it for Glide and for starting the activity, so a holder must be created before any bind.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.hdodenhof.circleimageview.CircleImageView

import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView

import org.json.JSONArray
import org.json.JSONObject

class UserAdapter(val users: JSONArray)
    : RecyclerView.Adapter<UserAdapter.UserViewHolder>() {

    lateinit var context: Context

    private val decelerateInterpolator: DecelerateInterpolator = DecelerateInterpolator()
    private val accelerateInterpolator: AccelerateInterpolator = AccelerateInterpolator()

    override fun getItemCount(): Int {
        return users.length()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // Each element must be an object with string fields profile, fullname, username, user_bio
        // and id; if one is missing, getString throws JSONException during binding.
        val user: JSONObject = users.getJSONObject(position)

        val requestManager = Glide.with(context)
        requestManager.setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.default_user_art_g))
        // The "profile" value is appended to AppStrings.mediaBaseUrl to form the image path.
        requestManager.load(AppStrings.mediaBaseUrl + user.getString("profile"))
            .into(holder.profileImage)
        // For fullname "Ana Ruiz" and username "ana" this shows "Ana Ruiz (ana)".
        holder.nameText.text = users.getJSONObject(position).getString("fullname") + " (" + users.getJSONObject(position).getString("username") + ")"
        holder.bioText.text = user.getString("user_bio")

        holder.cardImage.setOnClickListener {

            val intent = Intent(context, ProfileView::class.java)
            // The id is read as a string and sent under the extra key "user_id".
            intent.putExtra("user_id", users.getJSONObject(position).getString("id"))
            context.startActivity(intent)

        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_user, parent, false)
        context = parent.context
        return UserViewHolder(view)
    }

    /**
     * Looks up the four views once per inflated row, so a bind only assigns to these fields.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val profileImage: CircleImageView = view.findViewById(R.id.post_user_image)
        val nameText: TextView = view.findViewById(R.id.post_username)
        val bioText: TextView = view.findViewById(R.id.post_timestamp)
        val cardImage: CardView = view.findViewById(R.id.card_image)

    }
}
