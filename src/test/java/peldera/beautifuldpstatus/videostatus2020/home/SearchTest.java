/*
 * Drives the main screen's search tab, the category grid and the screens it opens, and the post
 * list of one tag, through Robolectric against the shared TestServer SERVER. Each test seeds
 * SERVER with posts or users, signs a user in, builds an activity, then clicks, types or scrolls
 * and uses waitFor until lists, views or toasts match. Screens are chained by reading the intent
 * the last click started with nextActivity and building the next activity from it. Where
 * SERVER.unreachable is set, a finally block clears it so a failed wait does not leave the static
 * server offline for later tests.
 */
package peldera.beautifuldpstatus.videostatus2020.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import peldera.beautifuldpstatus.videostatus2020.MainActivity;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.StandInTest;
import peldera.beautifuldpstatus.videostatus2020.TestServer;
import peldera.beautifuldpstatus.videostatus2020.view.CategoryTag;
import peldera.beautifuldpstatus.videostatus2020.view.PostFromTag;
import peldera.beautifuldpstatus.videostatus2020.view.PostImage;
import peldera.beautifuldpstatus.videostatus2020.view.PostText;
import peldera.beautifuldpstatus.videostatus2020.view.PostVideo;
import peldera.beautifuldpstatus.videostatus2020.view.ProfileView;

