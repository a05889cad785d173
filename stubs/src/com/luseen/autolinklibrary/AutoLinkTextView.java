package com.luseen.autolinklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the luseen AutoLinkTextView library (not served): a TextView showing its text. */
public class AutoLinkTextView extends TextView {
    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
