/*
 * Receives the path and isMtp flag of a saved recording.
 */
package com.pridelin.record;

public interface RecordCallback {

    void onRecordSaved(String path, boolean isMtp);
}
