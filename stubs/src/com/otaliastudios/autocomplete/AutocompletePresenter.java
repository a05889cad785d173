package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.View;

/** Stand-in for the otaliastudios Autocomplete library (not served): what the popup shows. */
public abstract class AutocompletePresenter<T> {
    public static class PopupDimensions {
        public int width;
        public int height;
    }

    private final Context context;

    public AutocompletePresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected abstract PopupDimensions getPopupDimensions();

    /** The popup's content. */
    protected abstract View getView();

    /** Called with the typed query while the popup is up. */
    protected abstract void onQuery(CharSequence query);
}
