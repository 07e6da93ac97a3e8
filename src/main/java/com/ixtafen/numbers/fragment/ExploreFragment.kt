/*
 * Shows pictures as a stack of swipeable cards and turns a card tap into a launch of the editor or
 * share screen for that picture's type. Swipes reported by CardLayoutManager arrive in onGotoNext
 * and onBackToLast, which set bits 1 and 2 of GlobalVar.OptTutorial and hide the tip shown by
 * checkCardTipLottie. Taps from CardAdapter are ignored until both bits are set. A tap on a
 * picture with a recentId opens ContinueImgDialog, whose choice returns through onDialogClick.
 * Per-type bits in GlobalVar.Tutorial decide whether TutorialActivity opens first.
 */
package com.ixtafen.numbers.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.activity.TutorialActivity
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.databinding.FragmentExploreBinding
import com.ixtafen.numbers.dialog.ContinueImgDialog
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.interf.OnCardTopChangeListener
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity
import com.ixtafen.numbers.module.crossstitch.CrossStitchActivity
import com.ixtafen.numbers.module.crossstitch.CrossStitchShareActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotShareActivity
import com.ixtafen.numbers.module.nodiamond.NoDiamondActivity
import com.ixtafen.numbers.module.nodiamond.NoDiamondShareActivity
import com.ixtafen.numbers.module.nopaint.NoPaintActivity
import com.ixtafen.numbers.module.nopaint.NoPaintShareActivity
import com.ixtafen.numbers.module.polyart.PolyArtActivity
import com.ixtafen.numbers.module.polyart.PolyArtShareActivity
import com.ixtafen.numbers.notifier.showedCard
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.recycler.adapter.CardAdapter
import com.ixtafen.numbers.recycler.layout_manager.CardLayoutManager

