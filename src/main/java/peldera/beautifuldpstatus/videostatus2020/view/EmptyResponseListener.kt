/*
 * Volley success listener that ignores the JSON reply, for requests whose answer is not needed.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import com.android.volley.Response
import org.json.JSONObject

object EmptyResponseListener : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject?) {
        // empty body
    }
}
