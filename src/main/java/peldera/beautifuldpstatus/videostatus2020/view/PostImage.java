/*
 * Screen for posting a picture with a description and tags. It previews the image named by the
 * "imaguri" extra and can swap it for a UCrop result written to the cache directory. Tapping post
 * checks for a description, then makes sure at least one tag is chosen by opening a dialog filled
 * from the server tag list; addTag records each pick and, if that dialog is open, taps post again.
 * The upload reads the image on a background thread, encodes it as Base64 PNG and sends it with
 * the user id and token from the "Login" preferences, and UI changes go through the main-thread
 * handler. JSON errors are rethrown unchecked through sneakyThrow.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.toast.ToastKt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.CharPolicy;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.ResourceIds;
import peldera.beautifuldpstatus.videostatus2020.adapter.TagSearchImageAdapter;
import peldera.beautifuldpstatus.videostatus2020.tagsearch.PostTextTagSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostImage extends AppCompatActivity implements PostTextTagSearch.Composer
{
    /**
     * Map from view id to the View found for it, created on the first findCachedView call.
     */
    private HashMap viewCache;
    /**
     * "Login" preferences: they hold the "login" JSON with user_id and token, the "arraylang" UI
     * strings and the "langvage" language id.
     */
    public SharedPreferences loginPrefs;
    public JSONObject loginJson;
    /**
     * Tag picker shown when post is tapped with no tags chosen; addTag dismisses it and restarts
     * the post.
     */
    public Dialog tagDialog;
    public JSONObject languageJson;
    /**
     * tagNames and tagIds run in parallel: index i of each describes the same tag, so they must
     * always be appended together, as onCreate and addTag do.
     */
    public ArrayList<String> tagNames;
    public ArrayList<String> tagIds;
    /**
     * Built in onCreate on the main thread, so runnables posted to it run on the UI thread even
     * when posted from the upload thread.
     */
    private Handler handler;
    /**
     * Image to post; it starts as the "imaguri" extra and is replaced by each crop output.
     */
    public Uri imageUri;
    /**
     * Filled by the upload thread from imageUri just before encoding.
     */
    public Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_post_image);
            setSupportActionBar((Toolbar)findCachedView(ResourceIds.toolbar));
            // FLAG_SECURE makes the window content secure, so it is kept out of screenshots and
            // non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
            // UI strings come from this JSON; with the "{}" default, every later getString on it
            // throws and the screen stops through sneakyThrow.
            languageJson = new JSONObject(loginPrefs.getString("arraylang", "{}"));
            tagNames = new ArrayList<>();
            tagIds = new ArrayList<>();
            handler = new Handler();

            try {
                // A caller can preselect one tag by passing "uses" true with "tagid" and "name";
                // failures reading these extras are ignored and the lists stay empty.
                if (getIntent().getBooleanExtra("uses", false)) {
                    String tagId = getIntent().getStringExtra("tagid");
                    String name = getIntent().getStringExtra("name");
                    tagNames.add(name);
                    tagIds.add(tagId);
                }
            } catch (Exception ignored) {
            }

            tagDialog = new Dialog(this, R.style.Theme_Dialog);
            // The feature must be requested before setContentView, or the
            // platform throws.
            tagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tagDialog.setCancelable(true);
            tagDialog.setContentView(R.layout.posttagdsiplay);
            // user_id and token read from here are sent with every request this screen makes.
            loginJson = new JSONObject(loginPrefs.getString("login", "{}"));
            getSupportActionBar().setTitle(languageJson.getString("post_image"));
            RequestManager imageLoader = Glide.with(this);
            imageLoader.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.placeholder2));
            // A missing "imaguri" extra makes Uri.parse fail, so this extra is required.
            String imaguri = getIntent().getStringExtra("imaguri");
            imageLoader.load(Uri.parse(imaguri)).into((ShareImageView)findCachedView(ResourceIds.imagePreview));
            imaguri = getIntent().getStringExtra("imaguri");
            // The parsed URI is kept separately from the preview load because cropping and
            // uploading both read it.
            imageUri = Uri.parse(imaguri);
            ((ImageView)findCachedView(ResourceIds.cropButton)).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view)
                        {
                            // Crop output is lossless PNG at quality 100, and the free-style frame
                            // lets the user pick any aspect ratio.
                            UCrop.Options option = new UCrop.Options();
                            option.setCompressionFormat(Bitmap.CompressFormat.PNG);
                            option.setCompressionQuality(100);
                            option.setFreeStyleCropEnabled(true);
                            // A random UUID prefix gives each crop its own cache file, so a new
                            // crop never writes over the previous one.
                            UCrop crop = UCrop.of(getImageUri(), Uri.fromFile(new File(getCacheDir(), UUID.randomUUID().toString() + "chat_user_profile_picture.png")));
                            crop.withOptions(option);
                            // UCrop reports back through onActivityResult with REQUEST_CROP.
                            crop.start(PostImage.this);
                        }
                    });
            // Autocomplete must be set up after loginJson and loginPrefs are ready, since its
            // request parameters are read from them.
            setupAutocomplete();
            applyLocalizedText();
            ((ImageView)findCachedView(ResourceIds.closeTagsButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LinearLayout tagsView = (LinearLayout)findCachedView(ResourceIds.tagsView);
                    tagsView.setVisibility(View.GONE);
                }
            });
            TextView postButton = (TextView)findCachedView(ResourceIds.postImage);
            // The post flow hides the button and shows the progress bar; every exit that does not
            // finish the screen restores both.
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        TextView postView = (TextView)findCachedView(ResourceIds.postImage);
                        postView.setVisibility(View.GONE);
                        ProgressBar progressBar = (ProgressBar)findCachedView(ResourceIds.progress);
                        progressBar.setVisibility(View.VISIBLE);
                        EditText descriptionText = (EditText)findCachedView(ResourceIds.descriptionText);
                        CharSequence description = descriptionText.getText();

                        // Order of checks: an empty description stops with a toast, then a missing
                        // tag opens the picker, and only then does the upload start.
                        if (description.length() > 0) {
                            if (getTagNames().isEmpty()) {
                                // No tag chosen yet: let the user pick one first, then post again
                                postView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                getTagDialog().show();
                                // Each tap with no tag chosen requests the tag list again and
                                // refills the dialog's list.
                                loadPostList();
                            } else {
                                postView = (TextView)findCachedView(ResourceIds.postImage);
                                postView.setVisibility(View.GONE);
                                progressBar = (ProgressBar)findCachedView(ResourceIds.progress);
                                progressBar.setVisibility(View.VISIBLE);
                                (new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {

                                            try {
                                                // An IOException here leaves bitmap as it was, so
                                                // the null check below catches a first read that
                                                // failed.
                                                Bitmap loaded = MediaStore.Images.Media.getBitmap(getContentResolver(), getImageUri());
                                                setBitmap(loaded);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // A picture that can't be read is not posted.
                                            if (getBitmap() == null) {
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        ToastKt.showToast(PostImage.this, "Fail");
                                                        ((TextView) findCachedView(ResourceIds.postImage)).setVisibility(View.VISIBLE);
                                                        ((ProgressBar) findCachedView(ResourceIds.progress)).setVisibility(View.GONE);
                                                    }
                                                });
                                                return;
                                            }

                                            // The whole image is compressed in memory; a large
                                            // picture gives a large byte array and an even larger
                                            // Base64 string.
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            byte[] imageByteArray = stream.toByteArray();
                                            // Flag 0 is Base64.DEFAULT, which adds line breaks to
                                            // the output.
                                            String encodedImage = Base64.encodeToString(imageByteArray, 0);

                                            JSONObject params = new JSONObject();
                                            params.put("image", encodedImage);
                                            EditText descriptionInput = (EditText)findCachedView(ResourceIds.descriptionText);
                                            params.put("description", descriptionInput.getText().toString());
                                            // getString throws when user_id or token is missing,
                                            // and the thread then ends through sneakyThrow.
                                            params.put("id", getLoginJson().getString("user_id"));
                                            params.put("token", getLoginJson().getString("token"));
                                            // Tags go as a nested object of comma-joined names and
                                            // ids, built by buildTagsJson.
                                            params.put("tags", buildTagsJson());
                                            // The language id falls back to 2 when "langvage" was
                                            // never stored; type "image" and app_id 1 are fixed.
                                            params.put("language_id", getLoginPrefs().getInt("langvage", 2));
                                            params.put("type", "image");
                                            params.put("app_id", 1);

                                            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.addPost, params,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public final void onResponse(JSONObject response) {
                                                            try {
                                                                Log.d("res_postimage", response.toString());

                                                                // success equal to 1 means posted: the server
                                                                // message is toasted and the screen closes. Any
                                                                // other value shows the server's "data" text and
                                                                // brings back the button for another try.
                                                                if (response.getInt("success") == 1) {

                                                                    getHandler().post(new Runnable() {
                                                                        @Override
                                                                        public final void run() {

                                                                            try {
                                                                                ToastKt.showToast(PostImage.this, response.getString("message"));
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                    // finish() is called at once, while the toast runs
                                                                    // later on the handler with this activity as its
                                                                    // context.
                                                                    finish();
                                                                } else {

                                                                    getHandler().post(new Runnable() {
                                                                        @Override
                                                                        public final void run() {

                                                                            try {
                                                                                ToastKt.showToast(PostImage.this, response.getString("data"));
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            ((TextView) findCachedView(ResourceIds.postImage)).setVisibility(View.VISIBLE);
                                                                            ((ProgressBar) findCachedView(ResourceIds.progress)).setVisibility(View.GONE);
                                                                        }
                                                                    });
                                                                }
                                                            } catch (JSONException e) {
                                                                // A response without an integer "success" field
                                                                // throws here and is rethrown unchecked.
                                                                throw sneakyThrow(e);
                                                            }

                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public final void onErrorResponse(VolleyError error) {
                                                            // Any Volley failure, network or HTTP error alike,
                                                            // gives the same message and lets the user retry.
                                                            getHandler().post(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    ToastKt.showToast(PostImage.this, "Exception check your network");
                                                                    ((TextView) findCachedView(ResourceIds.postImage)).setVisibility(View.VISIBLE);
                                                                    ((ProgressBar) findCachedView(ResourceIds.progress)).setVisibility(View.GONE);
                                                                }
                                                            });
                                                        }
                                                    }
                                            );
                                            // Each upload builds a new Volley queue for its single
                                            // request.
                                            Volley.newRequestQueue(PostImage.this).add(postRequest);
                                        } catch (JSONException e) {
                                            throw sneakyThrow(e);
                                        }
                                    }
                                })).start();
                            }
                        } else {
                            // Shown when the description is empty; the button comes back so the
                            // user can type and post again.
                            ToastKt.showToast(PostImage.this, getLanguageJson().getString("add_description_first"));
                            postView = (TextView)findCachedView(ResourceIds.postImage);
                            postView.setVisibility(View.VISIBLE);
                            progressBar = (ProgressBar)findCachedView(ResourceIds.progress);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }
            });
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Puts the localized hint and button label from languageJson on screen; a missing key throws
     * and stops onCreate.
     */
    private final void applyLocalizedText() {
        try {
            EditText descriptionText = (EditText)findCachedView(ResourceIds.descriptionText);
            descriptionText.setHint(languageJson.getString("your_text_hear"));
            TextView postView = (TextView)findCachedView(ResourceIds.postImage);
            postView.setText(languageJson.getString("post_image"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly.
        finish();
    }

    private final void setupAutocomplete() {
        try {
            // Autocomplete is attached to the view found here by R.id, while the presenter gets
            // the one found by ResourceIds.
            EditText editText = (EditText)findViewById(R.id.descriptiontext);
            // -1 is 0xFFFFFFFF, opaque white, used as the popup background.
            ColorDrawable background = new ColorDrawable(-1);
            // The popup opens for text that follows a '#' character.
            CharPolicy policy = new CharPolicy('#');
            JSONObject params = new JSONObject();

            params.put("id", loginJson.getString("user_id"));
            params.put("token", loginJson.getString("token"));
            params.put("language_id", loginPrefs.getInt("langvage", 2));
            // The presenter gets the login parameters for its tag searches and this activity as
            // its Composer.
            PostTextTagSearch presenter = new PostTextTagSearch(this, params, (EditText)findCachedView(ResourceIds.descriptionText), this);
            PopupVisibilityListener popupListener = new PopupVisibilityListener();
            Autocomplete.Builder<Object> builder = Autocomplete.on(editText);
            // The float sets the popup's elevation.
            builder.with(6.0F);
            builder.with(background);
            builder.with(policy);
            builder.with(presenter);
            builder.with(popupListener);
            builder.build();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Fetches all tags from the server and puts them into the tag dialog's list with
     * TagSearchImageAdapter; the adapter gets this activity, through which addTag can be reached.
     */
    public final void loadPostList() {
        try {
            JSONObject params = new JSONObject();

            params.put("id", loginJson.getString("user_id"));
            params.put("token", loginJson.getString("token"));
            params.put("language_id", loginPrefs.getInt("langvage", 2));
            JsonObjectRequest tagsRequest = new JsonObjectRequest(
                    Request.Method.POST, ApiEndpoints.allSearchedTags, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public final void onResponse(JSONObject response) {

                            try {
                                View recyclerView = getTagDialog().findViewById(R.id.posts_recyclerview);
                                ((RecyclerView)recyclerView).setLayoutManager(new LinearLayoutManager(PostImage.this));
                                recyclerView = getTagDialog().findViewById(R.id.posts_recyclerview);
                                RecyclerView tagList = (RecyclerView)recyclerView;
                                // A reply without a "data" array throws here, and the dialog's
                                // progress bar stays visible.
                                JSONArray data = response.getJSONArray("data");
                                tagList.setAdapter(new TagSearchImageAdapter(data, PostImage.this));
                                View progressView = getTagDialog().findViewById(R.id.progress);
                                ((ProgressBar)progressView).setVisibility(View.GONE);
                                Log.e("listing", response.toString());

                            } catch (JSONException e) {
                                throw sneakyThrow(e);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            ToastKt.showToast(PostImage.this, "Exception check your network");
                        }
                    });
            Volley.newRequestQueue(this).add(tagsRequest);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the crop screen
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            String oldPath = imageUri.getPath();
            // If the current URI's path names an existing file, that file is deleted before the
            // URI is replaced by the new crop output.
            if ((new File(oldPath)).exists()) {
                oldPath = imageUri.getPath();
                (new File(oldPath)).delete();
            }

            imageUri = UCrop.getOutput(data);
            ShareImageView preview = (ShareImageView)findCachedView(ResourceIds.imagePreview);
            // Set straight from the URI first, then Glide loads the same URI into the view with
            // the placeholder.
            preview.setImageURI(imageUri);
            RequestManager imageLoader = Glide.with(this);
            imageLoader.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.placeholder2));
            imageLoader.load(imageUri).into((ShareImageView)findCachedView(ResourceIds.imagePreview));
        }
    }

    /**
     * Looks each id up with findViewById only once and then serves it from the map. A null result
     * is stored too, but since get returns null for it, the next call looks it up again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public final void addTag(String stringtag, String tagid) {
        // Names are deduplicated: choosing "love" twice keeps one entry. A second tag with the
        // same name and a different id is not added at all.
        if (!tagNames.contains(stringtag)) {
            tagNames.add(stringtag);
            tagIds.add(tagid);
        }

        // When the pick came from the tag dialog opened by post, closing it and clicking post
        // again continues the upload that was waiting for a tag.
        if (tagDialog.isShowing()) {
            tagDialog.dismiss();
            TextView postView = (TextView)findCachedView(ResourceIds.postImage);
            postView.callOnClick();
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final Dialog getTagDialog() {
        return tagDialog;
    }

    public final Uri getImageUri() {
        return imageUri;
    }

    public final JSONObject getLanguageJson() {
        return languageJson;
    }

    public final SharedPreferences getLoginPrefs() {
        return loginPrefs;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final JSONObject getLoginJson() {
        return loginJson;
    }

    public final ArrayList<String> getTagNames() {
        return tagNames;
    }

    /**
     * Joins the parallel lists into one object, e.g. names [love, sad] with ids [3, 7] give
     * {"tagstring":"love,sad","tagid":"3,7"}; empty lists give two empty strings.
     */
    public final JSONObject buildTagsJson() {
        JSONObject tagsJson = new JSONObject();

        String joined;
        try {
            joined = StringUtils.join(tagNames, ",");
            tagsJson.put("tagstring", joined);
            joined = StringUtils.join(tagIds, ",");
            tagsJson.put("tagid", joined);
            return tagsJson;
        } catch (JSONException e) {
            // On a JSON error the object is returned with whatever fields were already set.
            e.printStackTrace();
            return tagsJson;
        }
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler requires no throws
        // clause; the cast is erased, so the original exception itself propagates. Callers write
        // "throw sneakyThrow(e)" only so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
