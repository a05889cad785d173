/*
 * Builds the home pager from a fixed title list followed by the category names stored in the
 * "Login" preferences, with one HomeFragment2 per position. The bottom navigation switches between
 * that pager and a single container holding one replaced fragment at a time. The two areas are
 * swapped by visibility only, so going home keeps the pager as it was and leaves the last fragment
 * in the hidden container.
 */
package peldera.beautifuldpstatus.videostatus2020

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import org.json.JSONArray

import peldera.beautifuldpstatus.videostatus2020.home.CategoryFragment
import peldera.beautifuldpstatus.videostatus2020.home.HomeFragment2
import peldera.beautifuldpstatus.videostatus2020.home.ProfileFragment
import peldera.beautifuldpstatus.videostatus2020.home.SearchFragment
import peldera.beautifuldpstatus.videostatus2020.home.TrendingFragment

/**
 * The main screen. Home shows the feed tabs (following, popular, image, text, video, then one per
 * stored category); the bottom navigation switches to trending, categories, search and the
 * profile; the toolbar's menu opens the settings.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // A missing "categories" key gives "[]", leaving only the fixed tabs, and each stored
        // entry needs a "category_name". With five fixed titles and three categories the count is
        // 8, and the first category sits at index 5.
        val categories = JSONArray(getSharedPreferences("Login", MODE_PRIVATE).getString("categories", "[]"))
        val titles = resources.getStringArray(R.array.home_tabs).toMutableList()
        for (i in 0 until categories.length()) {
            titles.add(categories.getJSONObject(i).getString("category_name"))
        }
        val pager = findViewById<ViewPager>(R.id.home_pager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = titles.size
            // The position alone tells the fragment which tab it serves, so positions past the
            // fixed titles follow the stored category order.
            override fun getItem(position: Int): Fragment = HomeFragment2().newInstance(position)
            override fun getPageTitle(position: Int) = titles[position]
        }
        findViewById<TabLayout>(R.id.home_tabs).setupWithViewPager(pager)
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item ->
            show(item.itemId)
            // Returning true lets the tapped item show as selected.
            true
        }
    }

    private fun show(itemId: Int) {
        val home = itemId == R.id.nav_home
        findViewById<View>(R.id.home_section).visibility = if (home) View.VISIBLE else View.GONE
        findViewById<View>(R.id.main_container).visibility = if (home) View.GONE else View.VISIBLE
        // Home needs no transaction, since the pager was built once in onCreate.
        if (home) return
        val fragment = when (itemId) {
            R.id.nav_trending -> TrendingFragment().newInstance(0)
            R.id.nav_category -> CategoryFragment()
            R.id.nav_search -> SearchFragment()
            else -> ProfileFragment()
        }
        // replace drops the previous part, and the transaction is not added to the back stack, so
        // back leaves the activity rather than stepping through parts.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            startActivity(Intent(this, Setting::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
