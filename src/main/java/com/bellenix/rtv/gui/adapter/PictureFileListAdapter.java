/*
 * Backs a list view of picture files from one storage directory chosen by list mode, and drives
 * their upload state by renaming files. The constructor scans the directory, deletes empty files,
 * resumes uploads whose names contain "ing" in mode 1, sorts newest first and registers itself as
 * the list's scroll and item-click listener. File names carry the state as a substring: "ini"
 * pending, "ing" uploading, "upd" uploaded. beginUpload and updateFileState rename files between
 * these states and call updateItemView, which retags on-screen row widgets found by tag and then
 * rescans the directory. Scroll callbacks tell the thumbnail loader which rows to preload, or to
 * cancel loading.
 */
package com.bellenix.rtv.gui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.activity.PictureExploreActivity;
import com.bellenix.rtv.gui.contract.ItemListSource;
import com.bellenix.rtv.support.videopush.camera.PhotoCaption;
import com.bellenix.rtv.support.videopush.config.PushConfig;
import com.bellenix.rtv.support.videopush.h.MediaStorage;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.PicFileUtils;
import com.bellenix.rtv.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * desc: picture file list adapter.
 */

public final class PictureFileListAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        ItemListSource {

    /**
     * list mode.
     */
    int listMode = 1;

    /**
     * Upload button icons: completeBitmap marks an uploaded row, whose button is disabled, and
     * pendingBitmap marks a row that can still be uploaded.
     */
    public Bitmap completeBitmap;
    public Bitmap pendingBitmap;

    /**
     * Files in display order; positions from getItem and the list view index into it.
     * refreshFileList and DeleteClickListener refill this same object in place.
     */
    ArrayList fileList;
    /**
     * File last handed to upload; beginUpload replaces it with the renamed file, so the upload
     * call that follows uses the new name and path.
     */
    File currentFile;
    Context context;
    Handler handler;
    private LayoutInflater inflater;
    private ListView listView;
    public ThumbnailLoader thumnailLoader;
    /**
     * Visible range from onScroll, kept for when scrolling stops; lastVisibleItem is first plus
     * count, one past the last visible row.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * True until the first onScroll that reports visible rows, which triggers the initial preload.
     */
    private boolean firstScroll;
    /**
     * Names currently uploading, keyed by their String hashCode; beginUpload adds entries and
     * updateFileState removes them.
     */
    private SparseArray uploadingNames;

    // 用于更新视图的图像路径.
    File dirFile;
    /**
     * Result of the last listFiles call; null when dirFile is not a readable directory.
     */
    File[] dirFiles;

    private static final String uploadDir = PushConfig.picturesDir;
    private static final String pendingDir = PushConfig.picThumbsDir;
    private static final String completeDir = PushConfig.screenshotDir;
    private static final String updateDir = PushConfig.downloadDir;

    /**
     * 文件修改时间倒序排序器
     */
    FileTimeComparator fileComparator = new FileTimeComparator(this);

    /**
     * 图像文件列表
     *
     * @param context:     上下文
     * @param listView:    列表视图
     * @param listMode:    列表模式
     * @param mainHandler: handler用于通信
     */
    public PictureFileListAdapter(Context context, ListView listView,
                                  int listMode, Handler mainHandler) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listView = listView;
        this.listMode = listMode;
        this.handler = mainHandler;

