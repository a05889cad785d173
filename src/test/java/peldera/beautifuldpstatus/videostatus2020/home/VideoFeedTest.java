/*
 * Exercises the video tab's grid on the main screen and VerticalPagerActivity, the pager the grid
 * opens, against TestServer's SERVER. Tests seed video posts, sign in, and either reach the pager
 * from a grid cell or build it from a search_post reply, passing the reply rows as JsonArray, the
 * start index as position and the request body as bitmapjson. Likes, shares, follows and deletes
 * are checked both on screen and in SERVER's post maps, and removing a clip from SERVER.media
 * makes the next share or download end in a Fail toast. HostDownloads is installed as a
 * Robolectric shadow for every test here.
 */
package peldera.beautifuldpstatus.videostatus2020.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import peldera.beautifuldpstatus.videostatus2020.AppStrings;
import peldera.beautifuldpstatus.videostatus2020.HostDownloads;
import peldera.beautifuldpstatus.videostatus2020.MainActivity;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.StandInTest;
import peldera.beautifuldpstatus.videostatus2020.TestServer;
import peldera.beautifuldpstatus.videostatus2020.VerticalPagerActivity;
import peldera.beautifuldpstatus.videostatus2020.view.Comment;

/** The video tab's grid and the vertical video pager it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFeedTest extends StandInTest {
    /**
     * The post most recently added to SERVER; tests call it right after creating a post to keep
     * that post's map. Throws IndexOutOfBoundsException when SERVER holds no posts.
     */
    private static Map<String, Object> latestPost() {
        return SERVER.posts.get(SERVER.posts.size() - 1);
    }

    @Test
    public void gridLikesSharesAndOpensThePager() throws Exception {
        // before is the index the first clip made here takes in SERVER.posts, read at the end as
        // the oldest of these clips.
        int before = SERVER.posts.size();
        // Twenty older clips plus Grid clip make 21 video posts under tag 31, with Grid clip the
        // newest.
        for (int i = 0; i < 20; i++) TestServer.newVideoPost("9123456780", "secret2", "Older clip " + i, "31");
        TestServer.newVideoPost("9123456780", "secret2", "Grid clip", "31");
        Map<String, Object> post = latestPost();
        TestServer.signIn("9876543210", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.home_tabs)).getTabAt(4).select();
        // Tab 4 of the home tabs holds the video grid; idling lets its fragment attach before
        // shownList looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> (grid[0] = TestServer.shownList(main, R.id.posts_recyclerview)) != null && grid[0].getChildCount() > 0);
        // Scrolling to the last row of the first load asks for the next page; returning to row 0
        // and idling lays out the newest clip's cell again.
        int firstPage = grid[0].getAdapter().getItemCount();
        TestServer.scrollOffline(grid[0], firstPage - 1);
        grid[0].scrollToPosition(firstPage - 1);
        waitFor(() -> grid[0].getAdapter().getItemCount() > firstPage);
        grid[0].scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid[0].getLayoutManager().findViewByPosition(0);

        // A like is expected to show 1 in textview_share and to add "1" to the post's likes set on
        // the server.
        cell.findViewById(R.id.like_button).performClick();
        waitFor(() -> "1".contentEquals(((TextView) cell.findViewById(R.id.textview_share)).getText()));
        assertTrue(((java.util.Set<?>) post.get("likes")).contains("1"));

        // The WhatsApp share is counted on the server, raising whatsapp_share to 1.
        cell.findViewById(R.id.image_whatapp).performClick();
        waitFor(() -> Integer.valueOf(1).equals(post.get("whatsapp_share")));
        // Once the clip is gone from the server, its share fails and closes its dialog.
        SERVER.media.remove(post.get("post_content"));
        assertEquals("Fail", TestServer.toastOnceClosed(cell.findViewById(R.id.image_whatapp)));

        // Earlier clicks may have queued started activities; clearing them makes the next one read
        // the pager intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        cell.findViewById(R.id.imageset).performClick();
        Intent pager = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VerticalPagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager opens at position 0 with the grid's rows as JSON, so its first row is Grid
        // clip.
        assertEquals(0, pager.getIntExtra("position", -1));
        assertEquals(post.get("post_id"), new org.json.JSONArray(pager.getStringExtra("JsonArray")).getJSONObject(0).getString("post_id"));

        // The pager goes on from the grid's second page with the third: its first post is the oldest made here.
        VerticalPagerActivity screen = Robolectric.buildActivity(VerticalPagerActivity.class, pager).setup().get();
        RecyclerView pages = screen.findViewById(R.id.viewpager);
        // shown is the pager's row count before the next load; scrolling to index shown then lays
        // out the first newly loaded page, whose player URL is the media base URL plus the content
        // path of the post at index before.
        int shown = pages.getAdapter().getItemCount();
        pages.scrollToPosition(shown - 1);
        waitFor(() -> pages.getAdapter().getItemCount() > shown);
        pages.scrollToPosition(shown);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView player = pages.getLayoutManager().findViewByPosition(shown).findViewById(R.id.video_player);
        assertEquals(AppStrings.mediaBaseUrl + SERVER.posts.get(before).get("post_content"), player.getUrl());
    }

    @Test
    public void thePagerPlaysPagesAndActsOnThem() throws Exception {
        // Eleven clips by another user, then one by the signed-in user, which is the newest and so
        // row 0 of the search reply.
        for (int i = 0; i < 11; i++) TestServer.newVideoPost("9123456780", "secret2", "Clip " + i, "31");
        JSONObject login = TestServer.signIn("9988776655", "secret3");
        TestServer.newVideoPost("9988776655", "secret3", "My own clip", "31");
        Map<String, Object> own = latestPost();
        JSONObject body = new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token"))
                .put("language_id", 2).put("order_by", 0).put("type", "video").put("page", 0);
        // The same body fetches the first page here and is handed to the pager as bitmapjson: page
        // 0, type video, language 2, order 0.
        org.json.JSONArray firstPage = TestServer.post("search_post", body).getJSONArray("data");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerticalPagerActivity.class)
                .putExtra("JsonArray", firstPage.toString()).putExtra("position", 0).putExtra("bitmapjson", body.toString());
        VerticalPagerActivity screen = Robolectric.buildActivity(VerticalPagerActivity.class, intent).setup().get();
        RecyclerView pages = screen.findViewById(R.id.viewpager);
        View page = pages.getLayoutManager().findViewByPosition(0);
        VideoView player = page.findViewById(R.id.video_player);
        assertEquals(AppStrings.mediaBaseUrl + own.get("post_content"), player.getUrl());
        // The controller's second child is a button; clicking it starts playback.
        StandardVideoController controller = (StandardVideoController) player.getChildAt(0);
        ((Button) controller.getChildAt(1)).performClick();
        assertTrue(player.isPlaying());

        page.findViewById(R.id.like_imageview).performClick();
        waitFor(() -> "1".contentEquals(((TextView) page.findViewById(R.id.text_like)).getText()));
        page.findViewById(R.id.comment_imageview).performClick();
        assertEquals(Comment.class.getName(), nextActivity().getComponent().getClassName());

        // Scrolling half a page away pauses the player.
        pages.scrollBy(0, pages.getHeight() / 2);
        assertTrue(!player.isPlaying());
        // Scrolling to the last row of the first reply makes the pager load more.
        TestServer.scrollOffline(pages, firstPage.length() - 1);
        pages.scrollToPosition(firstPage.length() - 1);
        waitFor(() -> pages.getAdapter().getItemCount() > firstPage.length());

        // page still holds page 0's view, the user's own clip; confirming the delete dialog
        // finishes the pager and removes that post from SERVER.posts.
        page.findViewById(R.id.delete_imageview).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertTrue(!SERVER.posts.contains(own));
    }

    @Test
    public void thePagerFollowsDownloadsSharesAndCloses() throws Exception {
        TestServer.newVideoPost("9123456780", "secret2", "Ravi's clip", "31");
        Map<String, Object> post = latestPost();
        JSONObject login = TestServer.signIn("9876543210", "secret1");
        // Installing a package presented as WhatsApp lets the WhatsApp button aim its share at
        // com.whatsapp.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(TestServer.whatsApp());
        JSONObject body = new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token"))
                .put("language_id", 2).put("order_by", 0).put("type", "video").put("page", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerticalPagerActivity.class).putExtra("position", 0)
                .putExtra("JsonArray", TestServer.post("search_post", body).getJSONArray("data").toString()).putExtra("bitmapjson", body.toString());
        VerticalPagerActivity screen = Robolectric.buildActivity(VerticalPagerActivity.class, intent).setup().get();
        View page = ((RecyclerView) screen.findViewById(R.id.viewpager)).getLayoutManager().findViewByPosition(0);

        // Following shows the toast following and hides the follow button.
        page.findViewById(R.id.follow_imageview).performClick();
        waitFor(() -> "following".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.follow_imageview).getVisibility());

        // A download toasts and writes a file under Beautiful in the external storage directory.
        page.findViewById(R.id.download_imageview).performClick();
        waitFor(() -> "Video downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Beautiful").listFiles().length > 0);

        page.findViewById(R.id.wa_imageview).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT; the WhatsApp one names the
        // package and carries the video as EXTRA_STREAM.
        Intent toWhatsApp = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertTrue(toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        waitFor(() -> Integer.valueOf(1).equals(post.get("whatsapp_share")));
        page.findViewById(R.id.share_imageview).performClick();
        Intent shared = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        assertEquals(null, shared.getPackage());
        // Once the clip is gone from the server, a download fails and closes its dialog.
        SERVER.media.remove(post.get("post_content"));
        assertEquals("Fail", TestServer.toastOnceClosed(page.findViewById(R.id.download_imageview)));

        // The back button finishes the pager.
        page.findViewById(R.id.back_imageview).performClick();
        assertTrue(screen.isFinishing());
    }
}
