/*
 * Shows post categories as a row of icon tabs above a swipeable pager, with one tab and one
 * PostsFragment page for each entry of the JSON array stored under "categories" in the "Login"
 * preferences. Tab i and page i both come from array entry i, so a position means the same
 * category everywhere. Two listeners keep the tabs and pages in step: swiping a page selects its
 * tab, and tapping a tab moves the pager. Both listeners also set the toolbar title from that
 * entry's "category_name". The "posstion" intent extra chooses the page shown first.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_category_tag.*
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.home.PostsFragment
import org.json.JSONArray
import org.json.JSONObject

class CategoryTag : AppCompatActivity() {
    lateinit var sheetView : View
    lateinit var adapterViewPager : FragmentPagerAdapter
    /**
     * Parsed once in onCreate; the listeners look up titles by tab or page position in this array.
     */
    lateinit var categories : JSONArray
    lateinit var loginPrefs: SharedPreferences

    /**
     * Inflates the custom tab layout and sets its label to name. Glide loads the icon from uri in
     * the background and shows the app logo until the image arrives. The view is inflated with no
     * parent, so TabLayout applies its own layout params when it adds the view.
     */
    fun createTabView(name:String, uri: String): View {
        val mCustomView = LayoutInflater.from(this).inflate(R.layout.tabcutomeview, null)
        val imageView = mCustomView.findViewById<View>(R.id.custom_tab_imageView) as ImageView
        val textView = mCustomView.findViewById<View>(R.id.custom_tab_textView_count) as TextView
        Glide.with(this)
                .setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.logo))
                .load(uri)
                .into(imageView)
        textView.text = name
        return mCustomView

    }

    /**
     * Finishes this activity directly rather than calling the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_tag)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        val json = loginPrefs.getString("arraylang", "{}")
        JSONObject(json)
        // The default "[]" applies when the key is missing; the loop then adds no tabs and the
        // pager gets a count of zero.
        val categoriesString = loginPrefs.getString("categories", "[]")
        categories = JSONArray(categoriesString)

        // The icon URL is mediaBaseUrl + "upload/categoryimage/" + icon, so an entry with icon
        // "a.png" loads mediaBaseUrl followed by "upload/categoryimage/a.png".
        for (i in 0 until categories.length()) {
            tablayout_id.addTab(
                tablayout_id.newTab()
                    .setCustomView(createTabView(categories.getJSONObject(i).getString("category_name"), AppStrings.mediaBaseUrl+"upload/categoryimage/"+categories.getJSONObject(i).getString("icon"))))
        }
        val fragmentManager = supportFragmentManager
        // The adapter gets the same count the loop used, so pages line up one-to-one with tabs.
        adapterViewPager = CategoryPagerAdapter(fragmentManager,categories.length())
        frameLayout.adapter = adapterViewPager
        frameLayout.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {


            }

            // Selecting a tab that is already selected goes to onTabReselected, which does
            // nothing, so this call and onTabSelected do not keep triggering each other.
            override fun onPageSelected(i: Int) {
                val tab = tablayout_id.getTabAt(i)
                tab!!.select()
                toolbar.setTitle(categories.getJSONObject(i).getString("category_name"))

            }
        })


        tablayout_id.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position doubles as the page index because tabs and pages were built
                // from categories in the same order.
                frameLayout.setCurrentItem(tab!!.position)
                toolbar.setTitle(categories.getJSONObject(tab.position).getString("category_name"))

            }
        })
        // The "posstion" extra, default 0, must be a valid index into a non-empty categories
        // array; otherwise getTabAt returns null and the !! throws.
        frameLayout.setCurrentItem(intent.getIntExtra("posstion",0))
        val tab = tablayout_id.getTabAt(intent.getIntExtra("posstion", 0))
        tab!!.select()
        supportActionBar!!.title = categories.getJSONObject(intent.getIntExtra("posstion", 0)).getString("category_name")


    }

    /**
     * The toolbar's up arrow (android.R.id.home) closes the screen the same way back does.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)

    }
    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only for a page whose fragment does not exist yet. Each page's PostsFragment receives its
     * position through newInstance.
     */
    class CategoryPagerAdapter(fragmentManager: FragmentManager, private val pageCount: Int) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return pageCount

        }

        override fun getItem(position: Int): Fragment {
            return PostsFragment().newInstance(position)
        }

    }

}
