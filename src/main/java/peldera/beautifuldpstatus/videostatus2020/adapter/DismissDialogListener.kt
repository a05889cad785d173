/*
 * Closes the dialog when a registered button is pressed, whichever action was tapped.
 */
package peldera.beautifuldpstatus.videostatus2020.adapter

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissDialogListener : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()

    }
}
