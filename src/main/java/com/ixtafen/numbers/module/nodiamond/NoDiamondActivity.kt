/*
 * Runs a coloring game screen for one stored picture. onCreate looks up the picture record from
 * the "open_pic" extra, copies the bundled texture assets into app storage, and connects a
 * GameView to toolbar buttons, a color palette, a texture picker, a background picker and a layer
 * list. State shared with the game views lives in AppConstantUtil.onNoDiamondListener, which this
 * activity sets to an in-memory NoDiamondListener before anything reads it; that listener holds
 * the chosen texture id, the tint mode and the game config. GameView reports back through
 * MyGameListener: onLoadFinish fills the pickers from GameView state and hides the loading
 * animation, and the other callbacks dim or enable buttons. The picker listeners send the user's
 * choices back to GameView and to the shared listener.
 */
package com.ixtafen.numbers.module.nodiamond

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.color.crystal.tinting.info.CircleInfo
import com.ixtafen.color.crystal.tinting.info.ColorInfo
import com.ixtafen.color.crystal.tinting.info.GameConfigInfo
import com.ixtafen.color.crystal.tinting.info.TextureGroupInfo
import com.ixtafen.color.crystal.tinting.info.texture.TXGroupInfo
import com.ixtafen.color.crystal.tinting.info.texture.TXItemInfo
import com.ixtafen.color.crystal.tinting.listener.GameViewListener
import com.ixtafen.color.crystal.tinting.listener.OnNoDiamondListener
import com.ixtafen.color.crystal.tinting.obj.TbTextureGroupObj
import com.ixtafen.color.crystal.tinting.obj.TbTextureObj
import com.ixtafen.color.crystal.tinting.ui.BaseImageView
import com.ixtafen.color.crystal.tinting.ui.GameBgChooseView
import com.ixtafen.color.crystal.tinting.ui.GameColorChooseView
import com.ixtafen.color.crystal.tinting.ui.GameView
import com.ixtafen.color.crystal.tinting.ui.ImageTipView
import com.ixtafen.color.crystal.tinting.ui.LayerListView
import com.ixtafen.color.crystal.tinting.ui.TextureChooseView
import com.ixtafen.color.crystal.tinting.ui.TouchAnimView
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil
import com.ixtafen.color.crystal.tinting.utils.BaseHandler
import com.ixtafen.color.crystal.tinting.utils.FileUtil
import com.ixtafen.color.crystal.tinting.utils.GameResTextureUtil
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.base.BaseGameActivity
import com.ixtafen.numbers.database.service.PictureService
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID

class NoDiamondActivity : BaseGameActivity() {

    /**
     * Runs onLoadFinish's view updates through post and receives the delayed win message that
     * onWin sends.
     */
    private val handler = BaseHandler()
    /**
     * Set to true only as the last step of the block that onLoadFinish posts, after every picker
     * has been filled.
     */
    private var isStart: Boolean = false
    /**
     * The what code of the message that onWin queues on handler with a 450 ms delay.
     */
    private val MESSAGE_WHAT_GAME_WIN_ANIM = 101
    /**
     * Holds an ImageView with an AnimationDrawable. Once the picture has more than one layer,
     * onTouchDown and the layer listener hide it and stop its animation; onTouchDown also sets it
     * to null, so it does that only once.
     */
    private var imageViewAnim: ImageView? = null
    /**
     * Filled by copyGameResTexture with one entry per texture asset folder, each keeping at most
     * six textures. initGroupPaper reads it to build the groups for the texture picker.
     */
    private val textureGroupInfoList = ArrayList<TextureGroupInfo>()
    /**
     * Holds every copied texture across all folders, in copy order. Each object's id is its index
     * here, so onGetTexture(index) returns the texture whose id is index.
     */
    private val textureObjList = ArrayList<TbTextureObj>()
    /**
     * Gates the tip button. onTipChange clears it and dims the icon when GameView cannot give a
     * tip while tips remain, and sets it again otherwise.
     */
    private var isTipCanTouch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed first, because later lines in onCreate and every callback read the tint mode,
        // tip count and texture id through this shared field.
        AppConstantUtil.onNoDiamondListener = NoDiamondListener()
        // Runs before the layout is set, so textureGroupInfoList is already filled when
        // onLoadFinish later builds the texture picker from it.
        copyGameResTexture()
        setContentView(R.layout.activity_no_diamond)
        // A missing extra reads as 0. If no picture is found for the id, the activity finishes and
        // none of the views below are wired.
        val picId = intent.getLongExtra("open_pic", 0)
        val pictureService = PictureService()
        val picture = pictureService.load(picId)
        if (picture == null) {
            finish()
            return
        }
        val filePath = picture.path
        val fileName = FileUtil.getName(filePath)

