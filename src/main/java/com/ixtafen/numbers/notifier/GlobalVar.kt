package com.ixtafen.numbers.notifier

import com.ixtafen.sp_state_notifier.SpValueNotifier

/**
 * The app's persisted counters and bit sets. Each is read and written through value; listeners on
 * valueNotifier get the new value with the notifier itself as the tag.
 */
object GlobalVar {
    /** Bucket, bomb and tip tools left. */
    val BUCKET = SpVar("bucket", 0)
    val BOMB = SpVar("bomb", 0)
    val TIP = SpVar("tip", 0)
    /** Index of the chosen background music. */
    val MUSIC_INDEX = SpVar("music_index", 0)
    /** Operation tips seen: 1 next swipe, 2 back swipe, 4 collect. */
    val OptTutorial = SpVar("opt_tutorial", 0)
    /** Bit 1 shl type is set once that picture type's tutorial has been seen. */
    val Tutorial = SpVar("tutorial", 0)
    val FinishCount = SpVar("finish_count", 0)
    val InterstitialCount = SpVar("interstitial_count", 0)
    val VideoCount = SpVar("video_count", 0)
}

/** A value kept in SharedPreferences through SpValueNotifier. */
class SpVar<T>(key: String, default: T) {
    /**
     * All reads and writes go through this notifier, so listeners see every change made through
     * value.
     */
    val valueNotifier = SpValueNotifier(key, default)
    /**
     * T is fixed by the default: SpVar("bucket", 0) holds an Int.
     */
    var value: T
        get() = valueNotifier.value
        set(value) { valueNotifier.value = value }
}
