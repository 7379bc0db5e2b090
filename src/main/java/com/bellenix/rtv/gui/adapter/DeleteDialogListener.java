/*
 * Handles the delete button of the confirmation dialog for one video file. It hands the file to
 * the thumbnail loader's deleteImage, then rescans the record directory and rebuilds the adapter's
 * fileList in place before refreshing the adapter.
 */
package com.bellenix.rtv.gui.adapter;

import android.content.DialogInterface;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.utils.PicFileUtils;

import java.io.File;
import java.util.Collections;

final class DeleteDialogListener implements DialogInterface.OnClickListener {
    final VideoFileListAdapter owner;
    final File file;

    DeleteDialogListener(VideoFileListAdapter owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //删除文件
        owner.listAdapter.deleteImage(file);

        //刷新文件视图
        owner.fileArray = owner.videoDirectory.listFiles();
        owner.fileList.clear();
        // The filter matches the adapter's constructor, but zero-length files are kept here rather
        // than deleted.
        for (File file1 : owner.fileArray) {
            if (file1.getName().contains(".mp4") && PicFileUtils.isOwnFile(file1.getName())) {
                owner.fileList.add(file1);
            }
        }
        Collections.sort(owner.fileList, owner.timeComparator);
        if (MyApplication.getInstance().videoPushManager != null && MyApplication.getInstance().videoPushManager.isRecording()) {
            // While recording, index 0 is dropped again, because the newest-first sort puts the
            // newest file there.
            if (owner.fileList != null && owner.fileList.size() > 0) {
                owner.fileList.remove(0);
            }
        }
        owner.notifyDataSetChanged();
    }
}
