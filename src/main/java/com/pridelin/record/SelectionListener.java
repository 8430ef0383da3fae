package com.pridelin.record;

/**
 * Told when the number of selected recordings changes or the selection is cleared.
 */
public interface SelectionListener {

    /**
     * mode is the count of selected files.
     */
    void onSelectionChanged(int mode);

    void onSelectionCleared();
}
