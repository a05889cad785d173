/*
 * Robolectric tests that drive the app's profile screens against the test server: the own profile
 * tab in MainActivity, the UpdateProfile editor, another user's ProfileView, and the Folower list.
 * Each test first shapes server state through TestServer calls, then builds an activity and polls
 * with waitFor until the reply has reached the views. Results are checked both on screen and in
 * SERVER's users, posts and media maps. Some tests branch on the follow state already in SERVER,
 * so they pass whether or not a follow exists before they start. The helpers open the profile tab,
 * find the child fragment it shows, count followers from the server maps and fetch a profile
 * list's header row.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.SERVER;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.nextActivity;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import peldera.beautifuldpstatus.videostatus2020.HostDownloads;
import peldera.beautifuldpstatus.videostatus2020.MainActivity;
import peldera.beautifuldpstatus.videostatus2020.R;
import peldera.beautifuldpstatus.videostatus2020.StandInTest;
import peldera.beautifuldpstatus.videostatus2020.TestServer;
import peldera.beautifuldpstatus.videostatus2020.UpdateProfile;
import peldera.beautifuldpstatus.videostatus2020.home.HomeFragment3;
import peldera.beautifuldpstatus.videostatus2020.home.PostsFragment2;
import peldera.beautifuldpstatus.videostatus2020.home.ProfileFragment;

/** Profiles, editing one's own, follows and the follower lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.class)
public class ProfileTest extends StandInTest {
    /**
     * Builds the id and token body most endpoints take, copying user_id from a signIn or
     * user_login reply into id. JSONObject.put returns the same object, so callers chain
     * endpoint-specific keys onto the result.
     */
    private static JSONObject as(JSONObject login) throws Exception {
        return new JSONObject().put("id", login.getString("user_id")).put("token", login.getString("token"));
    }

    /**
     * Returns the fragment that selecting the profile item puts in main_container. The cast throws
     * ClassCastException if any other fragment is there.
     */
    private static ProfileFragment openOwnProfile(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        // Forces the transaction started by the tab selection to commit now, so the lookup on the
        // next line sees the new fragment instead of the previous tab's.
        main.getSupportFragmentManager().executePendingTransactions();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The fragment the profile shows in its own frame. */
    private static Fragment shownIn(ProfileFragment profile) {
        // Searches the profile's child fragment manager rather than the activity's, so this gives
        // the tab fragment last committed into frame_containersetternew (HomeFragment3 or
        // PostsFragment2 here), or null before any tab is shown.
        return profile.getChildFragmentManager().findFragmentById(R.id.frame_containersetternew);
    }

    /** How many users the stand-in has following the user. */
    private static long followersOf(String userId) {
        // Users without a follows key are skipped instead of failing the cast, so the result is 0
        // when nobody has followed anyone yet. For example, if users 1 and 3 both have "2" in
        // follows, followersOf("2") is 2.
        return SERVER.users.values().stream().filter(user -> user.containsKey("follows") && ((Set<?>) user.get("follows")).contains(userId)).count();
    }

    /** The profile's header, which PostProfileAdapter shows in its first row. */
    private static View header(ProfileView screen) {
        // Idling first lets pending adapter updates and layout run, so the row at position 0 can
        // exist before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null while row 0 is not laid out, which is why callers wrap header in waitFor with
        // a null check.
        return ((RecyclerView) screen.findViewById(R.id.posts_recyclerview)).getLayoutManager().findViewByPosition(0);
    }

    /**
     * Gives the signed-in user an image post and a video post plus one saved post by another user.
     * It then checks the own-profile header, the order of the posts tab, and the size of the saved
     * tab.
     */
    @Test
    public void ownProfileShowsDetailsPostsAndSavedPosts() throws Exception {
        // This sign-in decides whose profile nav_profile shows, since the header checks below
        // expect this user's name and username.
        JSONObject meera = TestServer.signIn("9988776655", "secret3");
        String mine = TestServer.newPost("9988776655", "secret3", "image", "My own picture", "22").getString("post_id");
        String saved = TestServer.newPost("9123456780", "secret2", "text", "Worth keeping", "21").getString("post_id");
        TestServer.post("save_post", as(meera).put("post_id", saved));
        // The video post is created after the image post, so it is the newest own post: the posts
        // tab expects it at position 0 and the image at position 1.
        String clip = TestServer.newVideoPost("9988776655", "secret3", "My own clip", "22").getString("post_id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A profile left before its reply arrives drops the reply with it.
        View left = openOwnProfile(main).getView();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_trending);
        // The first fragment's view is kept in left, so its later state can be waited on after the
        // tab has moved to trending.
        waitFor(() -> left.findViewById(R.id.skeletonLayout) != null);
        // Runs any main-thread work still queued for the first fragment before a second profile is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        ProfileFragment profile = openOwnProfile(main);
        // Checked right after opening and before any wait, so this sees only what the new fragment
        // holds at creation.
        assertNull(profile.getView().findViewById(R.id.skeletonLayout));
        waitFor(() -> profile.getView().findViewById(R.id.skeletonLayout) != null);
        assertEquals("Meera Nair", ((TextView) profile.getView().findViewById(R.id.name)).getText().toString());
        assertEquals("@meera", ((TextView) profile.getView().findViewById(R.id.username)).getText().toString());
        assertEquals("Followers", ((TextView) profile.getView().findViewById(R.id.folowetext)).getText().toString());
        // The bio view is looked up only after its own wait, since the earlier waits do not ensure
        // it is in the view tree yet.
        waitFor(() -> profile.getView().findViewById(R.id.bio) != null);
        assertEquals("Friends forever", ((TextView) profile.getView().findViewById(R.id.bio)).getText().toString());

        BottomNavigationView tabs = profile.getView().findViewById(R.id.bottom_nav);
        // Selecting a bottom_nav tab commits a child fragment, and the idle below lets that commit
        // run before shownIn reads it.
        tabs.setSelectedItemId(R.id.action_posts);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment3.class, shownIn(profile).getClass());
        RecyclerView posts = shownIn(profile).getView().findViewById(R.id.posts_recyclerview);
        // The list is filled from a network reply after the fragment appears, so the wait is for
        // an adapter and at least one child row.
        waitFor(() -> posts.getAdapter() != null && posts.getChildCount() > 0);
        // nextActivity returns the intent the click started, and its postjason extra carries the
        // post as JSON, so post_id shows which post was opened.
        posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.categoryimage).performClick();
        Intent video = nextActivity();
        assertEquals(VideoViewPost.class.getName(), video.getComponent().getClassName());
        assertEquals(clip, new JSONObject(video.getStringExtra("postjason")).getString("post_id"));
        posts.getLayoutManager().findViewByPosition(1).findViewById(R.id.categoryimage).performClick();
        Intent open = nextActivity();
        assertEquals(PostView.class.getName(), open.getComponent().getClassName());
        assertEquals(mine, new JSONObject(open.getStringExtra("postjason")).getString("post_id"));

        tabs.setSelectedItemId(R.id.action_saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PostsFragment2.class, shownIn(profile).getClass());
        RecyclerView savedList = shownIn(profile).getView().findViewById(R.id.posts_recyclerview);
        // The expected size is taken from the server's own page 0 of all_saved_post, so it matches
        // however many posts this user has saved there.
        int savedCount = TestServer.post("all_saved_post", as(meera).put("page", 0)).getJSONArray("data").length();
        waitFor(() -> savedList.getAdapter() != null && savedList.getAdapter().getItemCount() == savedCount);
    }

    /**
     * Opens UpdateProfile with id, token and a userdata extra built from a user_detail reply. It
     * tries a username another account holds, then saves new values and checks them on a fresh own
     * profile.
     */
    @Test
    public void editingTheProfileChecksTheUsernameAndSaves() throws Exception {
        JSONObject asha = TestServer.signIn("9876543210", "secret1");
        JSONObject details = TestServer.post("user_detail", as(asha)).getJSONObject("message");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), UpdateProfile.class).putExtra("id", asha.getString("user_id"))
                .putExtra("token", asha.getString("token")).putExtra("userdata", details.toString());
        UpdateProfile screen = Robolectric.buildActivity(UpdateProfile.class, edit).setup().get();
        // The username field starts filled from the userdata extra.
        assertEquals("asha", ((EditText) screen.findViewById(R.id.username)).getText().toString());
        ((EditText) screen.findViewById(R.id.username)).setText("ravi");
        screen.findViewById(R.id.save).performClick();
        // A username that belongs to another account is refused with this toast, and the second
        // save below runs on the same activity.
        waitFor(() -> "This username is taken".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.username)).setText("asha_v");
        ((EditText) screen.findViewById(R.id.name)).setText("Asha V");
        ((EditText) screen.findViewById(R.id.bio)).setText("Sunsets only");
        screen.findViewById(R.id.save).performClick();
        // isFinishing turning true is taken as the sign that the save succeeded and the editor
        // closed itself.
        waitFor(screen::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = openOwnProfile(main);
        // A new MainActivity loads the profile from the server, so the new name appearing here
        // shows it was stored there and not only typed into the editor.
        waitFor(() -> "Asha V".contentEquals(((TextView) profile.getView().findViewById(R.id.name)).getText()));
        assertEquals("@asha_v", ((TextView) profile.getView().findViewById(R.id.username)).getText().toString());
        // Puts the starting username, name and bio back on the server. It sits after the
        // assertions and not in a finally block, so it runs only when they pass.
        TestServer.post("update_profile", as(asha).put("username", "asha").put("fullname", "Asha Verma").put("user_bio", "Poems and sunsets"));
    }

    /**
     * As user 3, opens user 2's ProfileView and follows. A second ProfileView must show the new
     * follower count, then an unfollow goes through the confirmation dialog. Last, user 3's own
     * ProfileView must show the edit control and hide the follow button.
     */
    @Test
    public void anotherUsersProfileFollowAndUnfollow() throws Exception {
        TestServer.newPost("9123456780", "secret2", "text", "Ravi's thought", "31");
        TestServer.newPost("9988776655", "secret3", "image", "Meera's picture", "22");
        JSONObject meera = TestServer.signIn("9988776655", "secret3");
        // user_id is the only extra, and user 2's full name is expected in the username view.
        ProfileView screen = Robolectric.buildActivity(ProfileView.class, new Intent().putExtra("user_id", "2")).setup().get();
        waitFor(() -> "Ravi Kumar".contentEquals(((TextView) screen.findViewById(R.id.username)).getText()));
        assertEquals("Profile", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView posts = screen.findViewById(R.id.posts_recyclerview);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        // The header row (position 0) previews the text post created at the top of the test in
        // text_preview.
        TextView thought = header(screen).findViewById(R.id.text_preview);
        assertEquals("Ravi's thought", thought.getText().toString());
        assertTrue(thought.isShown());
        Set<?> follows = (Set<?>) SERVER.users.get("3").get("follows");

        // If user 3 already follows user 2, the follow is undone first through the dialog, so the
        // steps after this always start from not following.
        boolean following = follows != null && follows.contains("2");
        if (following) {
            header(screen).findViewById(R.id.friend_yes).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> !((Set<?>) SERVER.users.get("3").get("follows")).contains("2"));
        }
        View head = header(screen);
        head.findViewById(R.id.friend_no).performClick();
        // friend_yes is checked right after the click and before any wait, so the button must
        // switch before the server has confirmed the follow.
        assertEquals(View.VISIBLE, head.findViewById(R.id.friend_yes).getVisibility());
        waitFor(() -> ((Set<?>) SERVER.users.get("3").get("follows")).contains("2"));
        // The expected count is read from the server once the follow has landed, and a fresh
        // ProfileView must show that number in folowe.
        String counted = String.valueOf(followersOf("2"));
        ProfileView again = Robolectric.buildActivity(ProfileView.class, new Intent().putExtra("user_id", "2")).setup().get();
        waitFor(() -> header(again) != null && counted.contentEquals(((TextView) header(again).findViewById(R.id.folowe)).getText()));
        header(screen).findViewById(R.id.friend_yes).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !((Set<?>) SERVER.users.get("3").get("follows")).contains("2"));
        // After the unfollow, friend_no is shown again on the first screen.
        assertEquals(View.VISIBLE, header(screen).findViewById(R.id.friend_no).getVisibility());

        ProfileView own = Robolectric.buildActivity(ProfileView.class, new Intent().putExtra("user_id", meera.getString("user_id"))).setup().get();
        // On one's own id, the header shows editnew, and the follow button is GONE.
        waitFor(() -> header(own) != null && header(own).findViewById(R.id.editnew).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, header(own).findViewById(R.id.friend_no).getVisibility());
    }

    /**
     * Adds eleven new followers to user 3, so the list must fill a first page and then load more.
     * For example, with two followers before, there are 13 in all: the first wait sees at least
     * 10, and scrolling loads until all 13 are there.
     */
    @Test
    public void followerListPagesByTen() throws Exception {
        // 10 + i keeps the suffix to two digits, 10 to 20, so the eleven numbers are distinct and
        // of equal length. Each follow_user call uses the new user's own session.
        for (int i = 0; i < 11; i++) TestServer.post("follow_user", as(TestServer.newUser("Fan " + i, "91000000" + (10 + i))).put("user_id", "3"));
        long followers = followersOf("3");
        // The request the Folower activity sends goes in its jsonset extra: a session, the user
        // whose followers are listed, and page 0. follow=true gives the Followers title checked
        // below.
        JSONObject list = as(TestServer.signIn("9876543210", "secret1")).put("user_id", "3").put("page", 0);
        Folower screen = Robolectric.buildActivity(Folower.class, new Intent().putExtra("jsonset", list.toString()).putExtra("follow", true)).setup().get();
        assertEquals("Followers", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 10);
        // Row 9 is the last of a ten-row first page, and scrolling to it is what should bring in
        // the next page.
        rows.scrollToPosition(9);
        waitFor(() -> rows.getAdapter().getItemCount() == followers);
    }

    /**
     * Makes sure user 2 follows user 1, then lists user 1's followers as user 1. It follows user 2
     * back from the row if needed and checks that a tap on the name opens user 2's ProfileView.
     */
    @Test
    public void followerListFollowsAndOpensProfiles() throws Exception {
        // Only this reply's user_id and token are used, through as(), to act as user 2 on the
        // server.
        JSONObject ravi = TestServer.post("user_login", new JSONObject().put("mobile", "9123456780").put("password", "secret2"));
        // computeIfAbsent gives user 2 an empty follows set if it has none, so the contains check
        // works for a user who has never followed anyone.
        if (!((Set<?>) SERVER.users.get("2").computeIfAbsent("follows", k -> new java.util.HashSet<String>())).contains("1")) {
            TestServer.post("follow_user", as(ravi).put("user_id", "1"));
        }
        JSONObject asha = TestServer.signIn("9876543210", "secret1");
        JSONObject list = as(asha).put("user_id", "1").put("page", 0);
        Folower screen = Robolectric.buildActivity(Folower.class, new Intent().putExtra("jsonset", list.toString()).putExtra("follow", true)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        View row = null;
        // Rows are matched by name because this test does not fix their order, and only rows
        // currently attached as children are searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Ravi Kumar".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.post_username)).getText())) row = rows.getChildAt(i);
        }
        assertNotNull(row);
        // Follows back only when user 1 does not already follow user 2, so the click never toggles
        // an existing follow off.
        boolean followed = ((Set<?>) SERVER.users.get("1").computeIfAbsent("follows", k -> new java.util.HashSet<String>())).contains("2");
        if (!followed) {
            row.findViewById(R.id.follow_button).performClick();
            waitFor(() -> ((Set<?>) SERVER.users.get("1").get("follows")).contains("2"));
        }
        // Tapping the name opens ProfileView with that row's user id, which must be 2.
        row.findViewById(R.id.post_username).performClick();
        Intent profile = nextActivity();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("user_id"));
        assertTrue(rows.getAdapter().getItemCount() >= 1);
    }

    /**
     * Fixes the screen at 411 by 891 dp for this test, so how many grid rows are laid out does not
     * depend on the default device size.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void ownPostsAndSavedPostsPageAndRefresh() throws Exception {
        JSONObject meera = TestServer.signIn("9988776655", "secret3");
        // Eleven own posts and twenty-one saved ones are more than ten each, so both tabs have to
        // load past their first page.
        for (int i = 0; i < 11; i++) TestServer.newPost("9988776655", "secret3", "text", "Mine " + i, "22");
        for (int i = 0; i < 21; i++) {
            TestServer.post("save_post", as(meera).put("post_id", TestServer.newPost("9123456780", "secret2", "text", "Keep " + i, "21").getString("post_id")));
        }
        // Only pages 0 and 1 of user_posts are added up, so the expected own count covers just
        // those two pages.
        int own = TestServer.post("user_posts", as(meera).put("page", 0)).getJSONArray("data").length()
                + TestServer.post("user_posts", as(meera).put("page", 1)).getJSONArray("data").length();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = openOwnProfile(main);
        waitFor(() -> profile.getView().findViewById(R.id.bio) != null);
        BottomNavigationView tabs = profile.getView().findViewById(R.id.bottom_nav);
        // Counts every post on the server whose saves set holds user 3. The cast assumes each post
        // carries a saves set.
        long saved = SERVER.posts.stream().filter(post -> ((Set<?>) post.get("saves")).contains("3")).count();
        // Each pair is a tab id and the item count that tab must reach, so one loop body checks
        // both tabs.
        int[][] grids = {{R.id.action_posts, own}, {R.id.action_saved, (int) saved}};
        for (int[] grid : grids) {
            tabs.setSelectedItemId(grid[0]);
            // Waits for the newly selected tab fragment's view and list, since the tab switch does
            // not show them at once.
            waitFor(() -> shownIn(profile).getView() != null && shownIn(profile).getView().findViewById(R.id.posts_recyclerview) != null);
            View frame = shownIn(profile).getView();
            RecyclerView list = frame.findViewById(R.id.posts_recyclerview);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
            // Scrolling to the last item requests the next page, and pages keep coming until the
            // adapter count equals the expected total.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> list.getAdapter().getItemCount() == grid[1]);

            // Keeps the current adapter, so the wait below can tell that the refresh installed a
            // new adapter rather than updating this one.
            RecyclerView.Adapter<?> before = list.getAdapter();
            TestServer.pullToRefresh(frame.findViewById(R.id.refreshLayout));
            // The refresh counts as done only once the adapter has been replaced and the spinner
            // has stopped.
            waitFor(() -> list.getAdapter() != before && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) frame.findViewById(R.id.refreshLayout)).isRefreshing());
            // After a refresh, scrolling pages on from the new first page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> list.getAdapter().getItemCount() == grid[1]);
        }
    }

    @Test
    public void actionsOnAnotherUsersPostsAndMoreOnScrolling() throws Exception {
        // Eleven image posts by user 2 make more than one page, and the newest of them, recorded
        // in latest, is expected at row 0.
        for (int i = 0; i < 11; i++) TestServer.newPost("9123456780", "secret2", "image", "Ravi's frame " + i, "31");
        String latest = String.valueOf(SERVER.posts.get(SERVER.posts.size() - 1).get("post_id"));
        // The total to reach by scrolling is the totalpost count the server reports for user 2's
        // profile.
        int total = TestServer.post("get_user_profile", as(TestServer.signIn("9988776655", "secret3")).put("user_id", "2")).getInt("totalpost");
        // Installing the WhatsApp package lets the whatsapp_button share target it; its chooser's
        // inner intent is checked for com.whatsapp below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(TestServer.whatsApp());
        // fromnotification=true is why pressing back at the end starts Spalsh.
        ProfileView screen = Robolectric.buildActivity(ProfileView.class,
                new Intent().putExtra("user_id", "2").putExtra("fromnotification", true)).setup().get();
        RecyclerView posts = screen.findViewById(R.id.posts_recyclerview);
        waitFor(() -> posts.getAdapter() != null && posts.getChildCount() > 0);
        View row = posts.getLayoutManager().findViewByPosition(0);

        row.findViewById(R.id.like_button).performClick();
        // Row 0 is fetched again at each check, since rebinding after a reply may replace the row
        // view.
        waitFor(() -> "1".contentEquals(((TextView) posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_count)).getText()));
        row = posts.getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.save_button).performClick();
        waitFor(() -> ((Set<?>) SERVER.posts.get(SERVER.posts.size() - 1).get("saves")).contains("3"));
        // A second tap on like_button removes the like, bringing the count back to 0.
        row.findViewById(R.id.like_button).performClick();
        waitFor(() -> "0".contentEquals(((TextView) posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_count)).getText()));
        row = posts.getLayoutManager().findViewByPosition(0);
        // A double tap on the image likes the post again. The one-second idle and the null check
        // after it show that the double tap does not also open an activity.
        TestServer.doubleTap(row.findViewById(R.id.image));
        waitFor(() -> "1".contentEquals(((TextView) posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.like_count)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row = posts.getLayoutManager().findViewByPosition(0);
        // Choosing report_spam in the report dialog and pressing btnDisplay sends the report,
        // which the server keeps as a reports key on the post.
        row.findViewById(R.id.report_button).performClick();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) report.findViewById(R.id.report_spam)).setChecked(true);
        report.findViewById(R.id.btnDisplay).performClick();
        waitFor(() -> SERVER.posts.get(SERVER.posts.size() - 1).containsKey("reports"));
        // Clears earlier started activities, so the next nextActivity call returns what the
        // comment click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.comment_button).performClick();
        // Advances the main looper two seconds before checking, so delayed work posted by the
        // click has run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Comment.class.getName(), nextActivity().getComponent().getClassName());
        row.findViewById(R.id.share_button).performClick();
        // The share chooser's inner intent has no package set, while the whatsapp_button intent
        // names com.whatsapp.
        assertEquals(null, ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        row.findViewById(R.id.whatsapp_button).performClick();
        assertEquals("com.whatsapp", ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        row.findViewById(R.id.download_buttonitem).performClick();
        waitFor(() -> "Download successful".equals(ShadowToast.getTextOfLatestToast()));
        // Once the picture is gone from the server, a download or a share fails and closes its dialog.
        SERVER.media.remove(SERVER.posts.get(SERVER.posts.size() - 1).get("share_url"));
        // With the picture gone, the download fails with Fail and the share fails with the network
        // message.
        assertEquals("Fail", TestServer.toastOnceClosed(row.findViewById(R.id.download_buttonitem)));
        assertEquals("Exception check your network", TestServer.toastOnceClosed(row.findViewById(R.id.share_button)));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Clears started activities again, then a tap on image_holder opens the newest post,
        // matched by post_id in postjason.
        row.findViewById(R.id.image_holder).performClick();
        assertEquals(latest, new JSONObject(nextActivity().getStringExtra("postjason")).getString("post_id"));
        ((me.gujun.android.taggroup.TagGroup) row.findViewById(R.id.tag_group)).getChildAt(0).performClick();
        assertEquals("31", nextActivity().getStringExtra("tagid"));

        // Scrolling to the end loads pages until the adapter holds the server's totalpost count.
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        waitFor(() -> posts.getAdapter().getItemCount() == total);
        // Back from a profile opened with fromnotification starts Spalsh.
        screen.onBackPressed();
        assertEquals(peldera.beautifuldpstatus.videostatus2020.Spalsh.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * With the server unreachable, the own profile and another user's ProfileView each show the
     * network toast, and the own profile gets no skeletonLayout.
     */
    @Test
    public void aLostNetworkShowsAMessageAndLeavesTheProfileLoading() throws Exception {
        TestServer.signIn("9876543210", "secret1");
        // The flag is reset in finally, so a failing assertion does not leave the server
        // unreachable for later tests.
        SERVER.unreachable = true;
        try {
            ProfileFragment profile = openOwnProfile(Robolectric.buildActivity(MainActivity.class).setup().get());
            waitFor(() -> "Exception check your network".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(profile.getView().findViewById(R.id.skeletonLayout));
            // Clears the first toast, so the second wait passes only on a toast raised by
            // ProfileView.
            ShadowToast.reset();
            Robolectric.buildActivity(ProfileView.class, new Intent().putExtra("user_id", "2")).setup();
            waitFor(() -> "Exception check your network".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SERVER.unreachable = false;
        }
    }
}
