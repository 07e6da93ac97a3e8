/*
 * Shows the user's saved works in a grid and opens the chosen work again. The fragment subscribes
 * to the shared WORKS list while its view exists, and the list's empty and non-empty callbacks
 * switch between the grid and a placeholder. Tapping an item opens ContinueImgDialog with this
 * fragment as its click listener. The dialog's choice returns through onDialogClick, which deletes
 * the work, starts the module activity for the picture's type (or the tutorial) or starts the
 * matching share activity.
 */
package com.ixtafen.numbers.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.activity.TutorialActivity
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.databinding.FragmentWorksBinding
import com.ixtafen.numbers.dialog.ContinueImgDialog
import com.ixtafen.numbers.dialog.OnDialogClickListener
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
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.WORKS
import com.ixtafen.numbers.recycler.adapter.WorksAdapter
import com.ixtafen.numbers.util.AppInfoUtil

class WorksFragment : Fragment(), OnListChangeListener<SimpleWork>, OnItemClickListener<SimpleWork>, OnDialogClickListener {
    private lateinit var mBinding: FragmentWorksBinding

    /**
     * Called by WORKS when its list becomes empty and once by onViewCreated; it relies on
     * mBinding, which is set only in onCreateView.
     */
    override fun onEmpty() {
        mBinding.emptyContent.visibility = View.VISIBLE
        mBinding.recyclerView.visibility = View.GONE
    }

    override fun onNotEmpty() {
        mBinding.emptyContent.visibility = View.GONE
        mBinding.recyclerView.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentWorksBinding.inflate(inflater, container, false)
        // Registered here and removed in onDestroyView, so list callbacks arrive only while
        // mBinding belongs to a live view.
        WORKS.addListener(this)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = context ?: view.context
        // Tablets get three columns and other devices two.
        val spanCount = if (AppInfoUtil.isPad(context)) 3 else 2
        mBinding.recyclerView.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
        WorksAdapter(context).apply {
            setClickListener(this@WorksFragment)
            mBinding.recyclerView.adapter = this
        }

        // Sets the first visibility state directly, because the listener callbacks only report
        // later changes to the list.
        if (WORKS.isEmpty()) {
            onEmpty()
        } else {
            onNotEmpty()
        }

        // Switches MainActivity's pager to its first page without animation; inside any other
        // activity the safe cast leaves the click doing nothing.
        mBinding.workStart.setOnClickListener {
            (activity as? MainActivity)?.mBinding?.viewPager?.setCurrentItem(0, false)
        }
    }

    override fun onItemClick(data: SimpleWork, position: Int, vararg args: Any?) {
        // If the fragment has no view or activity, the tap is ignored and no dialog is shown.
        val mView = view ?: return
        val activity = activity ?: return
        ContinueImgDialog(activity, mView)
                .setSimpleWork(data, null)
                .setOnClickListener(this)
                .show()
    }

    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        // 5: remove, 6: restart, 7: continue, 8: share
        if ((which == OnDialogClickListener.CONTINUE_DELETE || which == OnDialogClickListener.CONTINUE_NEW || which == OnDialogClickListener.CONTINUE_WORK || which == OnDialogClickListener.CONTINUE_SHARE)
                && args.isNotEmpty() && args.first() is SimpleWork) {
            // The dialog must pass the SimpleWork as its first argument; any other code, or a
            // missing or wrong argument, is skipped, and true is still returned.
            val simpleWork = args.first() as SimpleWork
            when (which) {
                OnDialogClickListener.CONTINUE_DELETE -> {
                    WorkService().deleteWork(simpleWork)
                }
                OnDialogClickListener.CONTINUE_WORK -> {
                    launchModule(simpleWork.picture, simpleWork.id)
                }
                OnDialogClickListener.CONTINUE_NEW -> {
                    // A null work id together with newWork = true means no "open_work" extra is
                    // added, so the module starts without an existing work.
                    launchModule(simpleWork.picture, null, true)
                }
                OnDialogClickListener.CONTINUE_SHARE -> {
                    launchShare(simpleWork.picture, simpleWork.id)
                }
            }
        }
        return true
    }

    private fun launchModule(pic: Picture, wid: Long? = null, newWork: Boolean = false) {
        val activity = activity ?: return
        // With no explicit id, the picture's most recent work is used, and it can still be null.
        val workId = wid ?: pic.recentId
        // The tutorial is shown until the bit for this picture type is set
        val hasTutorial = GlobalVar.Tutorial.value and (1 shl pic.type) != 1 shl pic.type
        val intent = if (hasTutorial) {
            Intent(activity, TutorialActivity::class.java)
        } else {
            when (pic.type) {
                Picture.TYPE_COLOR_BY_NUMBER -> Intent(activity, ColorByNumberActivity::class.java)
                Picture.TYPE_CROSS_STITCH -> Intent(activity, CrossStitchActivity::class.java)
                Picture.TYPE_DOT_TO_DOT -> Intent(activity, Dot2DotActivity::class.java)
                Picture.TYPE_NO_PAINT -> Intent(activity, NoPaintActivity::class.java)
                Picture.TYPE_NO_DIAMOND -> Intent(activity, NoDiamondActivity::class.java)
                Picture.TYPE_POLY_ART -> Intent(activity, PolyArtActivity::class.java)
                else -> return
            }
        }
        intent.putExtra("open_pic", pic.id)
        // The tutorial receives the picture type instead of a work id. A module receives
        // "open_work" only when resuming an existing work.
        if (hasTutorial) {
            intent.putExtra("type", pic.type)
        } else if (workId != null && !newWork) {
            intent.putExtra("open_work", workId)
        }
        activity.startActivity(intent)
        when (pic.type) {
        }
    }

    private fun launchShare(pic: Picture, wid: Long? = null) {
        val activity = activity ?: return
        // Sharing needs a work, so with neither an explicit id nor a recent id nothing starts.
        val workId = wid ?: pic.recentId ?: return
        val intent = when (pic.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> Intent(activity, ColorByNumberShareActivity::class.java)
            Picture.TYPE_CROSS_STITCH -> Intent(activity, CrossStitchShareActivity::class.java)
            Picture.TYPE_DOT_TO_DOT -> Intent(activity, Dot2DotShareActivity::class.java)
            Picture.TYPE_NO_PAINT -> Intent(activity, NoPaintShareActivity::class.java)
            Picture.TYPE_NO_DIAMOND -> Intent(activity, NoDiamondShareActivity::class.java)
            Picture.TYPE_POLY_ART -> Intent(activity, PolyArtShareActivity::class.java)
            else -> return
        }
        // Share activities receive both the picture id and the work id under the same keys that
        // the module activities use.
        intent.putExtra("open_pic", pic.id)
        intent.putExtra("open_work", workId)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops list callbacks before the view is gone; onCreateView registers again if the view
        // is recreated.
        WORKS.removeListener(this)
    }
}