        uploadingNames = new SparseArray();
        thumnailLoader = new ThumbnailLoader(listView, context, 1, this);
        // 使用上传图片
        completeBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_upload_complete_white);
        pendingBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_upload_picture_white);
        firstScroll = true;

        // Mode 1 and any unknown value list the pictures directory, mode 2 the screenshot
        // directory, mode 3 the download directory.
        switch (listMode) {
            case 1:
                dirFile = new File(uploadDir);
                break;
            case 2:
                dirFile = new File(completeDir);
                break;
            case 3:
                dirFile = new File(updateDir);
                break;
            default:
                dirFile = new File(uploadDir);
                break;
        }

        dirFiles = dirFile.listFiles();
        fileList = new ArrayList();

        if (null != dirFiles && 0 < dirFiles.length) {
            for (File file : dirFiles) {
                String name = file.getName();

                // Outside mode 3, only names accepted by PicFileUtils.isOwnFile are listed; mode 3
                // lists every file.
                if (!PicFileUtils.isOwnFile(name)
                        && listMode != 3) {
                    continue;
                }

                // Zero-length files are never listed here; the else branch deletes them and passes
                // them to MediaStorage.deleteImageMedia.
                if (0 < file.length()) {
                    if (!fileList.contains(file)) {
                        fileList.add(file);
                    }
                    // 上传中断的文件(名称含ing)在上传列表中重新上传.
                    if (name.contains("ing")
                            && listMode == 1) {
                        // In mode 1 a listed name with "ing" is an upload left unfinished, so it
                        // restarts. The title is built from the user's summary, beginUpload
                        // requeues the file and rescans the list, and uploadPicture gets a caption
                        // made from the GPS text and that title.
                        String title = String.format("%s_"
                                + this.context.getString(R.string.text_upload),
                                MyApplication.getDataManager()
                                        .getUser(SettingsStore.getUserId()).summary);
                        // currentFile is set before beginUpload, which points it at the renamed
                        // path that the upload call below reads.
                        currentFile = file;
                        beginUpload(currentFile);
                        String key = PhotoCaption.compose(
                                MyApplication.getGpscManager().getGpsText(),
                                title);
                        MyApplication.getDataManager().uploadPicture(key, currentFile.getName(),
                                currentFile.getPath(), handler);
                        // 弹出toast提示继续上传.
                        Toast.makeText(context,
                                this.context.getString(R.string.text_upload_continue),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 删除空的图片文件.
                    file.delete();
                    MediaStorage.deleteImageMedia(file);
                }
            }
        }

        // Newest first; every later rescan in refreshFileList sorts again with the same
        // comparator.
        Collections.sort(fileList, fileComparator);
        // set listener for list view.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is re-sorted or
        // refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a ViewHolder stored in its tag; a recycled row reuses that holder, so
        // each widget is looked up only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.layout_picture_file_list_item, null);
            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File file = (File) fileList.get(position);
        String fileName = file.getName();
        // The shown name drops the "uid_<user id>_" prefix; for user 7, "uid_7_ini_a.jpg" is shown
        // as "ini_a.jpg".
        String mask = String.format("uid_%d_", SettingsStore.getUserId());
        if (fileName.contains(mask)) {
            fileName = fileName.replace(mask, "");
        }

        holder.nameText.setText(fileName);
        // Each widget is tagged with the shown name plus a fixed suffix, and the thumbnail with
        // the bare name, so updateItemView can find this row's widgets with findViewWithTag.
        holder.nameText.setTag(fileName + "tag_filename_text");
        holder.thumbnail.setTag(fileName);

        // 加载图片缩略图.
        thumnailLoader.loadImage(holder.thumbnail, file);

        // 为上传按钮设置监听事件.
        holder.uploadButton.setTag(fileName + "tag_upload_state");
        holder.progressBar.setTag(fileName + "tag_progress_bar");

        // New listeners are created on each bind, so a recycled row acts on the file it currently
        // shows.
        holder.uploadButton.setOnClickListener(new UploadClickListener(this, file));

        // The state marker picks the upload widgets. "upd" shows a disabled complete icon, "ing"
        // shows the progress bar outside mode 3, and "ini" shows an enabled pending icon. "upd" is
        // tested first, and a name with none of the markers leaves the widgets as they are.
        if (fileName.contains("upd")) {
            holder.uploadButton
                    .setImageBitmap(completeBitmap);
            holder.uploadButton.setEnabled(false);
            holder.uploadButton.setClickable(false);
            holder.uploadButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (fileName.contains("ing") && listMode != 3) {
            holder.uploadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (fileName.contains("ini")) {
            holder.uploadButton
                    .setImageBitmap(pendingBitmap);
            holder.uploadButton.setEnabled(true);
            holder.uploadButton.setClickable(true);
            holder.uploadButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // 为删除按钮设置监听事件.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, file));

        // 列表模式3不显示上传按钮.
        if (listMode == 3) {
            // This runs after the state branches, so in mode 3 it hides the upload button whatever
            // those branches set.
            holder.uploadButton.setVisibility(View.GONE);
        }

        // 对于不论屏幕大小其尺寸不适配的问题...
        if (DeviceUtils.isWaterproofDevice()) {
            // On these devices the progress bar, both buttons and the thumbnail are set to 50 by
            // 50 pixels, the name gets a height of 50 and text size 20. The casts need the row
            // widgets to sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.progressBar
                    .getLayoutParams();
            params.width = 50;
            params.height = 50;
            holder.progressBar.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.uploadButton
                    .getLayoutParams();
            params.width = 50;
            params.height = 50;
            holder.uploadButton.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.deleteButton
                    .getLayoutParams();
            params.width = 50;
            params.height = 50;
            holder.deleteButton.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.thumbnail
                    .getLayoutParams();
            params.width = 50;
            params.height = 50;
            holder.thumbnail.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.nameText
                    .getLayoutParams();
            params.height = 50;
            holder.nameText.setLayoutParams(params);

            holder.nameText.setTextSize(20);
        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnails load only once scrolling stops, for the range last reported by onScroll; any
        // other scroll state cancels pending loads.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            thumnailLoader.preloadImages(firstVisibleItem, lastVisibleItem);
        } else {
            thumnailLoader.cancelTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // For example, first 4 with 6 visible rows gives the range 4 to 10.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;

        // 第一次有可见条目时预加载.
        if (firstScroll && visibleItemCount > 0) {
            // onScrollStateChanged fires only when the user scrolls, so without this the first
            // screen of thumbnails would not be preloaded.
            firstScroll = false;
            // 预加载图像.
            thumnailLoader.preloadImages(this.firstVisibleItem,
                    lastVisibleItem);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // pass parameters of position. then view bitmap in full screem.
        Intent intent = new Intent(context, PictureExploreActivity.class);
        intent.putExtra("position", position);
        // ArrayList and File are Serializable, so the whole list goes to the viewer with the
        // tapped position.
        intent.putExtra("file_list", fileList);
        context.startActivity(intent);
    }

    // 返回图像文件列表.
    @Override
    public ArrayList getItems() {
        // Returns the live list rather than a copy, so callers see later refreshes.
        return fileList;
    }

    /**
     * 上传完成更新文件
     *
     * @param state 上传的状态
     * @param file  更改状态的文件名.
     */
    public void updateFileState(boolean state, String file) {
        file.hashCode();

        // An "ini" name is mapped to its queued "ing" form by hash, for example "ini_a.jpg" to
        // "ing_a.jpg", removed from the queue, and that stored name is used instead. If nothing
        // was queued, file becomes null, nothing matches below, and nothing is renamed. An "ing"
        // name is only removed from the queue.
        if (file.contains("ini")) {
            int hashCode = file.replace("ini", "ing").hashCode();
            String uploadingName = (String) uploadingNames.get(hashCode);
            uploadingNames.remove(hashCode);
            file = uploadingName;
        } else if (file.contains("ing")) {
            int hashCode = file.hashCode();
            if (uploadingNames.get(hashCode) != null) {
                uploadingNames.remove(hashCode);
            }
        }

        Logger.log("PictureFileListAdapter", "uploading queen length = " + uploadingNames.size());
        // real file.
        File singleFile = null;

        // Matches by exact name against the listed files; with no match the method ends without
        // renaming anything.
        for (File tempFile : (ArrayList<File>) fileList) {
            if (tempFile.getName().equals(file)) {
                singleFile = tempFile;
                break;
            }
        }

        if (null != singleFile) {
            // -- modify image path --
            File sdRoot = new File(PushConfig.picturesDir);
            if (!sdRoot.exists()) {
                sdRoot.mkdirs();
            }

            String singleName = singleFile.getName();
            String nameGroup = "default_new_name_uploaded.jpg";

            // Success turns "ing" or "ini" into "upd", and failure turns "ing" back into "ini";
            // "ing_a.jpg" becomes "upd_a.jpg" or "ini_a.jpg". replace changes every occurrence of
            // the marker, and a name without the expected marker gets the fallback name.
            if (state) {
                if (singleName.contains("ing")) {
                    nameGroup = singleName
                            .replace("ing", "upd");
                } else if (singleName.contains("ini")) {
                    nameGroup = singleName
                            .replace("ini", "upd");
                }
            } else {
                if (singleName.contains("ing")) {
                    nameGroup = singleName
                            .replace("ing", "ini");
                }
            }

            // rename file.
            File newFile = new File(sdRoot, nameGroup);
            singleFile.renameTo(newFile);

            // 更新文件视图显示.
            if (state) {
                // 如果上传成功
                updateItemView("upd", singleName, nameGroup);
            } else {
                // 如果上传失败
                updateItemView("ini", singleName, nameGroup);
            }
        }
    }

    /**
     * 开始上传.
     *
     * @param singleFile : 待上传的文件.
     */
    void beginUpload(File singleFile) {
        // "ini" becomes "ing", an "ing" name keeps its name, and any other name gets the fixed
        // fallback. The file moves into the pictures directory, its new name is queued, and
        // currentFile points at the new path for the caller's upload call.
        if (null != singleFile) {
            // -- modify image path --
            File sdRoot = new File(PushConfig.picturesDir);
            if (!sdRoot.exists()) {
                sdRoot.mkdirs();
            }

            String singleName = singleFile.getName();
            String nameGroup = "default_new_name_uploading.jpg";

            if (singleName.contains("ini")) {
                nameGroup = singleName.replace("ini", "ing");
            } else if (singleName.contains("ing")) {
                nameGroup = singleName;
            }

            File newFile = new File(sdRoot, nameGroup);
            singleFile.renameTo(newFile);
            // 存入上传队列.
            uploadingNames.put(nameGroup.hashCode(), nameGroup);

            currentFile = newFile;
            // The row widgets are retagged from the old to the new name, then the list is
            // rescanned and re-sorted.
            updateItemView("ing", singleName, nameGroup);
        }
    }

    /**
     * 刷新文件列表.
     */
    private void refreshFileList() {
        // Returns without doing anything if any field it needs is still null.
        if (null == dirFile || null == fileList || null == fileComparator) {
            return;
        }

        dirFiles = dirFile.listFiles();

        // A null listing keeps the current entries, which are still re-sorted and the view
        // notified; only the ownership filter applies here, not file length.
        if (null != dirFiles) {
            fileList.clear();
            for (File file : dirFiles) {
                if (PicFileUtils.isOwnFile(file.getName())
                        || listMode == 3) {
                    fileList.add(file);
                }
            }
        }

        Collections.sort(fileList, fileComparator);
        // 通知刷新数据源(列表视图).
        notifyDataSetChanged();
    }

    /**
     * 更新列表项视图.
     *
     * @param state   文件状态(ing, upd, ini)
     * @param oldName 原文件名
     * @param newName 新文件名
     */
    private void updateItemView(String state, String oldName, String newName) {
        // uploadButton
        ImageView upButton = (ImageView) listView
                .findViewWithTag(oldName + "tag_upload_state");
        // findViewWithTag searches only rows currently attached to the list, so an off-screen row
        // is skipped here and gets its state from getView when it is shown.
        if (null != upButton) {
            // The tag moves to the new name so a later state change for the same file finds this
            // widget again.
            upButton.setTag(newName + "tag_upload_state");
            if ("ing".equals(state)) {
                // 上传中
                upButton.setVisibility(View.GONE);
            } else if ("upd".equals(state)) {
                // 上传完成
                upButton.setVisibility(View.VISIBLE);
                upButton.setImageBitmap(completeBitmap);
                upButton.setEnabled(false);
                upButton.setClickable(false);
            } else if ("ini".equals(state)) {
                // 准备上传
                upButton.setVisibility(View.VISIBLE);
                upButton.setImageBitmap(pendingBitmap);
                upButton.setEnabled(true);
                upButton.setClickable(true);
            }
        }
        // textView
        TextView textView = (TextView) listView.findViewWithTag(oldName
                + "tag_filename_text");
        if (null != textView) {
            textView.setTag(newName + "tag_filename_text");
            textView.setText(newName);
        }
        // thumnail
        ImageView thumnail = (ImageView) listView.findViewWithTag(oldName);
        if (null != thumnail) {
            thumnail.setTag(newName);
        }
        // progress bar
        ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(oldName
                + "tag_progress_bar");
        // Progress is shown only while uploading; both "upd" and "ini" hide it.
        if (null != progressBar) {
            progressBar.setTag(newName + "tag_progress_bar");
            if ("ing".equals(state)) {
                // 上传中
                progressBar.setVisibility(View.VISIBLE);
            } else if ("upd".equals(state) || "ini".equals(state)) {
                // 上传完成 OR 准备上传
                progressBar.setVisibility(View.GONE);
            }
        }

        // 条目更改后我们应该对列表条目重新排序:
        refreshFileList();
    }
}
