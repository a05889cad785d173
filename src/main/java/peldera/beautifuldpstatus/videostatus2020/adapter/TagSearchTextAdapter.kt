/*
 * Renders JSON category objects as rows with a name, a round image and a group of tags, and
 * forwards a tapped tag plus its id to the PostText composer via addTag. Both the visible tags and
 * their ids are parsed from "#"-joined strings and matched by position. onCreateViewHolder saves
 * the context that onBindViewHolder later passes to Glide.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import me.gujun.android.taggroup.TagGroup

import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.PostText

import org.json.JSONArray
import org.json.JSONException

class TagSearchTextAdapter
 (private val name: JSONArray, val composer: PostText) : RecyclerView.Adapter<TagSearchTextAdapter.TagViewHolder>() {
    lateinit var context1: Context

    override fun getItemCount(): Int {
        return name.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tag_search, parent, false)
        context1 = parent.context
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // Any JSONException from a missing field is only printed, so the row keeps the contents it
        // was last bound with.
        try {
            val jsonObject = name.getJSONObject(position)

            Log.e("liosrt",jsonObject.toString())

            holder.questionText.text = jsonObject.getString("category_name")
            Glide.with(context1)
                .load(AppStrings.mediaBaseUrl+"upload/categoryimage/"+jsonObject.getString("image"))
                .into(holder.profileImage)

            // The string is split on "#" after each "_" becomes a space. Empty strings at the end
            // are removed, so a trailing "#" adds no empty tag.
            var tags = jsonObject.getString("tags").replace("_", " ").split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            holder.tagGroup.setTags(*tags)

            // The ids skip the underscore replacement, and each one sits at the same index as its
            // tag text.
            var tagsid = jsonObject.getString("tagids").split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            holder.tagGroup.setOnTagClickListener(object : TagGroup.OnTagClickListener {
                override fun onTagClick(tag: String?) {
                    // indexOf searches the displayed texts, so for tags ["a b", "c"] and ids ["3",
                    // "9"], tapping "c" sends "9". A duplicated text always resolves to its first
                    // occurrence.
                    composer.addTag(tag!!,tagsid[tags.indexOf(tag)])
                }
            })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var questionText: TextView = itemView.findViewById(R.id.question)
        var profileImage: CircleImageView = itemView.findViewById(R.id.profile_pic)
        var tagGroup: TagGroup = itemView.findViewById(R.id.tag_group)
    }
}
