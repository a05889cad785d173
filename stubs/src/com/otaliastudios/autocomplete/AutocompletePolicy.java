package com.otaliastudios.autocomplete;

import android.text.Spannable;

/**
 * Stand-in for the otaliastudios Autocomplete library (not served): decides from the text and the
 * cursor whether a query is going on and what it is.
 */
public interface AutocompletePolicy {
    /** The query at the cursor, or null when there is none. */
    CharSequence query(Spannable text, int cursor);
}
