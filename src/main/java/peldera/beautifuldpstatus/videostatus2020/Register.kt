/*
 * Drives a sign-up screen. It checks the form, asks the server to text a one-time code to the
 * entered mobile number, and shows a pin dialog that compares the typed code with the one the
 * server sent back. On a match, submitRegistration posts the form together with the uploaded
 * profile file name, then calls loginUser, which stores the login response and opens MainActivity.
 * The profile picture follows its own path: setProfilepic launches a picker, onActivityResult
 * passes the pick to UCrop, uploads the cropped PNG as Base64 and keeps the returned file name.
 * The shared dialog field is replaced at each stage, so later callbacks act on the most recent
 * dialog.
 */
package peldera.beautifuldpstatus.videostatus2020

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.toast.ToastKt.showToast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.goodiebag.pinview.Pinview
import com.onesignal.OneSignal
import com.yalantis.ucrop.UCrop

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_register.*

import peldera.beautifuldpstatus.videostatus2020.view.TermAndPolicy

import org.json.JSONObject

class Register : AppCompatActivity() {
    /**
     * A new object is made on each register tap. It first holds only mobile_no for the code
     * request, and submitRegistration then adds the other fields to the same object, so the
     * registration body also carries mobile_no.
     */
    lateinit var registerData: JSONObject
    lateinit var imageUri: Uri
    /**
     * Filled from the cropped image in onActivityResult and re-encoded as PNG for upload.
     */
    lateinit var profileBitmap: Bitmap
    lateinit var loginPrefs: SharedPreferences
    /**
     * Stays empty until a profile upload succeeds; submitRegistration sends whatever it holds at
     * that moment as "profile".
     */
    var profileFileName = ""
    /**
     * Overwritten by the "otp" field of a successful sendOtp response; both the pin listener and
     * the button compare the typed value against it.
     */
    var otp = "jklm"
    /**
     * Lets onActivityResult tell the picker result apart from UCrop.REQUEST_CROP.
     */
    private val pickRequestCode = 100
    /**
     * Holds the code dialog first and, after a successful registration, the progress dialog;
     * loginUser dismisses whichever one is current.
     */
    lateinit var dialog: Dialog

