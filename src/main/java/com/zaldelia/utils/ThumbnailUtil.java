/*
 * Builds and caches thumbnail files for images, videos and APKs. getThumbnailFile maps a source
 * path to a cache file named by the MD5 hex of that path. It returns the cache file if it exists
 * and is non-empty; otherwise it renders a 250x250 thumbnail and writes it there as JPEG. The file
 * type is decided only by the lowercased extension, looked up in a static table. Images are
 * downsampled while decoding, videos use the platform video thumbnail, and APKs have their icon
 * drawn into a bitmap; music and unlisted types produce no thumbnail and yield null.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 缩略图工具类
 */
public class ThumbnailUtil {

    public static final String TYPE_VIDEO   = "video";
    public static final String TYPE_IMAGE = "image";
    private static final String TYPE_MUSIC   = "music";
    private static final String TYPE_APK     = "apk";

    /**
     * Maps each dotted, lowercase extension to its type. It is filled once in the static block,
     * and isFileType is the only method that reads it.
     */
    private static Map<String, String> TYPE_MAP = new HashMap<>();

    static {
        TYPE_MAP.put(".mp4", TYPE_VIDEO);
        TYPE_MAP.put(".3gp", TYPE_VIDEO);
        TYPE_MAP.put(".mov", TYPE_VIDEO);
        TYPE_MAP.put(".wmv", TYPE_VIDEO);
        TYPE_MAP.put(".asf", TYPE_VIDEO);
        TYPE_MAP.put(".asx", TYPE_VIDEO);
        TYPE_MAP.put(".rm", TYPE_VIDEO);
        TYPE_MAP.put(".rmvb", TYPE_VIDEO);
        TYPE_MAP.put(".mpg", TYPE_VIDEO);
        TYPE_MAP.put(".mpeg", TYPE_VIDEO);
        TYPE_MAP.put(".mpe", TYPE_VIDEO);
        TYPE_MAP.put(".avi", TYPE_VIDEO);
        TYPE_MAP.put(".dat", TYPE_VIDEO);
        TYPE_MAP.put(".mkv", TYPE_VIDEO);
        TYPE_MAP.put(".flv", TYPE_VIDEO);
        TYPE_MAP.put(".vob", TYPE_VIDEO);
        TYPE_MAP.put(".m4v", TYPE_VIDEO);

        TYPE_MAP.put(".jpeg", TYPE_IMAGE);
        TYPE_MAP.put(".jpg", TYPE_IMAGE);
        TYPE_MAP.put(".png", TYPE_IMAGE);
        TYPE_MAP.put(".bmp", TYPE_IMAGE);
        TYPE_MAP.put(".gif", TYPE_IMAGE);
        TYPE_MAP.put(".webp", TYPE_IMAGE);

        TYPE_MAP.put(".mp3", TYPE_MUSIC);

        TYPE_MAP.put(".apk", TYPE_APK);
    }

    /**
     * 获取文件后缀 判断文件类型
     */
    public static boolean isFileType(String localPath, String type) {
        if (!TextUtils.isEmpty(localPath)) {
            // lastIndexOf takes the final dot, so "clip.backup.mp4" yields ".mp4", and "photo.JPG"
            // is lowercased to ".jpg" before the lookup.
            int sufIndex = localPath.lastIndexOf(".");
            // If a directory name has a dot and the file name has none, the suffix becomes
            // something like ".b/file", which is not in the table, so the result is false.
            if (sufIndex > -1) {
                String suffix = localPath.substring(sufIndex, localPath.length()).toLowerCase();
                if (TYPE_MAP.containsKey(suffix)) {
                    String filetype = TYPE_MAP.get(suffix);
                    // A known suffix matches only its own type; for example ".mp3" checked against
                    // TYPE_IMAGE gives false.
                    return filetype.equals(type);
                }
            }
        }
        return false;
    }

    /**
     * 获取file本地缩略图封面
     *
     * @param pathName 文件名称
     * @return 文件名对应的本地缩略图封面
     */
    public static File getThumbnailFile(Context context, String pathName) {
        if (!TextUtils.isEmpty(pathName)) {
            File file = new File(pathName);
            // A missing or empty source file gives null, and no cache entry is made for it.
            if (file.exists() && file.length() > 0) {
                String thumbnailPath = getThumbnailPath(context, pathName);
                File imgFile = new File(thumbnailPath);
                // An empty cache file counts as missing, so it is regenerated.
                if (imgFile.exists() && imgFile.length() > 0) {
                    return imgFile;
                } else {
                    // The size is fixed at 250x250 here. The result is null when the type is
                    // unsupported or the source cannot be decoded.
                    return createThumbnailImage(context, pathName, thumbnailPath, 250, 250);
                }
            }
        }
        return null;
    }


    /**
     * The name is the MD5 hex of the full path plus ".bat", placed under the directory from
     * FilePathUtils.getSaveThumbnailImagePath, so the same path always maps to the same cache
     * file.
     */
    private static String getThumbnailPath(Context context, String pathName) {
        String thumbnailName = getMD5Name(pathName);
        StringBuilder sb = new StringBuilder()
                .append(FilePathUtils.getSaveThumbnailImagePath(context))
                .append(File.separator)
                .append(thumbnailName)
                .append(".bat");
        return sb.toString();
    }

