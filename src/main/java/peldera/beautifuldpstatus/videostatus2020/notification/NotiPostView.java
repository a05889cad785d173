/*
 * Shows one post passed as JSON in the launching intent's "jsonmain" extra and lets the user share
 * its image. onCreate parses that extra into postData, fills the username, image and description
 * views from its "headings", "post" and "contents" keys, and wires the share button. Sharing runs
 * on a worker thread that downloads the image again, saves it as a JPEG in external storage and
 * hands it to a system chooser through a FileProvider URI, with a non-cancelable dialog covering
 * the wait. Back and the toolbar's up arrow both open MainActivity and finish this screen.
 */
package peldera.beautifuldpstatus.videostatus2020.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;

import app.toast.ToastKt;
import peldera.beautifuldpstatus.videostatus2020.MainActivity;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.view.ShareImageView;

import org.json.JSONObject;

public final class NotiPostView extends AppCompatActivity {
   /**
    * Maps view ids to the views found by findCachedView; it is created lazily on the first lookup.
    */
   private HashMap viewCache;
   public SharedPreferences loginPrefs;
   public JSONObject postData;

   /**
    * Looks each view up once and reuses it afterwards. A null result is stored too, but because
    * get then returns null again, the lookup is simply retried on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = (View) this.viewCache.get(id);
      if (view == null) {
         view = findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * The share thread reads this, so postData must already be set by onCreate before the share
    * button is pressed.
    */
   public final JSONObject getPostData() {
      return this.postData;
   }

   /**
    * Overrides the default back behaviour: MainActivity is started and this activity finished, so
    * leaving opens MainActivity rather than the previous screen.
    */
   public void onBackPressed() {
      this.startActivity(new Intent(this, MainActivity.class));
      this.finish();
   }

   protected void onCreate(Bundle savedInstanceState) {
      try {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_noti_post_view);
         // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
         setSupportActionBar((Toolbar) this.findCachedView(peldera.beautifuldpstatus.videostatus2020.ResourceIds.toolbar));
         ActionBar actionBar = this.getSupportActionBar();
         actionBar.setDisplayHomeAsUpEnabled(true);
         ((CircleImageView) this.findCachedView(peldera.beautifuldpstatus.videostatus2020.ResourceIds.post_profile_pic)).setImageDrawable(this.getResources().getDrawable(R.drawable.logo));
         this.loginPrefs = this.getSharedPreferences("Login", MODE_PRIVATE);

         String jsonlog = this.loginPrefs.getString("login", "{}");
         new JSONObject(jsonlog);
         // The extra must hold a JSON object with string keys "headings", "post" and "contents". A
         // missing extra or key throws here or below and reaches the catch at the end of the
         // method.
         String json = this.getIntent().getStringExtra("jsonmain");
         this.postData = new JSONObject(json);
         TextView usernameView = (TextView) this.findCachedView(peldera.beautifuldpstatus.videostatus2020.ResourceIds.post_username);
         usernameView.setText(this.postData.getString("headings"));
         RequestManager requestManager = Glide.with(this);
         // The placeholder is shown in the post image view until Glide finishes loading.
         requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.placeholder2));

         String postUrl = this.postData.getString("post");
         requestManager.load(postUrl).into((ShareImageView) this.findCachedView(peldera.beautifuldpstatus.videostatus2020.ResourceIds.post_image));

         ((MaterialFavoriteButton) this.findCachedView(peldera.beautifuldpstatus.videostatus2020.ResourceIds.share_button)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
               // Cannot be cancelled by the user. It is dismissed after the chooser starts, or
               // with a message when the share fails.
               final Dialog progress = new Dialog(NotiPostView.this);
               progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
               progress.setCancelable(false);
               progress.setContentView(R.layout.dialog);
               progress.show();
               (new Thread(new Runnable() {
                  public final void run() {
                     try {
                        // The image is fetched again from the post URL, not taken from the view.
                        // If decoding fails, decodeStream returns null, so the compress call below
                        // throws and lands in the catch, which shows the network message.
                        Bitmap bmp = BitmapFactory.decodeStream(new URL(NotiPostView.this.getPostData().getString("post")).openConnection().getInputStream());
                        File shareDir = new File(Environment.getExternalStorageDirectory(), ".Beautiful");
                        if (!shareDir.exists()) {
                           shareDir.mkdirs();
                        }

                        // The millisecond timestamp in the name keeps repeated shares from
                        // overwriting one another.
                        File shareFile = new File(shareDir, "share_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fileOutputStream = new FileOutputStream(shareFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("image/*");
                        Context applicationContext = NotiPostView.this.getApplicationContext();
                        // FileProvider resolves the file only if this authority matches a provider
                        // declared for the app and the .Beautiful folder lies under one of its
                        // configured paths. Otherwise it throws, and the catch shows the toast.
                        Uri shareUri = FileProvider.getUriForFile(NotiPostView.this, applicationContext.getPackageName() + ".my.package.name.provider", shareFile);
                        String heading = NotiPostView.this.getPostData().getString("headings");
                        String shareMessage = NotiPostView.this.getPostData().getString("contents");
                        shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                        // The text extra is the post contents, four line breaks, then the heading.
                        shareIntent.putExtra("android.intent.extra.TEXT", shareMessage + "\n\n\n\n" + heading);
                        NotiPostView.this.startActivity(Intent.createChooser(shareIntent, "share:"));
                        progress.dismiss();
                     } catch (Exception e) {
                        System.out.println(e);
                        NotiPostView.this.runOnUiThread(new Runnable() {
                           public final void run() {
                              ToastKt.showToast(NotiPostView.this, "Exception check your network");
                              progress.dismiss();
                           }
                        });
                     }

                  }
               })).start();
            }
         });
         TextView descView = (TextView) this.findCachedView(peldera.beautifuldpstatus.videostatus2020.ResourceIds.post_desc);
         descView.setText(this.postData.getString("contents"));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The toolbar's up arrow (android.R.id.home) behaves like back. Other items get the default
    * handling.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      if (item.getItemId() == android.R.id.home) {
         this.startActivity(new Intent(this, MainActivity.class));
         this.finish();
         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   public NotiPostView() {
      new DecelerateInterpolator();
      new AccelerateInterpolator();
   }

   // Rethrows checked exceptions (such as JSONException) without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
