/*
 * Builds Glide bitmap requests. preLoad only warms the cache, and the load overloads funnel into
 * two full versions: one takes a disk cache strategy, an animation id and a corner radius, and the
 * other takes RequestOptions plus a RequestListener. Overloads that build their own options use
 * fitCenter and AUTOMATIC disk caching. An animationId of -1 means no transition, and a radius
 * below 1 means square corners.
 */
package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

object GlideUtil {
    fun preLoad(context: Context, imagePath: Any) {
        val options = RequestOptions()
                .fitCenter()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context).asBitmap().apply(options).load(imagePath).preload()
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, diskCacheStrategy: DiskCacheStrategy,
             animationId: Int, radius: Float) {
        val options = RequestOptions()
        options.fitCenter()
        // The radius is truncated: 0.9f gives 0 and no rounding, while 12.7f gives 12-pixel
        // corners.
        if (radius.toInt() > 0)
            options.apply(RequestOptions().transforms(RoundedCorners(radius.toInt())))
        options.diskCacheStrategy(diskCacheStrategy)
        val requestBuilder = Glide.with(context).asBitmap().apply(options).load(imagePath)
        // Any id other than -1 is handed to GenericTransitionOptions as the transition.
        if (animationId != -1)
            requestBuilder.transition(GenericTransitionOptions.with(animationId))
        requestBuilder.into(imageView)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, animationId: Int) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, animationId, 0f)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, animationId: Int, radius: Float = 0f) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, animationId, radius)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, 0f)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, radius: Float = 0f) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, radius)
    }

    /**
     * Listener version with no corner rounding.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, listener: RequestListener<Bitmap>) {
        load(context, imagePath, imageView, 0f, listener)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, radius: Float = 0f, listener: RequestListener<Bitmap>) {
        val options = RequestOptions()
        options.fitCenter()
        if (radius.toInt() > 0)
            options.apply(RequestOptions().transforms(RoundedCorners(radius.toInt())))
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        load(context, imagePath, imageView, options, listener)
    }

    /**
     * The options are used as given, so fitCenter and caching come only from the caller.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, options: RequestOptions, listener: RequestListener<Bitmap>) {
        Glide.with(context).asBitmap()
                .apply(options)
                .load(imagePath)
                .listener(listener)
                .into(imageView)
    }
}
