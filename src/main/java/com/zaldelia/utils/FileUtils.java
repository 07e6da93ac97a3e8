/*
 * Static file helpers for Android. They write a string to a path and read text from assets or
 * files, either line by line with a given charset or as raw bytes decoded with the platform
 * charset. They also do a resumable copy from assets or storage, create directories, and walk
 * directories depth-first, passing each file to an OnFileListener. The copy writes into a sibling
 * temp file named with FILE_FLAG and renames it only after the whole source has been appended, so
 * a copy that fails midway leaves the temp file to resume from. In the read, write and copy
 * methods, IOExceptions are caught and become false or an empty string instead of propagating. The
 * last group of methods forwards to the FileUtil singleton.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * IO工具
 */

public class FileUtils {
    /**
     * 将字符串text写入到file文件中
     */
    public static boolean writeToFile(boolean override, String file, String text) {
        final File outFile = new File(file);
        // If the file exists and override is false, the call fails at once; with override true the
        // file is deleted first, and a failed delete also returns false.
        if(outFile.exists()&&!override)return false;
        if(outFile.exists()){
            if(!outFile.delete()){
                return false;
            }
        }
        FileWriter writer = null;
        try {
            // createNewFile returns false if the file has appeared again since the delete, which
            // ends in false. It throws when the parent directory is missing, since no directories
            // are made here; that is logged and also returns false.
            if (outFile.createNewFile()) {

                // FileWriter encodes with the platform default charset. True is returned only
                // after the text is flushed, and the finally block still closes the writer.
                writer = new FileWriter(outFile);
                writer.write(text);
                writer.flush();
                return true;
            }
        } catch (IOException e) {
            LogUtils.err("IOException", e.getMessage());
            e.printStackTrace();
        }finally {
            if(writer!=null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 读取assets资源文件
     *
     * @param c        context
     * @param fileName assets资源文件文件名称
     */
    public static String readAssetFile(final Context c, String fileName, String enc) {
        BufferedReader bf = null;
        try {
            // An unknown charset name in enc throws UnsupportedEncodingException, which is an
            // IOException, so the method returns an empty string.
            bf = new BufferedReader(new InputStreamReader(c.getAssets().open(fileName), enc));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                // readLine strips line terminators and none are put back, so an asset holding
                // "a\nb" yields "ab".
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(bf!=null){
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 读取assets资源文件
     *
     * @param c        context
     * @param fileName assets资源文件文件名称
     *
     */
    public static String readAssetFile(final Context c, String fileName) {
        BufferedInputStream bis = null;
        StringBuilder res = new StringBuilder();
        try {
            byte[] data = new byte[512];
            int count;
            bis = new BufferedInputStream(c.getAssets().open(fileName));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole content is collected first and decoded once with the platform charset.
            while ((count = bis.read(data)) != -1) {
                bytes.write(data, 0, count);
            }
            // res is filled only after the loop finishes, so a read failure midway returns an
            // empty string rather than part of the content.
            res.append(new String(bytes.toByteArray()));
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(bis!=null){
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res.toString();
    }


    /**
     * 读取文件内容
     *
     * @param file     文件路径
     */
    public static String readFile(String file, String enc) {
        StringBuilder resource = new StringBuilder();
        // A null, empty or nonexistent path skips the read and returns the still-empty resource
        // builder.
        if (!TextUtils.isEmpty(file) && new File(file).exists()) {
            BufferedReader bf = null;
            try {
                bf = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), enc));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = bf.readLine()) != null) {
                    // Lines are joined without separators, as in readAssetFile with a charset.
                    builder.append(line);
                }
                return builder.toString();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(bf!=null){
                    try {
                        bf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resource.toString();
    }

    /**
     * 读取文件内容
     *
     * @param file     文件路径
     *
     */
    public static String readFile(String file) {
        BufferedInputStream bis = null;
        StringBuilder res = new StringBuilder();
        try {
            byte[] data = new byte[512];
            int count;
            // There is no existence check here: a missing file raises FileNotFoundException, which
            // is caught and leaves an empty result.
            bis = new BufferedInputStream(new FileInputStream(new File(file)));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((count = bis.read(data)) != -1) {
                bytes.write(data, 0, count);
            }
            res.append(new String(bytes.toByteArray()));
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(bis!=null){
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res.toString();
    }

    /**
     * Suffix of the temporary file that holds a partial copy; its current length is the offset a
     * later copyFile call resumes from.
     */
    private final static String FILE_FLAG = ".cp";

    /**
     * 复制assets文件夹中的资源文件到指定目录,及sdcard中
     * fromAssets的 false时获取sdcard中是否存在指定文件
     *
     * @param c          context对象
     * @param src        assets文件夹下或sdcard中的文件路径及文件名称
     * @param dst        sdcard目录下的文件路径及文件名称
     * @param override   是否强制覆盖已存在的文件
     * @param fromAssets 数据来源
     * @return 操作成功返回true, 失败返回false
     */
    public static boolean copyFile(final Context c, final String src, final String dst, final boolean override, boolean fromAssets) {
        boolean result = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File outFile = new File(dst);
            // A directory at the destination path is removed first. File.delete succeeds only on
            // an empty directory, so a non-empty one makes the copy return false.
            if(outFile.exists()&&outFile.isDirectory()){
                if(!outFile.delete()){
                    return false;
                }
            }
            long length = 0;
            if (fromAssets) {
                // For an asset, the expected size is what available() reports on a freshly opened
                // stream. For a file it is File.length, which is 0 for a missing source.
                InputStream inputStream = c.getApplicationContext().getAssets().open(src);
                length = inputStream.available();
                inputStream.close();
            } else {
                length = new File(src).length();
            }
            // A destination whose size differs from the source is treated as stale and removed.
            // Example: a 900-byte dst against a 1024-byte source is deleted and copied again,
            // while a 1024-byte dst with override false returns true at once without copying.
            if(outFile.exists()&&outFile.length()!=length){
                if(!outFile.delete()){
                    return false;
                }
            }
            if (outFile.exists() && !override) return true;
            if (outFile.exists()) {
                //如果文件已经存在，先删除
                if(!outFile.delete()){
                    return false;
                }
            }
            // Data goes to dst plus ".cp", e.g. /sdcard/a.db.cp, so the final name appears only
            // once the copy is complete.
            File cpTempFile = new File(dst + FILE_FLAG);
            if (!cpTempFile.exists()) {
                File parentFile = new File(cpTempFile.getParent());
               // The parent directories are created when missing; if a plain file occupies the
               // parent path, it is deleted and the directories are then made.
               if (!parentFile.exists()||(!parentFile.isDirectory()&&parentFile.delete())) {
                    parentFile.mkdirs();
                }
                cpTempFile.createNewFile();
            }
            // Bytes already in the temp file are kept and the stream opens in append mode. So for
            // a 4096-byte source with 1024 bytes left by an earlier attempt, 1024 source bytes are
            // skipped and the remaining 3072 are appended.
            long startIndex = cpTempFile.length();
            bos = new BufferedOutputStream(new FileOutputStream(cpTempFile, true));
            final byte[] data = new byte[512];
            int count;
            if (fromAssets) {
                bis = new BufferedInputStream(c.getApplicationContext().getAssets().open(src));
            } else {
                bis = new BufferedInputStream(new FileInputStream(new File(src)));
            }

            // 跳过临时文件中已复制的部分，继续追加
            if (FileUtil.INSTANCE.skipFully(bis, startIndex) < startIndex) {
                // If the source ends before the resume offset, the partial data cannot belong to
                // it, so the temp file is discarded and the thrown IOException makes the call
                // return false.
                cpTempFile.delete();
                throw new IOException("Source is shorter than the partial copy");
            }
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }

            bos.flush();
            String cpTempPath = cpTempFile.getAbsolutePath();
            // Removing FILE_FLAG from the temp file's absolute path gives the destination path;
            // result is true only when this rename succeeds.
            result = cpTempFile.renameTo(new File(cpTempPath.substring(0, cpTempPath.length() - FILE_FLAG.length())));
        } catch (IOException ignored) {
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                    bos.close();
                }
            } catch (IOException ignored) {
            }
        }
        // Any IOException, including a missing asset or source, leaves result false; a temp file
        // with partial data stays behind for the next attempt.
        return result;
    }

    public static void createDirectory(String path) {
        File dir = new File(path);
        // A plain file at the path is deleted so the directories can be made. The results of
        // delete and mkdirs are not checked, so the directory may still be absent afterwards.
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Depth-first walk that passes only files, never directories, to the listener. A starting path
     * that is not a directory, including one that does not exist, is itself passed to onFile; a
     * directory whose listing is null is skipped silently.
     */
    public static void recursiveFile(String file, OnFileListener listener) {
        File dir = new File(file);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File value : files) {
                if (value.isDirectory()) {
                    recursiveFile(value.getPath(), listener);
                } else {
                    listener.onFile(value);
                }
            }
        } else {
            listener.onFile(dir);
        }
    }

    /**
     * Same walk, but a subdirectory whose name exactly equals one of the exclusions is not
     * entered, at any depth. The starting path and file names are never checked against the list.
     */
    public static void recursiveFile(String file, OnFileListener listener, String... exclusions) {
        File dir = new File(file);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File value : files) {
                if (value.isDirectory()) {
                    boolean excluded = false;
                    for (String exclusion : exclusions) {
                        if (exclusion.equals(value.getName())) {
                            excluded = true;
                            break;
                        }
                    }
                    if (!excluded) {
                        recursiveFile(value.getPath(), listener, exclusions);
                    }
                } else {
                    listener.onFile(value);
                }
            }
        } else {
            listener.onFile(dir);
        }
    }

    /**
     * Walks like recursiveFile, but reports a file only when the path of the directory holding it
     * has a segment equal to one of the names. With names "img", /data/img/sub/x.png is reported
     * and /data/imgs/x.png is not.
     */
    public static void selectDirFile(String file, OnFileListener listener, String... names) {
        File dir = new File(file);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File value : files) {
                if (value.isDirectory()) {
                    selectDirFile(value.getPath(), listener, names);
                } else {
                    if (contains(dir, names)) {
                        listener.onFile(value);
                    }
                }
            }
        } else {
            // For a non-directory start, the check is made on its own full path, so the file's own
            // name can also match.
            if (contains(dir, names)) {
                listener.onFile(dir);
            }
        }
    }

