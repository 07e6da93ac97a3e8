/*
 * Shows the settings screen: five switches are bound to Setting flags, seven rows open outside
 * links or activities, and a horizontal list shows music tracks. Toggling a switch writes its
 * Setting flag and triggers the matching side effect on the host activity. Change notifications
 * from MUSIC, SOUND, VIBRATION and THUMBNAIL come back through onValueChange to keep those
 * switches in step. Tapping a locked track opens an unlock dialog and stores the track in
 * unlockMusic; a rewarded ad from that dialog later enables the track and plays it. Listeners are
 * added in onViewCreated and removed in onDestroyView, and the list's rotation runs only between
 * onStart and onStop.
 */
package com.ixtafen.numbers.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtafen.billing.BillingHelperGoogle
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.activity.PolicyActivity
import com.ixtafen.numbers.activity.PremiumActivity
import com.ixtafen.numbers.activity.TermActivity
import com.ixtafen.numbers.activity.TutorialActivity
import com.ixtafen.numbers.activity.base.MusicActivity
import com.ixtafen.numbers.activity.base.ResultActivity
import com.ixtafen.numbers.ad.RewardVideo
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.databinding.FragmentSettingBinding
import com.ixtafen.numbers.dialog.MusicUnlockDialog
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.enums.Music
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.numbers.recycler.adapter.MusicAdapter
import com.ixtafen.sdkx.AdResult
import com.ixtafen.util.MemoryHandler
import com.ixtafen.util.IntentUtil

/**
 * One instance serves as the click, item, dialog, notifier and checked-change listener, so each
 * callback tells its source apart by comparing against the bound views, notifier tags or dialog
 * codes.
 */
