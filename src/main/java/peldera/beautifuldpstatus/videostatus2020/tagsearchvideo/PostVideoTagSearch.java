/*
 * Drives the tag suggestion popup for the video post screen. It is tied to a PostVideo, of which
 * it uses buildTagsJson and addTag. Each query the autocomplete library reports is posted with the
 * chosen tags to the searched-tags endpoint. The reply's "data" array replaces results and
 * refreshes the adapter. The adapter lists categories with their tags, and clicking a tag writes
 * it in bold over the typed query and hands the tag and its id to the PostVideo.
 */
package peldera.beautifuldpstatus.videostatus2020.tagsearchvideo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.otaliastudios.autocomplete.AutocompletePresenter;
import com.otaliastudios.autocomplete.CharPolicy;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import me.gujun.android.taggroup.TagGroup;

import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.view.PostVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostVideoTagSearch extends RecyclerViewPresenter<Object> {
    /**
     * This JSON body is shared by all queries. Each query overwrites "search" and "tags"; other
     * keys from the caller are sent unchanged.
     */
    JSONObject params;
    EditText searchInput;
    PostVideo postVideo;
    /**
     * Shared between the network reply and the adapter. It starts empty, so the popup shows no
     * rows before the first reply.
     */
    JSONArray results = new JSONArray();

    public PostVideoTagSearch(Context context, JSONObject params, EditText searchInput, PostVideo editMode) {
        super(context);
        this.params = params;
        this.searchInput = searchInput;
        this.postVideo = editMode;
    }

    /**
     * Both popup dimensions wrap their content.
     */
    @Override
    protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
        AutocompletePresenter.PopupDimensions b = new AutocompletePresenter.PopupDimensions();
        b.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        b.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return b;
    }

    @Override
    protected void onQuery(CharSequence s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();

        // A query of exactly one space is skipped. An empty query still sends a request, because
        // it does not equal " ".
        if (!" ".contentEquals(s))  {

            try {
                // If putting a value fails, the exception is only logged and the request goes out
                // with the params as they stand.
                params.put("search", s.toString());
                params.put("tags",postVideo.buildTagsJson());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("jsondtring", params.toString());


            // Each query builds its own Volley request queue and sends one POST.
            Volley.newRequestQueue(getContext()).add(
                    new JsonObjectRequest(Request.Method.POST, peldera.beautifuldpstatus.videostatus2020.ApiEndpoints.searchedTags, params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {

                                        // If the reply has no "data" array, the exception is
                                        // logged and the old rows stay visible.
                                        results = response.getJSONArray("data");

                                        // Needs instantiateAdapter() to have run first, since adapter is only
                                        // assigned there.
                                        adapter.notifyDataSetChanged();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(PostVideoTagSearch.this.getContext(), "Error on Request", Toast.LENGTH_SHORT).show();

                        }
                    }));
        }


    }


    protected TagAdapter adapter;



    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        adapter = new TagAdapter();
        return adapter;
    }



    /**
     * Row positions map straight onto indices in results.
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {




        public class TagViewHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private TextView questionText;
            private CircleImageView profilePic;
            private TagGroup tagGroup;




            public TagViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.questionText = (TextView) itemView.findViewById(R.id.question);
                this.profilePic = (CircleImageView) itemView.findViewById(R.id.profile_pic);
                this.tagGroup = (TagGroup) itemView.findViewById(R.id.tag_group);
            }

        }


        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TagViewHolder(LayoutInflater.from(PostVideoTagSearch.this.getContext()).inflate(R.layout.item_tag_search, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, final int position) {
            try {
                // Binding needs the keys "category_name", "image", "tags" and "tagids". The first
                // missing one throws, is logged, and ends binding for this row.
                final JSONObject results2 = results.getJSONObject(position);


                Log.e("liosrt",results2.toString());




                holder.questionText.setText(results2.getString("category_name"));




                // The image path is the media base URL, then "upload/categoryimage/", then the
                // row's "image" value.
                Glide.with(PostVideoTagSearch.this.getContext())
                        .load(peldera.beautifuldpstatus.videostatus2020.AppStrings.mediaBaseUrl+"upload/categoryimage/"
                                +results2.getString("image"))


                        .into( holder.profilePic);




                // The tags and their ids arrive as parallel '#'-separated strings. For tags
                // "fun#dance" and tagids "3#8", clicking "dance" gives index 1 and id "8".
                // Trailing empty pieces are dropped by split, but a leading '#' gives an empty
                // first tag.
                String[] tags = results2.getString("tags").split("#");
                holder.tagGroup.setTags(tags);

                final String[] tagIds = results2.getString("tagids").split("#");



                holder.tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {


                        // The range covers the query the user is typing. It is null when no query
                        // is active, and then nothing is inserted or reported.
                        int[] selected = CharPolicy.getQueryRange(searchInput.getText());

                        if (selected != null) {
                            int start = selected[0];
                            int end = selected[1];

                            searchInput.getText().replace(start, end, tag);

                            // The bold span covers only the inserted tag; the exclusive flags stop
                            // it from spreading to text typed next to it.
                            searchInput.getText().setSpan(new StyleSpan(Typeface.BOLD), start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // For a repeated tag name, the first occurrence's index picks the id.
                            int tagIndex = Arrays.asList(tags).indexOf( tag);


                            postVideo.addTag(tag, tagIds[tagIndex]);

                        }




                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count tracks results, so it changes only when a reply replaces that array.
            return results.length();
        }
    }
}
