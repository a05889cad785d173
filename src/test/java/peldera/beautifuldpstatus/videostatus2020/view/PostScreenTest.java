/*
 * Robolectric tests for the single-post screens (PostView for image and text posts, VideoViewPost
 * for video), the Comment page and opening a shared post link. Posts and comments are made with
 * direct TestServer requests from other accounts; the post JSON that get_single_post returns for
 * the signed-in reader is then passed in the "postjason" extra, as the feed would pass it. Effects
 * are checked on the screens and in SERVER.posts: likes, counted shares, deleted comments and
 * deleted posts. Which screen a back press or a link leads to is read from the next started
 * activity.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import peldera.beautifuldpstatus.videostatus2020.AppStrings;
import peldera.beautifuldpstatus.videostatus2020.HostDownloads;
import peldera.beautifuldpstatus.videostatus2020.MainActivity;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.Spalsh;
import peldera.beautifuldpstatus.videostatus2020.StandInTest;
import peldera.beautifuldpstatus.videostatus2020.TestServer;

/** The single-post screens, the comments and opening a shared post link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.class)
public class PostScreenTest extends StandInTest {
    /** The post as the reader's feed hands it to a post screen. */
    private static JSONObject asSeenBy(JSONObject login, String postId) throws Exception {
        // Asks get_single_post with the given login's user_id and token and takes the first entry
        // of "data"; the same post can differ per reader, such as the delete button showing only
        // for its owner.
        return TestServer.post("get_single_post", new JSONObject().put("id", login.getString("user_id"))
                .put("token", login.getString("token")).put("post_id", postId)).getJSONArray("data").getJSONObject(0);
    }

    private static void comment(String mobile, String password, String postId, String text) throws Exception {
        // Signs in with a direct user_login request to get the user_id and token that
        // comment_on_post needs.
        JSONObject login = TestServer.post("user_login", new JSONObject().put("mobile", mobile).put("password", password));
        TestServer.post("comment_on_post", new JSONObject().put("id", login.getString("user_id"))
                .put("token", login.getString("token")).put("post_id", postId).put("comment", text));
    }

    /** The stand-in's post, or null once it is deleted. */
    private static Map<String, Object> postWith(String postId) {
        for (Map<String, Object> post : SERVER.posts) {
            // The first post whose post_id equals the given string; equals compares types too, so
            // the stored id must be a String.
            if (post.get("post_id").equals(postId)) return post;
        }
        return null;
    }

    private static int commentsOn(String postId) {
        Map<String, Object> post = postWith(postId);
        // -1 marks a deleted post, which keeps it apart from a post with zero comments.
        return post == null ? -1 : ((List<?>) post.get("comments")).size();
    }

    /**
     * Presses the positive button of the latest dialog, which must be a MaterialDialog; the delete
     * tests use it to confirm.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void imagePostShowsItsCountsAndCommentsAndItsOwnerDeletesIt() throws Exception {
        // The post belongs to another account, and the reader comments second, so the reader's own
        // comment sits at position 1 in the list.
        String postId = TestServer.newPost("9123456780", "secret2", "image", "Lake at dawn", "31").getString("post_id");
        comment("9988776655", "secret3", postId, "Lovely");
        comment("9876543210", "secret1", postId, "So calm");
        JSONObject reader = TestServer.signIn("9876543210", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostView.class).putExtra("postjason", asSeenBy(reader, postId).toString());
        PostView screen = Robolectric.buildActivity(PostView.class, open).setup().get();
        assertEquals("Ravi Kumar", ((TextView) screen.findViewById(R.id.post_username)).getText().toString());
        assertEquals("Lake at dawn", ((TextView) screen.findViewById(R.id.post_desc)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.comment_count)).getText().toString());
        // The reader does not own the post, so the delete button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.delete_button).getVisibility());
        RecyclerView comments = screen.findViewById(R.id.recyclerView);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);

        // A double tap likes the post (count 1), and the like button then takes it back (count 0).
        TestServer.doubleTap(screen.findViewById(R.id.image));
        waitFor(() -> "1".contentEquals(((TextView) screen.findViewById(R.id.like_count)).getText()));
        screen.findViewById(R.id.like_button).performClick();
        waitFor(() -> "0".contentEquals(((TextView) screen.findViewById(R.id.like_count)).getText()));

        // Installing the messaging app's package gives its share button a target; the chooser
        // wraps the real intent in EXTRA_INTENT.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(TestServer.whatsApp());
        screen.findViewById(R.id.whatsapp_button).performClick();
        Intent toWhatsApp = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertTrue(toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // The server counts each share through that app on the post.
        waitFor(() -> Integer.valueOf(1).equals(postWith(postId).get("whatsapp_share")));
        screen.findViewById(R.id.share_button).performClick();
        Intent shared = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        screen.findViewById(R.id.download_button).performClick();
        waitFor(() -> "Download successful".equals(ShadowToast.getTextOfLatestToast()));
        // Once the picture is gone from the server, each share and the download fail and close their dialog.
        SERVER.media.remove(postWith(postId).get("share_url"));
        int[] buttons = {R.id.share_button, R.id.whatsapp_button, R.id.download_button};
        for (int button : buttons) {
            ShadowToast.reset();
            assertTrue(TestServer.toastOnceClosed(screen.findViewById(button)) != null);
        }
        // Clears queued starts so the next check sees only the comment screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.comment_button).performClick();
        // Advances the main looper two seconds so delayed main-thread work runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Comment.class.getName(), nextActivity().getComponent().getClassName());

        // The reader's own comment under the post: deleting it removes it on the server.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the reader's comment, so it shows a delete button.
        comments.getLayoutManager().findViewByPosition(1).findViewById(R.id.delete).performClick();
        waitFor(() -> commentsOn(postId) == 1 && comments.getAdapter().getItemCount() == 1);

        // Opened without the "url" extra, back just finishes, with no other screen started.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String text = TestServer.newPost("9123456780", "secret2", "text", "Words on a gradient", "21").getString("post_id");
        PostView textScreen = Robolectric.buildActivity(PostView.class, new Intent().putExtra("postjason", asSeenBy(reader, text).toString())).setup().get();
        // Text posts show their description in text_preview instead of a picture, and their
        // download must still succeed.
        TextView words = textScreen.findViewById(R.id.text_preview);
        assertEquals("Words on a gradient", words.getText().toString());
        assertTrue(words.isShown());
        ShadowToast.reset();
        textScreen.findViewById(R.id.download_button).performClick();
        waitFor(() -> "Download successful".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject owner = TestServer.signIn("9123456780", "secret2");
        // The owner's copy of the post with "url" set marks it as opened from a link.
        Intent fromLink = new Intent(RuntimeEnvironment.getApplication(), PostView.class)
                .putExtra("postjason", asSeenBy(owner, postId).toString()).putExtra("url", true);
        PostView own = Robolectric.buildActivity(PostView.class, fromLink).setup().get();
        own.findViewById(R.id.delete_button).performClick();
        confirm();
        waitFor(own::isFinishing);
        // -1 from commentsOn shows the post itself is gone from the server.
        assertEquals(-1, commentsOn(postId));

        // Opened from a link, back leads to the main screen instead of just closing.
        PostView again = Robolectric.buildActivity(PostView.class, fromLink).setup().get();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void videoPostPlaysAndItsOwnerDeletesIt() throws Exception {
        String postId = TestServer.newVideoPost("9988776655", "secret3", "Waves", "22").getString("post_id");
        JSONObject reader = TestServer.signIn("9876543210", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoViewPost.class).putExtra("postjason", asSeenBy(reader, postId).toString());
        VideoViewPost screen = Robolectric.buildActivity(VideoViewPost.class, open).setup().get();
        VideoView player = screen.findViewById(R.id.video_player);
        // Only the folder part of the player's URL is compared; the file name after the last slash
        // is ignored.
        assertEquals(AppStrings.mediaBaseUrl + "upload/video/", player.getUrl().substring(0, player.getUrl().lastIndexOf('/') + 1));
        ((Button) ((StandardVideoController) player.getChildAt(0)).getChildAt(1)).performClick();
        assertTrue(player.isPlaying());
        screen.findViewById(R.id.like_imageview).performClick();
        waitFor(() -> "1".contentEquals(((TextView) screen.findViewById(R.id.text_like)).getText()));
        screen.findViewById(R.id.follow_imageview).performClick();
        waitFor(() -> "following".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.delete_imageview).getVisibility());
        screen.findViewById(R.id.download_imageview).performClick();
        waitFor(() -> "Video downloaded".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(TestServer.whatsApp());
        screen.findViewById(R.id.wa_imageview).performClick();
        assertEquals("com.whatsapp", ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        waitFor(() -> Integer.valueOf(1).equals(postWith(postId).get("whatsapp_share")));
        screen.findViewById(R.id.share_imageview).performClick();
        Intent shared = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        screen.findViewById(R.id.comment_imageview).performClick();
        assertEquals(Comment.class.getName(), nextActivity().getComponent().getClassName());
        // Opened from a notification, back goes to the main screen as well.
        VideoViewPost fromNotification = Robolectric.buildActivity(VideoViewPost.class,
                new Intent(open).putExtra("fromnotification", true)).setup().get();
        fromNotification.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());

        JSONObject owner = TestServer.signIn("9988776655", "secret3");
        Intent own = new Intent(RuntimeEnvironment.getApplication(), VideoViewPost.class).putExtra("postjason", asSeenBy(owner, postId).toString());
        VideoViewPost ownScreen = Robolectric.buildActivity(VideoViewPost.class, own).setup().get();
        ownScreen.findViewById(R.id.delete_imageview).performClick();
        confirm();
        waitFor(ownScreen::isFinishing);
        assertEquals(-1, commentsOn(postId));
    }

    @Test
    public void commentsPageAddAndDelete() throws Exception {
        String postId = TestServer.newPost("9123456780", "secret2", "text", "Talk to me", "21").getString("post_id");
        // 21 comments, one more than the first page holds, so loading must ask for a second page.
        for (int i = 0; i < 21; i++) comment("9988776655", "secret3", postId, "Note " + i);
        TestServer.signIn("9876543210", "secret1");
        Comment screen = Robolectric.buildActivity(Comment.class, new Intent().putExtra("post_id", postId)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The first page holds 20; the list asks for the next as soon as it is laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);

        // Sending with an empty field adds no comment.
        screen.findViewById(R.id.sendButton).performClick();
        assertEquals(21, commentsOn(postId));
        ((EditText) screen.findViewById(R.id.textcommwent)).setText("Mine");
        screen.findViewById(R.id.sendButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        // A successful send clears the input field.
        assertEquals("", ((EditText) screen.findViewById(R.id.textcommwent)).getText().toString());

        // The reader's comment is last, at position 21; scrolling and idling lay out that row so
        // findViewByPosition can return it.
        list.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idle();
        View mine = list.getLayoutManager().findViewByPosition(21);
        // Position 20 is another user's comment, so its delete button is hidden.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(20).findViewById(R.id.delete).getVisibility());
        mine.findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // After deleting, the server is back to the 21 comments written before.
        assertEquals(21, commentsOn(postId));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.comment_username).performClick();
        Intent profile = nextActivity();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        // Tapping a commenter's name opens their profile with that commenter's user id.
        assertEquals("3", profile.getStringExtra("user_id"));
    }

    @Test
    public void aSharedLinkOpensThePostOrTheMainScreen() throws Exception {
        String image = TestServer.newPost("9123456780", "secret2", "image", "Linked picture", "31").getString("post_id");
        String video = TestServer.newVideoPost("9123456780", "secret2", "Linked clip", "31").getString("post_id");
        TestServer.signIn("9876543210", "secret1");
        // Each case holds a post id, the screen expected to open and the link's host; the unknown
        // id "404404" must lead to the main screen.
        String[][] cases = {{image, PostView.class.getName(), "www.feedapp.example"}, {video, VideoViewPost.class.getName(), "www.videoshare.example"},
                {"404404", MainActivity.class.getName(), "www.clipfeed.example"}, {image, PostView.class.getName(), "www.sharehub.example"},
                {video, VideoViewPost.class.getName(), "www.sharedposts.example"}};
        for (String[] link : cases) {
            // A browsable ACTION_VIEW link is resolved through the package manager, so the
            // activity chosen is the one the manifest declares for that link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + link[2] + "?id=sharechat" + link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            android.content.pm.ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            Robolectric.buildActivity(Class.forName(target.name).asSubclass(android.app.Activity.class), intent).setup();
            // Three seconds on the main looper lets the link screen fetch the post and start the
            // next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = nextActivity();
            assertEquals(link[1], next.getComponent().getClassName());
            // The unknown id opens the main screen without a post, so there is nothing to compare.
            if (!link[0].equals("404404")) {
                assertEquals(link[0], new JSONObject(next.getStringExtra("postjason")).getString("post_id"));
                assertTrue(next.getBooleanExtra("url", false));
            }
        }
        assertFalse(SERVER.calls.isEmpty());
        // An expired session answers without a post: the main screen opens.
        TestServer.prefs().edit().putString("login", new JSONObject(TestServer.prefs().getString("login", "{}")).put("token", "expired").toString()).commit();
        Robolectric.buildActivity(Spalsh.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.feedapp.example?id=sharechat" + image))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aLostNetworkShowsAMessageAndKeepsTheComment() throws Exception {
        String postId = TestServer.newPost("9123456780", "secret2", "text", "Quiet", "21").getString("post_id");
        TestServer.signIn("9876543210", "secret1");
        // Set before the screen opens, so the first load of comments fails too.
        SERVER.unreachable = true;
        try {
            Comment screen = Robolectric.buildActivity(Comment.class, new Intent().putExtra("post_id", postId)).setup().get();
            // The progress bar is hidden once the failed load is handled.
            waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("Exception check yout network", ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(R.id.textcommwent)).setText("Still here");
            ShadowToast.reset();
            screen.findViewById(R.id.sendButton).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // A failed send keeps the typed comment in the field.
            assertEquals("Still here", ((EditText) screen.findViewById(R.id.textcommwent)).getText().toString());
        } finally {
            SERVER.unreachable = false;
        }
        // The post must still have no comments once the network is back.
        assertEquals(0, commentsOn(postId));
    }
}