class SettingFragment: Fragment(), View.OnClickListener, OnItemClickListener<Music>, OnDialogClickListener, OnValueChangeListener<Boolean>, CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreateView; reading it before then throws, so every callback relies on the
     * view having been created.
     */
    private lateinit var mBinding: FragmentSettingBinding

    /**
     * Created in initMusic and null before the view exists, which the safe calls in onStart and
     * onStop tolerate.
     */
    private var musicAdapter: MusicAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = FragmentSettingBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding.musicSwitch.setOnCheckedChangeListener(this)
        mBinding.soundSwitch.setOnCheckedChangeListener(this)
        mBinding.vibrateSwitch.setOnCheckedChangeListener(this)
        mBinding.thnSwitch.setOnCheckedChangeListener(this)
        mBinding.watermarkSwitch.setOnCheckedChangeListener(this)

        mBinding.rate.setOnClickListener(this)
        mBinding.feedback.setOnClickListener(this)
        mBinding.terms.setOnClickListener(this)
        mBinding.policy.setOnClickListener(this)
        mBinding.colorByNumberTutorial.setOnClickListener(this)
        mBinding.dot2dotTutorial.setOnClickListener(this)
        mBinding.polyArtTutorial.setOnClickListener(this)


        // The listeners are already attached here, but each Setting flag equals the value just
        // written, so the guards in onCheckedChanged turn these assignments into no-ops.
        mBinding.musicSwitch.isChecked = Setting.MUSIC.value
        mBinding.soundSwitch.isChecked = Setting.SOUND.value
        mBinding.vibrateSwitch.isChecked = Setting.VIBRATION.value
        mBinding.thnSwitch.isChecked = Setting.THUMBNAIL.value
        mBinding.watermarkSwitch.isChecked = Setting.WATERMARK.value

        initMusic(view.context)

        // WATERMARK gets no listener, so outside changes to it do not move its switch.
        Setting.MUSIC.valueNotifier.addListener(this)
        Setting.SOUND.valueNotifier.addListener(this)
        Setting.VIBRATION.valueNotifier.addListener(this)
        Setting.THUMBNAIL.valueNotifier.addListener(this)
    }

    /**
     * Matches the tag by equality against each notifier and ignores any other tag. Setting
     * isChecked here re-enters onCheckedChanged, where the flag already equals the value, so
     * nothing is written back and no loop forms.
     */
    override fun onValueChange(value: Boolean, tag: Any, vararg extras: Any) {
        when (tag) {
            Setting.MUSIC.valueNotifier -> mBinding.musicSwitch.isChecked = value
            Setting.SOUND.valueNotifier -> mBinding.soundSwitch.isChecked = value
            Setting.VIBRATION.valueNotifier -> mBinding.vibrateSwitch.isChecked = value
            Setting.THUMBNAIL.valueNotifier -> mBinding.thnSwitch.isChecked = value
        }
    }

    private fun initMusic(context: Context) {
        // Horizontal, non-reversed list.
        mBinding.musicRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        musicAdapter = MusicAdapter(context)
        musicAdapter?.setClickListener(this)
        mBinding.musicRecycler.adapter = musicAdapter
    }

    override fun onItemClick(data: Music, position: Int, vararg args: Any?) {
        // An enabled track is selected and played at once, which also turns the music flag on; a
        // locked track opens the unlock dialog instead.
        if (data.enable) {
            GlobalVar.MUSIC_INDEX.value = position
            Setting.MUSIC.value = true
            (activity as? MusicActivity)?.playMusic(position)
        } else {
            context?.let {
                MusicUnlockDialog(it).setMusic(data).setOnClickListener(this).show()
                // Remembered so onDialogClick knows which track the reward should unlock; it is
                // set only when the fragment has a context.
                unlockMusic = data
            }
        }
    }

    override fun onClick(v: View?) {
        // Does nothing once the fragment is detached; views are matched by identity against the
        // binding.
        val context = context ?: return
        when {
            v === mBinding.rate -> IntentUtil.gotoMarket(context, "com.happy.art.game.color.by.number")
            v === mBinding.feedback -> IntentUtil.feedback(context, getString(R.string.feedback_email), getString(R.string.app_name), "0.9.9_beta")
            v === mBinding.terms -> activity?.startActivity(Intent(context, TermActivity::class.java))
            v === mBinding.policy -> activity?.startActivity(Intent(context, PolicyActivity::class.java))
            // Each tutorial row opens the same activity and differs only in the "type" extra.
            v === mBinding.colorByNumberTutorial -> activity?.startActivity(Intent(context, TutorialActivity::class.java)
                    .putExtra("type", Picture.TYPE_COLOR_BY_NUMBER))
            v === mBinding.dot2dotTutorial -> activity?.startActivity(Intent(context, TutorialActivity::class.java)
                    .putExtra("type", Picture.TYPE_DOT_TO_DOT))
            v === mBinding.polyArtTutorial -> activity?.startActivity(Intent(context, TutorialActivity::class.java)
                    .putExtra("type", Picture.TYPE_POLY_ART))
        }
    }

    /**
     * Each branch first checks whether the flag already matches, so programmatic changes from
     * onViewCreated and onValueChange do not repeat writes or side effects.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val context = context ?: return
        when {
            buttonView === mBinding.musicSwitch ->
                if (Setting.MUSIC.value != isChecked) {
                    Setting.MUSIC.value = isChecked
                    if (isChecked) {
                        (activity as? MusicActivity)?.startMusic()
                    } else {
                        (activity as? MusicActivity)?.pauseMusic()
                    }
                }
            buttonView === mBinding.soundSwitch ->
                if (Setting.SOUND.value != isChecked) {
                    Setting.SOUND.value = isChecked
                    if (isChecked) {
                        (activity as? MusicActivity)?.playSound()
                    }
                }
            buttonView === mBinding.vibrateSwitch ->
                if (Setting.VIBRATION.value != isChecked) {
                    Setting.VIBRATION.value = isChecked
                    if (isChecked) {
                        // Gives a 20 ms buzz as feedback that vibration is now on.
                        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        vibrator.vibrate(20)
                    }
                }
            buttonView === mBinding.thnSwitch ->
                if (Setting.THUMBNAIL.value != isChecked) {
                    Setting.THUMBNAIL.value = isChecked
                }
            buttonView === mBinding.watermarkSwitch ->
                if (Setting.WATERMARK.value != isChecked) {
                    // Turning the watermark on is always allowed; turning it off is allowed only
                    // for subscribers.
                    if (BillingHelperGoogle.isSubscribeUser() || isChecked) {
                        Setting.WATERMARK.value = isChecked
                    } else {
                        // A non-subscriber gets the switch forced back on, and the premium screen
                        // opens when the host is a MainActivity. That re-entry arrives with
                        // isChecked true while WATERMARK is still true, so the guard skips it and
                        // the flag stays unchanged.
                        mBinding.watermarkSwitch.isChecked = true
                        (activity as? MainActivity)?.startActivity(PremiumActivity::class.java)
                    }
                }
        }
    }

    /**
     * Stops the list's rotation while the screen is not visible; onStart restarts it, and both
     * calls are skipped while the adapter is null.
     */
    override fun onStop() {
        super.onStop()
        musicAdapter?.endRotate()
    }

    override fun onStart() {
        super.onStart()
        musicAdapter?.startRotate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the four listeners added in onViewCreated so that notifications stop
        // reaching a fragment whose binding is gone.
        Setting.MUSIC.valueNotifier.removeListener(this)
        Setting.SOUND.valueNotifier.removeListener(this)
        Setting.VIBRATION.valueNotifier.removeListener(this)
        Setting.THUMBNAIL.valueNotifier.removeListener(this)
    }

    /**
     * The track awaiting unlock, set when its dialog opens and read when the reward arrives.
     */
    internal var unlockMusic: Music? = null

    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        // 11: unlock the music with a reward video, 1: open premium
        when (which) {
            // The block runs only on a REWARD result and is posted through MemoryHandler. It reads
            // unlockMusic when it runs and skips everything if that is null.
            OnDialogClickListener.AD_MUSIC -> RewardVideo.MUSIC.showAd {
                if (it == AdResult.REWARD) {
                    MemoryHandler.post {
                        val music = unlockMusic ?: return@post
                        // The index is the track's position among the Music constants, so the
                        // third constant gives 2. That value is stored in MUSIC_INDEX and passed
                        // to playMusic.
                        val index = Music.values().indexOf(music)
                        music.enable = true
                        GlobalVar.MUSIC_INDEX.value = index
                        Setting.MUSIC.value = true
                        (activity as? MusicActivity)?.playMusic(index)
                        context ?: return@post
                    }
                }
            }
            // Opens the premium screen only when the host is a ResultActivity.
            OnDialogClickListener.PREMIUM -> (activity as? ResultActivity)?.startActivity(PremiumActivity::class.java)
        }
        // Returns true for every code, including codes that match neither branch.
        return true
    }
}
