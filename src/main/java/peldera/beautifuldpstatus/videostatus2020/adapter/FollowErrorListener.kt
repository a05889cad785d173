/*
 * Volley error listener that ignores every error, so a failed follow request shows nothing.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.android.volley.Response
import com.android.volley.VolleyError

object FollowErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        // no-op
    }
}
