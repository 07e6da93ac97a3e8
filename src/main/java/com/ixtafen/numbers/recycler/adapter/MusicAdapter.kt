/*
 * Shows one row per Music constant and spins the picture of the selected row while playback is on.
 * The selected row comes from GlobalVar.MUSIC_INDEX when Setting.MUSIC is true; otherwise it is
 * -1, so no row matches. startRotate launches a pool task that advances curRotation and posts to a
 * Handler, whose handleMessage applies the angle to selectedView. onBindViewHolder decides which
 * row's picture selectedView is. The two value listeners are added in onAttachedToRecyclerView and
 * removed in onDetachedFromRecyclerView, and endRotate stops the loop.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.databinding.ItemMusicBinding
import com.ixtafen.numbers.enums.Music
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.numbers.recycler.holder.MusicHolder
import com.ixtafen.numbers.util.AppInfoUtil

class MusicAdapter(private val context: Context) : BaseAdapter<Music, MusicHolder>(), View.OnClickListener, Handler.Callback, OnListChangeListener<Music> {

    private var curRotation = 0f
    private var selectedView: View? = null
    /**
     * Pivot point of the spinning picture, in pixels: 63.5dp on a pad and 42dp elsewhere, so 84px
     * on a phone with density 2.
     */
    private val centerOffset: Float = (if (AppInfoUtil.isPad(context)) 63.5f else 42f) * context.resources.displayMetrics.density
    /**
     * Index of the row that should spin; -1 means none.
     */
    private var curSelected = 0
    /**
     * True while no rotation loop runs; startRotate clears it and endRotate sets it again.
     */
    private var rotateInterrupt = true
    /**
     * Handler(Callback) binds to the looper of the thread that builds the adapter, so
     * handleMessage sets the rotation there and not on the pool thread.
     */
    private var handle = Handler(this)

    override fun handleMessage(msg: Message): Boolean {
        selectedView?.rotation = curRotation
        return true
    }

    fun startRotate() {
        // Returns early so a second call while spinning does not start a second loop.
        if (!rotateInterrupt) {
            return
        }
        rotateInterrupt = false
        curSelected = if (Setting.MUSIC.value) {
            GlobalVar.MUSIC_INDEX.value
        } else {
            -1
        }
        notifyDataSetChanged()
        // Each pass adds one degree and then waits 16 ms, about 60 degrees a second, so a full
        // turn takes about 5.8 s (360 × 16 ms). The loop ends at the first check after endRotate.
        ThreadPoolHelper.executeTask {
            while (!rotateInterrupt) {
                ++curRotation
                handle.sendEmptyMessage(0)
                SystemClock.sleep(16)
            }
        }
    }

    fun endRotate() {
        rotateInterrupt = true
    }

    private val musicSelectedListener = object : OnValueChangeListener<Int> {
        override fun onValueChange(value: Int, tag: Any, vararg extras: Any) {
            // Skips the rebind when the index has not changed.
            if (value != curSelected) {
                curSelected = value
                notifyDataSetChanged()
            }
        }
    }

    private val musicEnableListener = object : OnValueChangeListener<Boolean> {
        override fun onValueChange(value: Boolean, tag: Any, vararg extras: Any) {
            curSelected = if (value) {
                GlobalVar.MUSIC_INDEX.value
            } else {
                -1
            }
            notifyDataSetChanged()
        }
    }

    override fun getPositionData(position: Int): Music = Music.values()[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicHolder {
        val binding = ItemMusicBinding.inflate(LayoutInflater.from(context), parent, false)
        val holder = MusicHolder(binding)
        holder.setOnClickListener(this)
        return holder
    }

    override fun getItemCount(): Int = Music.values().size

    override fun onBindViewHolder(holder: MusicHolder, position: Int) {
        // Only the holder at curSelected keeps its picture in selectedView. Any other holder,
        // including a recycled one that held it, is reset to angle 0 and gives it up.
        if (position < Music.values().size) {
            if (curSelected != position) {
                if (selectedView === holder.binding.pic) {
                    selectedView = null
                }
                holder.binding.pic.rotation = 0f
            } else if (selectedView !== holder.binding.pic) {
                selectedView = holder.binding.pic
                holder.binding.pic.pivotX = centerOffset
                holder.binding.pic.pivotY = centerOffset
                curRotation = 0f
            }
            holder.onBindData(Music.values()[position])
        }
    }

    override fun onItemChanged(index: Int, value: Music) {
        notifyItemChanged(index)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Music.listNotifier.addListener(this)
        Setting.MUSIC.valueNotifier.addListener(musicEnableListener)
        GlobalVar.MUSIC_INDEX.valueNotifier.addListener(musicSelectedListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        Music.listNotifier.removeListener(this)
        Setting.MUSIC.valueNotifier.removeListener(musicEnableListener)
        GlobalVar.MUSIC_INDEX.valueNotifier.removeListener(musicSelectedListener)
    }
}