        // The file name is passed as both the first and the third argument. The listener and the
        // helper views are attached to the same GameView right after init.
        findViewById<GameView>(R.id.gameView)!!.init(fileName, filePath, fileName)
        findViewById<GameView>(R.id.gameView)!!.setGameViewListener(MyGameListener())
        findViewById<GameView>(R.id.gameView)!!.setTouchAnimView(findViewById(R.id.touchAnimView))
        findViewById<GameView>(R.id.gameView)!!.setImageGroupPaper(findViewById(R.id.imageGroupPaper))
        findViewById<GameView>(R.id.gameView)!!.setGameAnimView(findViewById(R.id.gameAnimView))

        // The background button shows no tip badge and starts unselected; it switches between its
        // two drawables by selected state.
        findViewById<ImageTipView>(R.id.iv_tools_bg)!!.setShowTip(false)
        findViewById<ImageTipView>(R.id.iv_tools_bg)!!.setImageOffId(R.drawable.ic_bg_no)
        findViewById<ImageTipView>(R.id.iv_tools_bg)!!.setImageOnId(R.drawable.ic_bg_yes)
        findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isSelected = false

        findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.setShowTip(false)
        findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.setImageOffId(R.drawable.ic_group_no)
        findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.setImageOnId(R.drawable.ic_group_yes)
        // Reflects the stored tint mode. The listener was created a few lines above, so this
        // starts unselected.
        findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.isSelected = AppConstantUtil.onNoDiamondListener.isTintModel()

        findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setImageOffId(R.drawable.ic_tip2)
        findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setImageOnId(R.drawable.ic_tip2)
        // The badge shows the remaining tip count, with one background color while any tips remain
        // and another when the count is zero or less.
        val tipNum = AppConstantUtil.onNoDiamondListener.onGetTipNum()
        findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setTipNum(tipNum)
        if (tipNum > 0) {
            findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setTipBg(Color.parseColor("#24c874"))
        } else {
            findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setTipBg(Color.parseColor("#f1011a"))
        }

        findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setOnItemClickListener(
                MyOnItemClickListener()
        )
        findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.setOnItemClickListener(
                OnImageGroupItemClickListener()
        )
        findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.setOnItemClick(OnBgChooseListener())
        findViewById<LayerListView>(R.id.layerListView)!!.setOnLayerItemClickListener(OnLayerListener())

        // Loads the loading animation from the app assets and loops it forever (repeat count -1)
        // until onLoadFinish hides and cancels it. If the composition is null, nothing plays.
        val loadingComp: LottieComposition? = LottieComposition.Factory.fromFileSync(this, "anim/loding.json")
        if (loadingComp != null) {
            findViewById<LottieAnimationView>(R.id.zLoading)!!.setComposition(loadingComp)
            findViewById<LottieAnimationView>(R.id.zLoading)!!.setRepeatCount(-1)
            findViewById<LottieAnimationView>(R.id.zLoading)!!.playAnimation()
        }

