/*
 * Shows the signed-in user's profile screen. When the view is created, it reads the saved login
 * and language JSON from the "Login" preferences, shows a shimmer placeholder, and posts the user
 * id and token to the user-detail endpoint with Volley. On a success reply it hides the
 * placeholder, relabels the controls from the language JSON, fills in the picture, names and
 * follower counts, and wires the edit, follower and bottom-navigation actions. The bottom
 * navigation swaps child fragments through showFragment, and each child receives a "userditails"
 * string argument. All of this wiring happens inside the response callback, so none of these
 * controls responds until a success reply arrives.
 */
package peldera.beautifuldpstatus.videostatus2020.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import app.toast.ToastKt

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import com.bumptech.glide.Glide

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

import com.google.android.material.bottomnavigation.BottomNavigationView

import de.hdodenhof.circleimageview.CircleImageView

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.AppStrings
import peldera.beautifuldpstatus.videostatus2020.R
import peldera.beautifuldpstatus.videostatus2020.ResourceIds
import peldera.beautifuldpstatus.videostatus2020.UpdateProfile
import peldera.beautifuldpstatus.videostatus2020.view.Folower

import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 */
class ProfileFragment : Fragment() {

    /**
     * Holds two JSON strings: "login", which carries user_id and token, and "arraylang", which
     * maps label keys to display text.
     */
    lateinit var LoginShared: SharedPreferences
    lateinit var skeletonScreen: ViewSkeletonScreen
    lateinit var contextmain: Context
    lateinit var mView: View
    /**
     * Parsed language map. getString on it throws JSONException for a missing key, so every label
     * key used below must be present.
     */
    lateinit var LangvageJson: JSONObject
    /**
     * Set only on a success reply. It is read by the edit button's click listener, which is
     * registered after this assignment.
     */
    lateinit var userdata: String
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.freag_profile, container, false)
        LoginShared = mView.context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The "{}" default lets parsing succeed when nothing is stored, but any later label lookup
        // then throws.
        LangvageJson = JSONObject(LoginShared.getString("arraylang", "{}"))
        contextmain = mView.context
        // Covers skeletonLayout with a shimmering copy of activity_chnager. Only the success
        // branch hides it, so after a failed or errored request the placeholder stays visible.
        skeletonScreen = Skeleton.bind(mView.findViewById<RelativeLayout>(ResourceIds.skeletonLayout))
            .load(R.layout.activity_chnager)
            .duration(1000)
            .color(R.color.shimmer_color)
            .angle(0)
            .show()
        // With the "{}" default, getString("user_id") throws, so a missing login ends onCreateView
        // before any request is sent.
        var jsonset = JSONObject(LoginShared.getString("login", "{}"))
        var param = JSONObject();
        param.put("id", jsonset.getString("user_id"))
        param.put("token", jsonset.getString("token"))
        // Builds a new request queue on every view creation and sends param as the JSON POST body.
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        Volley.newRequestQueue(mView.context)
            .add(JsonObjectRequest(Request.Method.POST, ApiEndpoints.userDetail, param,
                Response.Listener<JSONObject> { response ->
                    if (response.getInt("success") == 1) {
                        Log.e("jsonarrta", response.toString())
                        skeletonScreen.hide()
                        // Runs only here, so the navigation titles and edit button text keep their
                        // layout defaults until a success reply arrives.
                        updateLabels()
                        // Kept as a string so it can travel as an Intent extra to the edit screen.
                        userdata = response.getJSONObject("message").toString()
                        Glide
                            .with(mView.context)
                            .load(AppStrings.mediaBaseUrl + response.getJSONObject("message").getString("profile"))
                            .into(
                                mView.findViewById<CircleImageView>(
                                    ResourceIds.profileImage
                                )
                            )

                        mView.findViewById<TextView>(ResourceIds.name).text =
                            response.getJSONObject("message").getString("fullname")


                        // Prefixes the handle, so "jane" is shown as "@jane".
                        mView.findViewById<TextView>(ResourceIds.username).text = "@" +
                                response.getJSONObject("message").getString("username")

                        mView.findViewById<Button>(ResourceIds.editnew)
                            .setOnClickListener {
                                var i = Intent(
                                    mView.context,
                                    UpdateProfile::class.java
                                )
                                // The listener captures jsonset and reads id and token at click
                                // time.
                                i.putExtra("id", jsonset.getString("user_id"))
                                i.putExtra("token", jsonset.getString("token"))
                                i.putExtra("userdata", userdata)
                                startActivity(i)
                            }
                        // Both counts come from the top level of the reply, not from the "message"
                        // object.
                        mView.findViewById<TextView>(ResourceIds.folowe).text =
                            response.getString("followers")

                        mView.findViewById<TextView>(ResourceIds.following).text =
                            response.getString("following")

                        mView.findViewById<TextView>(ResourceIds.foloeingtext).text =
                            LangvageJson.getString("following")

                        mView.findViewById<TextView>(ResourceIds.folowetext).text =
                            LangvageJson.getString("follower")


                        // The first child shown is the full profile JSON in ProfileFragment2, the
                        // same child the profile tab later loads.
                        var bundle = Bundle()
                        bundle.putString(
                            "userditails",
                            response.getJSONObject("message").toString()
                        )
                        var fragment = ProfileFragment2()
                        fragment.arguments = bundle
                        showFragment(fragment)
                        mView
                            .findViewById<BottomNavigationView>(ResourceIds.bottom_nav)
                            .setOnNavigationItemSelectedListener {
                                // Stays null for any other item id, so the ?. calls below show
                                // nothing and the current child stays.
                                var fragment: Fragment? = null;
                                var bundle = Bundle()
                                when (it.itemId) {
                                    R.id.action_posts -> {
                                        // The posts and saved tabs receive only id and token as
                                        // their argument, not the profile data.
                                        var param = JSONObject()
                                        param.put("id", jsonset.getString("user_id"))
                                        param.put("token", jsonset.getString("token"))
                                        bundle.putString(
                                            "userditails",
                                            param.toString()
                                        )
                                        fragment = HomeFragment3()
                                    }
                                    R.id.action_saved -> {
                                        var param = JSONObject()
                                        param.put("id", jsonset.getString("user_id"))
                                        param.put("token", jsonset.getString("token"))
                                        bundle.putString(
                                            "userditails",
                                            param.toString()
                                        )
                                        fragment = PostsFragment2()
                                    }
                                    R.id.action_profile -> {
                                        bundle.putString(
                                            "userditails",
                                            response.getJSONObject("message").toString()
                                        )
                                        fragment = ProfileFragment2()
                                    }
                                    else -> {
                                    }
                                }
                                fragment?.arguments = bundle
                                fragment?.let { showFragment(it) }
                                // Returning true lets the tapped item become selected, even when
                                // no child was shown for it.
                                return@setOnNavigationItemSelectedListener true
                            }
                        // The followers and following handlers differ only in the "follow" extra
                        // (true here, false below). Both open Folower on page 0 of the user's own
                        // list, with user_id equal to id.
                        mView.findViewById<LinearLayout>(ResourceIds.followersLayout).setOnClickListener {
                            var param = JSONObject()
                            param.put("id", jsonset.getString("user_id"))
                            param.put("token", jsonset.getString("token"))
                            param.put("user_id", jsonset.getString("user_id"))
                            param.put("page", 0)
                            var i = Intent(mView.context, Folower::class.java)
                            i.putExtra("jsonset", param.toString())
                            i.putExtra("follow", true)
                            startActivity(i)
                        }
                        mView.findViewById<LinearLayout>(ResourceIds.followingLayout)
                            .setOnClickListener {
                                var param = JSONObject()
                                param.put("id", jsonset.getString("user_id"))
                                param.put("token", jsonset.getString("token"))
                                param.put("user_id", jsonset.getString("user_id"))
                                param.put("page", 0)
                                var i = Intent(mView.context, Folower::class.java)
                                i.putExtra("jsonset", param.toString())
                                i.putExtra("follow", false)
                                startActivity(i)
                            }


                    } else {
                        // On failure the "message" field is read as a plain string, whereas the
                        // success branch reads it as an object.
                        ToastKt.showToast(mView.context, response.getString("message"))

                    }
                }, Response.ErrorListener {
                    // Covers network failures and any other Volley error. The skeleton stays shown
                    // and nothing is wired.
                    ToastKt.showToast(mView.context, "Exception check your network")
                }
            )
            )
        // Returns at once. The reply arrives later and fills this same view.
        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Uses this fragment's own child fragment manager to replace whatever sits in its container,
     * so each call drops the previous child, and the children go when this fragment goes.
     */
    fun showFragment(fragment: Fragment) {
        // A reply that arrives after this fragment was removed shows nothing.
        if (!isAdded) return
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // The container is looked up in this fragment's own view, and its id becomes the target of
        // the replace.
        val data = mView.findViewById<FrameLayout>(ResourceIds.frame_containersetternew)
        fragmentTransaction.replace(
            data.id,
            fragment
        )
        // A reply that arrives after the screen went to the background still shows its child.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Renames the three navigation items and the edit button from the language JSON. Each lookup
     * throws if its key is missing.
     */
    fun updateLabels() {
        mView.findViewById<BottomNavigationView>(ResourceIds.bottom_nav).menu.findItem(R.id.action_profile).title =
            LangvageJson.getString("profile_screen")
        mView.findViewById<BottomNavigationView>(ResourceIds.bottom_nav).menu.findItem(R.id.action_posts).title =
            LangvageJson.getString("posts")
        mView.findViewById<BottomNavigationView>(ResourceIds.bottom_nav).menu.findItem(R.id.action_saved).title =
            LangvageJson.getString("saved_posts")
        mView.findViewById<Button>(ResourceIds.editnew).text =
            LangvageJson.getString("edit_profile")
    }

}
