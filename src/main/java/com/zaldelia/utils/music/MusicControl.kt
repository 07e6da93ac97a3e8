package com.zaldelia.utils.music

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build

import com.zaldelia.utils.LogUtils

/**
 * music play control
 *
 */
abstract class MusicControl
/**
 * the construct parameter maxStreams set like two sounds play, then the maxStreams value should better than 1. 如2短音效可同时播放，就传值2
 * @param maxStreams the sound play at the same time.
 */
@JvmOverloads
constructor(var maxStreams: Int = MAX_STREAMS) {
    private val mBGMPlayer: MediaPlayer
    private val mSoundPool: SoundPool
    private val mSoundIds: HashMap<Int, Int> = HashMap()
    private var isLoaded: Boolean = false
    private var isLoadedBgm: Boolean = false

    /**
     * check music playing
     *
     */
    val isPlayMusic: Boolean
        get() = mBGMPlayer.isPlaying

    init {
        mBGMPlayer = MediaPlayer()
        mBGMPlayer.setVolume(0.5f, 0.5f)
        mBGMPlayer.setOnErrorListener { mediaPlayer, what, extra ->
            LogUtils.err("mp", what, extra)
            false
        }

        if (Build.VERSION.SDK_INT >= 21) {
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
            mSoundPool = SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(audioAttributes)
                .build()
        } else { // SDK version < 5.0
            // The legacy constructor is used before API 21, when SoundPool.Builder does not exist.
            mSoundPool = SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 1)
        }
    }

    /**
     * set bgm's volume
     *
     * @param volume
     */
    fun setMusicVolume(volume: Float) {
        mBGMPlayer.setVolume(volume, volume)
    }

    /**
     * add short sound. support one sound or multi sound
     *
     * @param context
     * @param map
     */
    fun addShortSound(context: Context, map: Map<Int, Int>) {
        for ((key, value) in map) {
            mSoundIds[key] = mSoundPool.load(context.applicationContext, value, 1)
        }

        // The listener is set after the load calls, so a load finishing first may never mark
        // isLoaded. One completion of any status sets it for all sounds.
        mSoundPool.setOnLoadCompleteListener { soundPool, sampleId, status -> isLoaded = true }
    }

    /**
     * destroy the music control, generally call it in Activity's onDestroy method.
     *
     */
    fun destroy() {
        mBGMPlayer.apply {
            // After release the instance cannot be used again, and later calls on this control may
            // throw.
            stop()
            reset()
            release()
        }
        mSoundPool.release()
        mSoundIds.clear()
    }

    /**
     * stop playing bgm
     *
     */
    fun stopBgm() {
        // The isLoadedBgm check stops pause and start from running on an unprepared player, where
        // they fail.
        if (isLoadedBgm && mBGMPlayer.isPlaying) {
            mBGMPlayer.pause()
        }
    }


    /**
     * start play bgm
     *
     */
    fun playBgm() {
        if (isLoadedBgm && !mBGMPlayer.isPlaying) {
            mBGMPlayer.start()
        }
    }

    /**
     * play a short sound
     * @param soundKey the first parameter in [.addShortSound].
     * @param volume the volume value
     *
     */
    fun playShortSound(soundKey: Int, volume: Float) {
        if (isLoaded) {
            val sid = mSoundIds[soundKey]
            // A key never passed to addShortSound makes sid null, and the !! throws.
            mSoundPool.play(sid!!, volume, volume, 1, 0, 1f)
        }
    }

    /**
     * play a short sound
     *
     * @param soundKey the first parameter in [.addShortSound].
     */
    fun playShortSound(soundKey: Int) {
        if (isLoaded) {
            val sid = mSoundIds[soundKey]
            // An unknown key throws here, as in the overload above.
            mSoundPool.play(sid!!, 1f, 1f, 1, 0, 1f)
        }
    }

    /**
     * change the bgm music. ensure that bgm is not playing the music.
     *
     * @param context
     * @param path int -> rawResId, String -> file url
     * @param isAsset true the file is asset
     *
     */
    fun changeBgmMusic(context: Context, path: Any, isAsset: Boolean) {
        mBGMPlayer.apply {
            // stop and reset return the player to the idle state, which setDataSource requires.
            stop()
            reset()
        }
        isLoadedBgm = false
        try {
            if (path is Int) { // rawResId
                val afd = context.resources.openRawResourceFd(path)
                // If the descriptor is null, isLoadedBgm stays false and nothing is prepared.
                if (afd != null) {
                    mBGMPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    // Closing the descriptor right after setDataSource relies on the player having
                    // taken its own reference.
                    afd.close()
                    isLoadedBgm = true
                }
            } else if (path is String) { // file url
                if (isAsset) {
                    val afd = context.resources.assets.openFd(path)
                    mBGMPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    afd.close()
                } else {
                    mBGMPlayer.setDataSource(path)
                }
                // For a String path, true means only that setDataSource returned. prepare below
                // may still clear it.
                isLoadedBgm = true
            }
        } catch (e: Exception) {
            isLoadedBgm = false
        }

        if (isLoadedBgm) {
            try {
                // prepare is synchronous, so loading a remote URL blocks the calling thread.
                mBGMPlayer.prepare()
                mBGMPlayer.isLooping = true
            } catch (e: Exception) {
                isLoadedBgm = false
            }
        }
    }

    companion object {
        private const val MAX_STREAMS = 1
    }
}
