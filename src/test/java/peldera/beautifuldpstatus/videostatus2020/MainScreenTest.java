/*
 * Creates a post by one account, signs another in and drives MainActivity. It checks the tab
 * titles, the Popular list filling from the server, each bottom navigation item swapping the
 * container's fragment, home coming back, and the settings menu item.
 */
package peldera.beautifuldpstatus.videostatus2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldera.beautifuldpstatus.videostatus2020.TestServer.waitFor;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peldera.beautifuldpstatus.videostatus2020.home.CategoryFragment;
import peldera.beautifuldpstatus.videostatus2020.home.ProfileFragment;
import peldera.beautifuldpstatus.videostatus2020.home.SearchFragment;
import peldera.beautifuldpstatus.videostatus2020.home.TrendingFragment;

/** The main screen: the home feed tabs, the bottom navigation and the way to the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandInTest {
    @Test
    public void homeTabsShowPostsAndTheNavigationOpensEachPart() throws Exception {
        TestServer.newPost("9123456780", "secret2", "image", "Sunrise over the hills", "31");
        TestServer.signIn("9876543210", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = main.findViewById(R.id.home_tabs);
        // Five fixed titles plus the three categories the server stores, so index 5 is the first
        // category.
        assertEquals(5 + 3, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        assertEquals("Love", tabs.getTabAt(5).getText().toString());
        tabs.getTabAt(1).select();
        // The list loads asynchronously, so the test waits for an adapter with items before
        // reading the visible texts.
        waitFor(() -> {
            RecyclerView list = TestServer.shownList(main, R.id.posts_recyclerview);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        assertTrue(TestServer.visibleTexts(main).contains("Sunrise over the hills"));

        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        Class<?>[] parts = {TrendingFragment.class, CategoryFragment.class, SearchFragment.class, ProfileFragment.class};
        int[] items = {R.id.nav_trending, R.id.nav_category, R.id.nav_search, R.id.nav_profile};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            // commit is asynchronous; idling the main looper runs the transaction before the
            // container is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(parts[i], shown.getClass());
            assertEquals(View.GONE, main.findViewById(R.id.home_section).getVisibility());
        }
        // Going home changes only visibility, so no idle is needed before the check.
        nav.setSelectedItemId(R.id.nav_home);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_section).getVisibility());

        // clickMenuItem reaches onOptionsItemSelected, which starts Setting.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(Setting.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
