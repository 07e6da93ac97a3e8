/*
 * Shows a bottom-sheet settings dialog with switches for music, sound, vibration and thumbnails,
 * plus a horizontal list of music tracks. Each switch writes its Setting value and starts its side
 * effect through MusicsHelper or the vibrator. Picking an unlocked track stores its index and
 * plays it. Picking a locked track opens MusicUnlockDialog with the same listener and closes this
 * dialog. The adapter's rotation starts in show and ends in the dismiss listener, and the window
 * is made full screen in onCreate and placed at the bottom in show.
 */
package com.ixtafen.numbers.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtafen.numbers.R
import com.ixtafen.numbers.databinding.DialogSettingBinding
import com.ixtafen.numbers.enums.Music
import com.ixtafen.numbers.helper.MusicsHelper
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.numbers.recycler.adapter.MusicAdapter

class SettingDialog(context: Context, private val musicsHelper: MusicsHelper) : Dialog(context, R.style.BottomDialog), View.OnClickListener, OnItemClickListener<Music>,
        CompoundButton.OnCheckedChangeListener {
    private val mBinding = DialogSettingBinding.inflate(LayoutInflater.from(context))
    /**
     * Kept only so it can be passed on to MusicUnlockDialog; this dialog never calls it.
     */
    private var mClickListener: OnDialogClickListener? = null
    /**
     * Always assigned by initMusic during construction, before show can use it.
     */
    private lateinit var musicAdapter: MusicAdapter

    init {
        mBinding.apply {
            musicSwitch.setOnCheckedChangeListener(this@SettingDialog)
            soundSwitch.setOnCheckedChangeListener(this@SettingDialog)
            vibrateSwitch.setOnCheckedChangeListener(this@SettingDialog)
            thnSwitch.setOnCheckedChangeListener(this@SettingDialog)
            close.setOnClickListener(this@SettingDialog)

            // The listeners are already attached, so these assignments can fire onCheckedChanged;
            // its equality guards make that a no-op because the stored value already matches.
            musicSwitch.isChecked = Setting.MUSIC.value
            soundSwitch.isChecked = Setting.SOUND.value
            vibrateSwitch.isChecked = Setting.VIBRATION.value
            thnSwitch.isChecked = Setting.THUMBNAIL.value
        }
        initMusic(context, mBinding)
        setContentView(mBinding.root)
    }

    private fun initMusic(context: Context, binding: DialogSettingBinding) {
        binding.musicRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        musicAdapter = MusicAdapter(context)
        musicAdapter.setClickListener(this)
        binding.musicRecycler.adapter = musicAdapter

        // Stops the rotation that show starts, whichever way the dialog is closed.
        setOnDismissListener {
            musicAdapter.endRotate()
        }
    }

    override fun onItemClick(data: Music, position: Int, vararg args: Any?) {
        // An enabled track also switches music on and stores its position, so the music switch's
        // setting becomes true even if it was off.
        if (data.enable) {
            Setting.MUSIC.value
            GlobalVar.MUSIC_INDEX.value = position
            Setting.MUSIC.value = true
            musicsHelper.playMusic(position)
        } else {
            // The unlock dialog receives this dialog's listener, and this dialog closes so only
            // one is showing.
            MusicUnlockDialog(context).setMusic(data).setOnClickListener(mClickListener).show()
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            mBinding.close -> dismiss()
        }
    }

    fun setOnClickListener(clickListener: OnDialogClickListener?): SettingDialog {
        mClickListener = clickListener
        return this
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView) {
            // Each branch acts only when the new state differs from the stored setting, so
            // restoring the saved state does not restart music, play a sound or vibrate.
            mBinding.musicSwitch -> if (Setting.MUSIC.value != isChecked) {
                Setting.MUSIC.value = isChecked
                if (isChecked) {
                    musicsHelper.startMusic()
                } else {
                    musicsHelper.pauseMusic()
                }
            }

            mBinding.soundSwitch -> if (Setting.SOUND.value != isChecked) {
                Setting.SOUND.value = isChecked
                if (isChecked) {
                    musicsHelper.playSound()
                }
            }

            mBinding.vibrateSwitch -> if (Setting.VIBRATION.value != isChecked) {
                Setting.VIBRATION.value = isChecked
                // A 20 ms vibration gives immediate feedback that vibration is now on.
                if (isChecked) {
                    (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(20)
                }
            }

            mBinding.thnSwitch -> if (Setting.THUMBNAIL.value != isChecked) {
                Setting.THUMBNAIL.value = isChecked
            }
        }
    }

    private fun applyCompat() {
        // Below API 19 the window keeps its default flags.
        if (Build.VERSION.SDK_INT < 19) {
            return
        }
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before super.onCreate runs.
        applyCompat()
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        // The window is set to full width, bottom gravity, a 0.7 dim and the slide animation
        // before super.show displays it.
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            attributes?.apply {
                flags = flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
                dimAmount = 0.7f
                windowAnimations = R.style.bottomDialogWindowAnim
                window?.attributes = this
            }
        }

        // Rotation starts on every show and is stopped by the dismiss listener in initMusic.
        musicAdapter.startRotate()
        super.show()
    }
}
