/*
 * Reads the success integer from a Volley response and ignores it; a missing key throws.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.android.volley.Response
import org.json.JSONObject

object FollowSuccessListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject){
        response.getInt("success")
    }
}
