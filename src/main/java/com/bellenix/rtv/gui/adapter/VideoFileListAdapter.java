/*
 * Lists this user's recorded mp4 files from the records directory in a ListView, newest first,
 * with thumbnails from a ThumbnailLoader. The constructor scans and sorts the directory once. It
 * also registers the adapter as the list's scroll and click listener, and as its long-click
 * listener on non-waterproof devices. Scrolling drives thumbnail loading: loads start when the
 * list goes idle and are cancelled while it moves. A click opens VideoPlayActivity with the file
 * path. A long click shows a dialog whose delete button runs DeleteDialogListener, which rescans
 * fileList in place.
 */
package com.bellenix.rtv.gui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.activity.VideoPlayActivity;
import com.bellenix.rtv.gui.contract.ItemListSource;
import com.bellenix.rtv.support.videopush.config.PushConfig;
import com.bellenix.rtv.support.videopush.h.MediaStorage;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.PicFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 视频文件列表adapter
 */
public final class VideoFileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ItemListSource {

    private static final String videoDirPath = PushConfig.recordsDir;

    /**
     * Directory that DeleteDialogListener rescans after a delete.
     */
    File videoDirectory;

    /**
     * Raw listFiles result, which is null when the directory cannot be listed; the constructor
     * checks for that.
     */
    File[] fileArray;

    /**
     * Displayed files, newest first; this list is also returned by getItems and changed by
     * DeleteDialogListener.
     */
    ArrayList fileList;

    private LayoutInflater inflater;

    private Context context;

    public ThumbnailLoader listAdapter;

    private static final String defaultDirPath = PushConfig.videoThumbsDir;

    /**
     * Ensures the first visible rows get thumbnails once, before any scroll-state change.
     */
    private boolean firstScroll = true;

    /**
     * Visible window taken from onScroll; lastVisible is first plus count, one past the last
     * visible row.
     */
    private int firstVisible, lastVisible;

    FileTimeComparator2 timeComparator;

    public VideoFileListAdapter(ListView listView, Context context) {
        timeComparator = new FileTimeComparator2(this);
        videoDirectory = new File(videoDirPath);
        fileArray = videoDirectory.listFiles();
        fileList = new ArrayList();
        if (fileArray != null && fileArray.length > 0) {
            for (File file : fileArray) {
                if (file.getName().contains(".mp4") && PicFileUtils.isOwnFile(file.getName())) {
                    // Zero-length mp4 files are deleted from disk and from media storage instead
                    // of being listed.
                    if (file.length() > 0)
                        fileList.add(file);
                    else {
                        file.delete();
                        MediaStorage.deleteVideoMedia(file);
                    }
                }
            }
        } else {
            // For an empty or unreadable directory there is only a toast, and fileList stays
            // empty.
            Toast.makeText(context, context.getString(R.string.text_manage_video_no_file), Toast.LENGTH_SHORT).show();
        }
        Collections.sort(fileList, timeComparator);

        // 正在录制时不显示最新的文件
        if (MyApplication.getInstance().videoPushManager != null && MyApplication.getInstance().videoPushManager.isRecording()) {
            if (fileList != null && fileList.size() > 0) {
                // After the newest-first sort, index 0 holds the newest file.
                fileList.remove(0);
            }
        }

        inflater = LayoutInflater.from(context);
        this.context = context;
        listAdapter = new ThumbnailLoader(listView, context, 0, this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // Waterproof devices get no long-click listener, so deletion is not offered there.
        if (!DeviceUtils.isWaterproofDevice())
            listView.setOnItemLongClickListener(this);
    }

    @Override
    public int getCount() {
        return fileList.size() > 0 ? fileList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across rescans.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoFileViewHolder viewHolder;
        // Rows are inflated once, and their holder is kept in the view tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_video_file_list_item, null);
            viewHolder = new VideoFileViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoFileViewHolder) convertView.getTag();
        }

        File file = (File) fileList.get(position);

        String testFileName = file.getName();
        // Strips the current user's prefix for display; for example, uid_7_clip.mp4 shows as
        // clip.mp4.
        String uidName = String.format("uid_%d_", SettingsStore.getUserId());
        if (testFileName.contains(uidName))
            testFileName = testFileName.replace(uidName, "");

        viewHolder.nameText.setText(testFileName);

        viewHolder.headerImage.setTag(testFileName);

        listAdapter.loadImage(viewHolder.headerImage, file);

        // Waterproof devices get 70-pixel thumbnails and row height with 20sp text, reapplied on
        // every bind since rows are recycled.
        if (DeviceUtils.isWaterproofDevice()) {
            {
                LinearLayout.LayoutParams LayoutParamsImages = (LinearLayout.LayoutParams) viewHolder.headerImage.getLayoutParams();
                LayoutParamsImages.width = 70;
                LayoutParamsImages.height = 70;
                viewHolder.headerImage.setLayoutParams(LayoutParamsImages);
            }
            {
                LinearLayout.LayoutParams LayoutParamsText = (LinearLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
                LayoutParamsText.height = 70;
                viewHolder.nameText.setLayoutParams(LayoutParamsText);
                viewHolder.nameText.setTextSize(20);
            }

        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When idle, thumbnails load for the last visible window; any scrolling cancels pending
        // loads.
        if (scrollState == SCROLL_STATE_IDLE) {
            listAdapter.preloadImages(firstVisible, lastVisible);
        } else {
            listAdapter.cancelTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        lastVisible = firstVisibleItem + visibleItemCount;

        // No scroll-state change happens until the user scrolls, so the first non-empty onScroll
        // loads the initial rows once.
        if (firstScroll && visibleItemCount > 0) {
            firstScroll = false;
            listAdapter.preloadImages(firstVisible, lastVisible);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // The full path, not the stripped display name, goes in the "filePath" extra.
        intent.putExtra("filePath", ((File) (fileList.get(pos))).getPath());
        context.startActivity(intent);
    }

    /**
     * 长按删除文件
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {

        //获取点击的目标文件
        File file = (File) fileList.get(pos);
        String testFileName = file.getName();
        String uidName = String.format("uid_%d_", SettingsStore.getUserId());
        if (testFileName.contains(uidName))
            testFileName = testFileName.replace(uidName, "");

        // The dialog shows the stripped name, and deletion happens only if the neutral button is
        // pressed.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(context.getString(R.string.text_detail_info));
        alertBuilder.setMessage(testFileName);
        alertBuilder.setNeutralButton(context.getString(R.string.text_delete), new DeleteDialogListener(this, file));
        //取消删除时不执行任何操作
        alertBuilder.setNegativeButton(context.getString(R.string.text_cancel), null);

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        // Returning true consumes the long press so that no item click follows.
        return true;
    }

    @Override
    public ArrayList getItems() {
        // Returns the live list, not a copy.
        return fileList;
    }

}
