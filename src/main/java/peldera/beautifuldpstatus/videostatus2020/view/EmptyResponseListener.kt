package peldera.beautifuldpstatus.videostatus2020.view

import c.b.a.p
import org.json.JSONObject

/**
 * Shared singleton for requests whose reply is not needed. It ignores any response.
 */
object EmptyResponseListener : p.b_2<JSONObject> {

    override fun a(response: JSONObject?) {
        // empty body
    }
}
