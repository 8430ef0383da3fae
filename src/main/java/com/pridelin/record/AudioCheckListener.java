/*
 * Keeps AudioListController's selection in step with a row checkbox. Checking adds that row's file
 * to selectedFiles once and unchecking removes it. The new count is then stored, reported to the
 * owner's callback, and the list is redrawn so the row backgrounds match.
 */
package com.pridelin.record;

import android.widget.CompoundButton;

   final  class AudioCheckListener implements CompoundButton.OnCheckedChangeListener {

      final RecordListAdapter adapter;

    AudioCheckListener(RecordListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the row position as a string, written by RecordListAdapter.getView before the
        // box is set.
        int position = Integer.valueOf(buttonView.getTag().toString());
        if (isChecked) {
            if (!adapter.owner.selectedFiles.contains(adapter.owner.audioFiles.get(position))) {
                adapter.owner.selectedFiles.add(adapter.owner.audioFiles.get(position));
            }
        } else {
            if (adapter.owner.selectedFiles.contains(adapter.owner.audioFiles.get(position))) {
                adapter.owner.selectedFiles.remove(adapter.owner.audioFiles.get(position));
            }
        }
        adapter.owner.selectedCount = adapter.owner.selectedFiles.size();
        adapter.owner.callback.onSelectionChanged(adapter.owner.selectedCount);
        adapter.owner.audioAdapter.notifyDataSetChanged();
    }
}
