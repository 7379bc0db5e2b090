/*
 * Starts an upload when a row's upload button is tapped. With a network type of 1 or below it only
 * shows a failure toast. Otherwise it builds a title from the current user's summary, which is
 * empty if no user is found, and marks the file as uploading through the adapter's beginUpload. It
 * then passes the renamed file's name and path to uploadPicture with a caption of GPS text and
 * title, and the adapter's handler.
 */
package com.bellenix.rtv.gui.adapter;

import android.view.View;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;
import com.bellenix.rtv.support.videopush.camera.PhotoCaption;

import java.io.File;

final class UploadClickListener implements View.OnClickListener {

    final PictureFileListAdapter adapter;
    final File file;

    UploadClickListener(PictureFileListAdapter adapter, File file){
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        if (BroadCastR_NetStatus.getInstance().getNetworkType() <= 1) {
            Toast.makeText(adapter.context,
                    adapter.context.getString(R.string.text_upload_failed_net),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(adapter.context,
                    adapter.context.getString(R.string.text_upload_begin),
                    Toast.LENGTH_SHORT).show();
            ConfigData me = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
            String uploadTitle = String.format(
                    "%s_" + adapter.context.getString(R.string.text_upload),
                    me != null ? me.summary : "");
            // 点击上传按钮直接上传
            adapter.currentFile = file;
            // beginUpload must run first because it renames the file and resets
            // adapter.currentFile; the upload below reads that new name and path.
            adapter.beginUpload(adapter.currentFile);
            String src = PhotoCaption
                    .compose(MyApplication.getGpscManager().getGpsText(), uploadTitle);

            MyApplication.getDataManager().uploadPicture(src, adapter.currentFile.getName(),
                    adapter.currentFile.getPath(), adapter.handler);
        }
    }
}
