/*
 * Renders a JSONArray of tag objects as item_tag rows, each showing an icon and the sub_category
 * name with underscores turned into spaces. A tap opens PostFromTag with the tag's id and display
 * name as extras. A "new" badge appears when new_tag is 1, and its text comes from a language
 * object stored in the "Login" shared preferences.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.PostFromTag
import org.json.JSONArray
import org.json.JSONObject

class TagAdapter(val name: JSONArray) : RecyclerView.Adapter<TagAdapter.TagViewHolder>(){

    /**
     * Set in onCreateViewHolder from the parent, so it is assigned before any bind reads it.
     */
    lateinit var context1:Context
     class TagViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        val tagText: TextView = itemView.findViewById(R.id.tagtext)
         val postImage: TextView = itemView.findViewById(R.id.postimage)


     }

    override fun getItemCount(): Int {
        return name.length()
    }


    /**
     * Reopened and reparsed on every bind; all rows share these fields, so each bind overwrites
     * them.
     */
    lateinit var loginPrefs: SharedPreferences
    lateinit var languageJson: JSONObject

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val jsonObject=name.getJSONObject(position)
        loginPrefs=context1.getSharedPreferences(
            "Login", Context.MODE_PRIVATE
        )
        // Parsed only as a check; the result is not kept.
        JSONObject(loginPrefs.getString("login","{}"))
        // With no stored "arraylang" the object is empty, and getString("new") below then throws
        // JSONException for any row with new_tag 1.
        languageJson=JSONObject(loginPrefs.getString("arraylang","{}"))
        // For example, image_icon "#" and sub_category "good_morning" give "# good morning".
        holder.tagText.text=jsonObject.getString("image_icon")+" "+jsonObject.getString("sub_category").replace("_"," ")


        holder.tagText.setOnClickListener {

            val intent=Intent(context1,PostFromTag::class.java)
            // The id is read as an int and sent as a string extra, and the name gets the same
            // underscore replacement as the label.
            intent.putExtra("tagid",name.getJSONObject(position).getInt("id").toString())
            intent.putExtra("name",jsonObject.getString("sub_category").replace("_"," "))
            context1.startActivity(intent)


        }
        // Visibility is set in both branches so a recycled row does not keep another tag's badge.
        if(jsonObject.getInt("new_tag")==1){
            holder.postImage.visibility=View.VISIBLE
            holder.postImage.text=languageJson.getString("new")

        }
        else{
            holder.postImage.visibility=View.GONE

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false)
        context1=parent.context


        return TagViewHolder(itemView)
    }




}
