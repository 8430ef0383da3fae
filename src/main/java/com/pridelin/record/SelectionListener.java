/*
 * Reports a new count of selected items, or a cleared selection.
 */
package com.pridelin.record;

public interface SelectionListener {

    void onSelectionChanged(int count);

    void onSelectionCleared();
}
