/*
 * Reads the int success field and discards it; getInt throws when the field is missing.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.android.volley.Response
import org.json.JSONObject

internal object SuccessResponseListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        response.getInt("success")
    }

}
