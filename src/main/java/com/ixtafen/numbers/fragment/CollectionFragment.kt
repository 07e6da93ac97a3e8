/*
 * Shows the user's saved pictures in a grid, or an animated empty state when the shared
 * COLLECTIONS list has none. It listens to COLLECTIONS so the two views switch as items are added
 * or removed. A tap either launches a picture's module directly or, if the picture has recent
 * work, opens a dialog. That dialog's choice comes back through onDialogClick to start a new or
 * continued work, share it or delete it. A picture type with an unset tutorial bit goes to the
 * tutorial screen first.
 */
package com.ixtafen.numbers.fragment

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.ixtafen.notifier.OnListChangeListener
import com.ixtafen.numbers.activity.TutorialActivity
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.databinding.FragmentCollectionBinding
import com.ixtafen.numbers.dialog.ContinueImgDialog
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.interf.ImpAnimatorListener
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
import com.ixtafen.numbers.recycler.adapter.CollectionAdapter
import com.ixtafen.numbers.util.AppInfoUtil

class CollectionFragment : Fragment(), OnListChangeListener<Picture>,
    Handler.Callback, OnItemClickListener<Picture>, OnDialogClickListener {
    private lateinit var mBinding: FragmentCollectionBinding
    /**
     * Handles the delayed message that replays the empty-state animation; handleMessage is its
     * callback.
     */
    private val handle = Handler(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentCollectionBinding.inflate(inflater, container, false)
        // Registered here and removed in onDestroyView, so callbacks only arrive while mBinding
        // holds a live view.
        COLLECTIONS.addListener(this)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = context ?: view.context
        // Tablets get three columns and other devices two.
        val span = if (AppInfoUtil.isPad(context)) 3 else 2
        mBinding.recyclerView.layoutManager = GridLayoutManager(context, span, GridLayoutManager.VERTICAL, false)
        val adapter = CollectionAdapter(context)
        adapter.setClickListener(this)
        mBinding.recyclerView.adapter = adapter
        // While the list stays empty, each animation end shows the collection view and queues
        // message 0 three seconds later. handleMessage then replays the animation and hides the
        // view again, giving a repeating cycle.
        mBinding.lottie.addAnimatorListener(object : ImpAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                if (COLLECTIONS.isEmpty()) {
                    mBinding.collection.visibility = View.VISIBLE
                    handle.sendEmptyMessageDelayed(0, 3000)
                }
            }
        })
        if (COLLECTIONS.isEmpty()) {
            onEmpty()
        } else {
            onNotEmpty()
        }
    }

    override fun onItemClick(data: Picture, position: Int, vararg args: Any?) {
        val view = view ?: return
        val activity = activity ?: return
        // A recent work ID means the picture was started before, so the dialog asks what to do
        // with it. Otherwise the module opens with no work to resume.
        if (data.recentId != null) {
            ContinueImgDialog(activity, view)
                .setPicture(data, null)
                .setOnClickListener(this)
                .show()
        } else {
            launchModule(data, null, false)
        }
    }

    private fun launchModule(pic: Picture, wid: Long?, newWork: Boolean) {
        val activity = activity ?: return
        // Every caller here passes null, so the ID comes from recentId.
        val id = wid ?: pic.recentId
        // The tutorial flag bit for this picture type is not set yet
        val isTutorial = (GlobalVar.Tutorial.value and (1 shl pic.type)) != (1 shl pic.type)
        // If pic.type is 2, the mask is 4. A Tutorial value of 5 gives 5 and 4 = 4, so the
        // tutorial is skipped. A value of 1 gives 0, which is not 4, so the tutorial opens.
        val intent = if (isTutorial) {
            Intent(activity, TutorialActivity::class.java)
        } else {
            when(pic.type) {
                Picture.TYPE_COLOR_BY_NUMBER -> Intent(activity, ColorByNumberActivity::class.java)
                Picture.TYPE_CROSS_STITCH -> Intent(activity, CrossStitchActivity::class.java)
                Picture.TYPE_DOT_TO_DOT -> Intent(activity, Dot2DotActivity::class.java)
                Picture.TYPE_NO_PAINT -> Intent(activity, NoPaintActivity::class.java)
                Picture.TYPE_NO_DIAMOND -> Intent(activity, NoDiamondActivity::class.java)
                Picture.TYPE_POLY_ART -> Intent(activity, PolyArtActivity::class.java)
                else -> return
            }
        }
        // Throws if the picture has no ID.
        intent.putExtra("open_pic", pic.id!!)
        // The tutorial gets the type it should teach but never a work ID. newWork leaves out
        // open_work so the module starts fresh instead of resuming.
        if (isTutorial) {
            intent.putExtra("type", pic.type)
        } else {
            if (id != null && !newWork) {
                intent.putExtra("open_work", id)
            }
        }
        activity.startActivity(intent)
    }

    private fun launchShare(pic: Picture, wid: Long?) {
        val activity = activity ?: return
        // Sharing needs an existing work, so with no ID the method returns without doing anything.
        val id = wid ?: pic.recentId ?: return
        val intent = when(pic.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> Intent(activity, ColorByNumberShareActivity::class.java)
            Picture.TYPE_CROSS_STITCH -> Intent(activity, CrossStitchShareActivity::class.java)
            Picture.TYPE_DOT_TO_DOT -> Intent(activity, Dot2DotShareActivity::class.java)
            Picture.TYPE_NO_PAINT -> Intent(activity, NoPaintShareActivity::class.java)
            Picture.TYPE_NO_DIAMOND -> Intent(activity, NoDiamondShareActivity::class.java)
            Picture.TYPE_POLY_ART -> Intent(activity, PolyArtShareActivity::class.java)
            else -> return
        }
        intent.putExtra("open_pic", pic.id!!)
        intent.putExtra("open_work", id)
        startActivity(intent)
    }

    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        // Only the four continue actions are handled, and only when the first argument is a
        // Picture. Any other click is still reported as consumed.
        if ((which == OnDialogClickListener.CONTINUE_DELETE || which == OnDialogClickListener.CONTINUE_NEW || which == OnDialogClickListener.CONTINUE_WORK || which == OnDialogClickListener.CONTINUE_SHARE) && args.isNotEmpty()) {
            (args[0] as? Picture)?.let {
                when(which) {
                    OnDialogClickListener.CONTINUE_NEW -> launchModule(it, null, true)
                    OnDialogClickListener.CONTINUE_WORK -> launchModule(it, null, false)
                    OnDialogClickListener.CONTINUE_SHARE -> launchShare(it, null)
                    // Removal from the list is expected to reach this fragment through the
                    // COLLECTIONS listener.
                    OnDialogClickListener.CONTINUE_DELETE -> WorkService().deleteWork(it)
                }
            }
        }
        return true
    }

    override fun handleMessage(msg: Message): Boolean {
        // The check guards against a message that arrives after items were added.
        if (COLLECTIONS.isEmpty()) {
            mBinding.lottie.playAnimation()
            mBinding.collection.visibility = View.INVISIBLE
        }
        return true
    }

    override fun onNotEmpty() {
        // Hiding the collection view and stopping the animation ends the empty-state cycle. Its
        // next end callback then finds the list non-empty and queues nothing.
        mBinding.emptyContent.visibility = View.GONE
        mBinding.collection.visibility = View.GONE
        mBinding.recyclerView.visibility = View.VISIBLE
        mBinding.lottie.cancelAnimation()
    }

    override fun onEmpty() {
        mBinding.emptyContent.visibility = View.VISIBLE
        mBinding.recyclerView.visibility = View.GONE
        mBinding.lottie.playAnimation()
        mBinding.collection.visibility = View.INVISIBLE
    }

    /**
     * Removes the listener, the pending message and the animation so that none of them touch
     * mBinding after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        COLLECTIONS.removeListener(this)
        handle.removeMessages(0)
        mBinding.lottie.cancelAnimation()
    }
}
