package peldera.beautifuldpstatus.videostatus2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): the host's part of starting the app. With the stand-in server
 * running and the setting pointing at it, Robolectric creates AppApplication and the manifest's
 * launcher activity, and every activity the app then starts; the screen reached is printed. With
 * -Dstart.login=MOBILE:PASSWORD the app starts with that user's login stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + TestServer.SERVER.apiBase());
        String login = System.getProperty("start.login", "");
        if (!login.isEmpty()) {
            String[] account = login.split(":", 2);
            TestServer.prefs().edit().putString("login", TestServer.post("user_login",
                    new org.json.JSONObject().put("mobile", account[0]).put("password", account[1])).toString()).commit();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            long deadline = System.currentTimeMillis() + 8000;
            while (intent == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                intent = shadowOf(app).getNextStartedActivity();
                // System screens (a permission request) have no component: the app stays put.
                if (intent != null && intent.getComponent() == null) intent = null;
                Thread.sleep(50);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen reached: " + screen.getClass().getName());
        for (String text : TestServer.visibleTexts(screen)) System.out.println("  " + text);
    }
}
