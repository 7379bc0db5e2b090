/*
 * Orders files newest first by last-modified time for the adapter's list sort; a null or missing
 * file compares equal to anything.
 */
package com.bellenix.rtv.gui.adapter;

import java.io.File;
import java.util.Comparator;

final class FileTimeComparator implements Comparator {

    final PictureFileListAdapter adapter;

    FileTimeComparator(PictureFileListAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        File file1 = (File) lhs;
        File file2 = (File) rhs;
        if (null == file1 || null == file2 || !file1.exists() || !file2.exists()) {
            return 0;
        }

        // A positive difference means file1 is newer, so it returns -1 and sorts first; comparing
        // the sign avoids narrowing the long difference to int.
        long deltaTime = file1.lastModified() - file2.lastModified();
        if (deltaTime > 0)
            return -1;
        else if (deltaTime < 0)
            return 1;
        else
            return 0;
    }
}
