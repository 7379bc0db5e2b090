/*
 * Orders video files newest first by last-modified time, for sorting the adapter's file list.
 */
package com.bellenix.rtv.gui.adapter;

import java.io.File;
import java.util.Comparator;

final class FileTimeComparator2 implements Comparator {
    final VideoFileListAdapter owner;

    FileTimeComparator2(VideoFileListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        // Null or missing files compare as equal to anything.
        if (file1 == null || file2 == null || !file1.exists() || !file2.exists()) {
            return 0;
        }

        long modified1 = file1.lastModified();
        long modified2 = file2.lastModified();
        long diffTime = modified1 - modified2;

        // For example, times 2000 and 1000 give a difference of 1000, so -1 puts file1 first.
        if (diffTime > 0)
            return -1;
        else if (diffTime == 0)
            return 0;
        else
            return 1;
    }
}
