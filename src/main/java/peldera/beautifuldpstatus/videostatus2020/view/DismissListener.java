/*
 * Button callback for MaterialDialogs that only closes the dialog it came from. ProfileView uses
 * the shared INSTANCE as the negative-button handler.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissListener implements MaterialDialog.SingleButtonCallback {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
