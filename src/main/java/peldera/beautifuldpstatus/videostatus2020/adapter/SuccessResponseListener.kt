package peldera.beautifuldpstatus.videostatus2020.adapter

import c.b.a.p
import org.json.JSONObject

/**
 * Reads "success" and throws JSONException if it is missing or not an integer.
 */
internal object SuccessResponseListener : p.b_2<JSONObject> {
    override fun a(response: JSONObject) {
        response.getInt("success")
    }

}
