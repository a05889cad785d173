/*
 * Turns a JSONArray of posts into itempost rows, and each post's type string chooses how its row
 * looks. An "image" post loads mediaBaseUrl plus post_content through Glide. A "video" post loads
 * its thumbnail and shows the play icon. Any other type shows post_content as text over a numbered
 * gradient. Tapping the picture opens VideoViewPost for videos and PostView for everything else,
 * passing the post's JSON text as the "postjason" extra. context1 is filled in onCreateViewHolder,
 * so it is set before any bind that uses it.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import me.grantland.widget.AutofitTextView
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.view.PostView
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost
import org.json.JSONArray

class PostAdapter(val name: JSONArray) : RecyclerView.Adapter<PostAdapter.PostViewHolder>(){

    /**
     * Context of the parent RecyclerView, captured when a holder is created and used for Glide,
     * drawables and starting activities; reading it before the first onCreateViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context1:Context
    /**
     * Holds the three views of one itempost row, so each bind reuses them without looking them up
     * again.
     */
    class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryimage: ImageView = itemView.findViewById(R.id.categoryimage)
        val textPreview:AutofitTextView=itemView.findViewById(R.id.text_preview)
        val playVideo: ImageView = itemView.findViewById(R.id.playvideo)

    }

    /**
     * One row per array element; an empty array shows no rows.
     */
    override fun getItemCount() = name.length()




    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        // The element at this position must be a JSON object with a type field, otherwise
        // getJSONObject or getString throws JSONException.
        val post=name.getJSONObject(position)

            // The listener reads type when tapped: only "video" opens VideoViewPost, while
            // "image", "text" and any other value open PostView; it uses the position captured at
            // bind time.
            holder.categoryimage.setOnClickListener {
                if(post.getString("type")!="video"){
                    val intent=Intent(context1,PostView::class.java)
                    intent.putExtra("postjason",name.getJSONObject(position).toString())
                    context1.startActivity(intent)

                }
                else{
                    val intent=Intent(context1,VideoViewPost::class.java)
                    intent.putExtra("postjason",name.getJSONObject(position).toString())
                    context1.startActivity(intent)

                }

            }

        // Only posts whose type is exactly "text" show the text overlay; this is set on every bind
        // because a recycled holder keeps the previous row's visibility.
        if(post.getString("type")=="text"){
            holder.textPreview.visibility=View.VISIBLE
        }
        else{
            holder.textPreview.visibility=View.GONE

        }

        if(post.getString("type")=="image"){
            // Cleared so a recycled holder does not keep an earlier post's text.
            holder.textPreview.text=""
            // The placeholder drawable stays in categoryimage until the network image arrives.
            val requestManager=Glide.with(context1)
            requestManager.setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.default_user_art_g_2))
            // The image URL is mediaBaseUrl followed directly by post_content, with no
            // separator added.
            requestManager.load(AppStrings.mediaBaseUrl+post.getString("post_content"))
                .into(holder.categoryimage)

        }

            else if (post.getString("type")!="video") {
                // Clears any earlier picture first, so a color outside 1 to 19, which matches no
                // branch below, leaves the image transparent instead of showing a recycled row's
                // content.
                holder.categoryimage.setImageResource(android.R.color.transparent)
                // The text is set for every non-image, non-video post, but it is visible only when
                // type is "text".
                holder.textPreview.text=post.getString("post_content")
            // color must be a decimal integer string, or toInt throws NumberFormatException; for
            // example "7" selects gradient_7, and "20" selects nothing.
            when(post.getString("color").toInt()){
                1->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_1));
                2->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_2));
                3->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_3));
                4->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_4));
                5->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_5));
                6->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_6));
                7->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_7));
                8->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_8));
                9->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_9));
                10->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_10));
                11->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_11));
                12->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_12));
                13->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_13));
                14->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_14));
                15->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_15));
                16->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_16));
                17->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_17));
                18->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_18));
                19->holder.categoryimage.setImageDrawable(context1!!.getResources().getDrawable(R.drawable.gradient_19));
            }

        }
        else{
            // Video branch. A thumbnail of "a.jpg" loads mediaBaseUrl + "upload/thumb/a.jpg".
            holder.textPreview.text=""
            val requestManager=Glide.with(context1)
            requestManager.setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.default_user_art_g_2))

            // Video rows read the thumbnail field rather than post_content, so a video post
            // without it makes getString throw.
            requestManager.load(AppStrings.mediaBaseUrl+"upload/thumb/"+post.getString("thumbnail"))
                .into(holder.categoryimage)

        }
        // The play icon marks video rows only, and both branches set it so recycled rows do not
        // keep a stale icon.
        if(post.getString("type")=="video"){
            holder.playVideo.visibility=View.VISIBLE

        }
        else{
            holder.playVideo.visibility=View.GONE

        }





    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params are resolved.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.itempost, parent, false)
        // Every holder creation overwrites context1 with the parent's context, which later binds
        // and click handlers use.
        context1=parent.context

        return PostViewHolder(itemView)
    }




}
