package com.ixtafen.ad.core;

/**
 * Called on the thread that runs the download.
 */
public interface OnProgressListener {
    /** progress runs 0..1; completion is true on the last call. */
    void onProgress(float progress, boolean completion);
}
