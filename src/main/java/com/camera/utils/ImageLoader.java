package com.camera.utils;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.fentevex.R;

/**
 * The latest snapshot of each camera, kept in memory by device ID for the camera lists.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final LruCache<String, Bitmap> cache;

    private ImageLoader() {
        // The budget is an eighth of the heap limit in bytes, e.g. 256 MB gives 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are sized in bytes to match the budget, e.g. a 640x360 ARGB_8888
                // snapshot counts 921,600.
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void putImage(String devID, Bitmap bitmap) {
        if (devID != null && bitmap != null) {
            // A newer snapshot for the same device replaces the older one.
            cache.put(devID, bitmap);
        }
    }

    /** Shows the camera's snapshot, or the camera icon while there is none. */
    public void loadImage(String devID, ImageView imageView) {
        Bitmap bitmap = devID == null ? null : cache.get(devID);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.type_ipc_camera);
        }
    }
}