    /**
     * 删除缩略图文件
     */
    public static boolean deleteThumbnail(Context context, String pathName) {
        String thumbnailPath = getThumbnailPath(context, pathName);
        File imgFile = new File(thumbnailPath);
        // Returns false when no cache file exists for that path or when it cannot be deleted.
        return imgFile.delete();
    }

    /**
     * 获取文件的对应封面
     *
     * @param filePath      文件路径
     * @param thumbnailPath 缩略图封面路径
     * @param width         缩略图宽度
     * @param height        缩略图高度
     */
    public static File createThumbnailImage(Context context, String filePath, String thumbnailPath, int width, int height) {

        Bitmap videoThumbnail;
        if (isFileType(filePath, TYPE_IMAGE)) {
            // Decoding with a sample size means a large image is never loaded at full size only to
            // be shrunk afterwards.
            BitmapFactory.Options scaleOptions = getScaleOptions(filePath, width, height);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, scaleOptions);
            if (bitmap == null) return null;
            // createScaledBitmap stretches to exactly width by height, so the source aspect ratio
            // is not kept.
            videoThumbnail = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } else if (isFileType(filePath, TYPE_VIDEO)) {
            //捕获视频缩略图片段
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap == null) return null;
            videoThumbnail = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } else if (isFileType(filePath, TYPE_APK)) {
            //捕获APK图标
            Drawable apkLogo = getApkLogo(context, filePath);
            if (apkLogo == null) return null;
            // The icon is drawn directly at the target size instead of being scaled from another
            // bitmap.
            videoThumbnail = getBitmap(apkLogo, width, height);
        } else {
            return null;
        }
        // All three branches end here, writing JPEG at quality 60 to the cache path.
        return conversionFile(videoThumbnail, Bitmap.CompressFormat.JPEG, 60, thumbnailPath);
    }

    /**
     * 将Bitmap转换成文件
     */
    public static File conversionFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String filePath) {

        // Stays null when bitmap is null, so that case returns null.
        File imgFile = null;
        if (bitmap != null) {
            //保存图片
            FileOutputStream fos = null;
            try {
                imgFile = new File(filePath);
                // If the old file cannot be deleted, or a new one cannot be created, the File is
                // returned without new content being written.
                if (imgFile.exists()) {
                    boolean delete = imgFile.delete();
                    // 删除失败 不再创建新文件
                    if (!delete) return imgFile;
                }
                boolean newFile = imgFile.createNewFile();
                // 创建文件失败
                if (!newFile) return imgFile;
                fos = new FileOutputStream(filePath);
                FileChannel channel = fos.getChannel();
                // tryLock returns null when another process holds the lock. Then nothing is
                // written and null is returned, though the stream is still closed in finally.
                if (channel.tryLock() == null) return null;
                // Closing the stream in finally also closes its channel, which releases the lock.
                bitmap.compress(format, quality, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // I/O errors are only printed, so the returned File may exist but be partly written or
        // empty.
        return imgFile;
    }


    /**
     * 获取控制的Bitmap
     */
    private static Bitmap getBitmap(Drawable drawable, int w, int h) {
        // Drawables that are not opaque get ARGB_8888 so alpha is kept; opaque ones use RGB_565,
        // which takes half the memory per pixel.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // A non-positive requested size falls back to the drawable's intrinsic size.
        int width = (w > 0 ? w : drawable.getIntrinsicWidth());
        int height = (h > 0 ? h : drawable.getIntrinsicHeight());
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(mutableBitmap);
        // Bounds must be set before draw, because a drawable paints only inside its bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * 获取图片的缩放Options用于加载图片
     *
     * @param imagePath 图片文件的路径
     * @param reqWidth  需要位图的宽度
     * @param reqHeight 需要位图的高度
     */
    private static BitmapFactory.Options getScaleOptions(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight but decodes no pixels. inSampleSize
        // is then set from these bounds, so the later decode is no larger than needed.
        BitmapFactory.decodeFile(imagePath, options);
        int inSampleSize = 1;
        // The sample size doubles while both halved dimensions still exceed the request. For a
        // 4000x3000 image with 250x250 requested, sizes 2, 4 and 8 pass (2000x1500, 1000x750,
        // 500x375), then 250 is not above 250, so 8 is kept and the image decodes at 500x375.
        while (options.outWidth / (inSampleSize * 2) > reqWidth && options.outHeight / (inSampleSize * 2) > reqHeight) {
            inSampleSize *= 2;
        }
        // If the bounds pass failed, outWidth and outHeight are -1, the loop never runs and the
        // size stays 1.
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Resetting the flag makes the caller's decodeFile return pixels rather than only bounds.
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * 获取APK文件的ICON
     */
    private static Drawable getApkLogo(Context context, String apkPath) {
        // getPackageArchiveInfo reads the APK file without installing it, and returns null when
        // the file cannot be parsed.
        PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packInfo == null) return null;
        ApplicationInfo appInfo = packInfo.applicationInfo;
        return appInfo.loadIcon(context.getPackageManager());
    }

    /**
     * 对字符串md5加密
     *
     * @param str 原字符串
     * @return MD5字符串
     */
    private static String getMD5Name(String str) {

        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte aDigest : digest) {
                // Masking with 0xFF turns the signed byte into 0..255, and values below 0x10 get a
                // leading zero, so each byte gives two hex digits (10 becomes "0a") and the
                // 16-byte digest gives 32 characters.
                int b = aDigest & 0xFF;
                if (b < 0x10) sb.append('0');
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If MD5 or UTF-8 is unavailable, the raw input string is used as the name instead.
        return str;
    }


}