    private static boolean contains(File file, String... names) {
        // Splitting on the separator gives the path's segments; a leading separator yields an
        // empty first segment. Matching is whole-segment and case-sensitive.
        List<String> splitList = Arrays.asList(file.getPath().split(File.separator));
        for (String name : names) {
            if (splitList.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback that receives each file the walk methods find, in the order listFiles returns them.
     */
    public interface OnFileListener {
        void onFile(File file);
    }

    /**
     * These wrappers pass their arguments on to the FileUtil singleton, which does the work.
     */
    public static void copyRaw(Context context, int rawId, String saveFilePath, Boolean isResets) {
        FileUtil.INSTANCE.copyRaw(context, rawId, saveFilePath, isResets);
    }

    public static boolean copyFile(Context context, InputStream is, String saveFilePath, Boolean isResets) {
        return FileUtil.INSTANCE.copyFile(is, saveFilePath, isResets);
    }

    public static List<String> readLine(String filePath) {
        return FileUtil.INSTANCE.readLine(filePath);
    }

    public static List<String> readAssetLine(Context context, String fileName) {
        return FileUtil.INSTANCE.readAssetLine(context, fileName);
    }

    public static void unZip(String path, Function1<String, String> nameTransform) {
        FileUtil.INSTANCE.unZip(path, nameTransform);
    }

    public static byte[] readAllByte(String filePath) {
        return FileUtil.INSTANCE.readAllByte(filePath);
    }

    public static byte[] readAssetAllByte(Context context, String fileName) {
        return FileUtil.INSTANCE.readAssetAllByte(context, fileName);
    }

}
