/*
 * Builds paths under the app's internal files and cache directories, its app-specific external
 * directories, and the shared external storage root. getSysFileDirPath and
 * getExternalStorageDirectory create the directory and replace a plain file of the same name. The
 * external-files lookups can return null.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件路径工具
 */
public class FilePathUtils {
    private static final String CACHE_DIR = "d_cache";

    /**
     * 获取保存图像的根目录路径<br>如：mnt/sdcard/Pictures
     */
    public static String getSaveSDCardImagePath() {
        // Points at the shared Pictures directory at the root of external storage, not the app's
        // own folder.
        return getExternalStorageDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static String getSaveThumbnailImagePath(Context context) {
        // Both this and getSavePath return null when external storage is unusable.
        return getExternalFilesDirPath(context, Environment.DIRECTORY_PICTURES);
    }

    public static String getSavePath(Context context){
        return getExternalFilesDirPath(context, Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 获取系统工程下的（附属）目录路径
     */
    public static String getSysFileDirPath(Context context, String dirName) {
        String filesPath = getFilesPath(context);
        File file = new File(filesPath, dirName);
        // A regular file with the same name is deleted and recreated as a directory. The mkdirs
        // result is not checked, so the path is returned either way.
        if (file.exists()) {//如果路径存在，但路径不是文件夹，删除后从新建立
            if (!file.isDirectory()) {
                if (file.delete()) {
                    file.mkdirs();
                }
            }
        } else {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 获取应用外部存储下的目录路径，如 targetPath = Environment.DIRECTORY_PICTURES 时为
     * "/mnt/sdcard/Android/data/packagename/files/Pictures"；外部存储不可用时返回 null
     *
     * @param targetPath 存取路径
     */
    public static String getExternalFilesDirPath(Context context, String targetPath) {
        // Proceeds when storage is mounted or built in (non-removable). getExternalFilesDir can
        // still return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalFilesDir(targetPath);
            if (file != null) {
                return file.getPath();
            }
        }
        return null;
    }

    public static String getExternalStorageDirectory(String dirName) {
        String targetPath = Environment.getExternalStorageDirectory().getPath();
        // Uses the same replace-or-create logic as getSysFileDirPath, but under the external
        // storage root.
        File file = new File(targetPath, dirName);
        if (file.exists()) {
            if (!file.isDirectory()) {
                if (file.delete()) {
                    file.mkdirs();
                }
            }
        } else {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 获取Files路径"/data/data/packagename/files"
     */
    public static String getFilesPath(Context context) {
        // The application context gives the same files directory regardless of which Context is
        // passed.
        return context.getApplicationContext().getFilesDir().getPath();
    }

    /**
     * 获取Cache路径"/data/data/packagename/cache"
     */
    public static String getCachePath(Context context) {
        // The system may clear this cache directory when storage runs low.
        return context.getApplicationContext().getCacheDir().getPath();
    }
}
