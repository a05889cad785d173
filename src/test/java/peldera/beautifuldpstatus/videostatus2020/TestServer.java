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
