/*
 * Produces colour-tinted texture bitmaps. One static LruCache holds both the decoded source
 * textures, keyed by url, and the tinted results, keyed by id, colour and size. The four-argument
 * getBitmap does the work under the class lock; the other overloads pass zero size, which means
 * unscaled.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.ixtafen.color.crystal.tinting.obj.TbTextureObj;

import java.util.HashMap;
import java.util.Map;

public class GameResTextureUtil {
	private static final int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
	private static final int cacheSize = maxMemory / 7;
	/**
	 * Evicted bitmaps are not recycled here.
	 */
	private static final LruCache<String, Bitmap> imageLruCache = new LruCache<String, Bitmap>(cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			if (value == null || value.isRecycled()) return 0;
			return value.getByteCount();
		}

	};
	private static final Map<Integer, String> mapUrl = new HashMap<>();
	private static final Map<Integer, String> mapPath = new HashMap<>();

	public synchronized static Bitmap getBitmap(int textureId, int color, float width, float height) {
		// For example, id 5, colour 255 and no size give the key "5_255_0.0_0.0".
		Bitmap bitmapDest = imageLruCache.get(textureId + "_" + color + "_" + width + "_" + height);
		if (ImageUtil.isOk(bitmapDest)) return bitmapDest;
		String url;
		String path;
		if (mapUrl.containsKey(textureId)) {
			url = mapUrl.get(textureId);
		} else {
			url = null;
		}
		if (mapPath.containsKey(textureId)) {
			path = mapPath.get(textureId);
		} else {
			path = null;
		}
		// If either map lacks the id, url and path both come from the listener's texture record; a
		// missing record or a missing field returns null.
		if (url == null || path == null) {
			TbTextureObj tbTextureObj = AppConstantUtil.onNoDiamondListener.onGetTexture(textureId);
			if (tbTextureObj == null) return null;
			url = tbTextureObj.url;
			path = tbTextureObj.path;
		}
		if (url == null || path == null) return null;
		Bitmap bitmapTemp = imageLruCache.get(url);
		if (!ImageUtil.isOk(bitmapTemp)) {
			try {
				bitmapDest = ImageUtil.getBitmap(path);
				if (ImageUtil.isOk(bitmapDest)) {
					// The unscaled source is shared across colours and sizes; a scaled copy is
					// made only when width and height are both non-zero.
					imageLruCache.put(url, bitmapDest);
					if (width != 0 && height != 0) {
						bitmapTemp = ImageUtil.matrixBitmap(bitmapDest, width, height);
					} else {
						bitmapTemp = bitmapDest;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else if (width != 0 && height != 0) {
			bitmapTemp = ImageUtil.matrixBitmap(bitmapTemp, width, height);
		}
		if (ImageUtil.isOk(bitmapTemp)) {
			// Only the tinted result is cached; the scaled intermediate is not.
			bitmapDest = RenderUtil.createImageNew(bitmapTemp, color);
			if (ImageUtil.isOk(bitmapDest)) imageLruCache.put(textureId + "_" + color + "_" + width + "_" + height, bitmapDest);
			return bitmapDest;
		}
		return null;
	}

	public static Bitmap getBitmap(int color) {
		// Uses the texture id currently reported by the listener.
		int textureId = AppConstantUtil.onNoDiamondListener.onGetTextureId();
		return getBitmap(textureId, color, 0, 0);
	}

	public static Bitmap getBitmap(int textureId, int color) {
		return getBitmap(textureId, color, 0, 0);
	}

	public static void removeAll() {
		try {
			imageLruCache.evictAll();
		} catch (Exception e) {
		}
	}
}
