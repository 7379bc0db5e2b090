/*
 * Handles a tap on a row's delete button. It has the adapter's thumbnail loader delete the bound
 * file, then rescans the adapter's directory, refills and re-sorts the shared file list in place,
 * and tells the list view to redraw.
 */
package com.bellenix.rtv.gui.adapter;

import android.view.View;

import com.bellenix.rtv.data.model.SettingsStore;

import java.io.File;
import java.util.Collections;

final class DeleteClickListener implements View.OnClickListener {

    final PictureFileListAdapter adapter;
    final File file;

    DeleteClickListener(PictureFileListAdapter adapter, File file){
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        adapter.thumnailLoader.deleteImage(file);
        // refresh list
        adapter.dirFiles = adapter.dirFile.listFiles();

        if (null != adapter.dirFiles) {
            adapter.fileList.clear();
            for (File file : adapter.dirFiles) {
                // A file stays listed when its name contains the current user id as decimal text,
                // or in list mode 3, where every file in the directory is shown.
                if (file.getName().contains("" + SettingsStore.getUserId())
                        || adapter.listMode == 3) {
                    adapter.fileList.add(file);
                }
            }
        }
        // -- sort by time again --
        Collections.sort(adapter.fileList, adapter.fileComparator);
        adapter.notifyDataSetChanged();
    }
}
