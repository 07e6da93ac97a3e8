/*
 * Six background tracks, each with an asset file, a drawable, an analytics event name and an
 * enable state that starts true only for the first two. When the enable state of any track after
 * the first changes, the track is written back into listNotifier at its own index. The notifier's
 * set override then ORs bit (1 shl index) into the "music_enable" preference. listNotifier fills
 * itself on first access and re-enables tracks whose stored bit is set.
 */
package com.ixtafen.numbers.enums

import com.ixtafen.notifier.NotifyList
import com.ixtafen.numbers.App
import com.ixtafen.numbers.R
import com.ixtafen.shared_preferences.SharedPreferencesUtil

/**
 * 音乐的状态枚举
 */
enum class Music(val assets: String, val drawable: Int, isEnable: Boolean, val uEvent: String) {
    MUSIC1("bgm1.mp3", R.drawable.img_music_1, true,"play_music_1"),
    MUSIC2("bgm2.mp3", R.drawable.img_music_2, true, "play_music_2"),
    MUSIC3("bgm3.mp3", R.drawable.img_music_3, false, "play_music_3"),
    MUSIC4("bgm4.mp3", R.drawable.img_music_4, false, "play_music_4"),
    MUSIC5("bgm5.mp3", R.drawable.img_music_5, false, "play_music_5"),
    MUSIC6("bgm6.mp3", R.drawable.img_music_6, false, "play_music_6");

    var enable: Boolean = isEnable
        set(value) {
            if (field != value) {
                field = value
                // takeIf drops index 0, so MUSIC1 never notifies, while MUSIC3 at index 2 stores
                // bit 4.
                values().indexOf(this).takeIf { it > 0 }?.run {
                    listNotifier[this] = this@Music
                }
            }
        }


    companion object {
        private val notifier = object : NotifyList<Music>() {
            override fun set(index: Int, element: Music): Music {
                // Bits are stored only when the element sits at its own ordinal, so a misplaced
                // write still updates the list but not the preference.
                if (values().indexOf(element) == index) {
                    var flags = SharedPreferencesUtil.getSharePreferValue(App.instance, "music_enable", 0)
                    flags = flags or (1 shl index)
                    SharedPreferencesUtil.setSharePreferValue(App.instance, "music_enable", value = flags)
                }
                return super.set(index, element)
            }
        }

        val listNotifier: NotifyList<Music> get() {
            // Loads stored flags on first access. The list is filled first, so a stored flag
            // that turns a track on here finds it filled and does not load it again.
            if (notifier.isEmpty()) {
                val musics = Music.values()
                notifier.addAll(musics)
                val flags = SharedPreferencesUtil.getSharePreferValue(App.instance, "music_enable", 0)
                for (i in musics.indices) {
                    val flag = 1 shl i
                    musics[i].enable = musics[i].enable || (flag and flags == flag)
                }
            }
            return notifier
        }
    }
}
