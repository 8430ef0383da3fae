/*
 * Caches one list row's child views; the row keeps it as its tag.
 */
package com.pridelin.record;

import android.widget.CheckBox;
import android.widget.TextView;

final class AudioItemHolder {

    int position;
    CheckBox checkBox;
    TextView nameView;
    TextView durationView;
    TextView createTimeView;
    TextView sizeView;
}
