/*
 * Volley success listener that discards every response without reading it.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.android.volley.Response
import org.json.JSONObject

object NoOpSuccessListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        // no-op
    }
}
