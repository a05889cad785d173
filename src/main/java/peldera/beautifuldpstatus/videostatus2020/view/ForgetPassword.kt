/*
 * Resets a forgotten password on one screen, and the text on the single button decides which step
 * a tap runs. The first tap posts the entered mobile number to forgotPassword; a success stores
 * the returned otp and user_id in fields and shows the OTP entry. The typed code is compared with
 * the stored otp, either by tapping "Verify OTP" or automatically once the pin view holds four
 * digits. A match swaps in the new-password view, and the next tap posts user_id and the new
 * password to updatePasswordUser. A successful reply to that post opens Login.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import app.toast.ToastKt
import com.android.volley.RequestQueue
import kotlinx.android.synthetic.main.activity_forget_password.*
import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.Login
import peldera.beautifuldpstatus.videostatus2020.R
import org.json.JSONObject

class ForgetPassword : AppCompatActivity() {
    /**
     * Set from the forgotPassword response and compared on the device with what the user types
     * into enterOTP.
     */
    var otp: String = ""
    lateinit var json : JSONObject
    /**
     * JvmName gives the generated getter and setter the JVM name otpUserId. The value is set from
     * the forgotPassword response and sent back in the update request.
     */
    @get:JvmName("otpUserId") @set:JvmName("otpUserId") var userId = 0
    /**
     * Called when an entered OTP matches, just before the new-password view is shown.
     */
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        email.requestFocus()
        // The button label picks the step. "Register New Password" posts the new password, "Verify
        // OTP" checks the code, and any other label requests an OTP. The progress bar is shown and
        // the button hidden before the branch runs.
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                progressBar2.visibility = View.VISIBLE
                button.visibility = View.GONE
                // Labels are compared as exact strings, so any label set elsewhere in this class
                // must match these literals or taps will fall into the wrong branch.
                if (button.text == "Register New Password"){
                    if (email.text.length < 10){
                        return
                    }
                    json = JSONObject()

                    // The request body is {"user_id": userId, "password": the entered text}, where
                    // userId comes from the earlier forgotPassword reply.
                    json.put("user_id",userId)
                    json.put("password",password.text)
                    // Each tap builds a new Volley queue. The request runs off the main thread,
                    // and Volley delivers both listeners on the main thread, so they can update
                    // views directly.
                    val queue = Volley.newRequestQueue(this@ForgetPassword)

                    val req = JsonObjectRequest(
                            Request.Method.POST, ApiEndpoints.updatePasswordUser,
                            json, object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject?) {
                            // A reply with success equal to 1 counts as accepted; getInt throws if
                            // the reply has no "success" key.
                            if (response!!.getInt("success") == 1){
                                // Finishing after starting Login keeps back from returning to this
                                // screen.
                                startActivity(Intent(this@ForgetPassword,Login::class.java))
                                finish()
                            }else{
                                button.visibility = View.VISIBLE
                                ToastKt.showToast(this@ForgetPassword,"Exception check your network")
                            }
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            button.visibility = View.VISIBLE
                            ToastKt.showToast(this@ForgetPassword,"Exception check your network")
                        }
                    })
                    queue.add(req)





                }else {
                    if (button.text == "Verify OTP") {
                        if (otp == enterOTP!!.value) {
                            hideKeyboard(this@ForgetPassword)
                            button.text = "Register New Password"
                            optview.visibility = View.GONE
                            newpassview.visibility = View.VISIBLE
                        } else {
                            ToastKt.showToast(this@ForgetPassword, "Enter Valid OTP")
                            progressBar2.visibility = View.GONE
                            button.visibility = View.VISIBLE

                        }
                        return
                    }
                    // The number must have at least 10 characters; shorter input shows a toast and
                    // brings the button back without sending anything.
                    if (email.text.length < 10) {

                        ToastKt.showToast(this@ForgetPassword, "Valid number add")
                        progressBar2.visibility = View.GONE
                        button.visibility = View.VISIBLE
                        return
                    }
                    json = JSONObject()

                    // The request body is {"mobile_no": the entered text}.
                    json.put("mobile_no", email.text)


                    val queue = Volley.newRequestQueue(this@ForgetPassword)

                    val req = JsonObjectRequest(
                            Request.Method.POST, ApiEndpoints.forgotPassword,
                            json, object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject?) {
                            // On success the reply's otp and user_id are kept for the next steps;
                            // on failure the server's "message" is shown as a toast.
                            if (response!!.getInt("success") == 1) {
                                enterOTP.requestFocus()
                                otp = response.getString("otp")
                                userId = response.getInt("user_id")
                                optview.visibility = View.VISIBLE
                                progressBar2.visibility = View.GONE
                                // This label sends the next tap to the verify branch.
                                button.text = "Verify OTP"
                                button.visibility = View.VISIBLE
                            } else {
                                ToastKt.showToast(this@ForgetPassword, response.getString("message"))
                                progressBar2.visibility = View.GONE
                                button.visibility = View.VISIBLE

                            }
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            ToastKt.showToast(this@ForgetPassword,"Exception check your network")
                            progressBar2.visibility = View.GONE
                            button.visibility = View.VISIBLE

                        }
                    })
                    queue.add(req)
                }
            }
        })
        // Checks the code automatically as soon as exactly four digits are entered, so the user
        // need not tap. A mismatch only shows a toast and leaves the button label as it was.
        enterOTP.setPinViewEventListener { pinview, fromUser ->
            if (pinview!!.value.length == 4) {
                if (otp == pinview.value) {
                    hideKeyboard(this@ForgetPassword)
                    button.text = "Register New Password"
                    optview.visibility = View.GONE
                    newpassview.visibility = View.VISIBLE
                } else {
                    ToastKt.showToast(this@ForgetPassword,"Enter Valid OTP")
                }
            }
        }
    }
}