        // Click handlers are attached only after every view above is set up, so no click can reach
        // a view that is not yet configured.
        setOnclick()
        onLoadData()
    }

    override fun getByteData(tag: String): ByteArray {
        TODO("not implemented")
    }

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap? {
        return null
    }

    private fun onLoadData() {

    }

    private fun setOnclick() {
        // Back undoes a step in GameView; onBackChange enables or dims this button.
        findViewById<ImageView>(R.id.iv_tools_back)!!.setOnClickListener {
            findViewById<GameView>(R.id.gameView)!!.undo()
        }
        // Flips the button's selected state, always hides the texture picker, then shows or hides
        // the background picker depending on whether it is showing now.
        findViewById<ImageTipView>(R.id.iv_tools_bg)!!.setOnClickListener {
            findViewById<ImageTipView>(R.id.iv_tools_bg)!!.setSelected(!findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isSelected)
            findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.hide()
            if (!findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.isShow) {
                findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.show()
            } else {
                findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.hide()
            }

        }
        // Redo is forwarded to GameView; onRedoChange enables or dims this button.
        findViewById<ImageView>(R.id.iv_tools_redo)!!.setOnClickListener {
            findViewById<GameView>(R.id.gameView)!!.redo()
        }
        findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.setOnClickListener {
            // Comparing true with the current mode negates it. The new mode is stored in the
            // shared listener and then pushed to the icon and to GameView, so all three stay in
            // step.
            val isTinting = true != AppConstantUtil.onNoDiamondListener.isTintModel()
            AppConstantUtil.onNoDiamondListener.setTintModel(isTinting)
            findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.setSelected(isTinting)
            findViewById<GameView>(R.id.gameView)!!.setTintingType(isTinting)

        }
        findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setOnClickListener {
            // Clicks are ignored while onTipChange has the button disabled.
            if (!isTipCanTouch) {
                return@setOnClickListener
            }
            val tipNum = AppConstantUtil.onNoDiamondListener.onGetTipNum()
            // With n tips left and n above 0, GameView shows a tip and n-1 is stored and shown.
            // For example, n=1 stores 0 and switches the badge to the no-tips background. With no
            // tips left, the listener's onNoTip is called instead.
            if (tipNum > 0) {
                findViewById<GameView>(R.id.gameView)!!.toTip()
                AppConstantUtil.onNoDiamondListener.onSetTipNum(tipNum - 1)
                if (tipNum - 1 > 0) {
                    findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setTipBg(Color.parseColor("#24c874"))
                } else {
                    findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setTipBg(Color.parseColor("#f1011a"))
                }
                findViewById<ImageTipView>(R.id.iv_tools_tip)!!.setTipNum(tipNum - 1)
            } else {
                AppConstantUtil.onNoDiamondListener.onNoTip()
            }

        }
    }

    //复制游戏资源纹理
    private fun copyGameResTexture(): List<TbTextureObj> {

        // Both lists are cleared so that another call rebuilds them instead of appending duplicate
        // groups and ids.
        textureGroupInfoList.clear()
        textureObjList.clear()

        val textureList = ArrayList<TbTextureObj>()
        try {
            val assetManager: AssetManager = assets
            // If the texture folder cannot be listed, the method returns early and no groups are
            // built.
            val srcDirs: Array<String> = assetManager.list("game_res_texture") ?: return textureList
            for (item in srcDirs) {
                // Each top-level entry is treated as one texture group; entries whose listing is
                // null are skipped.
                val fileList: Array<String> = assetManager.list("game_res_texture" + File.separator + item)
                        ?: continue
                val tbTextureGroupObj = TbTextureGroupObj()
                // Every group is named "system" and marked not bought. It counts as free only when
                // its folder name contains "free".
                tbTextureGroupObj.setName("system")
                tbTextureGroupObj.setCode(item)
                tbTextureGroupObj.setIsBuy(0)
                tbTextureGroupObj.setIsFree(if (item.contains("free")) 1 else 0)
                val textureGroupInfo = TextureGroupInfo()
                textureGroupInfo.code = tbTextureGroupObj.code
                textureGroupInfo.isFree = tbTextureGroupObj.isFree == 1
                textureGroupInfo.name = tbTextureGroupObj.name
                textureGroupInfo.price = tbTextureGroupObj.price
                textureGroupInfo.textures = ArrayList<TbTextureObj>()
                var count = 0
                for (i in fileList) {
                    // A new random code is made per file on each call, so the destination path
                    // differs on every run.
                    val randCode = UUID.randomUUID().toString()
                    val srcPath = filesDir.path + File.separator + "noDiamond" + File.separator + "texture" + File.separator + randCode + ".png"
                    // The target folder is created before the copy so that the copy has a
                    // directory to write into.
                    FileUtil.createFolder(filesDir.path + File.separator + "noDiamond" + File.separator + "texture" + File.separator)
                    val inputStream = getAssetsInputSteam("game_res_texture" + File.separator + item + File.separator + i)
                    // The asset is copied only when it could be opened and the destination does
                    // not exist yet. The texture record below is created even when the stream is
                    // null.
                    if (inputStream != null && !FileUtil.exists(srcPath)) {
                        FileUtil.copyFile(inputStream, srcPath)
                    }
                    val textureObj = TbTextureObj()
                    // The id is the running size of the shared list, so ids count 0, 1, 2 across
                    // all groups rather than restarting for each group.
                    textureObj.setId(textureObjList.size)
                    textureObj.setUrl(i)
                    textureObj.setCode(randCode)
                    textureObj.setPath(srcPath)
                    textureObj.setGroupCode(item)
                    textureObjList.add(textureObj)
                    // count runs from 0, so indices 0 through 5 are kept: six textures per group
                    // in the picker. For example, a folder of 10 files puts all 10 in
                    // textureObjList but only the first 6 in its group.
                    if (count <= 5) {
                        textureGroupInfo.textures.add(textureObj)
                    }
                    count++
                }
                textureGroupInfoList.add(textureGroupInfo)
            }
        } catch (e: IOException) {
        }
        return textureList
    }

    /**
     * Returns the default display size in pixels as [width, height]; the shared listener passes it
     * on through onGetDeviceSize.
     */
    private fun getDeviceSize(): IntArray {
        val defaultDisplay: Display = this.windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        return intArrayOf(point.x, point.y)
    }

    private fun chooseGroup(groupId: Int, color: Int, isNum: Boolean) {
        // In tint mode the texture comes from the group's own background type in GameView.
        // Otherwise the single texture id saved in the shared listener is used.
        val textureId: Int = if (AppConstantUtil.onNoDiamondListener.isTintModel()) {
            findViewById<GameView>(R.id.gameView)!!.getBgTypeByGroup(groupId)
        } else {
            AppConstantUtil.onNoDiamondListener.onGetTextureId()
        }
        // Selects the group and color in GameView, then syncs the texture picker, the palette and
        // the preview image to the same choice.
        findViewById<GameView>(R.id.gameView)!!.chooseColor(groupId, color)
        findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.setColor(color)
        findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.choose(textureId, isNum)
        findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setGroup(groupId)
        findViewById<BaseImageView>(R.id.ivTextureView)!!.setImageBitmap(GameResTextureUtil.getBitmap(textureId, color))
    }

    /**
     * Opens a file from the app assets by relative path. Only IOException is turned into null,
     * which makes copyGameResTexture skip the copy.
     */
    fun getAssetsInputSteam(fileName: String?): InputStream? {
        try {
            val assetMgr: AssetManager? = assets
            if (assetMgr != null) {
                return assetMgr.open(fileName!!)
            }
        } catch (e: IOException) {
        }
        return null
    }

    /**
     * Unlike chooseGroup, this leaves GameView and the palette alone. It only updates the texture
     * picker and draws the preview with the color-only getBitmap overload.
     */
    private fun chooseGroupByTexture(textureId: Int, color: Int, isNum: Boolean) {
        findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.setColor(color)
        findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.choose(textureId, isNum)
        findViewById<BaseImageView>(R.id.ivTextureView)!!.setImageBitmap(GameResTextureUtil.getBitmap(color))
    }

    /**
     * Receives GameView's events and mirrors them into the toolbar, the pickers and the layer
     * list.
     */
    private inner class MyGameListener : GameViewListener {
        override fun onLoadFinish(colorList: List<ColorInfo>) {

            // The updates are posted through handler, not run inside the callback, so they run
            // later from handler's queue.
            handler.post {
                // The done button is clickable and fully opaque only when checkChange is true;
                // onRedoChange repeats the same rule.
                val isFinish: Boolean = findViewById<GameView>(R.id.gameView)!!.checkChange()
                if (isFinish) {
                    findViewById<AppCompatImageView>(R.id.iv_done)!!.isClickable = true
                    findViewById<AppCompatImageView>(R.id.iv_done)!!.alpha = 1.0f
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_done)!!.isClickable = false
                    findViewById<AppCompatImageView>(R.id.iv_done)!!.alpha = 0.5f
                }

                // Rebuilds the texture picker groups from textureGroupInfoList with the saved
                // texture marked.
                initGroupPaper()

                findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.initData(findViewById<GameView>(R.id.gameView)!!.bgColorArray)
                findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.setSelect(findViewById<GameView>(R.id.gameView)!!.colorBg)

                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.loadData(colorList)

                // Uses the same texture rule as chooseGroup, applied to GameView's current group
                // and color, to draw the first preview.
                val textureId: Int = if (AppConstantUtil.onNoDiamondListener.isTintModel()) {
                    findViewById<GameView>(R.id.gameView)!!.getBgTypeByGroup(findViewById<GameView>(R.id.gameView)!!.chooseGroup)
                } else {
                    AppConstantUtil.onNoDiamondListener.onGetTextureId()
                }
                findViewById<BaseImageView>(R.id.ivTextureView)!!.setImageBitmap(GameResTextureUtil.getBitmap(textureId, findViewById<GameView>(R.id.gameView)!!.chooseColor))

                // Copies each layer's shown state from GameView into the palette, for layers 0 to
                // layerNum-1.
                val layerSize = findViewById<GameView>(R.id.gameView)!!.layerNum
                for (i in 0 until layerSize) {
                    findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setLayerPosition(i, findViewById<GameView>(R.id.gameView)!!.isShow(i))
                }
                findViewById<LottieAnimationView>(R.id.zLoading)!!.visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.zLoading)!!.cancelAnimation()

                isStart = true
            }
        }

        override fun onScale(curr: Float, def: Float) {

            // The value falls as curr rises above def: curr=def gives 1, def+0.03 gives 0.9, and
            // def+0.06 gives 0.8. The background alpha is changed only while the value is strictly
            // above 0.8.
            val scale = 1 - (curr - def) / 0.3f
            if (scale > 0.8f) {
                findViewById<View>(R.id.viewBg)!!.alpha = scale
            }
            // The texture picker stays open during scaling only while GameView is tinting; the
            // background picker is always hidden.
            if (!findViewById<GameView>(R.id.gameView)!!.isTinting) {
                findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.hide()
            }
            findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.hide()
        }

        override fun onBackChange(canBack: Boolean) {
            if (canBack) {
                findViewById<ImageView>(R.id.iv_tools_back)!!.alpha = 1f
                findViewById<ImageView>(R.id.iv_tools_back)!!.isClickable = true
            } else {
                findViewById<ImageView>(R.id.iv_tools_back)!!.alpha = 0.5f
                findViewById<ImageView>(R.id.iv_tools_back)!!.isClickable = false
            }
        }

        override fun onRedoChange(canRedo: Boolean) {
            // Each redo change also rechecks whether the done button should be enabled.
            val isFinish: Boolean = findViewById<GameView>(R.id.gameView)!!.checkChange()
            if (isFinish) {
                findViewById<AppCompatImageView>(R.id.iv_done)!!.isClickable = true
                findViewById<AppCompatImageView>(R.id.iv_done)!!.alpha = 1.0f
            } else {
                findViewById<AppCompatImageView>(R.id.iv_done)!!.isClickable = false
                findViewById<AppCompatImageView>(R.id.iv_done)!!.alpha = 0.5f
            }

            if (canRedo) {
                findViewById<ImageView>(R.id.iv_tools_redo)!!.alpha = 1f
                findViewById<ImageView>(R.id.iv_tools_redo)!!.isClickable = true
            } else {
                findViewById<ImageView>(R.id.iv_tools_redo)!!.alpha = 0.5f
                findViewById<ImageView>(R.id.iv_tools_redo)!!.isClickable = false
            }
        }

        override fun onTouchDown() {
            // A touch on the picture deselects the background button and closes its picker.
            if (findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isSelected) {
                findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isSelected = false
            }
            findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.hide()
            // With more than one layer, the first touch hides and stops the animation image.
            // Setting it to null makes later touches skip this step.
            if (imageViewAnim != null && findViewById<GameView>(R.id.gameView)!!.layerNum > 1) {
                imageViewAnim?.visibility = View.INVISIBLE
                (imageViewAnim?.drawable as AnimationDrawable).stop()
                imageViewAnim = null
            }
        }

        override fun onTouchFillCircle(circle: CircleInfo) {
            // Plays the touch animation at the circle's position and radius with its tint color,
            // then toggles the texture picker.
            findViewById<TouchAnimView>(R.id.touchAnimView)!!.touch(circle.x, circle.y, circle.r, circle.tintingColor)

            // When the picker is closed, this selects the circle's group and color, opens the
            // picker, enters tinting and preselects the circle's background type as the texture.
            // When it is open, it closes it and leaves tinting.
            if (!findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.isShow) {
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setGroup(circle.groupId)
                findViewById<GameView>(R.id.gameView)!!.chooseColor(circle.groupId, circle.color)
                findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.show()
                findViewById<GameView>(R.id.gameView)!!.toTinting(true)
                chooseGroupByTexture(circle.bgType, circle.color, false)

            } else {
                findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.hide()
                findViewById<GameView>(R.id.gameView)!!.toTinting(false)
            }
        }

        override fun onWin() {
            val msg = handler.obtainMessage()
            msg.what = MESSAGE_WHAT_GAME_WIN_ANIM
            // The win message is delayed by 450 ms rather than sent at once.
            handler.sendMessageDelayed(msg, 450)
        }

        override fun onGroupFinish(groupId: Int, index: Int) {
            findViewById<GameColorChooseView>(R.id.colorChooseView)!!.toFinish(groupId, index)
        }

        override fun onTinting(isTinting: Boolean) {
            // While tinting, the texture preview, the palette, the toolbar and its back,
            // background, redo and tint buttons are dimmed to 0.5 and made unclickable. The else
            // branch restores each one.
            if (isTinting) {
                findViewById<BaseImageView>(R.id.ivTextureView)!!.alpha = 0.5f
                findViewById<BaseImageView>(R.id.ivTextureView)!!.isClickable = false
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.alpha = 0.5f
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setCanTouch(false)
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.isClickable = false
                findViewById<RelativeLayout>(R.id.toolsLayout)!!.alpha = 0.5f
                findViewById<RelativeLayout>(R.id.toolsLayout)!!.isClickable = false
                findViewById<ImageView>(R.id.iv_tools_back)!!.isClickable = false
                findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isClickable = false
                findViewById<ImageView>(R.id.iv_tools_redo)!!.isClickable = false
                findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.isClickable = false
            } else {
                findViewById<BaseImageView>(R.id.ivTextureView)!!.alpha = 1f
                findViewById<BaseImageView>(R.id.ivTextureView)!!.isClickable = true
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.alpha = 1f
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setCanTouch(true)
                findViewById<GameColorChooseView>(R.id.colorChooseView)!!.isClickable = true
                findViewById<RelativeLayout>(R.id.toolsLayout)!!.alpha = 1f
                findViewById<RelativeLayout>(R.id.toolsLayout)!!.isClickable = true
                findViewById<ImageView>(R.id.iv_tools_back)!!.isClickable = true
                findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isClickable = true
                findViewById<ImageView>(R.id.iv_tools_redo)!!.isClickable = true
                findViewById<ImageTipView>(R.id.iv_tools_tinting)!!.isClickable = true
            }
        }

        override fun onProgress(layerPosition: Int, progress: Float, isComplete: Boolean) {
            findViewById<LayerListView>(R.id.layerListView)!!.setProgress(layerPosition, progress, isComplete)
        }

        override fun onBgColorChange(isTransparent: Boolean) {
        }

        override fun onTipChange(canTip: Boolean) {
            val tipNum = AppConstantUtil.onNoDiamondListener.onGetTipNum()

            // The button is disabled only when GameView reports no tip is possible while tips
            // remain. The flag checks make each alpha change happen once per transition; 125 and
            // 255 are imageAlpha values.
            if (!canTip && tipNum > 0) {
                if (isTipCanTouch) {
                    findViewById<ImageTipView>(R.id.iv_tools_tip)!!.imageAlpha = 125
                    isTipCanTouch = false
                }

            } else {
                if (!isTipCanTouch) {
                    findViewById<ImageTipView>(R.id.iv_tools_tip)!!.imageAlpha = 255
                    isTipCanTouch = true
                }
            }
        }

        override fun onChangeLayer(layerId: Int, canShow: Boolean) {
            findViewById<LayerListView>(R.id.layerListView)!!.setLayer(layerId, canShow)
        }

        private fun initGroupPaper() {
            // Hidden first, then filled: one group per textureGroupInfoList entry, with only the
            // item whose id matches the saved texture id marked selected. For example, saved id 0
            // marks the first texture of the first group.
            findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.hide()
            val textureId = AppConstantUtil.onNoDiamondListener.onGetTextureId()
            val groupList: MutableList<TXGroupInfo> = ArrayList()
            for (item in textureGroupInfoList) {
                val group = TXGroupInfo()
                group.code = item.code
                for (texture in item.textures) {
                    val textureInfo = TXItemInfo()
                    textureInfo.id = texture.id
                    textureInfo.color = texture.color
                    textureInfo.groupCode = group.code
                    textureInfo.isSelect = textureId == texture.id
                    group.addItem(textureInfo)
                }
                groupList.add(group)
            }
            // The picker gets GameView's current color before its data, so the items are built
            // with that color.
            findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.setColor(findViewById<GameView>(R.id.gameView)!!.chooseColor)
            findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.initData(groupList)
        }
    }

    private inner class MyOnItemClickListener : GameColorChooseView.OnItemClickListener {
        /**
         * A single tap on a palette color selects its group and leaves tinting.
         */
        override fun onClick(info: ColorInfo) {
            this@NoDiamondActivity.chooseGroup(info.group, info.color, false)
            findViewById<GameView>(R.id.gameView)!!.toTinting(false)
        }

        /**
         * A double tap does the same and also toggles the texture picker. Opening the picker
         * closes the background picker and deselects its button.
         */
        override fun onClickDouble(info: ColorInfo) {
            this@NoDiamondActivity.chooseGroup(info.group, info.color, false)
            findViewById<GameView>(R.id.gameView)!!.toTinting(false)
            if (!findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.isShow) {
                findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.show()
                findViewById<GameBgChooseView>(R.id.gameBgChooseView)!!.hide()
                findViewById<ImageTipView>(R.id.iv_tools_bg)!!.isSelected = false
            } else {
                findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.hide()
            }
        }
    }

    private inner class OnImageGroupItemClickListener : TextureChooseView.OnItemClickListener {
        /**
         * Marks the texture, saves its id for later chooseGroup and initGroupPaper calls, tells
         * GameView to switch texture and close the eraser, and redraws the preview.
         */
        override fun onClick(info: TXItemInfo) {
            findViewById<TextureChooseView>(R.id.imageGroupPaper)!!.choose(info.id, false)
            AppConstantUtil.onNoDiamondListener.onSaveTextureId(info.id)
            findViewById<GameView>(R.id.gameView)!!.changeType()
            findViewById<GameView>(R.id.gameView)!!.closeEraser()
            findViewById<BaseImageView>(R.id.ivTextureView)!!.setImageBitmap(GameResTextureUtil.getBitmap(info.color))
        }

        override fun onClickDouble(info: TXItemInfo) {

        }
    }

    /**
     * Keeps the shared state in memory only, so it starts over with each new activity.
     */
    private inner class NoDiamondListener : OnNoDiamondListener {
        private var textureId = 0
        private var gameConfigInfo: GameConfigInfo? = null
        private var isTint = false

        override fun onGetTexture(index: Int): TbTextureObj {
            // Indexes the shared texture list directly, so an index outside 0 to size-1 throws.
            return textureObjList[index]
        }

        override fun onSaveTextureId(textureId: Int) {
            this.textureId = textureId
        }

        override fun onGetTextureId(): Int {
            return textureId
        }

        override fun onGetGameConfig(): GameConfigInfo? {
            return gameConfigInfo
        }

        override fun onSaveGameConfig(gameConfigInfo: GameConfigInfo) {
            this.gameConfigInfo = gameConfigInfo
        }

        override fun onSavePreBitmap(bitmap: Bitmap) {

        }

        override fun isTintModel(): Boolean {
            return isTint
        }

        override fun setTintModel(b: Boolean) {
            isTint = b
        }

        override fun onGetDeviceSize(): IntArray {
            return getDeviceSize()
        }

        override fun isVip(): Boolean {
            return false
        }

        override fun onGetTipNum(): Int {
            return 3
        }

        override fun onSetTipNum(num: Int) {
        }

        override fun onNoTip() {
        }
    }

    private inner class OnBgChooseListener : GameBgChooseView.OnItemClick {
        /**
         * Applies the chosen background color to GameView.
         */
        override fun onClick(item: GameBgChooseView.Background) {
            findViewById<GameView>(R.id.gameView)!!.setColorBg(item.color)
        }
    }

    private inner class OnLayerListener : LayerListView.OnLayerItemClickListener {
        /**
         * Applies a layer's visibility to both GameView and the palette. With more than one layer
         * it also hides and stops the animation image, but unlike onTouchDown it keeps the
         * reference.
         */
        override fun onClick(key: Int, value: Boolean) {
            findViewById<GameView>(R.id.gameView)!!.setLayerPosition(key, value)
            findViewById<GameColorChooseView>(R.id.colorChooseView)!!.setLayerPosition(key, value)
            if (imageViewAnim != null && findViewById<GameView>(R.id.gameView)!!.layerNum > 1) {
                imageViewAnim?.visibility = View.INVISIBLE
                (imageViewAnim?.drawable as AnimationDrawable).stop()
            }
        }
    }
}
