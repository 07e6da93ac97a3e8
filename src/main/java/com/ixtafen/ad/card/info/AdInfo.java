package com.ixtafen.ad.card.info;

import com.ixtafen.ad.core.FileDownloader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** One promoted app of the card. type 0 is a video card, 1 an image card. */
public class AdInfo {
    public String adId;
    public String ad_group_id;
    public String ad_material_id;
    /** How the material was shown: img_/vid_ plus online or local; set when the card is bound. */
    public String ad_material_type = "";
    public String adType;
    public String url;
    public String img;
    public String video;
    public String caption;
    public String desc;
    public String title;
    public String button;
    public String pkg;
    public String link;
    public String mime;
    public String hash;
    public String defHash;
    public boolean localFirst;
    public int weight;
    public int type;
    /**
     * Kept out of the serialized form; the dialog sets it for the page on screen.
     */
    public transient boolean isCurrentItem;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The material's file on disk, opened: the downloaded copy of its url or the bundled copy
     * named by its hash (then the default locale's hash). localFirst tries the bundled copy first.
     * Null when none exists yet.
     */
    public AdFileDescriptor getAdFileDescriptor() {
        // type 0 uses the video; every other type uses the image.
        String media = type == 0 ? video : img;
        if (media == null) return null;
        String prefix = FileDownloader.getPrefix(media);
        // The extension of the downloaded media is reused for the hash-named copy, e.g. "mp4"
        // gives ".mp4". It is empty when getPrefix gives null.
        String suffix = prefix == null ? "" : "." + prefix;
        File downloaded = FileDownloader.getFile(media);
        // A missing or empty hash gives a null entry, which the loop skips.
        File[] order = localFirst
                ? new File[]{byHash(hash, suffix), byHash(defHash, suffix), downloaded}
                : new File[]{downloaded, byHash(hash, suffix), byHash(defHash, suffix)};
        for (File file : order) {
            if (file != null && file.exists()) {
                // A file that exists but cannot be opened is passed over, and the next candidate
                // is tried.
                try {
                    return new AdFileDescriptor(file);
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    private static File byHash(String hash, String suffix) {
        return hash == null || hash.isEmpty() ? null : FileDownloader.getFileByHash(hash, suffix);
    }

    /**
     * The caller owns the open stream and must call close(). start is always 0 and length covers
     * the whole file.
     */
    public static class AdFileDescriptor {
        public final String path;
        public final FileDescriptor fileDescriptor;
        public final long start;
        public final long length;
        private final FileInputStream stream;

        AdFileDescriptor(File file) throws IOException {
            stream = new FileInputStream(file);
            path = file.getAbsolutePath();
            fileDescriptor = stream.getFD();
            start = 0;
            length = file.length();
        }

        public void close() {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
