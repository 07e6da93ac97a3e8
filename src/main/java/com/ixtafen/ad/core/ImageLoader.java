package com.ixtafen.ad.core;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows the card's local image files, through Glide. */
public class ImageLoader {
    /**
     * One shared instance, created when the class loads.
     */
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(ImageView imageView, String path) {
        // Glide.with(view) ties the request to the view; a later load into the same view replaces
        // it.
        Glide.with(imageView).load(new File(path)).into(imageView);
    }

    /** Glide keeps its caches per app; nothing is held here. */
    public void onDestroy() {
    }
}
