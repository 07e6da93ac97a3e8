/*
 * Plays one looping background track at a time through a single MediaPlayer, and short effects
 * through a SoundPool. playMusic resets the player, loads the chosen Music entry from the assets
 * music folder and prepares it asynchronously. With autoPlay, onPrepared starts the track;
 * otherwise startMusic has to be called once preparation ends. selectedIndex is the shared state,
 * where -1 means no track. Effects are loaded by loadSound and played by id, with a default effect
 * loaded in the constructor, and releaseMusic frees both players.
 */
package com.ixtafen.numbers.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import com.ixtafen.numbers.enums.Music

class MusicsHelper(private val context: Context) : MediaPlayer.OnPreparedListener {
    private val mediaPlayer = MediaPlayer()
    private val soundPool: SoundPool
    private var selectedIndex = -1
    private val defaultSoundId: Int

    /**
     * Both players get their audio routing here: attributes on API 21 and up, legacy stream types
     * below, with up to 10 effect streams at once.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())

            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            soundPool = SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(audioAttributes)
                    .build()
        } else {
            @Suppress("DEPRECATION")
            soundPool = SoundPool(10, AudioManager.STREAM_SYSTEM, 5)
            @Suppress("DEPRECATION")
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        // Loading needs soundPool already built, so this stays after the branches; the id is the
        // fallback for releaseSound and playSound.
        defaultSoundId = loadSound("dot2dot.mp3")
    }

    fun currentSelected():Int{
        return selectedIndex
    }
    fun playMusic(index: Int, autoPlay: Boolean = true): Boolean {
        // Asking for the track already selected returns false, so a playing track is not
        // restarted.
        if (index == selectedIndex) {
            return false
        }
        if(index>Music.values().size) {
            return false
        }
        // -1 is accepted and means silence: the player is stopped and reset, no source is set, and
        // true is returned.
        selectedIndex = index
        // The reset inside stopMusic puts the player back in the idle state that setDataSource
        // requires.
        stopMusic()
        if (selectedIndex != -1) {
            try {
                val afd = context.assets.openFd("music/${Music.values()[selectedIndex].assets}")
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    mediaPlayer.setDataSource(afd)
                }else{
                    mediaPlayer.setDataSource(afd.fileDescriptor,afd.startOffset,afd.length)
                }
                mediaPlayer.isLooping = true
                // The listener is cleared explicitly so one left from an earlier autoPlay call
                // cannot start this track.
                if (autoPlay) {
                    mediaPlayer.setOnPreparedListener(this)
                } else {
                    mediaPlayer.setOnPreparedListener(null)
                }
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }
    fun loadSound(gameSound:String):Int{
        return soundPool.load(context.assets.openFd("music/$gameSound"), 1)
    }
    fun startMusic() {
        if (selectedIndex != -1) {
            mediaPlayer.start()
        }
    }
    fun stopMusic() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
    }
    fun resumeMusic() {
        mediaPlayer.start()
    }
    fun pauseMusic() {
        mediaPlayer.pause()
    }

    fun releaseMusic() {
        stopMusic()
        mediaPlayer.release()
        soundPool.release()
    }
    fun releaseSound(soundId: Int = defaultSoundId){
        soundPool.unload(soundId)
    }

    /**
     * A null id falls back to the default effect, played at full volume on both channels, priority
     * 1, no loop, normal rate.
     */
    fun playSound(soundId:Int? = defaultSoundId) {
        soundPool.play(soundId?:defaultSoundId, 1f, 1f, 1, 0, 1f)
    }
    private var soundPlayTime = System.currentTimeMillis()
    private var soundPlayEndTime = soundPlayTime
    /**
     * Throttles a repeated effect: calls inside the multiLen window after the last play are
     * dropped but still move soundPlayTime. After the window, a gap longer than oneLen since the
     * last call plays oneShotId, a shorter one multiShotId. With oneLen 300 and multiLen 100: a
     * play at 0, a call at 50 dropped, a call at 200 playing multiShotId, and a call at 700
     * playing oneShotId.
     */
    fun playMultiSound(oneShotId:Int,oneLen:Int,multiShotId:Int,multiLen:Int) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis < soundPlayEndTime) {
            soundPlayTime = currentTimeMillis
            return
        }
        if ((currentTimeMillis - soundPlayTime).toInt() > oneLen) {
            soundPool.play(oneShotId, 1f, 1f, 1, 0, 1f)
        } else {
            soundPool.play(multiShotId, 1f, 1f, 1, 0, 1f)
        }
        soundPlayTime = currentTimeMillis
        soundPlayEndTime = currentTimeMillis + multiLen
    }

    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
