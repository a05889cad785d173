/*
 * Material-dialog button callback that closes the dialog it is attached to, whichever button
 * fired.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

object DismissClickListener : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
