/*
 * Supplies list thumbnails for video or photo files from three sources: an in-memory LRU keyed by
 * file name, PNG copies in a thumbnail directory chosen by isVideo, and ImageLoadTask for files
 * that have neither. loadImage reads only memory and disk and otherwise shows the placeholder.
 * preloadImages walks a range of the source's items, warms the memory cache from disk and starts
 * tasks for the rest, which cancelTasks can stop. A thumbnail file has the same name as its source
 * file, which lets deleteImage remove the source and both cached copies together. release empties
 * the cache and recycles the placeholder.
 */
package com.bellenix.rtv.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.contract.ItemListSource;
import com.bellenix.rtv.support.videopush.config.PushConfig;
import com.bellenix.rtv.support.videopush.h.MediaStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ThumbnailLoader {
    LruCache cache;
    private ListView listView;
    private Set pendingTasks;
    private Context context;
    Bitmap placeholder;
    private ItemListSource contentSource;
    /**
     * Constructor type 0 means video; any other value means photo.
     */
    boolean isVideo = false;

    static final String videoCacheDir = PushConfig.videoThumbsDir;
    static final String photoCacheDir = PushConfig.picThumbsDir;

    /**
     * Writes into the directory for the loader's media kind, creating it first. PNG is lossless,
     * so the quality value 70 is ignored, and write failures are only printed.
     */
    static void saveBitmapToDisk(ThumbnailLoader loader, String imageName, Bitmap bitmap) {
        File imageFile;
        if (loader.isVideo) {
            imageFile = new File(videoCacheDir, imageName);
        } else {
            imageFile = new File(photoCacheDir, imageName);
        }
        File parentFile = imageFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ThumbnailLoader(ListView listView, Context context, int type, ItemListSource contentSource) {
        if (type == 0) {
            this.isVideo = true;
        } else {
            this.isVideo = false;
        }
        this.listView = listView;
        this.context = context;
        this.contentSource = contentSource;

        pendingTasks = new HashSet();

        // The budget is a third of the maximum heap, in bytes, because BitmapLruCache weighs
        // entries by byte count. For example, a 192 MiB heap gives 67108864 bytes. A heap above
        // the int range wraps negative in the cast, and the floor of 1 keeps LruCache from
        // rejecting a size that is not positive.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 3;
        if (cacheSize < 0) {
            cacheSize = 1;
        }

        cache = new BitmapLruCache(this, cacheSize);

        if (isVideo) {
            placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_manage_video);
        } else {
            placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_manage_photo);
        }
    }

    /**
     * Checks memory first, then disk; a disk hit is cached for next time. A miss shows the
     * placeholder and starts no creation.
     */
    public final void loadImage(ImageView imageView, File file) {
        String imageName = file.getName();
        Bitmap bitmap = (Bitmap) cache.get(imageName);
        if (bitmap == null) {
            bitmap = loadBitmapFromDisk(imageName);
            if (bitmap == null) {
                imageView.setImageBitmap(placeholder);
            } else {
                imageView.setImageBitmap(bitmap);
                cache.put(imageName, bitmap);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public final void preloadImages(int start, int end) {
        for (int i = start; i < end; i++) {
            // Indices run from start up to end minus one and must hold File items; an end past the
            // list size throws.
            File file = (File) contentSource.getItems().get(i);
            String imageName = file.getName();
            String imagePath = file.getPath();
            // After release the cache is null, so preloading stops quietly.
            if (cache == null) {
                return;
            }
            Bitmap bitmap = (Bitmap) cache.get(imageName);
            // Views are tagged with the file name minus this user's "uid_<id>_" prefix: for user
            // 7, "uid_7_a.jpg" gives the tag "a.jpg". findViewWithTag returns null when no
            // attached view carries that tag.
            String key = String.format("uid_%d_", Integer.valueOf(SettingsStore.getUserId()));
            String viewTag = imageName.contains(key) ? imageName.replace(key, "") : imageName;
            ImageView imageView = (ImageView) listView.findViewWithTag(viewTag);
            if (bitmap == null) {
                bitmap = loadBitmapFromDisk(imageName);
                if (bitmap == null) {
                    // The task receives that view, which may be null, and is tracked so
                    // cancelTasks can reach it. Finished tasks stay in the set.
                    ImageLoadTask imageLoadTask = new ImageLoadTask(this, imageView, imageName);
                    imageLoadTask.execute(imagePath);
                    pendingTasks.add(imageLoadTask);
                } else {
                    cache.put(imageName, bitmap);
                }
            }
        }
    }

    /**
     * cancel(false) lets work already running finish while marking it cancelled. The set is not
     * cleared.
     */
    public final void cancelTasks() {
        if (pendingTasks != null) {
            Iterator it = pendingTasks.iterator();
            while (it.hasNext()) {
                ((ImageLoadTask) it.next()).cancel(false);
            }
        }
    }

    /**
     * Deletes the source file, passes it to MediaStorage.deleteImageMedia, and removes the
     * same-named disk thumbnail and memory entry.
     */
    public final void deleteImage(File file) {
        file.delete();
        MediaStorage.deleteImageMedia(file);
        File imageFile;
        String imageName = file.getName();

        if (isVideo) {
            imageFile = new File(videoCacheDir, imageName);
        } else {
            imageFile = new File(photoCacheDir, imageName);
        }

        if (imageFile.exists()) {
            imageFile.delete();
        }

        if(cache.get(file.getName()) != null){
            cache.remove(file.getName());
        }
    }

    /**
     * Must be the last call: cache and placeholder become null, so loadImage and deleteImage
     * cannot run afterwards.
     */
    public final void release() {
        cache.evictAll();
        cache = null;
        placeholder.recycle();
        placeholder = null;
    }

    /**
     * Returns null when no thumbnail file exists, when decoding fails or when reading throws.
     */
    private Bitmap loadBitmapFromDisk(String imageName) {
        Bitmap bitmap = null;
        File imageFile;
        if (isVideo) {
            imageFile = new File(videoCacheDir, imageName);
        } else {
            imageFile = new File(photoCacheDir, imageName);
        }
        try {
            if (imageFile.exists()) {
                try (InputStream is = new FileInputStream(imageFile)) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runtime failures from ThumbnailUtils are printed and the method returns null.
     */
    static Bitmap createVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    final Bitmap createPhotoThumbnail(String imagePath) {
        Bitmap bitmap = null;
        Bitmap srcImage = BitmapFactory.decodeFile(imagePath);
        // Converts 50 dp to pixels with rounding: density 2.0 gives 100.5, cast down to 100, so
        // extractThumbnail crops the centre to a 100 by 100 pixel square.
        int thumanailHeight = (int) (50.0F * context.getResources().getDisplayMetrics().density + 0.5F);
        try {
            // OPTIONS_RECYCLE_INPUT recycles the full-size decoded image once the thumbnail has
            // been made.
            bitmap = ThumbnailUtils.extractThumbnail(srcImage, thumanailHeight, thumanailHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
