package peldera.beautifuldpstatus.videostatus2020.adapter

import c.b.a.p
import c.b.a.u

/**
 * Error callback with an empty body; every error passed here is dropped.
 */
internal object IgnoreVolleyError : p.a_2 {


    override fun a(error: u?) {

    }
}
