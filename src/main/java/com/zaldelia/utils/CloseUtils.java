/*
 * Closes several resources in one call, swallowing each IOException so that one failing close
 * still lets the rest be closed.
 */
package com.zaldelia.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes each non-null closeable, ignoring the errors of closing.
     */
    public static void closeIOQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
