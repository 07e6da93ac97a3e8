/*
 * Shows the user's collected pictures and saved works in a list, or an empty placeholder when
 * there are none. onCreateView registers one listener on COLLECTIONS and one on every list in
 * WORK_ARRAY, and onDestroyView removes them; each list event runs checkEmpty, which switches the
 * views and rebuilds the adapter. Adapter clicks come back to onItemClick, which opens
 * MineActivity, launches a module, or shows ContinueImgDialog. The dialog reports back through
 * onDialogClick with codes 5 to 8, which delete the work, start a new one, continue it or share
 * it.
 */
package com.ixtafen.numbers.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.activity.MineActivity
import com.ixtafen.numbers.activity.TutorialActivity
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.databinding.FragmentMine2Binding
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
import com.ixtafen.numbers.notifier.COLLECTIONS
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.WORK_ARRAY
import com.ixtafen.numbers.recycler.adapter.MineFragmentAdapter2
import com.ixtafen.util.LogUtil

/**
 * 我的fragment
 */
class MineFragment2 :  Fragment(),
    OnItemClickListener<Any>, OnDialogClickListener {

    /**
     * Assigned in onCreateView and read by checkEmpty, so checkEmpty must not run before
     * onCreateView or the lateinit access throws.
     */
    private lateinit var mBinding: FragmentMine2Binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentMine2Binding.inflate(inflater, container, false)
        // Registered only after mBinding is assigned, because the callbacks call checkEmpty, which
        // reads the binding; the same callback objects are removed in onDestroyView.
        COLLECTIONS.addListener(collectionCallback)
        WORK_ARRAY.forEach {
            it.addListener(worksCallback)
        }
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the current list state once when the view is created, since otherwise the views
        // only change after a listener fires.
        checkEmpty()
    }

    /**
     * Both events do the same thing because checkEmpty recomputes emptiness from every list; only
     * the log number (3 or 4) tells them apart.
     */
    private val worksCallback = object : OnListChangeListener<SimpleWork> {
        override fun onEmpty() {
            LogUtil.info("MineFragmentTag", "onEmpty", 3)
            checkEmpty()
        }

        override fun onNotEmpty() {
            LogUtil.info("MineFragmentTag", "onNotEmpty", 4)
            checkEmpty()
        }
    }

    /**
     * Same handling for the collection list, logged with numbers 1 and 2.
     */
    private val collectionCallback = object : OnListChangeListener<Picture> {
        override fun onEmpty() {
            LogUtil.info("MineFragmentTag", "onEmpty", 1)
            checkEmpty()
        }

        override fun onNotEmpty() {
            LogUtil.info("MineFragmentTag", "onNotEmpty", 2)
            checkEmpty()
        }
    }

    /**
     * Dispatches on the runtime type of the clicked item and returns silently when the fragment
     * has no activity. An Int opens MineActivity with it as "type". A Picture opens the dialog
     * only if it has a recentId and otherwise launches its module directly. A SimpleWork always
     * opens the dialog.
     */
    override fun onItemClick(data: Any, position: Int, vararg args: Any) {
        val context = activity ?: return
        if (data is Int) {
            val intent = Intent(context, MineActivity::class.java)
            intent.putExtra("type", data)
            context.startActivity(intent)
        } else if (data is Picture) {
            if (data.recentId != null) {
                val parent = view ?: return
                // Passing this as click listener routes the dialog's buttons to onDialogClick; it
                // needs the fragment's view as parent, so it is skipped when the view is gone.
                ContinueImgDialog(context, parent).setPicture(data, null).setOnClickListener(this).show()
            } else {
                launchModule(data)
            }
        } else if (data is SimpleWork) {
            val parent = view ?: return
            ContinueImgDialog(context, parent)
                .setSimpleWork(data, null).setOnClickListener(this).show()
        }
    }

    /**
     * workId falls back to the picture's recentId when no explicit work id is given; newWork
     * suppresses the work id so the module opens the picture without an existing work.
     */
    private fun launchModule(pic: Picture, wid: Long? = null, newWork: Boolean = false, fromCollection: Boolean = true) {
        val context = activity ?: return
        val workId = wid ?: pic.recentId
        // Tests bit pic.type of GlobalVar.Tutorial.value. For type 2 the mask is 4: a value of 5
        // (binary 101) gives 5 and 4 = 4, equal to the mask, so no tutorial; a value of 3 gives 0,
        // so the tutorial is needed.
        val needTutorial = GlobalVar.Tutorial.value.and(1.shl(pic.type)) != 1.shl(pic.type)
        val intent: Intent
        // The tutorial case is checked first, so it wins over every type; an unknown type without
        // a pending tutorial returns without starting anything.
        when {
            needTutorial -> {
                intent = Intent(context, TutorialActivity::class.java)
            }
            pic.type == Picture.TYPE_COLOR_BY_NUMBER -> {
                intent = Intent(context, ColorByNumberActivity::class.java)
            }
            pic.type == Picture.TYPE_CROSS_STITCH -> {
                intent = Intent(context, CrossStitchActivity::class.java)
            }
            pic.type == Picture.TYPE_DOT_TO_DOT -> {
                intent = Intent(context, Dot2DotActivity::class.java)
            }
            pic.type == Picture.TYPE_NO_PAINT -> {
                intent = Intent(context, NoPaintActivity::class.java)
            }
            pic.type == Picture.TYPE_NO_DIAMOND -> {
                intent = Intent(context, NoDiamondActivity::class.java)
            }
            pic.type == Picture.TYPE_POLY_ART -> {
                intent = Intent(context, PolyArtActivity::class.java)
            }
            else -> {
                return
            }
        }
        // pic.id must be non-null here, as !! throws otherwise.
        intent.putExtra("open_pic", pic.id!!)
        // The tutorial receives the picture type instead of a work id; "open_work" is only added
        // when continuing a known work.
        if (needTutorial) {
            intent.putExtra("type", pic.type)
        } else if (workId != null && !newWork) {
            intent.putExtra("open_work", workId)
        }
        context.startActivity(intent)
        when(pic.type) {

        }
    }

    /**
     * Returns without launching when neither wid nor the picture's recentId is present, so sharing
     * always targets an existing work.
     */
    private fun launchShare(pic: Picture, wid: Long? = null) {
        val context = activity ?: return
        val workId = wid ?: pic.recentId ?: return
        val intent: Intent = when {
            pic.type == Picture.TYPE_COLOR_BY_NUMBER -> {
                Intent(context, ColorByNumberShareActivity::class.java)
            }
            pic.type == Picture.TYPE_CROSS_STITCH -> {
                Intent(context, CrossStitchShareActivity::class.java)
            }
            pic.type == Picture.TYPE_DOT_TO_DOT -> {
                Intent(context, Dot2DotShareActivity::class.java)
            }
            pic.type == Picture.TYPE_NO_PAINT -> {
                Intent(context, NoPaintShareActivity::class.java)
            }
            pic.type == Picture.TYPE_NO_DIAMOND -> {
                Intent(context, NoDiamondShareActivity::class.java)
            }
            pic.type == Picture.TYPE_POLY_ART -> {
                Intent(context, PolyArtShareActivity::class.java)
            }
            else -> {
                return
            }
        }
        intent.putExtra("open_pic", pic.id!!)
        intent.putExtra("open_work", workId)
        startActivity(intent)
    }

    override fun onDialogClick(which: Int, vararg args: Any): Boolean {
        // Codes outside 5..8 or a call without arguments are ignored; the method returns true on
        // every path.
        if (which !in 5..8 || args.isEmpty()) return true
        // The first argument is the object given to the dialog in onItemClick; types other than
        // Picture and SimpleWork are ignored.
        when (val data = args.first()) {
            is Picture -> {
                when (which) {
                    5 -> {
                        WorkService().deleteWork(data)
                    }
                    6 -> {
                        launchModule(data, newWork = true)
                    }
                    7 -> {
                        launchModule(data)
                    }
                    8 -> {
                        launchShare(data)
                    }
                }
            }
            is SimpleWork -> {
                when (which) {
                    5 -> {
                        WorkService().deleteWork(data)
                    }
                    6 -> {
                        // For a SimpleWork the work's own picture is launched, and continue and
                        // share pass data.id so that exact work opens instead of the picture's
                        // recentId.
                        launchModule(data.picture, newWork = true, fromCollection = false)
                    }
                    7 -> {
                        launchModule(data.picture, data.id, fromCollection = false)
                    }
                    8 -> {
                        launchShare(data.picture, data.id)
                    }
                }
            }
        }
        return true
    }

    /**
     * Removes the listeners when the view goes away, so no callback calls checkEmpty with a
     * binding for a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        COLLECTIONS.removeListener(collectionCallback)
        WORK_ARRAY.forEach {
            it.removeListener(worksCallback)
        }
    }

    fun checkEmpty() {
        // Empty only when the collection and every work list are empty; all returns true for an
        // empty WORK_ARRAY, and the infix and evaluates both sides.
        val isEmpty = COLLECTIONS.isEmpty() and WORK_ARRAY.all {
            it.isEmpty()
        }
        if (isEmpty) {
            mBinding.emptyContent.visibility = View.VISIBLE
            mBinding.workRecycler.visibility = View.INVISIBLE
            // The placeholder button switches the host MainActivity's pager to page 0 without
            // animation; with any other host it does nothing.
            mBinding.workStart.setOnClickListener {
                val activity = activity as? MainActivity
                activity?.mBinding?.viewPager?.setCurrentItem(0, false)
            }
        } else {
            mBinding.emptyContent.visibility = View.INVISIBLE
            mBinding.workRecycler.visibility = View.VISIBLE
            // When the fragment is detached the visibility is already switched but no adapter is
            // set.
            val context = context ?: return
            // A new adapter and layout manager are created on every non-empty check, so each list
            // event rebuilds the list from scratch.
            MineFragmentAdapter2(context).also {
                mBinding.workRecycler.adapter = it
                mBinding.workRecycler.layoutManager = LinearLayoutManager(context)
                it.setItemClickListener(this)
            }
        }
    }

}
