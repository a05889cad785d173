package peldera.beautifuldpstatus.videostatus2020.adapter

import c.a.a.b_2
import c.a.a.f_2

/**
 * Dismisses the dialog whichever button was pressed; which is not read.
 */
internal object DismissDialogListener : f_2.m {
    override fun a(dialog: f_2, which: b_2) {
        dialog.dismiss()

    }
}
