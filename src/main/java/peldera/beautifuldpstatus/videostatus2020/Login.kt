/*
 * Signs a user in with one POST of the two typed fields. A reply whose "success" is 1 is kept
 * whole under "login" in the private "Login" preferences, which MainActivity also reads for
 * "categories". That path also links the push account to the reply's "user_id", opens MainActivity
 * and closes this screen. Any other reply, or a failed request, leaves the screen open with a
 * toast, and the progress bar shows from the click until either listener runs.
 */
package peldera.beautifuldpstatus.videostatus2020

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import app.toast.ToastKt

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.onesignal.OneSignal

import org.json.JSONObject

import peldera.beautifuldpstatus.videostatus2020.view.ForgetPassword

/**
 * Sign in with mobile number and password, sent to user_login as Register sends them; the reply
 * is stored as "login" and MainActivity opens. Links lead to Register and ForgetPassword.
 */
class Login : AppCompatActivity() {
    /**
     * Set in onCreate before the login button gets its listener, so loginUser always finds it
     * initialised.
     */
    lateinit var loginPrefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        findViewById<View>(R.id.b_login).setOnClickListener { loginUser() }
        findViewById<View>(R.id.b_register).setOnClickListener {
            startActivity(Intent(this, Register::class.java))
            // The Register link closes this screen, while ForgetPassword is stacked on top of it,
            // so back from a reset returns here.
            finish()
        }
        findViewById<View>(R.id.tv_forgot).setOnClickListener {
            startActivity(Intent(this, ForgetPassword::class.java))
        }
    }

    fun loginUser() {
        val loginData = JSONObject()
        // No local check is made: empty fields go out as empty strings and the server's refusal
        // message is what the user sees.
        loginData.put("mobile", findViewById<EditText>(R.id.phonme).text.toString())
        loginData.put("password", findViewById<EditText>(R.id.password).text.toString())
        val progress = findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.VISIBLE
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, ApiEndpoints.userLogin, loginData,
            Response.Listener<JSONObject> { response ->
                progress.visibility = View.GONE
                // Any value other than 1, for example the reply to a wrong password, falls to the
                // else branch and shows the server's "message".
                if (response.getInt("success") == 1) {
                    Log.d("LOGINDATA", response.toString())
                    val editor = loginPrefs.edit()
                    editor.putString("login", response.toString())
                    editor.apply()
                    OneSignal.setExternalUserId(response.getString("user_id"))
                    startActivity(Intent(this, MainActivity::class.java))
                    // Closing here keeps back on the main screen from returning to the sign-in
                    // form.
                    finish()
                } else {
                    ToastKt.showToast(this, response.getString("message"))
                }
            },
            Response.ErrorListener {
                progress.visibility = View.GONE
                ToastKt.showToast(this, "Exception check your network")
            })
        Volley.newRequestQueue(this).add(jsonObjectRequest)
    }
}
