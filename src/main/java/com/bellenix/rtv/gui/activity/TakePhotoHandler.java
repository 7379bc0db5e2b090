package com.bellenix.rtv.gui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.videopush.config.PushConfig;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class TakePhotoHandler extends Handler {
    private final WeakReference activityRef;

    public TakePhotoHandler(TakePhotoActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        final TakePhotoActivity activity = (TakePhotoActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 268435490:
                activity.dismissDialogs();
                if (msg.arg1 == 0) {
                    Toast.makeText(activity, activity.getString(R.string.text_upload_success), Toast.LENGTH_SHORT).show();

                    if (activity.photoFile != null) {
                        File uploadDir = new File(PushConfig.picturesDir);
                        if (!uploadDir.exists()) {
                            uploadDir.mkdirs();
                        }

                        String fileName = activity.photoFile.getName();
                        String newFileName = fileName.contains("ini") ? fileName.replace("ini", "upd") : "default_new_name.jpg";
                        File newFile = new File(uploadDir, newFileName);
                        activity.photoFile.renameTo(newFile);
                    }

                    if (activity.sharing && activity.shareIds != null && msg.obj instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        String thumbnailUrl = "";
                        String originalUrl = "";
                        int picId = 0;

                        try {
                            if (jsonObj.has("pid")) {
                                picId = jsonObj.getInt("pid");
                            }
                            if (jsonObj.has("smallUrl")) {
                                thumbnailUrl = jsonObj.getString("smallUrl");
                            }
                            if (jsonObj.has("hdUrl")) {
                                originalUrl = jsonObj.getString("hdUrl");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MyApplication.getDataManager().sharePicture(activity.shareIds, picId, activity.sourceText, originalUrl, thumbnailUrl);
                        Toast.makeText(activity, activity.getString(R.string.text_share_picture_sent), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.text_upload_failed), Toast.LENGTH_SHORT).show();
                }
                TakePhotoActivity.onUploadFinished(activity);
                break;

            case 2:
                activity.takePhoto();
                break;

            case 1:
                activity.finish();
                break;
        }
    }
}
