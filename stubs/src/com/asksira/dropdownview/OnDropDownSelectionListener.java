package com.asksira.dropdownview;

/** Stand-in for the asksira DropDownView library (not served): the choice of an item. */
public interface OnDropDownSelectionListener {
    void onItemSelected(DropDownView view, int position);
}