    /**
     * Called just before submitting from the pin listener, so the keyboard opened by the pinview's
     * focus request is closed.
     */
    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Logs in with the mobile and password still in the form. On success it saves the whole
     * response under "login", registers user_id as the OneSignal external id, then opens
     * MainActivity and closes this screen; any other success code shows the server's message.
     */
    fun loginUser() {
        val loginData = JSONObject()
        loginData.put("mobile", phonme.text.toString())
        loginData.put("password", password.text.toString())
        // Each request in this screen builds its own Volley queue rather than sharing one.
        val queue: RequestQueue = Volley.newRequestQueue(this)
        val url: String = ApiEndpoints.userLogin
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, loginData,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        if (response.getInt("success") == 1){
                            Log.d("LOGINDATA",response.toString())
                            val editor = loginPrefs.edit()
                            editor.putString("login",response.toString())
                            editor.apply()
                            // commit writes the same edits synchronously, so the saved login is on
                            // disk before the next screen starts.
                            editor.commit()
                            OneSignal.setExternalUserId(response.getString("user_id"))
                            startActivity(Intent(this@Register,MainActivity::class.java))
                            dialog.dismiss()
                            finish()

                        }else{
                            showToast(this@Register, response.getString("message"))
                        }
                    }


                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        showToast(this@Register, "Exception check your network")
                    }

                })
        queue.add(jsonObjectRequest)




    }

    /**
     * Fills the remaining registration fields from the form, with refferal_id sent empty and
     * app_id fixed.
     */
    fun submitRegistration() {
        registerData.put("fullname", name.text.toString())
        registerData.put("email", email.text.toString())
        registerData.put("mobile", phonme.text.toString())
        registerData.put("password", password.text.toString())
        registerData.put("profile", profileFileName)
        registerData.put("app_package", this.packageName)
        registerData.put("refferal_id", "")
        registerData.put("app_id", 1)
        val queue: RequestQueue = Volley.newRequestQueue(this)
        val url: String = ApiEndpoints.userRegisterNew
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, registerData, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // Success codes 1 and 2 take the same path: a toast, the code dialog is replaced
                // by a non-cancelable progress dialog, then loginUser runs. For example,
                // {"success":2} behaves exactly like 1, and any other code only shows the server
                // message while the code dialog stays open.
                if (response.getInt("success") == 1){
                    showToast(this@Register, "User registered successfully!")
                    dialog.dismiss()
                    dialog = Dialog(this@Register)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.dialog)
                    dialog.show()
                    loginUser()

                }else if(response.getInt("success") == 2){
                    showToast(this@Register, "User registered successfully!")
                    dialog.dismiss()
                    dialog = Dialog(this@Register)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.dialog)
                    dialog.show()
                    loginUser()
                }else{
                    showToast(this@Register, response.getString("message"))
                }

            }


        },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        showToast(this@Register, "Exception check your network")
                    }

                })
        queue.add(jsonObjectRequest)
    }

    /**
     * Handles two stages in turn: the picker result starts a crop, and the crop result uploads the
     * image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickRequestCode && data != null && resultCode == Activity.RESULT_OK) {
            // Shows the default picture while the new one is cropped and uploaded.
            profile_image.setImageDrawable(resources.getDrawable(R.drawable.default_user_art_g_2))
            // The crop output always goes to this fixed cache file, so an older copy is deleted
            // first and the same path is reused as the UCrop destination below.
            imageUri = Uri.fromFile(File(cacheDir, "chat_user_profile_picture" + ".png"))
            if (File(imageUri.path!!).exists()) {
                File(imageUri.path!!).delete()
            }
            // From here imageUri is the picked image, used as the crop source.
            imageUri = data.data!!
            val options = UCrop.Options()
            options.setCompressionFormat(Bitmap.CompressFormat.PNG)
            options.setCompressionQuality(100)
            options.setFreeStyleCropEnabled(true)
            val uCrop = UCrop.of(imageUri, Uri.fromFile(File(cacheDir, "chat_user_profile_picture" + ".png")))
            // Starts at a square ratio, but free-style cropping lets the user change it.
            uCrop.withAspectRatio(1f, 1f)
            uCrop.withOptions(options)
            uCrop.start(this)
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // UCrop returns the destination file written above.
                imageUri = UCrop.getOutput(data!!)!!
                try {
                    profileBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, imageUri)

                } catch (e: IOException) {
                    e.printStackTrace()
                }
                val baos = ByteArrayOutputStream()
                // PNG is lossless, so the quality value of 100 does not change the output.
                profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val imageBytes = baos.toByteArray()
                // Base64.DEFAULT inserts line breaks into the encoded text; the result is sent as
                // the "image" field.
                val encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                val postData = JSONObject()
                postData.put("image", encodedImage)
                val queue: RequestQueue = Volley.newRequestQueue(this)
                val url: String = ApiEndpoints.userProfile
                val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, postData,
                        object : Response.Listener<JSONObject> {
                            override fun onResponse(response: JSONObject) {
                                if (response.getInt("success") == 1) {
                                    // The server's file name is kept for the later registration
                                    // body and shown via Glide at mediaBaseUrl plus that name,
                                    // e.g. a name "x.png" gives mediaBaseUrl + "x.png".
                                    profileFileName = response.getString("filename")
                                    val requestOption = RequestOptions().placeholder(R.drawable.default_user_art_g_2)
                                    Glide.with(this@Register).setDefaultRequestOptions(requestOption).load(AppStrings.mediaBaseUrl + profileFileName).into(profile_image)


                                } else {
                                    showToast(this@Register, response.getString("message"))

                                }
                            }


                        },
                        object : Response.ErrorListener {
                            override fun onErrorResponse(error: VolleyError?) {
                                Log.e("error",error.toString())
                                showToast(this@Register, "Exception check your network")
                            }

                        })
                queue.add(jsonObjectRequest)
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // A crop failure is only logged, and the picture keeps the default image set
                // above.
                Log.e("Error", "Crop error:" + UCrop.getError(data!!).toString())
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        // If any one of the three permissions is missing, all three are requested together under
        // code 9000; setup continues without waiting for the answer.
        if(!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&     ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)){
            ActivityCompat.requestPermissions(this,
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS), 9000)
        }
        b_login.setOnClickListener {
            startActivity(Intent(this, Login::class.java))
            finish()
        }
        // Terms and policy share TermAndPolicy; the "term" extra is true for terms and false for
        // the policy.
        tv_term.setOnClickListener {
            val termIntent = Intent(this, TermAndPolicy::class.java)
            termIntent.putExtra("term", true)
            startActivity(termIntent)
        }

        tv_policy.setOnClickListener {
            val policyIntent = Intent(this, TermAndPolicy::class.java)
            policyIntent.putExtra("term", false)
            startActivity(policyIntent)
        }

        b_register.setOnClickListener {
            registerData = JSONObject()
            // Checks run in order and stop at the first failure. For example, a 9-digit number
            // with a 5-character password shows "Enter Valid number", and the password is never
            // checked.
            when {
                name.text.length <= 0 || email.text.length <= 0 || phonme.text.length <= 0 || password.text.length <= 0 -> showToast(
                        this@Register,
                        "No Blank data will acceptable"
                )
                phonme.text.length != 10 -> showToast(this@Register, "Enter Valid number")
                password.text.length < 6 -> showToast(
                        this@Register,
                        "Password length should 6 or more"
                )
                else -> {
                    // Only the mobile number is sent to request the code.
                    registerData.put("mobile_no", phonme.text.toString())
                    val queue: RequestQueue = Volley.newRequestQueue(this@Register)
                    val url: String = ApiEndpoints.sendOtp
                    val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, registerData, object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject) {
                            if (response.getInt("success") == 1) {
                                otp = response.getString("otp")
                            } else {
                                // Volley delivers responses on the main thread after this click
                                // handler returns, so dialog has already been assigned below by
                                // the time this runs.
                                dialog.dismiss()
                                showToast(this@Register, response.getString("message"))
                            }
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            showToast(this@Register, "Exception check your network")
                        }
                    })
                    queue.add(jsonObjectRequest)
                    // The code dialog opens at once, without waiting for the sendOtp response.
                    dialog = Dialog(this@Register)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.otpview)
                    // Runs on pin changes, but compares only once four characters are entered; a
                    // match hides the keyboard and submits, a mismatch shows a toast and shakes
                    // the pinview.
                    dialog.findViewById<Pinview>(R.id.pinview).setPinViewEventListener { pinview, fromUser ->
                        if (pinview.value.length == 4) {
                            if (otp == dialog.findViewById<Pinview>(R.id.pinview).value) {
                                hideKeyboard(this@Register)
                                submitRegistration()
                            } else {
                                showToast(this@Register, "Enter OTP wrong")
                                ViewShaker.playShakeAnimation(dialog.findViewById(R.id.pinview), this@Register)
                            }
                        }
                    }
                    dialog.findViewById<Pinview>(R.id.pinview).requestFocus()
                    // With four characters it swaps the button for a progress bar and submits only
                    // if the code matches; with fewer it just shakes the pinview.
                    dialog.findViewById<Button>(R.id.btnDisplay).setOnClickListener {
                        if (dialog.findViewById<Pinview>(R.id.pinview).value.length == 4) {
                            dialog.findViewById<Button>(R.id.btnDisplay).setVisibility(View.GONE)
                            dialog.findViewById<ProgressBar>(R.id.progress).setVisibility(View.VISIBLE)
                            if (otp == dialog.findViewById<Pinview>(R.id.pinview).value) {
                                submitRegistration()
                            }
                        } else {
                            ViewShaker.playShakeAnimation(dialog.findViewById(R.id.pinview), this@Register)
                        }


                    }
                    dialog.show()

                }
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler. The picker is wrapped in a chooser, and its
     * result comes back to onActivityResult with pickRequestCode.
     */
    fun setProfilepic(v: View) {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoPickerIntent.type = "image/*"
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Profile Picture"), pickRequestCode)
    }


}
