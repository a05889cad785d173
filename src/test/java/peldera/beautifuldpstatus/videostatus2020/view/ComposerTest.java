/*
 * Robolectric tests that drive the text, image and video post composers through their views and
 * check what arrives in the in-process test server's post list. Each test signs in first, reads
 * the size of SERVER.posts before pressing the post button, then waits for a new entry and checks
 * its fields; media bytes are fetched back with TestServer.media using the name stored on the
 * post. Other tests cover input checks that must send no request, and refused or offline uploads
 * that must give the post button back. SERVER is shared static state, so its offline flag is reset
 * in finally blocks.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import peldera.beautifuldpstatus.videostatus2020.Foreground.MyForeGroundServiceKotlin;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.TestServer;

/** The post composers: text, image and video posts with their tags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposerTest {
    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each composer finds a stored login; the text test's expected
        // user_id of "1" comes from this account.
        TestServer.signIn("9876543210", "secret1");
    }

    /**
     * Callers must read the post count before the click that starts the upload; a count taken
     * afterwards could already include the new post, and then the condition would never become
     * true.
     */
    private static Map<String, Object> awaitNewPost(int before) {
        waitFor(() -> SERVER.posts.size() > before);
        return SERVER.posts.get(SERVER.posts.size() - 1);
    }

    /** Taps the tag with that name in the first row of a list of tag groups. */
    private static void tapTag(RecyclerView list, String name) {
        // Tags come from the adapter, so this waits until it has items and at least one row is
        // laid out; getChildAt(0) below would return null on an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        TagGroup group = list.getChildAt(0).findViewById(R.id.tag_group);
        // Only the TagGroup in the first row is searched; contentEquals compares the name with the
        // CharSequence from getText, which need not be a String.
        for (int i = 0; i < group.getChildCount(); i++) {
            View tag = group.getChildAt(i);
            if (tag instanceof TextView && name.contentEquals(((TextView) tag).getText())) {
                tag.performClick();
                return;
            }
        }
        // Reached only when no child's text matches, so a missing tag fails with its name instead
        // of passing silently.
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void textPostWithAHashTagFromThePopup() throws Exception {
        PostText screen = Robolectric.buildActivity(PostText.class).setup().get();
        assertEquals("Post text", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        EditText description = screen.findViewById(R.id.descriptiontext);
        description.setText("Rise and shine ");
        // Moving the caret to the end means the appended "#good" is typed after the existing text,
        // which is what should open the suggestion popup checked next.
        description.setSelection(description.length());
        description.getText().append("#good");
        // The popup's content view is used as the tag list below.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        tapTag((RecyclerView) popup.getContentView(), "good_morning");
        // Choosing "good_morning" replaces the partial "#good" instead of adding to it: "Rise and
        // shine #good" becomes "Rise and shine #good_morning".
        assertEquals("Rise and shine #good_morning", description.getText().toString());

        // Picks a background before posting; the "5" asserted for color further down depends on
        // this click.
        screen.findViewById(R.id.fab5).performClick();
        int before = SERVER.posts.size();
        screen.findViewById(R.id.postimage).performClick();

        Map<String, Object> post = awaitNewPost(before);
        assertEquals("text", post.get("type"));
        assertEquals("1", post.get("user_id"));
        assertEquals("Rise and shine #good_morning", post.get("description"));
        assertEquals("32", post.get("tag_id"));
        assertEquals("5", post.get("color"));
        // share_url names the rendered picture on the server; decoding it proves it is an image,
        // and its width matching image_holder's on-screen width shows the post is drawn from that
        // view.
        BufferedImage rendered = ImageIO.read(new ByteArrayInputStream(TestServer.media((String) post.get("share_url"))));
        assertEquals(screen.findViewById(R.id.image_holder).getWidth(), rendered.getWidth());
        // The screen finishes only after a successful upload, so the toast is checked once it is
        // finishing.
        waitFor(screen::isFinishing);
        assertEquals("Post added successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagePostCroppedAndTaggedInTheDialog() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // The picked file must exist on disk, because the crop result below is expected to delete
        // it.
        Files.write(picked.toPath(), TestServer.png(8));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostImage.class)
                .putExtra("imaguri", Uri.fromFile(picked).toString());
        PostImage screen = Robolectric.buildActivity(PostImage.class, start).setup().get();
        assertEquals("Post image", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());

        screen.findViewById(R.id.cropButton).performClick();
        // The crop button starts the crop activity for a result; the test takes that intent rather
        // than running the activity.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen's part (its native cropper does not load here): it writes the output.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A different PNG is written to the crop's output file, so the screen goes on with the
        // cropped file rather than the original.
        byte[] cropped = TestServer.png(6);
        Files.write(new File(output.getPath()).toPath(), cropped);
        // Returns RESULT_OK with the same output URI, as a finished crop would.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // A successful crop removes the originally picked file.
        assertFalse(picked.exists());

        ((EditText) screen.findViewById(R.id.descriptiontext)).setText("Forever yours");
        int before = SERVER.posts.size();
        // On the image composer the post button opens a tag dialog; the upload starts only once a
        // tag is tapped in it.
        screen.findViewById(R.id.postimage).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        assertTrue(tags.isShowing());
        tapTag(tags.findViewById(R.id.posts_recyclerview), "romantic");

        Map<String, Object> post = awaitNewPost(before);
        assertEquals("image", post.get("type"));
        assertEquals("12", post.get("tag_id"));
        // The dialog is dismissed by the time the post has been sent.
        assertFalse(tags.isShowing());
        // Image posts keep the picture under post_content, not under share_url as text posts do.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(TestServer.media((String) post.get("post_content"))));
        // Robolectric's MediaStore hands the screen a blank picture, so only the form is checked.
        assertNotNull(sent);
    }

    @Test
    public void videoPostTaggedFromATagPageUploadsInTheBackground() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // 3000 bytes of a repeating 0..255 pattern, since the cast wraps at 256; the upload is
        // later compared byte for byte.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(video.toPath(), bytes);
        // "uses" with "tagid" and "name" preset the tag, so posting skips the tag dialog; compare
        // the check test, where no tag makes the dialog appear.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostVideo.class)
                .putExtra("imaguri", Uri.fromFile(video).toString()).putExtra("filePath", video.getPath())
                .putExtra("uses", true).putExtra("tagid", "31").putExtra("name", "success");
        PostVideo screen = Robolectric.buildActivity(PostVideo.class, start).setup().get();
        assertEquals("Post video", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        VideoView player = screen.findViewById(R.id.player);
        // Playback starts on open; each tap on the frame toggles it, and a pause shows the
        // playpouse overlay.
        assertTrue(player.isPlaying());
        FrameLayout frame = screen.findViewById(R.id.playerFrame);
        frame.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playpouse).getVisibility());
        frame.performClick();
        assertTrue(player.isPlaying());

        ((EditText) screen.findViewById(R.id.descriptiontext)).setText("Never give up");
        screen.findViewById(R.id.postimage).performClick();
        // The video screen finishes at once and leaves the upload to a started service.
        assertTrue(screen.isFinishing());
        // Robolectric only records the service start; nothing runs until the service is built
        // below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Counted before the service starts, because the service is what sends the post.
        int before = SERVER.posts.size();
        // The system's part: it creates the started service and hands it the intent.
        ServiceController<MyForeGroundServiceKotlin> controller = Robolectric.buildService(MyForeGroundServiceKotlin.class, service).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(controller.get());
        // A foreground notification is posted while the upload runs.
        assertNotNull(shadow.getLastForegroundNotification());

        Map<String, Object> post = awaitNewPost(before);
        assertEquals("video", post.get("type"));
        assertEquals("31", post.get("tag_id"));
        assertEquals("Never give up", post.get("description"));
        assertArrayEquals(bytes, TestServer.media((String) post.get("post_content")));
        // The service leaves the foreground once the upload has finished.
        waitFor(shadow::isForegroundStopped);
    }

    @Test
    public void mistakesTheScreensCheckSendNothing() {
        // No extras and no description, so the first click must stop at the description check.
        PostText text = Robolectric.buildActivity(PostText.class).setup().get();
        // SERVER.calls records every request; comparing its size further down proves neither
        // screen contacted the server.
        int calls = SERVER.calls.size();
        text.findViewById(R.id.postimage).performClick();
        assertEquals("Add a description first", ShadowToast.getTextOfLatestToast());

        // The URI names no real file; only the description check runs here.
        PostVideo video = Robolectric.buildActivity(PostVideo.class, new Intent().putExtra("imaguri", "file:///none.mp4")).setup().get();
        video.findViewById(R.id.postimage).performClick();
        assertEquals("Add a description first", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, SERVER.calls.size());

        ((EditText) video.findViewById(R.id.descriptiontext)).setText("No tag yet");
        // With a description but no preset tag, the video screen asks for a tag in a dialog and
        // neither finishes nor starts the upload service.
        video.findViewById(R.id.postimage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(video.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The image composer's tag dialog closed without a tag leaves the post button to try again.
        PostImage image = Robolectric.buildActivity(PostImage.class, new Intent().putExtra("imaguri", "file:///none.png")).setup().get();
        ((EditText) image.findViewById(R.id.descriptiontext)).setText("No tag yet");
        image.findViewById(R.id.postimage).performClick();
        // Cancelling the dialog without choosing a tag must leave the post button usable.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(View.VISIBLE, image.findViewById(R.id.postimage).getVisibility());
    }

    @Test
    public void aRefusedPostShowsTheServersMessage() throws Exception {
        // Stores a login whose token the server refuses, so the post is rejected with the server's
        // message.
        TestServer.prefs().edit().putString("login", "{\"user_id\":\"1\",\"token\":\"stale\"}").commit();
        // A preset tag lets the text screen post straight away, without asking for a tag.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostText.class)
                .putExtra("uses", true).putExtra("tagid", "11").putExtra("name", "love_quotes");
        PostText screen = Robolectric.buildActivity(PostText.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.descriptiontext)).setText("Hello");
        int before = SERVER.posts.size();
        screen.findViewById(R.id.postimage).performClick();
        waitFor(() -> "Session expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the screen stays open, so the post can be sent again.
        assertFalse(screen.isFinishing());

        // Each composer gives its post button back after a refusal and after a lost network.
        File picked = new File(Environment.getExternalStorageDirectory(), "refused.png");
        Files.write(picked.toPath(), TestServer.png(8));
        // new Intent(start) keeps the preset tag extras, and setClass points the copy at the image
        // composer.
        PostImage image = Robolectric.buildActivity(PostImage.class, new Intent(start).setClass(RuntimeEnvironment.getApplication(), PostImage.class)
                .putExtra("imaguri", Uri.fromFile(picked).toString())).setup().get();
        ((EditText) image.findViewById(R.id.descriptiontext)).setText("Hello");
        Activity[] composers = {screen, image};
        try {
            for (Activity composer : composers) {
                // Each composer is tried twice: first refused for the stale token, then with the
                // server unreachable.
                for (boolean offline : new boolean[]{false, true}) {
                    SERVER.unreachable = offline;
                    // Clearing the toast makes the wait below need a fresh toast from this click.
                    ShadowToast.reset();
                    composer.findViewById(R.id.postimage).performClick();
                    // The button being visible again is what lets the next round press it.
                    waitFor(() -> ShadowToast.getTextOfLatestToast() != null && composer.findViewById(R.id.postimage).getVisibility() == View.VISIBLE);
                }
            }
        } finally {
            // SERVER is static, so the offline flag is restored even when an assertion fails.
            SERVER.unreachable = false;
        }
        // No round in the loop may have added a post.
        assertEquals(before, SERVER.posts.size());
    }
}
