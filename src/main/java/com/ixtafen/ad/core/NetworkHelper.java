/*
 * Fetches one URL with HttpURLConnection and writes the body to a sibling .tmp file, which is
 * renamed over the target once the body is fully read. An optional listener hears fractional
 * progress and then one completion call. The connection is disconnected in finally on every path.
 */
package com.ixtafen.ad.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

    /**
     * Downloads url into path through a ".tmp" file that is renamed when complete, so a broken
     * download never leaves a file at path. Progress is reported while reading.
     */
    public static boolean download(String url, String path, OnProgressListener listener) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns false before any file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            long total = connection.getContentLengthLong();
            long read = 0;
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    read += len;
                    // Progress is reported only when the length is known. For example, 4096 of
                    // 16384 bytes gives 0.25. With no length, only the final 1f call arrives.
                    if (listener != null && total > 0) listener.onProgress(read / (float) total, false);
                }
            }
            // The existing target is deleted first, so the rename doesn't run onto an existing
            // file.
            if (target.exists()) target.delete();
            boolean ok = temp.renameTo(target);
            // The completion call comes even when the rename failed; the return value tells which.
            if (listener != null) listener.onProgress(1f, true);
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a timeout included, removes the partial temp file.
            temp.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
