/*
 * Loads an image from an asset, a resource id, a content Uri or a file path, optionally
 * downsampled and post-processed, and caches it in one shared BitmapManager. Pixel is a builder:
 * its setters fill a single PixelResBean, and load or loadInCurrentThread then read it. Both load
 * paths check the cache first; on a miss they decode, apply the machine function and store the
 * result, load handing it to loadResult on the main thread and loadInCurrentThread returning it.
 */
package com.zaldelia.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import com.zaldelia.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class Pixel(private val mContext: Context) {

    private var mPixelResBean = PixelResBean()

    companion object {
        private val BITMAP_MANAGER = BitmapManager()
        // Wraps the application context, so assets, resources and the content resolver used later
        // come from the application.
        fun with(context: Context): Pixel {
            return Pixel(context.applicationContext)
        }

        fun clearCache() {
            BITMAP_MANAGER.clearCache()
        }
    }

    /**
     * 加载asset里面的资源
     */
    fun assetUrl(path: String): Pixel {
        // isAsset is never reset, so a later url call on the same Pixel with a String still reads
        // it as an asset.
        mPixelResBean.isAsset = true
        mPixelResBean.mImagePath = path
        return this@Pixel
    }

    fun url(path: Any): Pixel {
        mPixelResBean.mImagePath = path
        return this@Pixel
    }

    /**
     * 加载bitmap(默认方式)：
     * 先在内存缓存中找同key的数据(如果设置了getKey，就使用设置的值作为key)，如果命中缓存直接返回；
     * 如果未命中缓存，在后台解析bitmap，完成后保存到缓存中，最后在主线程中返回；
     * 缓存 强引用
     */
    fun load() {
        val key = getKey()
        val bitmap = BITMAP_MANAGER.get(key)
        if (bitmap != null) {
            // A cache hit calls loadResult synchronously on the calling thread.
            mPixelResBean.mLoadResult?.invoke(mPixelResBean.mImagePath!!, bitmap)
        } else {
            loadNoExistBitmap(key)
        }
    }

    /**
     * 尺寸是否需要压缩
     */
    @Throws(IOException::class)
    private fun getSampleSize(bean: PixelResBean): Int {
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
        // decoded.
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        setOptionSize(bean.mImagePath!!, bean.isAsset, opt)
        // Example: a 4000x3000 image with size(1000, 1000) gives min(round(4.0), round(3.0)) = 3;
        // an image within both limits gives 1. mHeight must be set whenever mWidth is, which
        // size() does.
        return if (opt.outWidth <= mPixelResBean.mWidth!!
            && opt.outHeight <= mPixelResBean.mHeight!!) {
            1
        } else {
            Math.min(
                Math.round(opt.outWidth.toFloat() / mPixelResBean.mWidth!!),
                Math.round(opt.outHeight.toFloat() / mPixelResBean.mHeight!!)
            )
        }
    }

    @Throws(IOException::class)
    private fun getOptions(bean: PixelResBean): BitmapFactory.Options? {
        // Without size() this returns mOpt as given, possibly null; with size() a supplied mOpt is
        // reused and its inSampleSize overwritten.
        var opt = bean.mOpt
        // 需要压缩获取尺寸
        if (mPixelResBean.mWidth != null) {
            opt = opt ?: BitmapFactory.Options()
            opt.inSampleSize = getSampleSize(bean)
        }
        return opt
    }

    /**
     * 内存缓存中没有对应数据时，在子线程加载数据
     */
    private fun loadNoExistBitmap(key: String) {
        // The first subscribeOn fixes the subscription thread, so both map steps run on an io
        // thread; observeOn moves onNext and onError to the main thread.
        Observable.just(mPixelResBean)
            .subscribeOn(Schedulers.io())
            .map { t ->
                getBitmap(t.mImagePath!!, t.isAsset, getOptions(t))
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .map { it }
            .subscribeOn(Schedulers.io())
            .map { t ->
                mPixelResBean.mMachine?.invoke(mPixelResBean.mImagePath!!, t) ?: t
            }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : Observer<Bitmap> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Bitmap) {
                    // The key was computed before decoding; if another load filled it meanwhile,
                    // put keeps the older bitmap while this one is still delivered.
                    BITMAP_MANAGER.put(key, t)
                    mPixelResBean.mLoadResult?.invoke(mPixelResBean.mImagePath!!, t)
                }

                // Any decode or open failure ends here and is reported to loadResult as a null
                // bitmap.
                override fun onError(e: Throwable) {
                    LogUtils.err(
                        "loadNoExistBitmap onError",
                        mPixelResBean.mImagePath,
                        e.message
                    )
                    mPixelResBean.mLoadResult?.invoke(mPixelResBean.mImagePath!!, null)
                }

                override fun onComplete() {}
            })
    }

    /**
     * 阻塞当前线程加载图片
     */
    @Throws(IOException::class)
    fun loadInCurrentThread(): Bitmap? {
        // Decodes on the calling thread; IOException from opening the source propagates to the
        // caller.
        val key = getKey()
        var bitmap = BITMAP_MANAGER.get(key)
        if (bitmap == null) {
            bitmap = getBitmap(
                mPixelResBean.mImagePath!!,
                mPixelResBean.isAsset,
                getOptions(mPixelResBean)
            )
            if (mPixelResBean.mMachine != null) {
                bitmap = mPixelResBean.mMachine!!.invoke(mPixelResBean.mImagePath!!, bitmap)
            }
            if (bitmap != null) {
                BITMAP_MANAGER.put(key, bitmap)
            }
        }
        return bitmap
    }

    /**
     * 设置图片显示大小，在指定的size范围内的最大尺寸显示
     */
    fun size(width: Int, height: Int): Pixel {
        mPixelResBean.mWidth = width
        mPixelResBean.mHeight = height
        return this@Pixel
    }

    /**
     * 直接设置options
     */
    fun options(opt: BitmapFactory.Options): Pixel {
        mPixelResBean.mOpt = opt
        return this@Pixel
    }

    /**
     * 设置缓存key的生成方式
     */
    fun getKey(getKey: (Any) -> String): Pixel {
        mPixelResBean.mGetKey = getKey
        return this@Pixel
    }

    /**
     * bitmap加工厂：用于获取bitmap后的额外加工
     */
    fun machine(machine: (Any, Bitmap) -> Bitmap): Pixel {
        mPixelResBean.mMachine = machine
        return this@Pixel
    }

    fun loadResult(loadResult: (Any, Bitmap?) -> Unit): Pixel {
        mPixelResBean.mLoadResult = loadResult
        return this@Pixel
    }

    private fun getKey(): String {
        // A null or empty custom key falls back to the path's toString, so resource id 123 is
        // cached as "123".
        val key = mPixelResBean.mGetKey?.invoke(mPixelResBean.mImagePath!!)
        return if (TextUtils.isEmpty(key)) mPixelResBean.mImagePath.toString() else key!!
    }

    @Throws(IOException::class)
    private fun getBitmap(inputStream: InputStream, opt: BitmapFactory.Options?): Bitmap {
        val bitmap = BitmapFactory.decodeStream(inputStream, null, opt)
        inputStream.close()
        // decodeStream yields null for undecodable data, and !! turns that into an exception.
        return bitmap!!
    }

    @Throws(IOException::class)
    private fun setOptionSize(
        path: Any?,
        isAsset: Boolean,
        opt: BitmapFactory.Options
    ) {
        when {
            // A String counts as an asset only when isAsset is set; an Int is a resource id, a Uri
            // goes through the content resolver, and anything else is cast to a file path String.
            isAsset && path is String -> {
                decodeOptionSize(mContext.assets.open(path), opt)
            }
            path is Int -> {
                BitmapFactory.decodeResource(mContext.resources, path, opt)
            }
            path is Uri -> {
                var inputStream: InputStream?
                inputStream = mContext.contentResolver.openInputStream(path)

                // Only bounds are read here, so the returned bitmap is null and discarded.
                BitmapFactory.decodeStream(inputStream, Rect(), opt)
                inputStream?.close()
            }
            else -> {
                decodeOptionSize(FileInputStream(File(path as String)), opt)
            }
        }
    }

    @Throws(IOException::class)
    private fun decodeOptionSize(inputStream: InputStream, opt: BitmapFactory.Options) {
        BitmapFactory.decodeStream(inputStream, null, opt)
        inputStream.close()
    }

    @Throws(IOException::class)
    private fun getBitmap(path: Any?, isAsset: Boolean, opt: BitmapFactory.Options?
    ) : Bitmap {
        return when {
            isAsset && path is String -> {
                getBitmap(mContext.assets.open(path), opt)
            }
            path is Int -> {
                BitmapFactory.decodeResource(mContext.resources, path, opt)
            }
            path is Uri -> {
                // This stream is closed once decoding finishes, like the other branches.
                mContext.contentResolver.openInputStream(path).use {
                    BitmapFactory.decodeStream(it, Rect(), opt)
                }!!
            }
            else -> {
                getBitmap(FileInputStream(File(path as String)), opt)
            }
        }
    }

}
