/*
 * Gets a possibly null JSON response from Volley and leaves it unused.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.android.volley.Response
import org.json.JSONObject

internal object IgnoreJsonResponseX : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {

    }
}
