/*
 * Shows each object of a JSON array as a category card with a Glide-loaded image and a name, and
 * opens the CategoryTag screen when a card is tapped. onCreateViewHolder inflates the card and
 * stores the parent's context, which onBindViewHolder uses for image loading and for starting the
 * activity.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.CategoryTag

import org.json.JSONArray

class CategoryAdapter (
    private val name: JSONArray
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Reassigned on every holder creation; it is lateinit, so reading it before the first
     * onCreateViewHolder call throws.
     */
    lateinit var context1: Context

    override fun getItemCount(): Int {
        return name.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        context1 = parent.context
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val jsonObject = name.getJSONObject(position)

        var requestOptions = RequestOptions()
        requestOptions = requestOptions.placeholder(R.drawable.default_user_art_g_2)

        // The URL is the media base URL, then "upload/categoryimage/", then the object's "image"
        // value. Until the image arrives, the placeholder set above is shown.
        Glide.with(context1).setDefaultRequestOptions(requestOptions)
            .load(AppStrings.mediaBaseUrl+"upload/categoryimage/"+jsonObject.getString("image"))
            .into(holder.categoryImage)
        holder.categoryName.text = jsonObject.getString("category_name")

        holder.cardImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(context1, CategoryTag::class.java)
                // The position is captured when the holder is bound, so a tap sends the array
                // index from that bind under the key "posstion".
                intent.putExtra("posstion", position)
                context1.startActivity(intent)
            }
        })
    }

    class CategoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var categoryImage: ImageView = itemView.findViewById(R.id.categoryimage)
        var categoryName: TextView = itemView.findViewById(R.id.categoryname)
        var cardImage: CardView = itemView.findViewById(R.id.card_image)
    }

}
