package app.toast;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastKt {
    /**
     * Shows text as a short toast. Both arguments are checked for null before the toast is built.
     */
    public static final void showToast(Context context, CharSequence charSequence) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        Intrinsics.checkParameterIsNotNull(charSequence, "text");
        Toast.makeText(context, charSequence, Toast.LENGTH_SHORT).show();
    }
}
