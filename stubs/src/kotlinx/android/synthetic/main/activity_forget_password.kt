// Stand-in for the view properties that kotlin-android-extensions (removed from Kotlin in 1.8)
// generated for layout activity_forget_password: one property per view id the app's code uses.
package kotlinx.android.synthetic.main.activity_forget_password

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.goodiebag.pinview.Pinview
import peldera.beautifuldpstatus.videostatus2020.R

val Activity.email: EditText get() = findViewById(R.id.email)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.button: Button get() = findViewById(R.id.button)
val Activity.progressBar2: ProgressBar get() = findViewById(R.id.progressBar2)
val Activity.enterOTP: Pinview get() = findViewById(R.id.enterOTP)
val Activity.optview: View get() = findViewById(R.id.optview)
val Activity.newpassview: View get() = findViewById(R.id.newpassview)
