package peldera.beautifuldpstatus.videostatus2020;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: the stand-in server, started once, with the app's setting pointed at it before the
 * app's classes load; the stored state a signed-in user has; and waiting for replies, which Volley
 * delivers on the paused main looper.
 */
public final class TestServer {
    public static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("api.base.url", SERVER.apiBase());
        System.setProperty("media.base.url", SERVER.mediaBase());
    }

    private TestServer() {
    }

    /** A POST to the stand-in as the app sends it, for setting up state. */
    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.apiBase() + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static byte[] media(String path) throws Exception {
        try (InputStream in = new URL(SERVER.mediaBase() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** Stores what Spalsh and a sign-in store: the language data and the login reply. */
    public static JSONObject signIn(String mobile, String password) throws Exception {
        JSONObject language = post("get_language_json", new JSONObject().put("language_id", 2));
        JSONObject login = post("user_login", new JSONObject().put("mobile", mobile).put("password", password));
        prefs().edit()
                .putString("arraylang", language.getJSONObject("data").toString())
                .putString("categories", language.getJSONArray("categories").toString())
                .putString("ad_setting", language.getJSONObject("ad_setting").toString())
                .putString("download", language.getJSONObject("download").toString())
                .putString("login", login.toString())
                .commit();
        return login;
    }

    /** A user registered on the stand-in (password "secret"), as its login reply. */
    public static JSONObject newUser(String fullname, String mobile) throws Exception {
        post("user_register_new", new JSONObject().put("fullname", fullname).put("email", "u" + mobile + "@mail.example")
                .put("mobile", mobile).put("password", "secret"));
        return post("user_login", new JSONObject().put("mobile", mobile).put("password", "secret"));
    }

    /** A square picture, as a PNG file holds it. */
    public static byte[] png(int size) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A post made through the stand-in by a user (mobile, password): type, description, tag ids. */
    public static JSONObject newPost(String mobile, String password, String type, String description, String tagIds) throws Exception {
        JSONObject login = post("user_login", new JSONObject().put("mobile", mobile).put("password", password));
        return post("add_post", new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token"))
                .put("type", type).put("description", description).put("language_id", 2).put("color", "3")
                .put("image", java.util.Base64.getEncoder().encodeToString(png(4)))
                .put("tags", new JSONObject().put("tagstring", "").put("tagid", tagIds)));
    }

    /** A video post made through the stand-in: the file goes to upload_video as the app sends it. */
    public static JSONObject newVideoPost(String mobile, String password, String description, String tagIds) throws Exception {
        HttpURLConnection upload = (HttpURLConnection) new URL(SERVER.apiBase() + "upload_video").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--*****\r\nContent-Disposition: form-data; name=uploaded_file;filename=\"clip.mp4\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            out.write("\r\n--*****--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        String name;
        try (InputStream in = upload.getInputStream()) {
            name = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim()).getString("filename");
        }
        JSONObject login = post("user_login", new JSONObject().put("mobile", mobile).put("password", password));
        return post("add_post", new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token"))
                .put("type", "video").put("description", description).put("language_id", 2).put("video", name)
                .put("tags", new JSONObject().put("tagstring", "").put("tagid", tagIds)));
    }

    /** The list of the fragment now on screen (resumed) in the activity. */
    public static androidx.recyclerview.widget.RecyclerView shownList(androidx.fragment.app.FragmentActivity activity, int id) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Taps a button that shows a progress dialog, waits for the dialog to close and gives the latest toast. */
    public static String toastOnceClosed(android.view.View button) {
        button.performClick();
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls to the position with the network lost, waits for the network message, then scrolls back to the top. */
    public static void scrollOffline(androidx.recyclerview.widget.RecyclerView list, int position) {
        SERVER.unreachable = true;
        try {
            org.robolectric.shadows.ShadowToast.reset();
            list.scrollToPosition(position);
            waitFor(() -> "Exception check your network".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            SERVER.unreachable = false;
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls to refresh, as the gesture would: the layout's listener runs. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The texts a person sees on the activity's screen, in order (empty fields by their hint). */
    public static java.util.List<String> visibleTexts(android.app.Activity activity) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof android.widget.TextView) {
            android.widget.TextView textView = (android.widget.TextView) view;
            if (textView.getText().length() > 0) texts.add(textView.getText().toString());
            else if (textView.getHint() != null) texts.add("[" + textView.getHint() + "]");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Two quick taps, as a finger makes them. */
    public static void doubleTap(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        int[][] steps = {{0, android.view.MotionEvent.ACTION_DOWN}, {40, android.view.MotionEvent.ACTION_UP}, {120, android.view.MotionEvent.ACTION_DOWN}, {160, android.view.MotionEvent.ACTION_UP}};
        for (int[] step : steps) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + step[0], step[1], 10, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** WhatsApp, as installed on the device (the app shares straight to it when it is there). */
    public static android.content.pm.PackageInfo whatsApp() {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        return info;
    }

    /** The next activity the app starts, once it has started one. */
    public static android.content.Intent nextActivity() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
