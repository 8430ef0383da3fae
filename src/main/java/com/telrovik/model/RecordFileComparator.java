/*
 * Orders RecordFile objects newest first by modifiedTime: for times 100 and 200, compare returns
 * 1, so the 200 entry sorts ahead.
 */
package com.telrovik.model;

import java.util.Comparator;

public final class RecordFileComparator implements Comparator {

    public int compare(Object object1, Object object2) {
        RecordFile file1 = (RecordFile) object1;
        RecordFile file2 = (RecordFile) object2;

        if (file1.modifiedTime < file2.modifiedTime) {
            return 1;
        } else if (file1.modifiedTime == file2.modifiedTime) {
            return 0;
        } else {
            return -1;
        }
    }

}
