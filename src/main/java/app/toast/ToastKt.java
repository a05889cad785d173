package app.toast;

import android.content.Context;
import android.widget.Toast;

import e.i.b.f_2;

public final class ToastKt {
    /**
     * Shows text as a short toast. Both arguments go through f_2.c before the toast is built.
     */
    public static final void showToast(Context context, CharSequence charSequence) {
        f_2.c(context, "$receiver");
        f_2.c(charSequence, "text");
        Toast.makeText(context, charSequence, 0).show();
    }
}
