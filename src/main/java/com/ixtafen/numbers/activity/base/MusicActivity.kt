/*
 * Shares one static MusicsHelper across all subclasses and counts started instances, so background
 * music keeps going while any of them is visible and pauses when the last one stops. Only
 * MainActivity creates the helper.
 */
package com.ixtafen.numbers.activity.base

import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.helper.MusicsHelper
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting

abstract class MusicActivity : AnimationActivity() {

    companion object {
        var musicsHelper: MusicsHelper? = null
        /**
         * Rises in onStart and falls in onStop; a change from 0 to 1 starts or resumes music, a
         * change from 1 to 0 pauses it.
         */
        private var activityCount = 0
    }

    override fun onStart() {
        super.onStart()

        if (activityCount == 0) {
            if (this is MainActivity && musicsHelper == null) {
                val helper = MusicsHelper(this)
                helper.playMusic(GlobalVar.MUSIC_INDEX.value, Setting.MUSIC.value)
                musicsHelper = helper
            } else if (Setting.MUSIC.value) {
                musicsHelper?.startMusic()
            }
        }

        activityCount++
    }

    override fun onStop() {
        super.onStop()

        activityCount--
        if (activityCount == 0) musicsHelper?.pauseMusic()
    }

    fun playMusic(musicIndex: Int) {
        // An explicit choice of track turns the MUSIC setting on.
        Setting.MUSIC.value = true
        musicsHelper?.playMusic(musicIndex)
    }

    fun startMusic() {
        musicsHelper?.startMusic()
    }

    fun stopMusic() {
        musicsHelper?.stopMusic()
    }

    fun pauseMusic() {
        musicsHelper?.pauseMusic()
    }

    fun loadSound(soundStr: String): Int? {
        return musicsHelper?.loadSound(soundStr)?:-1
    }

    fun playSound(soundId: Int? = null) {
        // Sounds are silent while the SOUND setting is off.
        if (Setting.SOUND.value) {
            musicsHelper?.playSound(soundId)
        }
    }

    fun playMultiSound(oneShotId: Int, oneLen: Int, multiShotId: Int, multiLen: Int) {
        if (Setting.SOUND.value) {
            musicsHelper?.playMultiSound(oneShotId, oneLen, multiShotId, multiLen)
        }
    }
}
