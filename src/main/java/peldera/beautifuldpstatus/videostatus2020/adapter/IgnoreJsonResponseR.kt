package peldera.beautifuldpstatus.videostatus2020.adapter

import c.b.a.p
import org.json.JSONObject

/**
 * Response callback with an empty body; null responses are accepted too.
 */
internal object IgnoreJsonResponseR : p.b_2<JSONObject> {
    override fun a(response: JSONObject?) {

    }
}
