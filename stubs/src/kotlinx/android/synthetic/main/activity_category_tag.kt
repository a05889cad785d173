// Stand-in for the view properties that kotlin-android-extensions (removed from Kotlin in 1.8)
// generated for layout activity_category_tag: one property per view id the app's code uses.
package kotlinx.android.synthetic.main.activity_category_tag

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import peldera.beautifuldpstatus.videostatus2020.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tablayout_id: TabLayout get() = findViewById(R.id.tablayout_id)
val Activity.frameLayout: ViewPager get() = findViewById(R.id.frameLayout)
