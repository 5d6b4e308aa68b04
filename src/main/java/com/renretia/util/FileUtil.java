/*
 * Static helpers over java.io.File and the external storage state. The checks return false instead
 * of throwing on a null or empty path. The create helpers report whether the wanted kind of entry
 * exists once they return.
 */
package com.renretia.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * File helpers; every path argument may be null or empty.
 */
public class FileUtil {

    /** The app's cache folder on external storage, the same as FileHelper.CACHE_PATH. */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.bluecam/cache/";

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // isFile keeps this from deleting a directory; a missing path also gives false.
        return file.isFile() && file.delete();
    }

    public static boolean createOrExistsDir(File file) {
        // A plain file already at this path gives false and nothing is created; mkdirs also
        // creates missing parent folders.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // A directory with this name gives false.
            return file.isFile();
        }
        // Parents are created first so that createNewFile does not fail on a missing folder; a
        // bare name with no parent yields null here, which gives false.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            // Returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
