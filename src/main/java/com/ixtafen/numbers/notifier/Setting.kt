package com.ixtafen.numbers.notifier

/**
 * The player's persisted switches, read and written through value and observed through
 * valueNotifier (see GlobalVar).
 */
object Setting {
    /**
     * Every switch defaults to true, so each stays on until the player turns it off.
     */
    val MUSIC = SpVar("setting_music", true)
    val SOUND = SpVar("setting_sound", true)
    val VIBRATION = SpVar("setting_vibration", true)
    val THUMBNAIL = SpVar("setting_thumbnail", true)
    /** The watermark on shared images; only subscribers may turn it off. */
    val WATERMARK = SpVar("setting_watermark", true)
    /** Whether the share screen shows the animation on its background. */
    val ShowShareBg = SpVar("show_share_bg", true)
}
