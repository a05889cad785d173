package com.otaliastudios.autocomplete;

import android.text.Spannable;
import android.text.Spanned;

/**
 * Stand-in for the otaliastudios Autocomplete library (not served): a query is the word that
 * follows the trigger character up to the cursor. The range of the running query is kept as a
 * span on the text, which getQueryRange reads.
 */
public class CharPolicy implements AutocompletePolicy {
    private static final class QuerySpan {
    }

    private final char trigger;

    public CharPolicy(char trigger) {
        this.trigger = trigger;
    }

    @Override
    public CharSequence query(Spannable text, int cursor) {
        for (QuerySpan span : text.getSpans(0, text.length(), QuerySpan.class)) text.removeSpan(span);
        for (int i = cursor - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) return null;
            if (c == trigger) {
                text.setSpan(new QuerySpan(), i + 1, cursor, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return text.subSequence(i + 1, cursor);
            }
        }
        return null;
    }

    /** Start and end of the running query (the text after the trigger), or null. */
    public static int[] getQueryRange(Spannable text) {
        QuerySpan[] spans = text.getSpans(0, text.length(), QuerySpan.class);
        if (spans.length == 0) return null;
        return new int[]{text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])};
    }
}
