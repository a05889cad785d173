/*
 * Accepts a Volley request error, possibly null, and drops it without any handling.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.android.volley.Response
import com.android.volley.VolleyError

internal object IgnoreVolleyError : Response.ErrorListener {


    override fun onErrorResponse(error: VolleyError?) {

    }
}
