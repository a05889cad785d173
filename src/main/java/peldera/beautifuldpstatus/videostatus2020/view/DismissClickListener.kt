package peldera.beautifuldpstatus.videostatus2020.view

import c.a.a.b_2
import c.a.a.f_2

/**
 * Stateless, so one instance serves any dialog. It only dismisses the dialog.
 */
object DismissClickListener : f_2.m {
    override fun a(dialog: f_2, which: b_2) {
        dialog.dismiss()
    }
}
