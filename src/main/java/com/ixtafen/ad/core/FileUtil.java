package com.ixtafen.ad.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File helpers of the ad card: read text, copy, create and delete. */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void createFolder(String path) {
        File folder = new File(path);
        // Creates missing parent folders as well.
        if (!folder.exists()) folder.mkdirs();
    }

    public static void delFileIfExists(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /** Copies the stream to path (closing the stream); false on an I/O error. */
    public static boolean copyFile(InputStream is, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parents are created first; otherwise opening the output stream fails.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Both streams are closed on every path, including the caller's stream.
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial copy is removed, so a failed copy leaves no file at path.
            file.delete();
            return false;
        }
    }

    public static class Reader {

        /** The file's text as UTF-8, or null when it can't be read. */
        public static String readToText(String path) {
            try {
                // A missing file throws FileNotFoundException, an IOException, so it also gives
                // null.
                return readToText(new FileInputStream(path));
            } catch (IOException e) {
                return null;
            }
        }

        /** The stream's text as UTF-8 (the stream is closed), or null when it can't be read. */
        public static String readToText(InputStream is) {
            try (InputStream in = is; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
                // The whole content is held in memory before decoding.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
