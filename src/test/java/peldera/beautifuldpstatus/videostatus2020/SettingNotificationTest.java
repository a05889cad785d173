/*
 * Three Robolectric tests of the settings screen and of notification handling, run with
 * HostDownloads so that downloads the app enqueues are fetched and written as files. The first
 * switches language, rates, shares and signs out. The second checks which screen each opened
 * notification type starts. The third opens the notification post screens directly, shares their
 * media, then removes that media from TestServer to see the share fail.
 */
package peldera.beautifuldpstatus.videostatus2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asksira.dropdownview.DropDownView;
import com.google.android.material.tabs.TabLayout;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import peldera.beautifuldpstatus.videostatus2020.notification.NotiPostView;
import peldera.beautifuldpstatus.videostatus2020.notification.NotivideoPOst;
import peldera.beautifuldpstatus.videostatus2020.view.PostView;
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView;
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost;

/** The settings screen and the notifications the push service delivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingNotificationTest extends StandInTest {
    /** Opens the dropdown and taps the item with that name. */
    private static void choose(DropDownView dropDown, String name) {
        ((ViewGroup) dropDown).getChildAt(0).performClick();
        // Child 0 is the header that opens the list and child 1 is the list itself; every item
        // whose text equals the name is tapped.
        ViewGroup items = (ViewGroup) ((ViewGroup) dropDown).getChildAt(1);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.contentEquals(((TextView) items.getChildAt(i)).getText())) items.getChildAt(i).performClick();
        }
    }

    @Test
    public void settingsSwitchLanguageRateShareAndLogOut() throws Exception {
        JSONObject login = TestServer.signIn("9876543210", "secret1");
        // Setting the push id first lets sign-out be checked by its clearing.
        OneSignal.setExternalUserId(login.getString("user_id"));
        Setting settings = Robolectric.buildActivity(Setting.class).setup().get();
        DropDownView languages = settings.findViewById(R.id.simpleDropDownView);
        // The three languages arrive from the server, so the test waits for them.
        waitFor(() -> ((ViewGroup) ((ViewGroup) languages).getChildAt(1)).getChildCount() == 3);

        choose(languages, "Tamil");
        waitFor(() -> "Tamil is not available yet".equals(ShadowToast.getTextOfLatestToast()));
        // With 2 as the default, this holds if the stored language is still 2 or none is stored.
        assertEquals(2, TestServer.prefs().getInt("langvage", 2));

        choose(languages, "Hindi");
        // The screens below are cleared: the old-language feed, and after signing out the signed-in one.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Choosing an available language stores its id, here 1, and restarts MainActivity in a
        // cleared task.
        Intent relabelled = nextActivity();
        assertEquals(MainActivity.class.getName(), relabelled.getComponent().getClassName());
        // Masking with the two flags lets other flags be present too.
        assertEquals(newTask, relabelled.getFlags() & newTask);
        assertEquals(1, TestServer.prefs().getInt("langvage", 2));
        // The settings labels and the category tabs now come from the new language.
        assertEquals("Bahar niklein", ((TextView) settings.findViewById(R.id.logout)).getText().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Prem", ((TabLayout) main.findViewById(R.id.home_tabs)).getTabAt(5).getText().toString());

        Setting closing = Robolectric.buildActivity(Setting.class).setup().get();
        // The up item closes the settings screen.
        closing.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(closing.isFinishing());

        Setting again = Robolectric.buildActivity(Setting.class).setup().get();
        again.findViewById(R.id.rate_apps).performClick();
        Intent rate = nextActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a view intent whose link ends with this package's id.
        assertTrue(rate.getData().toString().endsWith("?id=" + again.getPackageName()));
        again.findViewById(R.id.share).performClick();
        Intent share = nextActivity();
        // Sharing goes through a chooser whose wrapped intent carries text naming the package.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(again.getPackageName()));
        again.findViewById(R.id.logout_layout).performClick();
        Intent signedOut = nextActivity();
        assertEquals(Login.class.getName(), signedOut.getComponent().getClassName());
        assertEquals(newTask, signedOut.getFlags() & newTask);
        // Signing out stores a single space as the login, clears the push id and opens Login in a
        // cleared task.
        assertEquals(" ", TestServer.prefs().getString("login", ""));
        assertNull(OneSignal.getExternalUserId());

    }

    @Test
    public void anOpenedNotificationOpensTheScreenItsTypeNames() throws Exception {
        JSONObject login = TestServer.signIn("9876543210", "secret1");
        JSONObject post = TestServer.newPost("9123456780", "secret2", "image", "Pushed picture", "31");
        // The post is fetched through get_single_post so the notification carries it in the shape
        // the server returns.
        JSONObject seen = TestServer.post("get_single_post", new JSONObject().put("id", login.getString("user_id"))
                .put("token", login.getString("token")).put("post_id", post.getString("post_id"))).getJSONArray("data").getJSONObject(0);
        OneSignal.notificationReceived(new JSONObject().put("type", "image").put("post", seen));

        // Each case pairs a payload with the screen it must open; a type not handled, such as
        // "birthday", leads to Spalsh.
        Object[][] cases = {
                {new JSONObject().put("type", "image").put("post", seen), PostView.class},
                {new JSONObject().put("type", "video").put("post", seen), VideoViewPost.class},
                {new JSONObject().put("type", "followed").put("user_id", "2"), ProfileView.class},
                {new JSONObject().put("type", "post_notification").put("post_type", "image").put("post", "x").put("headings", "h").put("contents", "c"), NotiPostView.class},
                {new JSONObject().put("type", "post_notification").put("post_type", "video").put("post", "x").put("headings", "h").put("contents", "c"), NotivideoPOst.class},
                {new JSONObject().put("type", "birthday"), Spalsh.class}};
        // Opened payloads are checked in order, each against the next started intent.
        for (Object[] sent : cases) {
            OneSignal.notificationOpened((JSONObject) sent[0]);
            Intent opened = nextActivity();
            assertEquals(((Class<?>) sent[1]).getName(), opened.getComponent().getClassName());
        }
        OneSignal.notificationOpened((JSONObject) cases[2][0]);
        // The followed notification passes its user_id on to the screen it opens.
        assertEquals("2", nextActivity().getStringExtra("user_id"));
    }

    @Test
    public void notificationPostsShowAndShareWhatTheyCarry() throws Exception {
        TestServer.signIn("9876543210", "secret1");
        JSONObject post = TestServer.newPost("9123456780", "secret2", "image", "Daily picture", "31");
        // The server serves each post's picture at this path under AppStrings.mediaBaseUrl.
        String picture = "upload/post/" + post.getString("post_id") + ".png";
        JSONObject image = new JSONObject().put("type", "post_notification").put("post_type", "image")
                .put("post", AppStrings.mediaBaseUrl + picture).put("headings", "Picture of the day").put("contents", "Enjoy it");
        // The payload travels as the "jsonmain" string with "fromnotification" set.
        NotiPostView imageScreen = Robolectric.buildActivity(NotiPostView.class,
                new Intent().putExtra("jsonmain", image.toString()).putExtra("fromnotification", true)).setup().get();
        // The payload's headings and contents fill the user-name and description views.
        assertEquals("Picture of the day", ((TextView) imageScreen.findViewById(R.id.post_username)).getText().toString());
        assertEquals("Enjoy it", ((TextView) imageScreen.findViewById(R.id.post_desc)).getText().toString());
        imageScreen.findViewById(R.id.share_button).performClick();
        Intent shared = ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Picture of the day"));
        // The shared stream opens through the content resolver and is not empty.
        try (InputStream in = imageScreen.getContentResolver().openInputStream((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // Once the picture is gone from the server, the share fails and closes its dialog.
        TestServer.SERVER.media.remove(picture);
        // toastOnceClosed clicks share and returns the toast shown once its dialog has closed.
        assertEquals("Exception check your network", TestServer.toastOnceClosed(imageScreen.findViewById(R.id.share_button)));
        imageScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Leaving a screen opened from a notification goes to MainActivity.
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());

        String clip = TestServer.newVideoPost("9123456780", "secret2", "Clip of the day", "31").getString("post_id");
        // The video post just created is the last in SERVER.posts, and its post_content is the
        // clip's path.
        String path = (String) TestServer.SERVER.posts.get(TestServer.SERVER.posts.size() - 1).get("post_content");
        JSONObject video = new JSONObject().put("type", "post_notification").put("post_type", "video")
                .put("post", path).put("headings", "Clip " + clip).put("contents", "Watch it");
        ActivityController<NotivideoPOst> controller = Robolectric.buildActivity(NotivideoPOst.class,
                new Intent().putExtra("jsonmain", video.toString()).putExtra("fromnotification", true)).setup();
        BetterVideoPlayer player = controller.get().findViewById(R.id.bvp);
        assertEquals(path, player.getSource().toString());
        // The player starts on its own, stops when the activity pauses and plays again when it
        // resumes.
        assertTrue(player.isPlaying());
        controller.pause();
        assertTrue(!player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        controller.get().findViewById(R.id.shareButton).performClick();
        Intent sharedVideo = ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("video/*", sharedVideo.getType());
        // The screen keeps one dialog field, so this share must close its dialog before the next one opens.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        TestServer.SERVER.media.remove(path);
        // Without the clip on the server, the video share reports "Fail".
        assertEquals("Fail", TestServer.toastOnceClosed(controller.get().findViewById(R.id.shareButton)));
        // The back button, like up on the image screen, leads to MainActivity.
        controller.get().findViewById(R.id.backButton).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
