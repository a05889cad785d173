/*
 * The list opens and closes at once, without the expand and collapse animation of the asksira
 * library, and the chosen index is kept only as the text view's tag.
 */
package com.asksira.dropdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the asksira DropDownView library (not served): a box showing the placeholder or
 * the chosen item; a tap opens the list of items below it, and tapping one chooses it and reports
 * its index.
 */
public class DropDownView extends LinearLayout {
    private final TextView selected;
    private final LinearLayout list;
    private List<String> items = new ArrayList<>();
    private OnDropDownSelectionListener listener;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        list.setVisibility(GONE);
        selected = new TextView(context);
        selected.setPadding(24, 24, 24, 24);
        selected.setOnClickListener(v -> list.setVisibility(list.getVisibility() == VISIBLE ? GONE : VISIBLE));
        addView(selected);
        addView(list);
    }

    public void setPlaceholderText(String text) {
        if (selected.getTag() == null) selected.setText(text);
    }

    public void setDropDownListItem(List<String> items) {
        this.items = items;
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setPadding(48, 24, 24, 24);
            item.setOnClickListener(v -> choose(position));
            list.addView(item);
        }
    }

    private void choose(int position) {
        selected.setTag(position);
        selected.setText(items.get(position));
        list.setVisibility(GONE);
        if (listener != null) listener.onItemSelected(this, position);
    }

    public void setOnSelectionListener(OnDropDownSelectionListener listener) {
        this.listener = listener;
    }
}
