package com.otaliastudios.autocomplete;

import android.text.Editable;

/** Stand-in for the otaliastudios Autocomplete library (not served): popup events. */
public interface AutocompleteCallback<T> {
    default boolean onPopupItemClicked(Editable editable, T item) {
        return false;
    }

    void onPopupVisibilityChanged(boolean shown);
}
