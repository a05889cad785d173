/*
 * Runs a two-request chain through send. The username check must succeed before the update is
 * built and posted, and only a successful update toasts and closes the screen. Save is hidden and
 * the progress bar shown from the first request, and any refusal or network error in either step
 * restores them so the user can retry. params() rebuilds the id, token and current username on
 * each call, and the update adds the name and bio to that set.
 */
package peldera.beautifuldpstatus.videostatus2020

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.toast.ToastKt

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

/**
 * Edits the logged-in user's name, username and bio, opened by ProfileFragment with "id",
 * "token" and "userdata" (the user_detail reply's message). Saving first asks check_username
 * whether the username is free for this user, then sends update_profile and closes.
 */
class UpdateProfile : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The "userdata" extra must be present and hold "fullname", "username" and "user_bio", or
        // the screen fails while opening.
        val user = JSONObject(intent.getStringExtra("userdata")!!)
        findViewById<EditText>(R.id.name).setText(user.getString("fullname"))
        findViewById<EditText>(R.id.username).setText(user.getString("username"))
        findViewById<EditText>(R.id.bio).setText(user.getString("user_bio"))
        findViewById<View>(R.id.save).setOnClickListener { checkUsername() }
    }

    private fun params(): JSONObject {
        val params = JSONObject()
        params.put("id", intent.getStringExtra("id"))
        params.put("token", intent.getStringExtra("token"))
        // Read when each request is built, so the check and the update both carry the field's text
        // at that moment.
        params.put("username", findViewById<EditText>(R.id.username).text.toString())
        return params
    }

    private fun checkUsername() {
        // Hiding save keeps a second chain from starting while one is in flight.
        findViewById<View>(R.id.save).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Only the check's success flag matters; its reply is passed on but not read.
        send(ApiEndpoints.checkUsername, params()) { updateProfile() }
    }

    private fun updateProfile() {
        val params = params()
        params.put("fullname", findViewById<EditText>(R.id.name).text.toString())
        params.put("user_bio", findViewById<EditText>(R.id.bio).text.toString())
        send(ApiEndpoints.updateProfile, params) { response ->
            ToastKt.showToast(this, response.getString("message"))
            // The progress bar is left showing because the screen is closing.
            finish()
        }
    }

    /** Posts the request; on success the next step runs, otherwise the server's message shows. */
    private fun send(url: String, params: JSONObject, next: (JSONObject) -> Unit) {
        Volley.newRequestQueue(this).add(JsonObjectRequest(Request.Method.POST, url, params,
            Response.Listener<JSONObject> { response ->
                if (response.getInt("success") == 1) {
                    next(response)
                } else {
                    ToastKt.showToast(this, response.getString("message"))
                    findViewById<View>(R.id.save).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            },
            Response.ErrorListener {
                ToastKt.showToast(this, "Exception check your network")
                findViewById<View>(R.id.save).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