/** Search, the categories, the tags of a category and the posts of a tag (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchTest extends StandInTest {
    /**
     * Switches the bottom navigation to item and returns the fragment then held in main_container;
     * idling the main looper first lets the switch finish, so the lookup sees the fragment for
     * item rather than one from before the switch.
     */
    private static Fragment open(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void searchFillsPostsUsersAndTagsAndPagesPosts() throws Exception {
        // Twenty-two text posts share the word monsoon and tag 21, so the search below is expected
        // to fill the list in three loads: 10 rows, then 20, then 22.
        for (int i = 0; i < 22; i++) TestServer.newPost("9123456780", "secret2", "text", "Monsoon walk " + i, "21");
        TestServer.signIn("9876543210", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = open(main, R.id.nav_search).getView();
        // With the search box still empty, a click must only start an animation on the text field;
        // the unchanged call count shows no request reached SERVER.
        int calls = SERVER.calls.size();
        search.findViewById(R.id.searchButton).performClick();
        assertNotNull(search.findViewById(R.id.searchText).getAnimation());
        assertEquals(calls, SERVER.calls.size());

        ((EditText) search.findViewById(R.id.searchText)).setText("monsoon");
        search.findViewById(R.id.searchButton).performClick();
        RecyclerView posts = search.findViewById(R.id.postList);
        // The adapter stays null until the first reply arrives, so the wait checks it before
        // counting rows.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutpost).getVisibility());
        // Pages follow the search that was sent, not words typed since.
        ((EditText) search.findViewById(R.id.searchText)).setText("unsent words");
        // Each scroll to the last loaded row asks for one more page: 10 rows grow to 20, and
        // scrolling to row 19 grows them to 22.
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        waitFor(() -> posts.getAdapter().getItemCount() == 20);
        posts.scrollToPosition(19);
        waitFor(() -> posts.getAdapter().getItemCount() == 22);
        // A new search pages from its start again.
        ((EditText) search.findViewById(R.id.searchText)).setText("monsoon");
        search.findViewById(R.id.searchButton).performClick();
        // Only a first page of 10 is shown after the new search, so the earlier 22 rows were
        // replaced rather than appended to.
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        posts.scrollToPosition(9);
        waitFor(() -> posts.getAdapter().getItemCount() == 20);

        ((EditText) search.findViewById(R.id.searchText)).setText("ravi");
        // Pressing Enter in the field also sends the search, here for ravi, and exactly one user
        // is expected back.
        search.findViewById(R.id.searchText).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        RecyclerView users = search.findViewById(R.id.usersList);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1);
        // userrtag makes the users layout visible; the idle lets its rows be laid out before row 0
        // is read.
        search.findViewById(R.id.userrtag).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutuser).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking a user's picture starts ProfileView with that user's id as a string extra, here
        // "2".
        users.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_image).performClick();
        Intent profile = nextActivity();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("user_id"));

        ((EditText) search.findViewById(R.id.searchText)).setText("dosti");
        search.findViewById(R.id.searchButton).performClick();
        RecyclerView tags = search.findViewById(R.id.tagsList);
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() == 1);
        // taguser shows the tags list; its single row for dosti must show a post image and open
        // PostFromTag with tag id 22.
        search.findViewById(R.id.taguser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tag = tags.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, tag.findViewById(R.id.postimage).getVisibility());
        tag.findViewById(R.id.tagtext).performClick();
        Intent tagPage = nextActivity();
        assertEquals(PostFromTag.class.getName(), tagPage.getComponent().getClassName());
        assertEquals("22", tagPage.getStringExtra("tagid"));

        // A reply that comes after the user left the search is taken without a crash.
        RecyclerView.Adapter<?> shownTags = tags.getAdapter();
        // Keeping the shown adapter lets the wait tell when a late reply installs a new one; the
        // search is resent with dosti still typed, and the tab is switched to trending right after
        // sending it.
        search.findViewById(R.id.searchButton).performClick();
        open(main, R.id.nav_trending);
        waitFor(() -> tags.getAdapter() != shownTags);
    }

    @Test
    public void categoriesOpenTheirTagPagesAndATagsPosts() throws Exception {
        // One image post under tag 21 gives the best friends tag something to list on its posts
        // screen.
        TestServer.newPost("9123456780", "secret2", "image", "Best friends forever", "21");
        TestServer.signIn("9876543210", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View categories = open(main, R.id.nav_category).getView();
        RecyclerView grid = categories.findViewById(R.id.posts_recyclerview);
        // The category grid is expected to lay out three cards, with Friendship at position 1.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals("Friendship", ((TextView) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.categoryname)).getText().toString());
        // A pull to refresh must end with its spinner stopped; the card is clicked only after that
        // reload has finished.
        TestServer.pullToRefresh(categories.findViewById(R.id.refreshLayout));
        waitFor(() -> !((SwipeRefreshLayout) categories.findViewById(R.id.refreshLayout)).isRefreshing());
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.card_image).performClick();
        Intent category = nextActivity();
        assertEquals(CategoryTag.class.getName(), category.getComponent().getClassName());

        // CategoryTag is built from the intent the card click started, so it gets the extras the
        // grid passed.
        CategoryTag tagsScreen = Robolectric.buildActivity(CategoryTag.class, category).setup().get();
        TabLayout tabs = tagsScreen.findViewById(R.id.tablayout_id);
        // One tab per category is expected: the toolbar title follows the selected tab, Friendship
        // at first and Motivation for tab 2 once the looper idles.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Friendship", ((Toolbar) tagsScreen.findViewById(R.id.toolbar)).getTitle().toString());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Motivation", ((Toolbar) tagsScreen.findViewById(R.id.toolbar)).getTitle().toString());
        tabs.getTabAt(1).select();
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] tagList = new RecyclerView[1];
        // shownList is asked again on each wait pass because tab 1's list may not be created yet;
        // two tag rows are expected.
        waitFor(() -> (tagList[0] = TestServer.shownList(tagsScreen, R.id.posts_recyclerview)) != null && tagList[0].getChildCount() == 2);
        TextView first = tagList[0].getLayoutManager().findViewByPosition(0).findViewById(R.id.tagtext);
        first.performClick();
        Intent tagIntent = nextActivity();
        assertEquals("21", tagIntent.getStringExtra("tagid"));
        assertEquals("best friends", tagIntent.getStringExtra("name"));

        // The tag's posts screen is built from the tag row's intent, and its toolbar title matches
        // the name extra.
        PostFromTag tagPosts = Robolectric.buildActivity(PostFromTag.class, tagIntent).setup().get();
        assertEquals("best friends", ((Toolbar) tagPosts.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = tagPosts.findViewById(R.id.posts_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The floating button opens a dialog of post kinds; text_post starts PostText with uses
        // true and the tag id 21.
        tagPosts.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_post).performClick();
        Intent text = nextActivity();
        assertEquals(PostText.class.getName(), text.getComponent().getClassName());
        assertTrue(text.getBooleanExtra("uses", false));
        assertEquals("21", text.getStringExtra("tagid"));
        tagPosts.findViewById(R.id.fab).performClick();
        // image_post first starts a picker for a result; handing back a file URI with RESULT_OK
        // leads on to PostImage, which receives the tag name.
        ShadowDialog.getLatestDialog().findViewById(R.id.image_post).performClick();
        Intent pick = shadowOf(tagPosts).getNextStartedActivityForResult().intent;
        shadowOf(tagPosts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/pic.png")));
        Intent image = nextActivity();
        assertEquals(PostImage.class.getName(), image.getComponent().getClassName());
        assertEquals("best friends", image.getStringExtra("name"));
    }

    @Test
    @Config(qualifiers = "w411dp-h480dp")
    public void usersAndTagsPageOnScrolling() throws Exception {
        // Eleven users; the phone numbers run from 9000000010 to 9000000020, as 10 + i fills the
        // last two digits.
        for (int i = 0; i < 11; i++) TestServer.newUser("Kiran Fan " + i, "90000000" + (10 + i));
        TestServer.signIn("9876543210", "secret1");
        View search = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_search).getView();
        // Queries pair by index with a result list and the tab that shows it: kiran with usersList
        // and userrtag, quotes with tagsList and taguser.
        String[] queries = {"kiran", "quotes"};
        int[][] lists = {{R.id.usersList, R.id.userrtag}, {R.id.tagsList, R.id.taguser}};
        for (int i = 0; i < queries.length; i++) {
            ((EditText) search.findViewById(R.id.searchText)).setText(queries[i]);
            search.findViewById(R.id.searchButton).performClick();
            RecyclerView shown = search.findViewById(lists[i][0]);
            // Both lists are expected to show a first page of 10 and to reach 11 once row 9, the
            // last loaded, is scrolled to.
            waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 10);
            search.findViewById(lists[i][1]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown.scrollToPosition(9);
            waitFor(() -> shown.getAdapter().getItemCount() == 11);
        }
    }

    /** The device's media store, as far as a picked video goes: its file path. */
    public static class PickedVideos extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(new Object[]{"/sdcard/Movies" + uri.getPath()});
            return cursor;
        }
        /**
         * Every URI reports video/mp4; insert, delete and update change nothing.
         */
        @Override public String getType(android.net.Uri uri) { return "video/mp4"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void postsOfATagPageAndRefreshAndALongVideoIsRefused() throws Exception {
        // Eleven image posts under tag 12 fill a first page of 10 and one row more.
        for (int i = 0; i < 11; i++) TestServer.newPost("9123456780", "secret2", "image", "Rose " + i, "12");
        TestServer.signIn("9876543210", "secret1");
        PostFromTag screen = Robolectric.buildActivity(PostFromTag.class, new Intent().putExtra("tagid", "12").putExtra("name", "romantic")).setup().get();
        RecyclerView list = screen.findViewById(R.id.posts_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The fresh post is made after paging, so only the refresh can show it: the list resets to
        // a first page of 10 with it on top, and paging then reaches all 12.
        TestServer.newPost("9123456780", "secret2", "image", "Fresh rose", "12");
        TestServer.pullToRefresh(screen.findViewById(R.id.refreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !((SwipeRefreshLayout) screen.findViewById(R.id.refreshLayout)).isRefreshing());
        assertEquals("Fresh rose", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.post_desc)).getText().toString());
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Registers PickedVideos under the authority picked.videos, so the content URIs built
        // below resolve through it.
        Robolectric.setupContentProvider(PickedVideos.class, "picked.videos");
        // Durations are in milliseconds: 601000 is far over 30 seconds, 30000 is exactly 30.
        String[][] videos = {{"long.mp4", "601000"}, {"short.mp4", "30000"}};
        for (String[] video : videos) {
            android.net.Uri picked = android.net.Uri.parse("content://picked.videos/" + video[0]);
            // The media player shadow is given each clip's duration, keyed by the data source
            // built from the same screen and URI.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(screen, picked),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(Integer.parseInt(video[1]), 0));
            screen.findViewById(R.id.fab).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.video_post).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Checked after both picks: the long clip raised the refusal toast, and the short one
        // started PostVideo with the path PickedVideos gave for it.
        assertEquals("Select Less or 30 sec video", ShadowToast.getTextOfLatestToast());
        Intent composer = nextActivity();
        assertEquals(PostVideo.class.getName(), composer.getComponent().getClassName());
        assertEquals("/sdcard/Movies/short.mp4", composer.getStringExtra("filePath"));
    }

    @Test
    public void aLostNetworkShowsAMessageAndNoLists() throws Exception {
        TestServer.signIn("9876543210", "secret1");
        View search = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_search).getView();
        ((EditText) search.findViewById(R.id.searchText)).setText("ravi");
        // With the server unreachable, the search must end in a network toast; the finally
        // restores the flag even if the wait fails.
        SERVER.unreachable = true;
        try {
            search.findViewById(R.id.searchButton).performClick();
            waitFor(() -> "Exception check your network".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SERVER.unreachable = false;
        }
        // After the failed search no users adapter is set and the result tabs stay hidden.
        assertEquals(null, ((RecyclerView) search.findViewById(R.id.usersList)).getAdapter());
        assertEquals(View.GONE, search.findViewById(R.id.tablayout).getVisibility());

        // The posts of a tag stop their loading and refresh spinners.
        SERVER.unreachable = true;
        try {
            // Built while unreachable, the tag screen must still hide its progress bar and stop a
            // pull to refresh once its requests fail.
            PostFromTag tagPosts = Robolectric.buildActivity(PostFromTag.class, new Intent().putExtra("tagid", "12").putExtra("name", "romantic")).setup().get();
            waitFor(() -> tagPosts.findViewById(R.id.progress).getVisibility() == View.GONE);
            SwipeRefreshLayout refresh = tagPosts.findViewById(R.id.refreshLayout);
            TestServer.pullToRefresh(refresh);
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            SERVER.unreachable = false;
        }
    }
}
