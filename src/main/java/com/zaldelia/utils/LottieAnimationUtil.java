/*
 * Loads Lottie compositions from assets and keeps them in two static maps, one holding strong
 * references and one weak, according to the CacheStrategy the caller passes. A cache hit goes
 * straight to subscriber.onNext on the calling thread, and the method returns. On a miss, an
 * RxJavaCreate is built with the subscriber; its subscribe callback parses the asset with
 * fromFileSync, stores the result per strategy, emits it and completes. The multi-name variant
 * collects hits first, loads only the missing names and emits one map keyed by name.
 */
package com.zaldelia.utils;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LottieAnimationUtil {
    /**
     * How a loaded composition is kept (LottieAnimationView.CacheStrategy until Lottie 2.8.0 dropped it).
     */
    public enum CacheStrategy {None, Weak, Strong}

    // 使用强引用缓存之前创建的合成。
    private static final Map<String, LottieComposition> ASSET_STRONG_REF_CACHE = new HashMap<>();

    // 使用弱引用缓存之前创建的合成。
    private static final Map<String, WeakReference<LottieComposition>> ASSET_WEAK_REF_CACHE = new HashMap<>();

    public static void parserJsonAnim(final Context context,
                                      final String animationName,
                                      CacheStrategy cacheStrategy,
                                      OnParserSubscriber<LottieComposition> subscriber) {
        // The weak map is checked first, and a name found there never falls back to the strong
        // map; if its reference was cleared, the composition is loaded again.
        WeakReference<LottieComposition> compRef = ASSET_WEAK_REF_CACHE.get(animationName);
        if(compRef!=null){
            LottieComposition comp = compRef.get();
            if (comp != null) {
                subscriber.onNext(comp);
                return;
            }
        } else {
            if (ASSET_STRONG_REF_CACHE.containsKey(animationName)) {
                subscriber.onNext(ASSET_STRONG_REF_CACHE.get(animationName));
                return;
            }
        }
        new RxJavaCreate<LottieComposition>(subscriber) {
            @Override
            public void subscribe(ObservableEmitter<LottieComposition> emitter) {
                LottieComposition composition = LottieComposition.Factory.fromFileSync(context.getApplicationContext(), animationName);
                // With CacheStrategy.None neither map is written, so every call for that name
                // parses the asset again.
                if (cacheStrategy == CacheStrategy.Strong) {
                    ASSET_STRONG_REF_CACHE.put(animationName, composition);
                } else if (cacheStrategy == CacheStrategy.Weak) {
                    ASSET_WEAK_REF_CACHE.put(animationName, new WeakReference<>(composition));
                }
                emitter.onNext(composition);
                emitter.onComplete();
            }
        };

    }

    public static void parserJsonAnim(Context context,
                                      CacheStrategy cacheStrategy,
                                      OnParserSubscriber<Map<String, LottieComposition>> subscriber,
                                      final String... animationName) {
        final Map<String, LottieComposition> maps = new HashMap<>();
        for (String name :
                animationName) {
            // A weak entry whose composition was collected adds nothing here, so that name is
            // loaded below.
            WeakReference<LottieComposition> compRef = ASSET_WEAK_REF_CACHE.get(name);
            if(compRef!=null){
                LottieComposition comp = compRef.get();
                if (comp != null) {
                    maps.put(name, comp);
                }
            } else {
                if (ASSET_STRONG_REF_CACHE.containsKey(name)) {
                    maps.put(name, ASSET_STRONG_REF_CACHE.get(name));
                }
            }
        }
        // Only a full hit is answered at once. With no names, 0 equals 0 and an empty map is
        // delivered; a repeated name, as in ("a", "a"), keeps the map smaller than the array, so
        // even cached names go through the load path.
        if (maps.size() == animationName.length) {
            subscriber.onNext(maps);
            return;
        }
        new RxJavaCreate<Map<String, LottieComposition>>(subscriber) {
            @Override
            public void subscribe(ObservableEmitter<Map<String, LottieComposition>> emitter) {
                for (String name :
                        animationName) {
                    // Names already found in the cache are not parsed again, so the emitted map
                    // mixes cached and freshly loaded compositions.
                    if (!maps.containsKey(name)) {
                        LottieComposition composition = LottieComposition.Factory.fromFileSync(context.getApplicationContext(), name);
                        if (cacheStrategy == CacheStrategy.Strong) {
                            ASSET_STRONG_REF_CACHE.put(name, composition);
                        } else if (cacheStrategy == CacheStrategy.Weak) {
                            ASSET_WEAK_REF_CACHE.put(name, new WeakReference<>(composition));
                        }
                        maps.put(name, composition);
                    }
                }
                emitter.onNext(maps);
                emitter.onComplete();
            }
        };

    }
}
