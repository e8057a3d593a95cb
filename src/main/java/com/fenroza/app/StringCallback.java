/*
 * Receives chosen labels: a single label, a label with its position, or month, day and year
 * together.
 */
package com.fenroza.app;

public interface StringCallback {
    void onItemSelected(String itemLabel);

    void onItemSelectedAt(String itemLabel, int position);

    void onItemsChosen(String monthLabel, String dayLabel, String yearLabel);
}