class ExploreFragment : Fragment(), OnItemClickListener<Picture>, OnDialogClickListener,
    OnCardTopChangeListener {

    private lateinit var mBinding: FragmentExploreBinding
    /**
     * Set only once onViewCreated has wired the list, so activityDialogConfirmedCall never reaches
     * the lateinit binding before it exists.
     */
    private var viewCreated: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentExploreBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = this.context ?: view.context

        val adapter = CardAdapter(context)
        adapter.setClickListener(this)
        mBinding.recyclerView.adapter = adapter
        // The layout manager, not the adapter, reports top-card changes, so they come back through
        // onGotoNext and onBackToLast.
        val manager = CardLayoutManager(context)
        manager.setTopChangeListener(this)
        mBinding.recyclerView.layoutManager = manager

        showedCard(0)
        viewCreated = true
        checkCardTipLottie()
    }

    /**
     * Calls made before onViewCreated are dropped, because the tip views do not exist yet.
     */
    fun activityDialogConfirmedCall(){
        if (viewCreated){
            checkCardTipLottie()
        }
    }

    /**
     * Shows the animated tip while bit 1 of OptTutorial is clear and sets lockPage on MainActivity
     * until onGotoNext clears it. With OptTutorial at 2, 2 and 1 is 0, so the tip appears; at 3 it
     * does not.
     */
    private fun checkCardTipLottie(){
        if (GlobalVar.OptTutorial.value and 1 == 0){
            mBinding.lottie.setAnimation("lottie/goto_next.json")
            mBinding.tipText.setText(R.string.main_tutorial_goto_next)

            (activity as? MainActivity)?.lockPage = true

            mBinding.lottie.visibility = View.VISIBLE
            mBinding.tipText.visibility = View.VISIBLE
            mBinding.lottie.playAnimation()
        }
    }

    override fun onGotoNext(pos: Int) {
        // When the fragment is detached this returns early, so neither the position nor the
        // tutorial bit changes.
        context?:return
        showedCard(pos)
        // Only the first forward move records bit 1, hides the tip and releases lockPage; later
        // moves just report the position.
        if (GlobalVar.OptTutorial.value and 1 == 0){
            GlobalVar.OptTutorial.value = GlobalVar.OptTutorial.value or 1

            mBinding.lottie.cancelAnimation()

            mBinding.lottie.cancelAnimation()
            mBinding.lottie.visibility = View.GONE
            mBinding.tipText.visibility = View.GONE
            (activity as? MainActivity)?.lockPage = false
        }
    }

    override fun onBackToLast(pos: Int) {
        context?:return
        showedCard(pos)
        // Mirrors onGotoNext for bit 2: the first backward move records it, hides the tip views
        // and releases lockPage.
        if (GlobalVar.OptTutorial.value and 2 == 0){
            GlobalVar.OptTutorial.value = GlobalVar.OptTutorial.value or 2

            mBinding.lottie.cancelAnimation()
            mBinding.lottie.visibility = View.GONE
            mBinding.tipText.visibility = View.GONE
            (activity as? MainActivity)?.lockPage = false
        }
    }

    override fun onItemClick(data: Picture, position: Int, vararg args: Any?) {
        val activity = this.activity?:return
        // Taps count only once both bits are set: with OptTutorial at 1, 1 and 3 is 1, so the tap
        // is ignored.
        if (GlobalVar.OptTutorial.value and 3 != 3) return
        val view = this.view

        // Without a recentId there is no saved progress, so the module opens directly; a missing
        // view also skips the dialog, which is built with it.
        if (data.recentId == null || view == null){
            launchModule(data)
        }
        else{
            //需要指定涂色进度
            ContinueImgDialog(activity, view)
                .setPicture(data, null)
                .setOnClickListener(this)
                .show()
        }
    }

    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        // Only the four continue choices with a Picture as first argument are handled; every other
        // case still returns true.
        if ((which != OnDialogClickListener.CONTINUE_DELETE && which != OnDialogClickListener.CONTINUE_NEW && which != OnDialogClickListener.CONTINUE_WORK && which != OnDialogClickListener.CONTINUE_SHARE) || args.isEmpty()) return true
        val pic = args.first() as? Picture ?: return true

        when(which){
            OnDialogClickListener.CONTINUE_DELETE   -> {
                WorkService().deleteWork(pic)
            }
            OnDialogClickListener.CONTINUE_NEW   -> {
                launchModule(pic, newWork = true)
            }
            OnDialogClickListener.CONTINUE_WORK   -> {
                launchModule(pic)
            }
            OnDialogClickListener.CONTINUE_SHARE   -> {
                launchShare(pic)
            }
        }

        return true
    }


    /**
     * Opens the share screen for a saved work, with wid falling back to recentId; nothing happens
     * when both are null or the type is unmatched.
     */
    private fun launchShare(pic: Picture, wid: Long? = null) {
        val activity = this.activity?:return
        val wid = wid?: pic.recentId?: return

        val intent: Intent = when(pic.type) {
            Picture.TYPE_COLOR_BY_NUMBER    -> Intent(activity, ColorByNumberShareActivity::class.java)
            Picture.TYPE_CROSS_STITCH       -> Intent(activity, CrossStitchShareActivity::class.java)
            Picture.TYPE_DOT_TO_DOT         -> Intent(activity, Dot2DotShareActivity::class.java)
            Picture.TYPE_NO_PAINT           -> Intent(activity, NoPaintShareActivity::class.java)
            Picture.TYPE_NO_DIAMOND         -> Intent(activity, NoDiamondShareActivity::class.java)
            Picture.TYPE_POLY_ART           -> Intent(activity, PolyArtShareActivity::class.java)
            else -> return
        }

        intent.putExtra("open_pic", pic.id)
        intent.putExtra("open_work", wid)
        startActivity(intent)
    }

    /**
     * Opens the editor for the picture's type, or TutorialActivity when that type's bit in
     * GlobalVar.Tutorial is clear. For a type of 2 the mask is 1 shl 2 = 4; a Tutorial value of 5
     * gives 5 and 4 = 4, so the editor opens.
     */
    private fun launchModule(pic: Picture, wid: Long? = null, newWork: Boolean = false){
        val activity = this.activity?:return
        val wid = wid?: pic.recentId

        //未解锁，进入Tutorial
        val intent: Intent = if (GlobalVar.Tutorial.value and (1 shl pic.type) != 1 shl pic.type){
            Intent(activity, TutorialActivity::class.java)
        }
        //已解锁，根据参数确定指定涂色进度还是新开一轮涂色
        else {
            when(pic.type) {
                Picture.TYPE_COLOR_BY_NUMBER    -> Intent(activity, ColorByNumberActivity::class.java)
                Picture.TYPE_CROSS_STITCH       -> Intent(activity, CrossStitchActivity::class.java)
                Picture.TYPE_DOT_TO_DOT         -> Intent(activity, Dot2DotActivity::class.java)
                Picture.TYPE_NO_PAINT           -> Intent(activity, NoPaintActivity::class.java)
                Picture.TYPE_NO_DIAMOND         -> Intent(activity, NoDiamondActivity::class.java)
                Picture.TYPE_POLY_ART           -> Intent(activity, PolyArtActivity::class.java)
                else -> return
            }
        }

        intent.putExtra("open_pic", pic.id)
        // The tutorial gets the type; an unlocked editor gets open_work to resume, omitted when
        // newWork asks for a fresh start or no work id exists.
        if (GlobalVar.Tutorial.value and (1 shl pic.type) != 1 shl pic.type){
            intent.putExtra("type", pic.type)
        }
        else if (wid != null && !newWork) {
            intent.putExtra("open_work", wid)
        }

        activity.startActivity(intent)
    }
}
