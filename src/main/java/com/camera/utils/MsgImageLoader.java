/*
 * A cache hit is applied at once on the calling thread. On a miss, if the file exists, the image
 * is decoded on the shared thread pool, narrowed to at most 320 pixels wide, cached under its
 * path, and handed to the main thread. The view's tag records the path it was last asked to show.
 */
package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.renretia.util.FileUtil;
import com.threadpool.ThreadPoolExecutor;

/**
 * Message thumbnails from local picture files, shown as the background of a list row's picture
 * view: decoded off the UI thread, cached by path, and set on the UI thread if the view still
 * shows that path. A row without a picture gets no background.
 */
public class MsgImageLoader {

    private static final int THUMB_SIZE = 320;
    private static MsgImageLoader instance;
    private final LruCache<String, Bitmap> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MsgImageLoader() {
        // The limit is one eighth of the maximum heap, counted in bitmap bytes; a 256 MB heap
        // allows 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized MsgImageLoader getInstance() {
        if (instance == null) {
            instance = new MsgImageLoader();
        }
        return instance;
    }

    public void loadImage(final String path, final View view) {
        // The tag is set before any early return, so a pending result for an older path fails the
        // later check.
        view.setTag(path);
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), cached));
            return;
        }
        // Clearing the background now stops a reused view from showing the previous row's picture
        // while the new one decodes.
        view.setBackground(null);
        if (!FileUtil.isFileExists(path)) {
            return;
        }
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = FileHelper.decodeImage(path);
                if (bitmap == null) {
                    return;
                }
                if (bitmap.getWidth() > THUMB_SIZE) {
                    // The aspect ratio is kept: 1280x720 becomes 320x180, and Math.max keeps a
                    // very wide image from getting height 0.
                    int height = bitmap.getHeight() * THUMB_SIZE / bitmap.getWidth();
                    bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, Math.max(height, 1), true);
                }
                cache.put(path, bitmap);
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setBackground(new BitmapDrawable(view.getResources(), result));
                        }
                    }
                });
            }
        });
    }
}
