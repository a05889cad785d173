// Stand-in for the view properties that kotlin-android-extensions (removed from Kotlin in 1.8)
// generated for layout activity_register: one property per view id the app's code uses.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import peldera.beautifuldpstatus.videostatus2020.R

val Activity.name: EditText get() = findViewById(R.id.name)
val Activity.email: EditText get() = findViewById(R.id.email)
val Activity.phonme: EditText get() = findViewById(R.id.phonme)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.profile_image: ImageView get() = findViewById(R.id.profile_image)
val Activity.b_register: View get() = findViewById(R.id.b_register)
val Activity.b_login: View get() = findViewById(R.id.b_login)
val Activity.tv_term: View get() = findViewById(R.id.tv_term)
val Activity.tv_policy: View get() = findViewById(R.id.tv_policy)
