/*
 * Shows one tutorial page: a title, a message and a muted, looping video from the app's assets,
 * played onto a TextureView. onBindData rebuilds only when the video path changes, and bindData
 * releases the old player, prepares a new one in the background and attaches the texture's surface
 * if it already exists. The surface callbacks cover the other order: when the texture appears
 * later they rebuild a released player or attach the surface to one still without it, and when it
 * is destroyed they release the player. isReleased and surfaced track that shared state between
 * both paths.
 */
package com.ixtafen.numbers.recycler.holder

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Build
import android.view.Surface
import android.view.TextureView
import com.ixtafen.numbers.databinding.ItemTutorialPagerBinding
import com.ixtafen.numbers.enums.TutorialEnum

class TutorialHolder(val context: Context, val mBinding: ItemTutorialPagerBinding)
    : BaseHolder<TutorialEnum>(mBinding.root), TextureView.SurfaceTextureListener,
    MediaPlayer.OnPreparedListener {

    /**
     * Asset path of the bound video; onBindData compares against it to skip rebinding the same
     * page, and null means there is nothing to play.
     */
    private var assets: String? = null

    init {
        // Registering here lets the surface callbacks below drive surface attachment and release.
        mBinding.videoView.surfaceTextureListener = this
    }

    private var mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Starts true, so the first release() is a no-op and a texture that appears with an asset
     * already set triggers a rebuild.
     */
    private var isReleased = true
    /**
     * Whether the current player already has the texture's surface; keeps setSurface from running
     * twice for the same player.
     */
    private var surfaced = false

    /**
     * Any live player is released, whether it is playing, preparing or paused; only a playing one
     * is stopped first.
     */
    fun release() {
        if (!isReleased) {
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
            mediaPlayer.release()
            isReleased = true
            surfaced = false
        }
    }

    override fun onBindData(data: TutorialEnum, vararg args: Any?) {
        // The same asset means the running player is kept as is, so rebinding the page does not
        // restart its video.
        if (data.video == assets) {
            return
        }
        assets = data.video
        mBinding.pagerTitle.setText(data.title)
        mBinding.pagerMsg.setText(data.msg)
        bindData()
    }

    private fun bindData() {
        if (assets == null) return
        release()
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setVolume(0f, 0f)
        // On API 24 and up the AssetFileDescriptor overload is used; below it, the descriptor,
        // offset and length are passed separately because an asset is a slice of a larger file.
        if (Build.VERSION.SDK_INT >= 24) {
            val fd = context.assets.openFd(assets!!)
            mediaPlayer.setDataSource(fd)
        } else {
            val fd = context.assets.openFd(assets!!)
            mediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
        }
        // Playback starts in onPrepared once background preparation completes.
        mediaPlayer.prepareAsync()
        mediaPlayer.setOnPreparedListener(this)
        isReleased = false
        mediaPlayer.isLooping = true
        this.mediaPlayer = mediaPlayer
        // If the texture is already available its callback will not fire again, so the surface is
        // attached here; otherwise onSurfaceTextureAvailable does it.
        if (mBinding.videoView.isAvailable) {
            mBinding.videoView.surfaceTexture?.let {
                mediaPlayer.setSurface(Surface(it))
                surfaced = true
            }
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        mediaPlayer.start()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        release()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // A released player, e.g. after the texture was destroyed, is rebuilt from the stored
        // asset before the new surface is attached.
        if (isReleased) {
            if (assets == null) return
            bindData()
            mediaPlayer.setSurface(Surface(surface))
        } else if (!surfaced) {
            mediaPlayer.setSurface(Surface(surface))
        }
        surfaced = true
    }
}
