/*
 * File helpers built on java.io.File. They check existence, take the file name and create folders.
 * Copying is delegated to another FileUtil. The Reader methods read a byte range or a whole file
 * with RandomAccessFile and return null instead of throwing.
 */
package com.ixtafen.color.crystal.tinting.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 文件工具；复制经 com.zaldelia.utils.FileUtil
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 路径中的文件名（含扩展名）
     */
    public static String getName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static boolean createFolder(String path) {
        File folder = new File(path);
        // Returns true when the folder already exists or mkdirs creates it. A plain file at the
        // path makes it return false.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * 把流复制到文件（已存在且大小相同则不复制），并关闭流
     */
    public static boolean copyFile(InputStream inputStream, String outPath) {
        return com.zaldelia.utils.FileUtil.INSTANCE.copyFile(inputStream, outPath, false);
    }

    public static class Reader {
        /**
         * 从 off 起读取 len 个字节；文件不存在或读取失败时返回 null
         */
        public static byte[] readFileToBytes(int off, int len, String path) {
            // Reading past the end of the file makes readFully throw EOFException, which is an
            // IOException, so a range that is too long also yields null.
            if (!exists(path) || off < 0 || len < 0) return null;
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                byte[] bytes = new byte[len];
                file.seek(off);
                file.readFully(bytes);
                return bytes;
            } catch (IOException e) {
                LogUtil.exception(e);
                return null;
            }
        }

        /**
         * 读取整个文件；失败时返回 null
         */
        public static byte[] readToBytes(String path) {
            if (!exists(path)) return null;
            // The length comes from File.length, so the range runs from offset 0 to the end of the
            // file.
            return readFileToBytes(0, (int) new File(path).length(), path);
        }
    }
}
