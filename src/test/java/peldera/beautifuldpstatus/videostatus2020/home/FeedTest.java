package peldera.beautifuldpstatus.videostatus2020.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.material.tabs.TabLayout;

import me.gujun.android.taggroup.TagGroup;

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
import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

import peldera.beautifuldpstatus.videostatus2020.AppApplication;
import peldera.beautifuldpstatus.videostatus2020.HostDownloads;
import peldera.beautifuldpstatus.videostatus2020.Login;
import peldera.beautifuldpstatus.videostatus2020.MainActivity;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.StandInTest;
import peldera.beautifuldpstatus.videostatus2020.TestServer;
import peldera.beautifuldpstatus.videostatus2020.view.Comment;
import peldera.beautifuldpstatus.videostatus2020.view.PostFromTag;
import peldera.beautifuldpstatus.videostatus2020.view.PostView;
import peldera.beautifuldpstatus.videostatus2020.view.VideoViewPost;

/** The home feeds and what a user does on a post in them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends StandInTest {
    /** Main screen on a home tab, once its first page is shown. */
    private static RecyclerView openTab(int tab) {
        // Builds a fresh MainActivity, selects the tab by index and idles the looper so the tab's
        // fragment is attached before the search. Several fragments can hold a list with this id,
        // so shownList returns only the list in the resumed fragment, and the wait lasts until
        // that list has an adapter and at least one laid-out row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.home_tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda store the list it finds, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = TestServer.shownList(main, R.id.posts_recyclerview)) != null
                && list[0].getAdapter() != null && list[0].getChildCount() > 0);
        return list[0];
    }

    /**
     * Counts the server's posts whose language_id equals the given string, such as "2", and, when
     * type is not null, whose type also matches; a null type counts every type. The loop runs
     * while holding the list's own monitor.
     */
    private static int postsIn(String language, String type) {
        int count = 0;
        synchronized (SERVER.posts) {
            for (Map<String, Object> post : SERVER.posts) {
                if (language.equals(post.get("language_id")) && (type == null || type.equals(post.get("type")))) count++;
            }
        }
        return count;
    }

    @Test
    public void popularFeedPagesOnScrollAndReloadsOnPull() throws Exception {
        // Twelve posts in the language signed in with are more than one page of ten, so scrolling
        // has a second page to fetch.
        for (int i = 0; i < 12; i++) TestServer.newPost("9123456780", "secret2", "text", "Thought " + i, "21");
        TestServer.signIn("9876543210", "secret1");
        RecyclerView list = openTab(1);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        // The total is read after the scroll, so the expected size takes in every seeded post;
        // with 15 posts the list grows to 15, and with 30 it stops at 20, the first two pages.
        int total = postsIn("2", null);
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(total, 20));

        TestServer.newPost("9123456780", "secret2", "text", "Fresh thought", "21");
        // The refresh layout is found through the list's parent view; pulling it must drop the
        // list back to its first page of 10, with the newest post at position 0.
        TestServer.pullToRefresh(((View) list.getParent()).findViewById(R.id.refreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView fresh = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.text_preview);
        assertEquals("Fresh thought", fresh.getText().toString());
        assertTrue(fresh.isShown());
    }

    @Test
    public void followingTabShowsOnlyFollowedUsersAndVideoTabIsAGridWithAdSlots() throws Exception {
        TestServer.newPost("9988776655", "secret3", "image", "Meera's picture", "22");
        TestServer.newVideoPost("9988776655", "secret3", "Meera's clip", "22");
        JSONObject login = TestServer.signIn("9876543210", "secret1");
        // Follows user id "3" through the server directly, so the following tab is expected to
        // list only that user's posts under the name checked below.
        TestServer.post("follow_user", new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token")).put("user_id", "3"));
        RecyclerView following = openTab(0);
        for (int i = 0; i < following.getAdapter().getItemCount(); i++) {
            assertEquals("Meera Nair", ((TextView) following.getLayoutManager().findViewByPosition(0).findViewById(R.id.post_username)).getText().toString());
        }

        // Picks a row whose play icon is visible, the video post; if several rows show one, the
        // last of them is kept.
        View clip = null;
        for (int i = 0; i < following.getChildCount(); i++) {
            if (following.getChildAt(i).findViewById(R.id.playvideo).getVisibility() == View.VISIBLE) clip = following.getChildAt(i);
        }
        // Clears the activities queued by earlier steps, so nextActivity returns the one this tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A down event and an up event 50 ms apart at the same point make a single tap; the
        // one-second idle lets any delayed handling of that tap run before the started activity is
        // read.
        clip.findViewById(R.id.image).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        clip.findViewById(R.id.image).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(VideoViewPost.class.getName(), nextActivity().getComponent().getClassName());
        // Once the clip is gone from the server, its share fails and closes its dialog.
        SERVER.media.remove(SERVER.posts.get(SERVER.posts.size() - 1).get("post_content"));
        assertEquals("Fail", TestServer.toastOnceClosed(clip.findViewById(R.id.share_button)));

        // Tab 4 must lay its posts out in a staggered grid.
        RecyclerView videos = openTab(4);
        assertEquals(androidx.recyclerview.widget.StaggeredGridLayoutManager.class, videos.getLayoutManager().getClass());
        int shown = Math.min(postsIn("2", "video"), 10);
        // The expected count adds one ad slot once five videos are shown and another once ten are;
        // 4 videos give 4 items, 7 give 8 and 10 give 12.
        assertEquals(shown + (shown >= 5 ? 1 : 0) + (shown >= 10 ? 1 : 0), videos.getAdapter().getItemCount());
    }

    @Test
    public void trendingShowsThePopularFeedAndItsTags() throws Exception {
        for (int i = 0; i < 11; i++) TestServer.newPost("9123456780", "secret2", "text", "Trend " + i, "32");
        JSONObject login = TestServer.signIn("9876543210", "secret1");
        // Asks the server for its trending list directly; the first entry's sub_category, with
        // underscores turned into spaces, must come first in the application's trending list.
        String top = TestServer.post("search_post", new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token")))
                .getJSONArray("trending").getJSONObject(0).getString("sub_category").replace("_", " ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_trending);
        shadowOf(Looper.getMainLooper()).idle();
        TrendingFragment trending = (TrendingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView list = trending.getView().findViewById(R.id.posts_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        AppApplication app = (AppApplication) main.getApplication();
        assertEquals(top, app.getTrendingList().get(0));
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() > 10);

        // A pull must change the sort order the fragment uses and reload the list from its first
        // page of 10.
        int order = trending.getOrderBy();
        TestServer.pullToRefresh(trending.getView().findViewById(R.id.refreshLayout));
        assertTrue(order != trending.getOrderBy());
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void trendingRecoversFromALostNetwork() throws Exception {
        for (int i = 0; i < 11; i++) TestServer.newPost("9123456780", "secret2", "text", "Trend " + i, "32");
        TestServer.signIn("9876543210", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server is cut off before the trending screen loads, so its first request fails; the
        // test waits for the progress view to go, then checks that a pull made while still offline
        // ends its refreshing state.
        SERVER.unreachable = true;
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_trending);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        RecyclerView list = screen.findViewById(R.id.posts_recyclerview);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        try {
            waitFor(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
            TestServer.pullToRefresh(refresh);
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            SERVER.unreachable = false;
        }
        // Once the server is back, a pull must load the list; the offline scroll then fails its
        // page request, and scrolling to row 9 again must fetch the next page.
        TestServer.pullToRefresh(refresh);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TestServer.scrollOffline(list, 9);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
    }

    @Test
    public void aLostSessionClearsTheLoginAndOpensLogin() {
        // Stores a login with a token the server does not hold, and empty categories and language
        // data.
        TestServer.prefs().edit().putString("login", "{\"user_id\":\"1\",\"token\":\"stale\"}")
                .putString("categories", "[]").putString("arraylang", "{}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rejected session must store a single space as the login, open Login and finish
        // MainActivity.
        assertEquals(Login.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(" ", TestServer.prefs().getString("login", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void actionsOnAFeedRow() throws Exception {
        TestServer.newPost("9123456780", "secret2", "image", "Row actions here", "11");
        TestServer.signIn("9876543210", "secret1");
        // Installs a WhatsApp package, so the row's WhatsApp button targets that package directly.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(TestServer.whatsApp());
        RecyclerView list = openTab(1);
        View row = list.getLayoutManager().findViewByPosition(0);
        // The post made above is the last one in the server's list and is expected first on the
        // popular tab.
        Map<String, Object> post = SERVER.posts.get(SERVER.posts.size() - 1);
        assertEquals("Row actions here", ((TextView) row.findViewById(R.id.post_desc)).getText().toString());

        row.findViewById(R.id.like_button).performClick();
        // The row is looked up again by position inside each wait, since the list may bind a new
        // view for position 0 after the count changes.
        waitFor(() -> "1".contentEquals(((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_count)).getText()));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_button).performClick();
        waitFor(() -> "0".contentEquals(((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_count)).getText()));
        row = list.getLayoutManager().findViewByPosition(0);
        // A double tap on the picture must like the post, bringing the count back to 1, and must
        // start no activity, which the null check after the idle proves.
        TestServer.doubleTap(row.findViewById(R.id.image));
        waitFor(() -> "1".contentEquals(((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_count)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row = list.getLayoutManager().findViewByPosition(0);

        row.findViewById(R.id.save_button).performClick();
        // The server's saves set must gain and then lose the signed-in user's id "1", with the
        // button's favourite state following each tap.
        waitFor(() -> ((java.util.Set<?>) post.get("saves")).contains("1"));
        assertTrue(((MaterialFavoriteButton) row.findViewById(R.id.save_button)).isFavorite());
        row.findViewById(R.id.save_button).performClick();
        waitFor(() -> !((java.util.Set<?>) post.get("saves")).contains("1"));
        assertTrue(!((MaterialFavoriteButton) row.findViewById(R.id.save_button)).isFavorite());

        row.findViewById(R.id.follow_button).performClick();
        // Following shows a toast with the author's name and hides the follow button on that row.
        waitFor(() -> "Started Following ravi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row.findViewById(R.id.follow_button).getVisibility());

        // Sending the report dialog must make the server record a report and close the dialog; the
        // stored reason must equal the wrong-tag button's label.
        row.findViewById(R.id.report_button).performClick();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btnDisplay).performClick();
        waitFor(() -> post.containsKey("reports") && !report.isShowing());
        assertEquals(((RadioButton) report.findViewById(R.id.report_wrong_tag)).getText().toString(), ((java.util.List<Map<?, ?>>) post.get("reports")).get(0).get("reason"));

        row.findViewById(R.id.whatsapp_button).performClick();
        // The share comes wrapped in a chooser intent; the inner intent's image URI must be
        // readable through the content resolver and hold bytes.
        Intent shared = nextActivity();
        Intent toWhatsApp = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        Uri image = toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // The server counts each WhatsApp share; one share must bring it to 1.
        waitFor(() -> Integer.valueOf(1).equals(post.get("whatsapp_share")));
        // The general share names no package and its text must end with the post's description.
        row.findViewById(R.id.share_button).performClick();
        Intent toAnyApp = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(null, toAnyApp.getPackage());
        assertTrue(toAnyApp.getStringExtra(Intent.EXTRA_TEXT).endsWith("Row actions here"));

        // A download must report success and leave at least one file in the "Beautiful" folder of
        // external storage.
        row.findViewById(R.id.download_buttonitem).performClick();
        waitFor(() -> "Download successful".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Beautiful").listFiles();
        assertTrue(saved.length > 0);
        // Once the picture is gone from the server, a download or a share fails and closes its dialog.
        SERVER.media.remove(post.get("share_url"));
        assertEquals("Fail", TestServer.toastOnceClosed(row.findViewById(R.id.download_buttonitem)));
        // With the picture gone, a download reports "Fail" but a share reports the network
        // message.
        assertEquals("Exception check your network", TestServer.toastOnceClosed(row.findViewById(R.id.share_button)));

        row.findViewById(R.id.comment_button).performClick();
        // The comment screen is checked only after two seconds of looper time, and it must receive
        // the post's id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent comment = nextActivity();
        assertEquals(Comment.class.getName(), comment.getComponent().getClassName());
        assertEquals(post.get("post_id"), comment.getStringExtra("post_id"));

        row.findViewById(R.id.image_holder).performClick();
        Intent open = nextActivity();
        assertEquals(PostView.class.getName(), open.getComponent().getClassName());
        assertEquals(post.get("post_id"), new JSONObject(open.getStringExtra("postjason")).getString("post_id"));

        // Tapping the author's picture must pass the author's id, "2", to the activity started.
        row.findViewById(R.id.post_user_image).performClick();
        assertEquals("2", nextActivity().getStringExtra("user_id"));

        TagGroup tags = row.findViewById(R.id.tag_group);
        // The first tag chip must open PostFromTag with that tag's id, 11, and its name.
        tags.getChildAt(0).performClick();
        Intent tag = nextActivity();
        assertEquals(PostFromTag.class.getName(), tag.getComponent().getClassName());
        assertEquals("11", tag.getStringExtra("tagid"));
        assertEquals("love quotes", tag.getStringExtra("name"));
    }

    @Test
    public void aLostNetworkShowsAMessageAndPullingToRefreshRecovers() throws Exception {
        for (int i = 0; i < 12; i++) TestServer.newPost("9123456780", "secret2", "text", "Offline " + i, "21");
        TestServer.signIn("9876543210", "secret1");
        RecyclerView list = openTab(1);
        // While the server is unreachable, a like and a page request must each show the network
        // message, and the list must keep its 10 rows.
        SERVER.unreachable = true;
        try {
            list.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_button).performClick();
            waitFor(() -> "Exception check your network".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            list.scrollToPosition(9);
            waitFor(() -> "Exception check your network".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(10, list.getAdapter().getItemCount());
        } finally {
            SERVER.unreachable = false;
        }
        // The failed page is asked for again on the next scroll.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(9);
        int total = postsIn("2", null);
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(total, 20));
        // A pull made offline must still end its refreshing state; a pull made back online must
        // reset the list to 10, and paging must then work again.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        SERVER.unreachable = true;
        try {
            TestServer.pullToRefresh(refresh);
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            SERVER.unreachable = false;
        }
        TestServer.pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(total, 20));
    }

    @Test
    public void typeAndCategoryTabsShowTheirOwnPosts() throws Exception {
        TestServer.newPost("9123456780", "secret2", "image", "Pic of success", "31");
        TestServer.newPost("9123456780", "secret2", "text", "Words of love", "11");
        TestServer.newVideoPost("9123456780", "secret2", "Clip of friends", "21");
        TestServer.signIn("9876543210", "secret1");
        // Each pair holds a tab index and a description the first row of that tab must show;
        // post_desc and text_preview are joined because a text post's words show in its preview,
        // and only position 0 is checked.
        String[][] tabs = {{"2", "Pic of success"}, {"3", "Words of love"}, {"5", "Words of love"}, {"7", "Pic of success"}};
        for (String[] tab : tabs) {
            View row = openTab(Integer.parseInt(tab[0])).getLayoutManager().findViewByPosition(0);
            String shown = ((TextView) row.findViewById(R.id.post_desc)).getText() + "|" + ((TextView) row.findViewById(R.id.text_preview)).getText();
            assertTrue(tab[0] + ": " + shown, shown.contains(tab[1]));
        }
    }
}
