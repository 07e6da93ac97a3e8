/*
 * Runs a number-colouring game on one custom view. It takes a level either from the config the
 * host app saved or by decrypting and parsing a resource file, then scales every circle into a box
 * sized from the view. Circles draw as numbered outlines until they are tinted with a texture
 * bitmap. A scale-1 preview bitmap (bitmapHome) is patched circle by circle as state changes, and
 * it is stretched to the screen unless the zoom passes 1.8, when circles draw directly. Touches go
 * from GestureCanvasUtil to GestureListener and then to tinting, which paints, clears or selects
 * circles, records undo/redo entries and saves progress through
 * AppConstantUtil.onNoDiamondListener. The order of calls matters: init stores the paths, the
 * first sized layout runs initData on a worker thread, and only then does the UI thread set
 * isStart so drawing and touches begin.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.color.crystal.tinting.info.BaseCircleInfo;
import com.ixtafen.color.crystal.tinting.info.BaseConfigInfo;
import com.ixtafen.color.crystal.tinting.info.BaseLayerInfo;
import com.ixtafen.color.crystal.tinting.info.CircleHistoryInfo;
import com.ixtafen.color.crystal.tinting.info.CircleInfo;
import com.ixtafen.color.crystal.tinting.info.ColorInfo;
import com.ixtafen.color.crystal.tinting.info.GameConfigInfo;
import com.ixtafen.color.crystal.tinting.info.GameResInfo;
import com.ixtafen.color.crystal.tinting.info.LayerInfo;
import com.ixtafen.color.crystal.tinting.listener.GameViewListener;
import com.ixtafen.color.crystal.tinting.listener.OnGestureCanvasListener;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.ColorConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.Equation;
import com.ixtafen.color.crystal.tinting.utils.FileUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResTextureUtil;
import com.ixtafen.color.crystal.tinting.utils.GestureCanvasUtil;
import com.ixtafen.color.crystal.tinting.utils.ImageUtil;
import com.ixtafen.color.crystal.tinting.utils.LogUtil;
import com.ixtafen.nodiamond.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.limeice.common.function.algorithm.security.AES128;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 数字游戏控件
 */
public class GameView extends View {
    /**
     * Shared by the screen canvas, the preview canvas and the digit bitmaps so bitmaps are
     * filtered and edges anti-aliased when scaled.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;//平滑绘图
    private Paint paintText;//画字体
    private Paint paintCircleStroke;//画圆圈
    private Paint paintTextBgFill;//画填充色

    /**
     * Fill of the cached number disc for circles in the selected group; circles of every other
     * group get a white disc (see createCircleCache).
     */
    private static final int ChooseColorBg = Color.parseColor("#bbbbbb");
    private static final int CHOOSE_TEXT_COLOR = 0xFF000000;

    /**
     * Becomes true only on the UI thread after initData has finished; until then onDraw returns at
     * once and onTouchEvent ignores input.
     */
    private boolean isStart;//是否加载完数字游戏配置文件
    private boolean isFinish;//是否完成了整个游戏

    /**
     * Group id to the texture type last applied to that group; filled from correctly tinted
     * circles in initCanvas and by changeType, and read by getBgTypeByGroup.
     */
    private Map<Integer, Integer> mapGroupBg;//分组填充色统计

    /**
     * Whole box rendered at scale 1 (one bitmap pixel per box unit); onDraw stretches the visible
     * part of it when the zoom is 1.8 or less.
     */
    private Bitmap bitmapHome;//游戏预览图
    private Canvas canvasHome;//游戏预览图
    /**
     * Disc cache keyed "f_" or "s_" plus the size bucket (127 or 255); digit cache keyed textSize
     * + "_" + digit. Both are recycled and cleared in destroy.
     */
    private Map<String, Bitmap> mapCircleBitmap, mapNumBitmap;//缓存图

    private GameAnimView gameAnimView;
    private GameViewListener gameViewListener;
    private TouchAnimView touchAnimView;
    private GestureCanvasUtil gestureCanvasUtil;//触控控制类
    /**
     * Undo/redo list: historyPosition indexes the last applied entry, -1 means nothing to undo,
     * and entries after the pointer are the redo tail that the next addHistory discards.
     */
    private List<CircleHistoryInfo> circleHistoryList;//历史记录
    private int historyPosition;//历史记录的指针位置
    /**
     * Xfermode that drawCircle sets on paintTemp while drawing the square behind a tinted circle,
     * and clears again right after.
     */
    private PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);//画笔去除模式
    private Rect rectHome;//画预览图的矩阵
    private RectF rectFHome;//画预览图的矩阵

    /**
     * True for a tap or long press and false during a drag; tinting allows corrections, texture
     * changes and mask selection only when it is true.
     */
    private boolean isDown;//是否刚刚按下
    /**
     * Together with lastGroupId, makes taps on the same group within 450 ms skip mask selection in
     * tinting.
     */
    private long lastTime;//上一次触碰分组的时间
    private Paint paintTemp = new Paint();//临时画笔

    /**
     * Set by initData when no config could be loaded; it blocks touch handling, saving, history
     * and colour changes.
     */
    private boolean isError;//是否有错，如果有错则不能进行游戏

    private String path;
    private String imageCode;
    private String code;
    /**
     * Time of the last throttled save; 0 means none yet, so the first throttled save always
     * includes the preview image.
     */
    private long lastSaveTime = 0;
    private boolean isSave = false;
    /**
     * Colour of the selected group; written into tintingColor of circles painted by tinting.
     */
    private int colorChoose;//当前选中的颜色组
    /**
     * Selected group id; it decides the disc cache key, the sort order of circles and which
     * untinted circles can be painted.
     */
    private int groundChoose = 0;//当前选中的分组
    /**
     * Previous selected group, kept so drawNumChanges can redraw the old group's discs back to
     * white; chooseColor updates it only after that redraw.
     */
    private int lastGroundChoose = 0;//记录上次的分组，用于判断是哪一组发生了变化
    /**
     * Read from the host when the view is built; initData replaces it with the config's textureId
     * and saves it back.
     */
    private int textureId = AppConstantUtil.onNoDiamondListener.onGetTextureId();

    /**
     * Screen and thumbnail background; white unless the config has bgType 0 with a parseable
     * bgColor, or setColorBg changes it.
     */
    private int colorBg = 0xFFFFFFFF;
    private Rect rectBitmapText = null;
    private RectF rectFBitmapText = null;
    private Matrix matrixShow = null;
    private Rect rectFill = new Rect();
    private RectF rectFFill = new RectF();

    /**
     * Zoom at which the whole box fits between the two toolbars; moveToCircle uses it as the base
     * for its zoom formula.
     */
    private float scaleBase;//数字的最小缩放
    /**
     * Current zoom in screen pixels per box unit, set first by initSize and then by every gesture
     * update in onUpdateValue.
     */
    private float scaleHome;//预览图的缩放
    private int bitmapWidth, bitmapHeight;
    /**
     * Offsets in box units, not pixels: a box point maps to screen as (point + translation) *
     * scaleHome, and tinting inverts exactly that.
     */
    private float translationX, translationY;
    /**
     * Height of one toolbar band; initSize reserves it at both the top and the bottom of the view.
     */
    private float actionBarHeight;

    private TextureChooseView imageGroupPaper;
    /**
     * Makes onLayout start loading only once, on the first layout with a non-zero size.
     */
    private boolean isInitCanvas;
    /**
     * Size captured at that first layout; the drawing and tip code use viewHeight for the lower
     * visible limit instead of getHeight().
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * True means group mode, where a texture change is applied to every correct circle of the
     * group; false means only the single selected circle changes.
     */
    private boolean tintingType = AppConstantUtil.onNoDiamondListener.isTintModel();
    /**
     * Mask mode: onDraw dims the scene with tintingLayerColor and draws the target circle or group
     * on top of it.
     */
    private boolean isTinting;//是否进入了局部染色
    /**
     * tintingId, tintingLayerId and tintingGround identify the circle chosen for retexturing; -1
     * in each means nothing is selected.
     */
    private int tintingId = -1;
    private int tintingLayerId = -1;
    private int tintingGround = -1;
    private int tintingLayerColor = 0x88ffffff;
    private CircleInfo tintingCircle = null;
    /**
     * Layer * 10000 + id of the last circle handled in this gesture, so a drag over one circle
     * acts on it only once; reset to -1 on down and up.
     */
    private int lastTouchId = -1;
    /**
     * Locked at the first circle of a gesture: 1 paints or fixes circles, 2 clears wrong circles;
     * -1 means not decided yet.
     */
    private int tintingPaintType = -1;
    private GameConfigInfo gameConfigInfo;
    /**
     * Group of the last tap-driven action, compared with the 450 ms window in tinting.
     */
    private int lastGroupId = -1;

    /**
     * Only the attribute constructors call onInitView, so a view made with this one has no gesture
     * helper, paints or caches.
     */
    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitView(context, attrs, defStyleAttr);
    }

    private void onInitView(Context context, AttributeSet attrs, int defStyleAttr) {
        initValue(context);
        initPaint();
        // Must be read before initSize runs, because initSize sizes the viewport and gesture
        // offsets from it.
        actionBarHeight = context.getResources().getDimension(R.dimen.game_tools_height);
    }

    /**
     * 初始化变量
     *
     * @param context
     */
    private void initValue(Context context) {
        // Gesture callbacks come back through GestureListener, which turns them into zoom updates
        // and tinting calls.
        gestureCanvasUtil = new GestureCanvasUtil(context);
        gestureCanvasUtil.setOnGestureCanvasListener(new GestureListener());
        gestureCanvasUtil.setOpenDrag(true);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        circleHistoryList = new ArrayList<>();
        isStart = false;
        isFinish = false;
        // -1 marks an empty history, so undo has nothing to apply and reports false.
        historyPosition = -1;
        rectHome = new Rect();
        rectFHome = new RectF();
        mapGroupBg = new HashMap<>();
        mapNumBitmap = new HashMap<>();
        mapCircleBitmap = new HashMap<>();
    }

    //初始化画笔
    private void initPaint() {
        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setColor(CHOOSE_TEXT_COLOR);

        paintCircleStroke = new Paint();
        paintCircleStroke.setAntiAlias(true);
        paintCircleStroke.setStyle(Paint.Style.STROKE);
        paintCircleStroke.setStrokeWidth(1.5f);
        paintCircleStroke.setColor(0xFF000000);

        paintTextBgFill = new Paint();
        paintTextBgFill.setAntiAlias(true);
        paintTextBgFill.setStyle(Paint.Style.FILL);
    }

    /**
     * 初始化尺寸关系
     *
     * @param boxWidth  游戏的宽
     * @param boxHeight 游戏的高
     */
    private void initSize(float boxWidth, float boxHeight) {
        // Fit zoom, for example a 1080x1920 view, 150 px toolbars and an 1800x3000 box give
        // min(1080/1800 = 0.6, 1620/3000 = 0.54) = 0.54.
        scaleBase = getWidth() / boxWidth;
        scaleBase = Math.min((getHeight() - actionBarHeight * 2) / boxHeight, scaleBase);
        scaleHome = scaleBase;
        // The start zoom fills the full height when that is larger; in the example max(1920/3000 =
        // 0.64, 0.54) = 0.64.
        scaleHome = Math.max(getHeight() / boxHeight, scaleHome);

        gestureCanvasUtil.setOffsetY(actionBarHeight);
        // scaleBase cancels out, so the limit is 300/16 = 18.75 whenever scaleBase is non-zero: a
        // 16-unit-wide circle can be zoomed to 300 px.
        gestureCanvasUtil.setMaxScale(scaleBase * (300f / (16 * scaleBase)));
        // Centres the box in box units, for example (1080 - 1800 * 0.64) * 0.5 / 0.64 = -56.25, so
        // it overflows 36 px on each side.
        translationX = (getWidth() - boxWidth * scaleHome) * 0.5f / scaleHome;
        translationY = (getHeight() - boxHeight * scaleHome) * 0.5f / scaleHome;

        bitmapWidth = (int) boxWidth;
        bitmapHeight = (int) boxHeight;
        // The preview is one pixel per box unit, truncated to int, which is why circle coordinates
        // can be drawn into it with no transform.
        bitmapHome = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        canvasHome = new Canvas(bitmapHome);
        canvasHome.setDrawFilter(paintFlagsDrawFilter);

        // The content is the box in box units; the viewport is the band between the top and bottom
        // toolbars.
        gestureCanvasUtil.init(
                new RectF(0, 0, boxWidth, boxHeight),
                new RectF(0, actionBarHeight, getWidth(), getHeight() - actionBarHeight));
        gestureCanvasUtil.setRectFIn(new RectF(0, 0, getWidth(), getHeight()));
    }

    /**
     * 读取游戏配置文件
     *
     * @param path
     * @return
     */
    private GameConfigInfo readGameRes(String path) {
        // Returns null on any failure: a read or parse exception is only logged, and an empty
        // decrypt result takes the else branch.
        GameConfigInfo gameConfigInfo = null;
        try {
            File inFile = new File(path);
            int file_length = (int) inFile.length();
            byte[] binData = FileUtil.Reader.readFileToBytes(0, file_length, path);//读取文件
            String formatData = jiemi(binData);//解密
            // Decrypting is tried a second time on a fresh read of the same file, but only if the
            // first result was null and the file still exists.
            if (formatData == null && FileUtil.exists(path)) {//如果出错了，再进行一次解密
                formatData = jiemi(FileUtil.Reader.readFileToBytes(0, file_length, path));
            }
            if (formatData != null) {
                Gson gson = new Gson();
                GameResInfo gameConfigInfo1 = gson.fromJson(formatData, GameResInfo.class);//转成对象

                gameConfigInfo = new GameConfigInfo();
                // A config built from the resource starts with the code passed to init, a white
                // solid background and the default background palette.
                gameConfigInfo.code = code;
                gameConfigInfo.bgType = 0;
                gameConfigInfo.bgColor = "#FFFFFF";
                gameConfigInfo.bgColorArray = ColorConfigUtil.getBackgroundArrayNew();

                float wodth, height;
                // The view size is capped at 1080x1920 before scaling, so larger screens get the
                // same box as a 1080x1920 one.
                float w1 = getWidth() > 1080 ? 1080 : getWidth();
                float h1 = getHeight() > 1920 ? 1920 : getHeight();
                wodth = w1;
                height = h1;
                // Box is 1.8 times the capped view along the tighter axis, for example a 600x800
                // level in 1080x1920 gives min(1944/600 = 3.24, 3456/800 = 4.32) = 3.24, so the
                // box is 1944x2592.
                float scale = Math.min(wodth * 1.8f / gameConfigInfo1.width, height * 1.8f / gameConfigInfo1.height);
                gameConfigInfo.boxWidth = gameConfigInfo1.width * scale;
                gameConfigInfo.boxHeight = gameConfigInfo1.height * scale;
                gameConfigInfo.valuesTo(gameConfigInfo1.values());
                // Every circle position and radius is multiplied by the same factor so the level
                // matches the box size set above.
                for (LayerInfo layerInfo : gameConfigInfo.values()) {
                    for (CircleInfo circleInfo : layerInfo.values()) {
                        circleInfo.r *= scale;
                        circleInfo.x *= scale;
                        circleInfo.y *= scale;
                    }
                }
            } else {
                LogUtil.i("解密配置失败,解密后的字符串为空");
            }
        } catch (Exception e) {
            LogUtil.getStackTrace(e);
        }
        return gameConfigInfo;
    }

    /**
     * Decrypts with AES128 using the UTF-8 bytes of AppConstantUtil.KEY and decodes the plain
     * bytes as UTF-8; null input or any of the caught exceptions returns null.
     */
    private String jiemi(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        AES128 aes = new AES128(50);
        byte[] data = new byte[0];
        try {
            data = aes.decrypt(bytes, AppConstantUtil.KEY.getBytes("UTF-8"));
            return new String(data, Charset.forName("UTF-8"));//解密
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 初始化画布
     */
    private void initCanvas() {
        // arrayList holds group ids in first-seen order and colorInfoList grows in step with it,
        // so an indexOf in one is a valid index into the other until the sort after the loop.
        List<Integer> arrayList = new ArrayList<>();//用于临时存储组
        final List<ColorInfo> colorInfoList = new ArrayList<>();//存储颜色组所需要的集合
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                ColorInfo colorInfo;
                int color = circleInfo.getColor();
                int group = circleInfo.groupId;
                //记录已正确染色的分组所用的材质
                if (circleInfo.bgType != -1 && circleInfo.isTinting && !circleInfo.isError) {
                    mapGroupBg.put(circleInfo.groupId, circleInfo.bgType);
                }
                if (!arrayList.contains(group)) {//如果数组里面没有当前颜色组数据，则加入到集合里面
                    arrayList.add(group);
                    colorInfo = new ColorInfo(color, group);//创建颜色选择控件所需要的颜色组对象
                    // checkGroupFinish returns one flag per layer, so isFinish holds one value for
                    // each layer.
                    colorInfo.isFinish = checkGroupFinish(group);//检查分组是否已经完成
                    colorInfo.layerPosition.add(circleInfo.layerPosition);//记录下该颜色所在的层数
                    colorInfoList.add(colorInfo);
                } else {//该颜色已存在
                    int position = arrayList.indexOf(group);//获取组的位置(第一个)
                    if (position >= 0 && position < colorInfoList.size()) {
                        colorInfo = colorInfoList.get(position);//获取颜色对象
                        if (!colorInfo.layerPosition.contains(circleInfo.layerPosition)) {//如果该颜色所在的层数没有保存，则进行保存
                            colorInfo.layerPosition.add(circleInfo.layerPosition);//记录下该颜色所在的层数
                        }
                    }
                }
            }
        }
        Collections.sort(colorInfoList, (o1, o2) -> Integer.compare(o1.group, o2.group));//排序
        //保存当前选择的组
        if (gameConfigInfo.chooseGroup >= 0 && gameConfigInfo.chooseGroup < colorInfoList.size()) {
            groundChoose = gameConfigInfo.chooseGroup;//选中分组
            colorChoose = colorInfoList.get(groundChoose).color;//选中当前颜色
            colorInfoList.get(groundChoose).isSelect = true;//选中状态
        } else {
            // An out-of-range saved choice resets to the first entry; a level with no circles at
            // all would make get(0) throw here.
            gameConfigInfo.chooseGroup = 0;
            groundChoose = 0;//选中分组
            colorChoose = colorInfoList.get(groundChoose).color;//选中当前颜色
            colorInfoList.get(groundChoose).isSelect = true;//选中状态
        }
        lastGroundChoose = groundChoose;//保留上个分组
        //刷新进度显示框
        if (gameViewListener != null) {
            // Layer ids are passed to getProgress(int), which looks them up with
            // getLayerCircleList, so ids are expected to equal layer positions.
            for (LayerInfo layerInfo : gameConfigInfo.values()) {
                gameViewListener.onProgress(layerInfo.id, getProgress(layerInfo.id), layerInfo.isShow);//进度变化
            }
        }
        // The whole preview is drawn once before onLoadFinish, so the first frame after isStart
        // already has every circle.
        reDrawAll(canvasHome);//重绘所有数字
        if (gameViewListener != null) {
            gameViewListener.onLoadFinish(colorInfoList);//加载完成
        }
    }

    //初始化游戏数据
    public void initData() {
        // Runs on the worker thread started by onLayout; the host's saved config is preferred over
        // the level resource.
        gameConfigInfo = AppConstantUtil.onNoDiamondListener.onGetGameConfig();
        if (gameConfigInfo == null || gameConfigInfo.values() == null
                || gameConfigInfo.boxWidth == 0 || gameConfigInfo.boxHeight == 0) {
            // Falling back to the resource resets the texture to 1 and stores that with the host
            // before the file is read.
            textureId = 1;
            AppConstantUtil.onNoDiamondListener.onSaveTextureId(textureId);
            gameConfigInfo = readGameRes(path);//读取游戏配置文件
        }
        if (gameConfigInfo != null) {
            // Only a solid background (bgType 0) is parsed; a bad colour string leaves colorBg at
            // its current value.
            if (gameConfigInfo.bgType == 0) {
                try {
                    colorBg = Color.parseColor(gameConfigInfo.bgColor);
                } catch (Exception e) {

                }
            }
            // The config's texture overrides whatever texture was set earlier and is saved back to
            // the host.
            textureId = gameConfigInfo.textureId;
            AppConstantUtil.onNoDiamondListener.onSaveTextureId(textureId);
            // Sizing needs a measured view; onLayout starts this thread only after width and
            // height are non-zero.
            if (getWidth() != 0 && getHeight() != 0) {//获取控件大小值,初始化画布
                initSize(gameConfigInfo.boxWidth, gameConfigInfo.boxHeight);//初始化尺寸
                // Forced save before drawing; save still returns early while no circle is tinted
                // or wrong, so an untouched level is not written.
                saveConfig(true);
                initCanvas();//初始化画布
            }
        } else {
            isError = true;
        }
    }

    //初始化,控件create的时候调用
    public void init(final String code, final String path, final String imageCode) {
        // Only stores the level identifiers; loading waits for the first layout, so this must be
        // called before the view is laid out.
        this.code = code;
        this.path = path;
        this.imageCode = imageCode;

    }

    /**
     * 绘制
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until the worker thread has loaded and isStart was posted, or when loading
        // failed.
        if (!isStart || rectFHome == null || gameConfigInfo == null) {//还未初始化完成或者初始化失败,则不予理睬
            return;
        }
        canvas.drawColor(colorBg);
        canvas.setDrawFilter(paintFlagsDrawFilter);//平滑画笔
        // The source and destination rectangles depend on the current zoom and offsets, so they
        // are rebuilt every frame.
        initRectHome();//更新绘图区域
        initRectFHome();//更新绘图坐标值

        // Above 1.8 the circles are drawn directly at screen resolution instead of stretching the
        // scale-1 preview bitmap.
        if (scaleHome > 1.8f) {
            // The save and restore happen only in mask mode, so that the overlay below can set its
            // own scale and translate on a clean matrix.
            if (isTinting) {
                canvas.save();
            }
            canvas.scale(scaleHome, scaleHome);
            canvas.translate(translationX, translationY);
            drawShowCircle(canvas);
            if (isTinting) {
                canvas.restore();
            }
        } else {
            if (ImageUtil.isOk(bitmapHome)) {
                canvas.drawBitmap(bitmapHome, rectHome, rectFHome, null);//画图
            }
        }

        // The mask goes on top of either path: a dimming colour, then the circles being
        // retextured.
        if (isTinting) {
            canvas.save();
            canvas.scale(scaleHome, scaleHome);
            canvas.translate(translationX, translationY);
            drawTinting(canvas);
            canvas.restore();
        }
    }

    /**
     * 以小的倍数时进行赋值
     */
    private void initRectHome() {
        // Source rectangle in preview pixels, for example with translationX -56.25, zoom 0.64 and
        // width 1080: left 56 and right (int) 1687.5 - (int) -56.25 = 1743, within 1800.
        int left = (int) (translationX < 0 ? -translationX : 0);
        int top = (int) (translationY < 0 ? -translationY : 0);
        // Right and bottom are clamped to the bitmap size because drawBitmap would otherwise read
        // past its edges when the box is smaller than the view.
        int right = (int) (getWidth() / scaleHome) - (int) translationX;
        int bottom = (int) (viewHeight / scaleHome) - (int) translationY;
        if (right < 0) {
            right = 0;
        } else if (right > bitmapWidth) {
            right = bitmapWidth;
        }
        if (bottom < 0) {
            bottom = 0;
        } else if (bottom > bitmapHeight) {
            bottom = bitmapHeight;
        }
        rectHome.set(left, top, right, bottom);
    }

    /**
     * 以小倍数时确定坐标
     */
    private void initRectFHome() {
        // Destination rectangle in screen pixels; in the same example left is 0 and right is
        // min(1800 * 0.64 - 56.25 * 0.64 = 1116, 1080) = 1080.
        float left = translationX < 0 ? 0 : translationX;
        float top = translationY < 0 ? 0 : translationY;
        left *= scaleHome;
        top *= scaleHome;
        float right = bitmapWidth * scaleHome + translationX * scaleHome;
        float bottom = bitmapHeight * scaleHome + translationY * scaleHome;
        right = right > getWidth() ? getWidth() : right;
        bottom = bottom > viewHeight ? viewHeight : bottom;
        rectFHome.set(left, top, right, bottom);
    }

    /**
     * 染色时用到的蒙版
     *
     * @param canvas
     */
    private void drawTinting(Canvas canvas) {
        // The canvas is already scaled and translated by onDraw, so circles are drawn in box
        // units, while the visibility test below uses screen pixels.
        if (canvas == null) return;
        canvas.drawColor(tintingLayerColor);
        for (int i = 0; i < gameConfigInfo.values().size(); i++) {
            if (!gameConfigInfo.isShow(i)) {
                continue;
            }
            for (CircleInfo circleInfo : gameConfigInfo.getLayerCircleList(i)) {
                // In group mode every correct circle of tintingGround is shown; in single mode
                // only the circle whose id and layer match the selection.
                if (circleInfo.isTinting
                        && !circleInfo.isError
                        && circleInfo.groupId == tintingGround
                        && (tintingType || (circleInfo.id == tintingId
                        && circleInfo.layerPosition == tintingLayerId))) {
                    float x = (circleInfo.x + translationX) * scaleHome;
                    float y = (circleInfo.y + translationY) * scaleHome;
                    float r = circleInfo.r * scaleHome;
                    // Circles whose bounding square lies fully off screen are skipped.
                    if (x + r > 0 && x - r < getWidth()
                            && y + r > 0 && y - r < viewHeight) {
                        reDrawCircleFill(canvas, circleInfo);
                    }
                }
            }
        }
    }

    /**
     * 重新绘制所有的数字
     *
     * @param canvas
     */
    private void drawShowCircle(Canvas canvas) {
        // Used when zoomed past 1.8: correct circles draw as textures, all other circles as
        // numbered discs, culled against the screen in pixel units.
        if (canvas == null) return;
        for (int i = 0; i < gameConfigInfo.values().size(); i++) {
            if (!gameConfigInfo.isShow(i)) {
                continue;
            }
            for (CircleInfo circleInfo : gameConfigInfo.getLayerCircleList(i)) {
                if (circleInfo.isTinting && !circleInfo.isError) {
                    // In mask mode the circles that drawTinting will draw above the dimming are
                    // skipped here, so they are not drawn twice.
                    if (isTinting && (!tintingType || circleInfo.groupId == tintingGround) && (tintingType || (circleInfo.id == tintingId && circleInfo.layerPosition == tintingLayerId))) {
                        continue;
                    }
                    float x = (circleInfo.x + translationX) * scaleHome;
                    float y = (circleInfo.y + translationY) * scaleHome;
                    float r = circleInfo.r * scaleHome;
                    if (!(x + r < 0 || x - r > getWidth() || y + r < 0 || y - r > viewHeight)) {
                        reDrawCircleFill(canvas, circleInfo);
                    }
                } else {
                    float x = (circleInfo.x + translationX) * scaleHome;
                    float y = (circleInfo.y + translationY) * scaleHome;
                    float r = circleInfo.r * scaleHome;
                    if (!(x + r < 0 || x - r > getWidth() || y + r < 0 || y - r > viewHeight)) {
                        drawCircleBase2(canvas, circleInfo, false);
                    }
                }
            }
        }
    }

    /**
     * 重绘数字块
     *
     * @param canvas
     * @param userAlpha 是否按预览图的尺寸绘制填充块
     */
    @SuppressWarnings("all")
    private void drawCircle(Canvas canvas, CircleInfo circleInfo, boolean userAlpha) {
        // Patches the preview for one circle: it clears a square just larger than the circle's
        // drawn size, then repaints the circle and every neighbour whose square overlaps it,
        // clipped to that square.
        if (canvas == null) return;
        if (paintTemp == null) {
            paintTemp = new Paint();
        }
        float x = circleInfo.x;
        float y = circleInfo.y;
        // Textures are drawn 1.1052631 times the radius, so r = 19 becomes about 21 and the clip
        // square reaches 22 from the centre.
        float r = circleInfo.r * 1.1052631f;
        if (circleInfo.isTinting && !circleInfo.isError) {
            paintTemp.setAntiAlias(true);
            paintTemp.setXfermode(porterDuffXfermode);
            paintTemp.setColor(0x00000000);
            canvas.drawRect(x - r, y - r, x + r, y + r, paintTemp);
            paintTemp.setXfermode(null);
        }
        float r1 = r + 1;
        canvas.save();
        canvas.clipRect(x - r1, y - r1, x + r1, y + r1);
        // CLEAR empties the clip square to transparent before the overlapping circles are
        // repainted in order.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        // The list is sorted by layer and then by the same selected-group order as sortConfig, so
        // the repaint keeps the stacking order of a full redraw.
        List<CircleInfo> circleInfoList = findIntersectRect(circleInfo);
        for (CircleInfo info : circleInfoList) {
            // Circles on hidden layers are left out of the repaint.
            if (gameConfigInfo.isShow(info.layerPosition))
                drawCircleBase2(canvas, info, userAlpha);
        }
        canvas.restore();
    }

    private void drawCircleBase2(Canvas canvas,
                                 CircleInfo circleInfo,
                                 boolean usePaperStye) {
        if (canvas == null) return;
        // Draws with text at scale 1.
        drawCircleBase2(canvas, circleInfo, false, usePaperStye, 1);
    }

    private void drawCircleBase2(Canvas canvas, CircleInfo circleInfo,
                                 boolean noText,
                                 boolean usePaperStye,
                                 float parameter) {
        if (canvas == null) return;
        // paintTextBgFill is shared with the cache builders, so any Xfermode left on it is cleared
        // before drawing.
        paintTextBgFill.setXfermode(null);
        // Correctly tinted circles get their texture; untinted or wrongly tinted circles get a
        // numbered disc, or a plain disc when noText is set.
        if (circleInfo.isTinting && !circleInfo.isError) {
            reDrawCircleFill(canvas, circleInfo, usePaperStye, parameter);
        } else {
            reDrawNum(canvas, circleInfo, noText, parameter);
        }
    }

    public static void drawCircleAll(Canvas canvas,
                                     BaseConfigInfo gameInfo,
                                     float parameter) {
        // Static drawing of any BaseConfigInfo scaled by parameter, with no caches or instance
        // state, so it can run outside a GameView.
        if (canvas == null) return;
        canvas.setDrawFilter(AppConstantUtil.paintFlagsDrawFilter);
        canvas.drawColor(gameInfo.bgColor);
        RectF rectF = new RectF();
        Rect rect = new Rect();
        Paint paintStroke = new Paint();
        paintStroke.setAntiAlias(true);
        paintStroke.setStrokeWidth(1.5f);
        // paintStroke keeps Paint's default FILL style, so the first drawCircle below paints a
        // white disc and the paintText call adds a black 1.5 px outline.
        paintStroke.setColor(0xFFFFFFFF);

        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.STROKE);
        paintText.setStrokeWidth(1.5f);
        paintText.setColor(0xFF000000);


        for (BaseLayerInfo baseLayerInfo : gameInfo.values()) {
            for (BaseCircleInfo circle : baseLayerInfo.values()) {
                float x = circle.x * parameter;
                float y = circle.y * parameter;
                float r = circle.r * 1.1052631f * parameter;
                if (circle.isTinting && !circle.isError) {
                    Bitmap bitmap;
                    // The texture size follows the drawn diameter: below 100 uses 100x100, below
                    // 300 uses 300x300, otherwise 500x500; r = 20 at parameter 1 is 22.1, diameter
                    // 44.2, so 100.
                    if (2 * r < 100) {
                        bitmap = GameResTextureUtil.getBitmap(circle.textureId, circle.color, 100, 100);
                    } else if (2 * r < 300) {
                        bitmap = GameResTextureUtil.getBitmap(circle.textureId, circle.color, 300, 300);
                    } else {
                        bitmap = GameResTextureUtil.getBitmap(circle.textureId, circle.color, 500, 500);
                    }
                    if (ImageUtil.isOk(bitmap)) {
                        rectF.set(x - r, y - r, x + r, y + r);
                        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawBitmap(bitmap, rect, rectF, null);
                    }
                } else {
                    canvas.drawCircle(x, y, r, paintStroke);
                    canvas.drawCircle(x, y, r, paintText);
                }
            }
        }

    }

    /**
     * 获取缓存的图
     */
    private Bitmap getCircleCache(CircleInfo circleInfo) {
        // One disc bitmap is shared by every circle with the same selection state and size bucket;
        // the radius is not part of the key because the bitmap is scaled into each circle's
        // rectangle.
        int cacheSize = getCacheSize(circleInfo);
        String key;
        if (circleInfo.groupId == groundChoose) {
            key = "f_";
        } else {
            key = "s_";
        }
        key += cacheSize;
        Bitmap bitmapNew;
        // A cached bitmap that ImageUtil.isOk rejects, for example one recycled by destroy, is
        // rebuilt and replaced under the same key.
        if (mapCircleBitmap.containsKey(key)) {
            bitmapNew = mapCircleBitmap.get(key);
            if (!ImageUtil.isOk(bitmapNew)) {
                bitmapNew = createCircleCache(cacheSize, circleInfo);
                mapCircleBitmap.put(key, bitmapNew);
            }
        } else {
            bitmapNew = createCircleCache(cacheSize, circleInfo);
            mapCircleBitmap.put(key, bitmapNew);
        }
        return bitmapNew;
    }

    /**
     * 创建缓存图
     */
    private Bitmap createCircleCache(int cacheSize, CircleInfo circleInfo) {
        // Fills the whole square bitmap with one disc, grey for the selected group and white for
        // any other; it leaves that colour set on the shared paintTextBgFill.
        int left = 0;
        int top = 0;
        float r = cacheSize / 2f;
        float cX = left + r;
        float cY = top + r;

        Bitmap bitmapNew = Bitmap.createBitmap(cacheSize, cacheSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapNew);

        if (circleInfo.groupId == groundChoose) {
            paintTextBgFill.setColor(ChooseColorBg);
        } else {
            paintTextBgFill.setColor(0xFFFFFFFF);
        }
        canvas.drawCircle(cX, cY, r, paintTextBgFill);
        return bitmapNew;
    }

    /**
     * 根据数字类绘制数字块
     *
     * @param canvas
     * @param circleInfo
     */
    private void reDrawNum(Canvas canvas, CircleInfo circleInfo) {
        if (canvas == null) return;
        reDrawNum(canvas, circleInfo, false, 1);
    }

    /**
     * 根据数字类绘制数字块
     *
     * @param canvas     画布
     * @param circleInfo
     * @param noText     是否不显示字
     */
    private void reDrawNum(Canvas canvas, CircleInfo circleInfo,
                           @SuppressWarnings("SameParameterValue") boolean noText,
                           float parameter) {
        // The coordinates are multiplied by parameter for the disc, but drawNum uses unscaled
        // coordinates, and in the shown callers text is requested only with parameter 1.
        if (canvas == null) return;
        float x = circleInfo.x * parameter;
        float y = circleInfo.y * parameter;
        float r = circleInfo.r * parameter;
        if (rectBitmapText == null) {
            rectBitmapText = new Rect();
        }
        if (rectFBitmapText == null) {
            rectFBitmapText = new RectF();
        }
        // With text the cached disc is stretched over the circle; without text (the thumbnail) a
        // plain white disc is drawn instead.
        if (!noText) {
            Bitmap bitmapCircle = getCircleCache(circleInfo);
            rectBitmapText.set(0, 0, bitmapCircle.getWidth(), bitmapCircle.getHeight());
            rectFBitmapText.set(x - r, y - r, x + r, y + r);
            if (ImageUtil.isOk(bitmapCircle)) {
                canvas.drawBitmap(bitmapCircle, rectBitmapText, rectFBitmapText, null);
            }
        } else {
            paintTextBgFill.setColor(0xFFFFFFFF);
            canvas.drawCircle(x, y, r - 0.75f, paintTextBgFill);
        }
        // The radius is reduced by half the 1.5 px stroke width so the outline stays inside the
        // circle.
        canvas.drawCircle(x, y, r - 0.75f, paintCircleStroke);
        if (!noText) {
            drawNum(canvas, circleInfo);
        }


    }

    /**
     * 画数字
     *
     * @param canvas
     * @param circleInfo
     */
    private void drawNum(Canvas canvas, CircleInfo circleInfo) {
        // The label is groupId + 1, drawn one digit at a time from bitmaps rendered once per text
        // size and digit and then reused.
        if (canvas == null) return;
        float x = circleInfo.x;
        float y = circleInfo.y;
        float r = circleInfo.r;
        if (rectBitmapText == null) {
            rectBitmapText = new Rect();
        }
        if (rectFBitmapText == null) {
            rectFBitmapText = new RectF();
        }
        int cacheSize = getCacheSize(circleInfo);
        // Text size follows the disc bucket: 127 gives 101 and 255 gives 204, so only two sizes of
        // digit bitmaps exist.
        int textSize = (int) (cacheSize * 0.8f);
        int length = (circleInfo.groupId + 1 + "").length();
        r *= 0.8f;
        float left = x - r;
        // size equals 0.8 * r; a single digit fills a square of that side centred on the circle.
        float size = r * 2 / 2;
        for (int i = 0; i < length; i++) {
            String text = (circleInfo.groupId + 1) + "";
            text = text.substring(i, i + 1);
            String key = textSize + "_" + text;
            Bitmap bitmap;
            if (!mapNumBitmap.containsKey(key) || !ImageUtil.isOk(mapNumBitmap.get(key))) {
                paintText.setColor(0xFF000000);
                paintText.setTextSize(textSize);
                Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
                bitmap = Bitmap.createBitmap(textSize, textSize, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(bitmap);
                canvas1.setDrawFilter(paintFlagsDrawFilter);
                // The baseline moves the middle of the font's top and bottom metrics to the bitmap
                // centre so digits sit vertically centred.
                float cY = bitmap.getHeight() / 2f - fontMetrics.top / 2 - fontMetrics.bottom / 2;
                canvas1.drawText(text, bitmap.getWidth() / 2f, cY, paintText);
                mapNumBitmap.put(key, bitmap);
            } else {
                bitmap = mapNumBitmap.get(key);
            }
            if (ImageUtil.isOk(bitmap)) {
                rectBitmapText.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                if (length == 1) {
                    rectFBitmapText.set(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
                } else {
                    // Two digits overlap: with r = 20 the size is 16, the first digit covers x -
                    // 12.8 to x + 3.2 and the second x - 3.2 to x + 12.8.
                    float r2 = size * 0.2f;
                    if (i == 0) {
                        rectFBitmapText.set(left + r2, y - size / 2, left + size + r2, y + size / 2);
                    } else {
                        rectFBitmapText.set(x - r2, y - size / 2, x + size - r2, y + size / 2);
                    }
                }
                canvas.drawBitmap(bitmap, rectBitmapText, rectFBitmapText, null);
            }
        }
    }

    /**
     * 重绘所有的数字
     *
     * @param canvas
     */
    private void reDrawAll(Canvas canvas) {
        if (canvas == null) return;
        reDrawAll(canvas, false, 1);
    }

    /**
     * 重绘所有的数字
     *
     * @param canvas 传进来的画布
     */
    private void reDrawAll(Canvas canvas, boolean noText, float parameter) {
        // noText draws a thumbnail: the background is painted and hidden layers are included;
        // otherwise the canvas is cleared to transparent and hidden layers are skipped.
        if (canvas == null) return;
        if (noText) {
            canvas.drawColor(colorBg);
        } else {
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
        // Locks the layer list because sorts and saves work on it from other threads with the same
        // lock.
        synchronized (gameConfigInfo.values()) {
            for (LayerInfo layerInfo : gameConfigInfo.values()) {
                if (!layerInfo.isShow && !noText) continue;
                for (CircleInfo circleInfo : layerInfo.values()) {
                    drawCircleBase2(canvas, circleInfo, noText, true, parameter);
                }
            }
        }
    }

    /**
     * 颜色组发生变化
     *
     * @param group
     */
    private void drawNumChanges(int group) {
        // Redraws the newly chosen group and the previous one, whose discs must turn from grey
        // back to white; lastGroundChoose must still hold the old group when this runs.
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            Canvas canvas = getCanvasHome(layerInfo.id);
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.groupId != group && circleInfo.groupId != lastGroundChoose) continue;
                drawCircle(canvas, circleInfo, true);
            }
        }
        invalidate();
    }

    /**
     * 重新绘制填充圆
     *
     * @param canvas
     * @param circleInfo
     */
    private void reDrawCircleFill(Canvas canvas, CircleInfo circleInfo) {
        if (canvas == null) return;
        // Draws at scale 1 with the texture size picked from the current zoom.
        reDrawCircleFill(canvas, circleInfo, false, 1);
    }

    /**
     * 重新绘制填充圆
     *
     * @param canvas
     * @param circleInfo
     * @param noCut      为true时固定使用316尺寸的材质图
     */
    private void reDrawCircleFill(Canvas canvas, CircleInfo circleInfo, boolean noCut, float parameter) {
        // Draws the circle's texture at 1.1052631 times its radius, so the texture's square
        // reaches past the circle's own radius.
        if (canvas == null) return;
        float x = circleInfo.x * parameter;
        float y = circleInfo.y * parameter;
        float r = circleInfo.r * 1.1052631f * parameter;

        // Texture size comes from the on-screen diameter, for example r = 20 at zoom 5 gives 200
        // and so 142; at zoom 10 it gives 400 and so 316.
        float v = circleInfo.r * scaleHome * 2 * parameter;
        float distance;
        if (v < 284) {//根据显示尺寸选择材质图大小
            distance = 142;
        } else if (v < 600) {
            distance = 316;
        } else {
            distance = 500;
        }
        // noCut fixes the size at 316 whatever the zoom; drawCircle and reDrawAll pass true for
        // their preview drawing.
        if (noCut) {
            distance = 316;
        }
        Bitmap bitmap = GameResTextureUtil.getBitmap(circleInfo.bgType, circleInfo.color, distance, distance);
        if (ImageUtil.isOk(bitmap)) {
            rectFFill.set(x - r, y - r, x + r, y + r);
            rectFill.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, rectFill, rectFFill, null);
        }
    }

    //获取缓存图大小
    private int getCacheSize(CircleInfo circleInfo) {
        // The bucket depends on scaleHome at draw time: an on-screen diameter below 284 px uses
        // 127, anything larger uses 255.
        int cacheSize = (int) (circleInfo.r * scaleHome * 2);
        if (cacheSize < 284) {
            cacheSize = 127;
        } else {
            cacheSize = 255;
        }
        return cacheSize;
    }

    /**
     * 触摸事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Input goes to the gesture helper only after loading, before finish and without error;
        // the event is consumed in every case.
        if (isStart && !isFinish && !isError) {
            gestureCanvasUtil.onTouchEvent(event);//触控事件管理
            if (event.getAction() == MotionEvent.ACTION_DOWN) {//刚开始触控
                if (gameViewListener != null) {
                    gameViewListener.onTouchDown();
                }
            }
        }
        return true;
    }


    /**
     * 填充颜色
     *
     * @param x
     * @param y
     */
    private void tinting(float x, float y) {
        // Touch-driven painting uses the current textureId as the texture.
        tinting(x, y, textureId);
    }

    public void tinting(float x, float y, int bgType) {
        // While the mask is shown, any touch only closes the texture chooser and leaves mask mode;
        // nothing is painted.
        if (isTinting) {
            imageGroupPaper.hide();
            toTinting(false);
            return;
        }
        imageGroupPaper.hide();
        // Screen to box units by inverting (point + translation) * scale, then truncating; points
        // left of or above the box are rejected.
        x = (int) (x / scaleHome - translationX);
        y = (int) (y / scaleHome - translationY);
        if (x < 0 || y < 0) {
            return;
        }
        CircleInfo circleInfo = findCircleInfo(x, y);
        if (circleInfo == null) return;
        // Composite key of layer and id, unique while ids stay below 10000, so a drag handles each
        // circle once per gesture and ignores hidden layers.
        int touchId = (circleInfo.layerPosition * 10000) + (circleInfo.id);
        if (touchId == lastTouchId || !gameConfigInfo.isShow(circleInfo.layerPosition)) {
            return;
        }
        // The first circle of a gesture fixes whether the rest of it paints (1) or clears wrong
        // circles (2).
        initTintingPaintType(circleInfo);
        lastTouchId = touchId;
        boolean isDrawNum = false;
        // Snapshot taken before any change so the point history entry can restore it.
        CircleInfo copyOld = new CircleInfo().copy(circleInfo);
        if (circleInfo.isTinting) {//染色了
            if (circleInfo.isError) {//染错了
                // A wrong circle of the selected group is retinted correctly when the gesture
                // paints or on a tap.
                if (circleInfo.groupId == groundChoose && (tintingPaintType == 1 || isDown)) {//当前是染色的分组
                    circleInfo.bgType = bgType;
                    circleInfo.isError = false;
                    circleInfo.tintingColor = colorChoose;
                    isDrawNum = true;
                } else if (tintingPaintType == 2 || isDown) {
                    circleInfo.isError = false;
                    circleInfo.isTinting = false;
                    isDrawNum = true;
                }
            } else {//染的正确
                // A tap on a correct circle of the selected group with another texture retextures
                // it; in group mode changeType first retextures the whole group and records a
                // group entry.
                if (circleInfo.bgType != bgType && circleInfo.groupId == groundChoose) {// 染色类型与选择的类型不同(2)
                    if (isDown) {//单击事件
                        lastGroupId = circleInfo.groupId;
                        lastTime = System.currentTimeMillis();
                        if (tintingType) {
                            List<CircleInfo> list = changeType(circleInfo.groupId, bgType);
                            if (list != null && list.size() > 0) {
                                addHistory(list, bgType, circleInfo);
                            }
                            circleInfo.bgType = bgType;
                        } else {
                            circleInfo.bgType = bgType;
                        }
                        isDrawNum = true;
                    }
                } else {
                    // A tap on a correct circle selects it for the mask unless the same group was
                    // acted on within the last 450 ms.
                    if (isDown
                            && (circleInfo.groupId != lastGroupId
                            || System.currentTimeMillis() - lastTime > 450)) {
                        lastGroupId = circleInfo.groupId;
                        lastTime = System.currentTimeMillis();
                        tintingId = circleInfo.id;
                        tintingLayerId = circleInfo.layerPosition;
                        tintingGround = circleInfo.groupId;
                        tintingCircle = circleInfo;
                        if (gameViewListener != null) {//显示蒙版层
                            gameViewListener.onTouchFillCircle(circleInfo);

                        }
                    }
                }
            }
        } else {//未染色（1）
            // Untinted circles are painted only when the gesture paints and they belong to the
            // selected group.
            if (tintingPaintType == 1) {
                if (circleInfo.groupId == groundChoose) {
                    lastGroupId = circleInfo.groupId;
                    lastTime = System.currentTimeMillis();
                    // In group mode the group's correct circles take the new texture first, so the
                    // whole group shares one texture with the newly painted circle.
                    if (tintingType) {
                        List<CircleInfo> list = changeType(circleInfo.groupId, bgType);
                        if (list != null && list.size() > 0) {
                            addHistory(list, bgType, circleInfo);
                        }
                        circleInfo.isTinting = true;
                        circleInfo.bgType = bgType;
                        circleInfo.isError = false;
                        circleInfo.tintingColor = colorChoose;
                        // position records the order in which circles were completed, taken from
                        // the running finishNum counter.
                        circleInfo.position = gameConfigInfo.finishNum;
                        gameConfigInfo.finishNum++;
                    } else {
                        circleInfo.isTinting = true;
                        circleInfo.bgType = bgType;
                        circleInfo.isError = false;
                        circleInfo.tintingColor = colorChoose;

                        // The touch animation plays only in single mode.
                        touchAnimView.touch(circleInfo.x, circleInfo.y, circleInfo.r, circleInfo.tintingColor);

                        circleInfo.position = gameConfigInfo.finishNum;
                        gameConfigInfo.finishNum++;
                    }
                    isDrawNum = true;

                    //刷新进度
                    updateState(circleInfo.groupId);
                }
            }
        }

        // After a change: re-sort only on taps, patch the preview around the circle, add a point
        // history entry and ask for a throttled save.
        if (isDrawNum) {
            CircleInfo copyNew = new CircleInfo().copy(circleInfo);

            invalidate();
            if (isDown) {
                sortConfig();
            }
            // The preview is patched with the current selection and sort order, so the sort above
            // must run first on a tap.
            drawCircle(getCanvasHome(circleInfo.layerPosition), circleInfo, true);
            invalidate();

            addHistory(copyOld, copyNew, circleInfo);
            saveConfig();//保存游戏进度
        }
    }

    //排序
    private void sortConfig() {
        // Within each layer, untinted circles of the selected group sort after everything else so
        // they draw on top; all other pairs stay in id order.
        synchronized (gameConfigInfo.values()) {
            for (LayerInfo layerInfo : gameConfigInfo.values()) {
                Collections.sort(layerInfo.values(), (o1, o2) -> {
                    if (o1.isTinting && o2.isTinting) {
                        return Integer.compare(o1.id, o2.id);
                    } else {
                        if (o1.groupId == groundChoose && o2.groupId == groundChoose) {
                            if (!o1.isTinting && !o2.isTinting) {
                                return Integer.compare(o1.id, o2.id);
                            } else {
                                if (!o1.isTinting) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        } else if (o1.groupId == groundChoose || o2.groupId == groundChoose) {
                            if (o1.groupId == groundChoose) {
                                if (o1.isTinting) {
                                    return Integer.compare(o1.id, o2.id);
                                } else {
                                    return 1;
                                }
                            } else {
                                if (o2.isTinting) {
                                    return Integer.compare(o1.id, o2.id);
                                } else {
                                    return -1;
                                }
                            }
                        } else {
                            return Integer.compare(o1.id, o2.id);
                        }
                    }
                });
            }
        }
    }

    //记录填充类型
    private void initTintingPaintType(CircleInfo circleInfo) {
        // Set only once per gesture: starting on a wrong circle means clearing (2); starting on a
        // correct or untinted circle means painting (1).
        if (tintingPaintType == -1) {
            if (circleInfo.isTinting) {
                if (circleInfo.isError) {
                    tintingPaintType = 2;//错误块
                } else {
                    tintingPaintType = 1;//正确染色
                }
            } else {
                tintingPaintType = 1;
            }
        }
    }

    //刷新进度
    private void updateState(int group) {
        // Sends onGroupFinish for each layer where this group has no untinted or wrong circle,
        // with the layer's index as the position.
        boolean[] types = checkGroupFinish(group);
        int postion = 0;
        for (boolean type : types) {
            if (gameViewListener != null && type) {
                gameViewListener.onGroupFinish(group, postion);
            }
            postion++;
        }
        if (gameViewListener != null) {
            float progress = 0;
            for (LayerInfo layerInfo : gameConfigInfo.values()) {
                float progress1 = getProgress(layerInfo.id);
                gameViewListener.onProgress(layerInfo.id, progress1, layerInfo.isShow);//进度变化
                progress += progress1;
            }
            // Per-layer progress values are summed, so a win needs every layer at 1.0, for example
            // 3 layers at 1, 1, 0.9 give 2.9, which is below 3.
            if (progress >= gameConfigInfo.values().size()) {
                gestureCanvasUtil.resetLocation();
                gameViewListener.onWin();
            }
        }
    }

    /**
     * Every layer draws into the single preview canvas; the position argument does not choose a
     * different one.
     */
    private Canvas getCanvasHome(int position) {
        return canvasHome;
    }

    /**
     * 查找指定位置的圆点
     *
     * @param x
     * @param y
     * @return
     */
    private CircleInfo findCircleInfo(float x, float y) {
        // Searches from the top layer and from the end of each list (drawn last, so on top);
        // hidden layers are skipped and a hit means distance ≤ r.
        if (gameConfigInfo == null) return null;
        CircleInfo gameCircleInfo = null;
        for (int i = gameConfigInfo.values().size() - 1; i >= 0; i--) {
            LayerInfo layerInfo = gameConfigInfo.values().get(i);
            if (!layerInfo.isShow) continue;
            for (int j = layerInfo.values().size() - 1; j >= 0; j--) {
                CircleInfo circleInfo = layerInfo.values().get(j);
                if ((float) Equation.getDistanceBy2Dot(x, y, circleInfo.getX(), circleInfo.getY()) <= circleInfo.r) {
                    if (circleInfo.isTinting) {
                        // Among tinted hits the first one found is kept, but a tinted hit of the
                        // selected group on the same or a higher layer replaces it.
                        if (gameCircleInfo == null || (circleInfo.groupId == groundChoose && circleInfo.layerPosition >= gameCircleInfo.layerPosition)) {
                            gameCircleInfo = circleInfo;
                        }
                    } else {
                        // An untinted hit of the selected group wins at once; untinted circles of
                        // other groups are never returned.
                        if (circleInfo.groupId == groundChoose) {
                            return circleInfo;
                        }
                    }
                }
            }
        }
        return gameCircleInfo;
    }


    /**
     * 画布数字的填充进度
     *
     * @return
     */
    private float getProgress() {
        // Fraction of all circles that are correctly tinted; with no circles it is 0/0f, which
        // gives NaN.
        int allNum = 0, finishNum = 0;
        for (int i = 0; i < gameConfigInfo.values().size(); i++) {
            LayerInfo layerInfo = gameConfigInfo.values().get(i);
            for (int j = 0; j < layerInfo.values().size(); j++) {
                CircleInfo circleInfo = layerInfo.values().get(j);
                if (circleInfo.isTinting && !circleInfo.isError) {
                    finishNum++;
                }
                allNum++;
            }
        }
        return finishNum / (float) allNum;
    }

    /**
     * Fraction for one layer looked up by id; an unknown layer gives 0 and an empty one gives NaN.
     */
    private float getProgress(int layerId) {
        List<CircleInfo> list = gameConfigInfo.getLayerCircleList(layerId);
        if (list != null) {
            int finish = 0;
            int total = 0;
            for (CircleInfo circleInfo : list) {
                if (circleInfo.isTinting && !circleInfo.isError) {
                    finish++;
                }
                total++;
            }
            return finish / (float) total;
        }
        return 0;
    }


    /**
     * True once any circle is tinted or wrong; save uses it to skip writing an untouched level.
     */
    public boolean checkChange() {
        boolean haveChange = false;
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.isTinting || circleInfo.isError) {
                    haveChange = true;
                    break;
                }
            }
        }
        return haveChange;
    }

    /**
     * 查找当前的组是否完成
     *
     * @Param 需要检查的组
     */
    private boolean[] checkGroupFinish(int group) {
        // One flag per layer, all true at first; a layer becomes false when one of its circles in
        // the group is untinted or wrong, so layers without the group stay true.
        boolean[] haveError = new boolean[getLayerNum()];
        for (int i = 0; i < getLayerNum(); i++) {
            haveError[i] = true;
        }

        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.groupId == group) {
                    if (!circleInfo.isTinting || circleInfo.isError) {
                        // Indexed by layer id, so ids must be below the number of layers.
                        haveError[layerInfo.id] = false;
                        break;
                    }
                }
            }
        }
        return haveError;
    }

    /**
     * 检查是否完成了整个游戏
     *
     * @return
     */
    private boolean checkWin() {
        // True only when every circle in every layer is correctly tinted.
        boolean isWin = true;
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (!circleInfo.isTinting || circleInfo.isError) {
                    isWin = false;
                    break;
                }
            }
        }
        return isWin;
    }

    /**
     * 移动到选择的块中心位置
     *
     * @param circleInfo
     */
    private void moveToCircle(CircleInfo circleInfo) {
        // Zoom that makes the circle 300 px wide: 300/s after scaleBase cancels, for example r =
        // 10 gives 15, capped at the helper's maximum.
        float s = circleInfo.r * 2;
        //计算最大的缩放大小
        float maxScale = scaleBase * (300f / (s * scaleBase));
        if (maxScale > gestureCanvasUtil.getMaxScale()) {
            maxScale = gestureCanvasUtil.getMaxScale();
        }
        float x = circleInfo.getX();
        float y = circleInfo.getY();
        // View centre in box units at the new zoom; the offset (x1 - x) * scale puts the circle
        // there, for example width 1080, scale 15, x = 500 gives (36 - 500) * 15 = -6960 px.
        float x1 = getWidth() / 2f / maxScale;
        float y1 = viewHeight / 2f / maxScale;
        gestureCanvasUtil.onCancelAnim();
        gestureCanvasUtil.setScale(maxScale);
        //计算移动的距离
        gestureCanvasUtil.setLocation((x1 - x) * maxScale, (y1 - y) * maxScale);
    }

    /**
     * 查找相交的圈
     *
     * @param circleInfo
     * @param circleInfoListNow
     * @return
     */
    private List<CircleInfo> findIntersectCircle(CircleInfo circleInfo, List<CircleInfo> circleInfoListNow) {
        // Starts a recursive search from this circle with no circles found yet.
        return findIntersectCircle(circleInfo, circleInfoListNow, true, true);
    }

    /**
     * 查找相交的圈
     *
     * @param circleInfo        圈数据
     * @param circleInfoListNow 当前递归时的集合
     * @param isSuper           是否为最上层
     * @return
     */
    private List<CircleInfo> findIntersectCircle(CircleInfo circleInfo,
                                                 List<CircleInfo> circleInfoListNow,
                                                 boolean isSuper,
                                                 boolean isLoop) {
        // Collects same-layer circles whose centres are closer than the smaller radius, following
        // neighbours of neighbours when isLoop is set.
        circleInfoListNow.add(circleInfo);
        if (!circleInfo.isIntersect) {
            return circleInfoListNow;
        }
        for (CircleInfo circleInfo1 : gameConfigInfo.getLayerCircleList(circleInfo.layerPosition)) {
            if (circleInfo1.isIntersect && checkIntersect(circleInfo1, circleInfo) && !circleInfoListNow.contains(circleInfo1)) {
                if (isLoop) {
                    List<CircleInfo> list = findIntersectCircle(circleInfo1, circleInfoListNow, false, true);
                    if (list != null) {
                        circleInfoListNow.addAll(list);
                    }
                } else {
                    circleInfoListNow.add(circleInfo1);
                }
            }
        }
        // If no neighbour was found the circle's isIntersect flag is turned off, so later calls
        // return at once.
        if (circleInfoListNow.size() == 1) {
            circleInfo.isIntersect = false;
        }
        Collections.sort(circleInfoListNow, (left, right) -> Integer.compare(left.id, right.id));
        return circleInfoListNow;
    }

    /**
     * Returns the circle plus every circle on visible layers whose bounding square overlaps its
     * own (scaled by 1.1052631), in drawing order for drawCircle.
     */
    private List<CircleInfo> findIntersectRect(CircleInfo circleInfo) {
        List<CircleInfo> list = new ArrayList<>();
        list.add(circleInfo);
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            if (!layerInfo.isShow) continue;
            for (CircleInfo circleInfo1 : layerInfo.values()) {
                // A circle is matched on both id and layer, since ids can repeat across layers.
                if (circleInfo1.id == circleInfo.id && circleInfo1.layerPosition == circleInfo.layerPosition) continue;
                if (checkIntersectRect(circleInfo1, circleInfo)) {
                    list.add(circleInfo1);
                }
            }
        }
        Collections.sort(list, (o1, o2) -> {
            if (o1.layerPosition > o2.layerPosition) {
                return 1;
            } else if (o1.layerPosition < o2.layerPosition) {
                return -1;
            } else {
                if (o1.isTinting && o2.isTinting) {
                    return Integer.compare(o1.id, o2.id);
                } else {
                    if (o1.groupId == groundChoose && o2.groupId == groundChoose) {
                        if (!o1.isTinting && !o2.isTinting) {
                            return Integer.compare(o1.id, o2.id);
                        } else {
                            if (!o1.isTinting) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    } else if (o1.groupId == groundChoose || o2.groupId == groundChoose) {
                        if (o1.groupId == groundChoose) {
                            if (o1.isTinting) {
                                return Integer.compare(o1.id, o2.id);
                            } else {
                                return 1;
                            }
                        } else {
                            if (o2.isTinting) {
                                return Integer.compare(o1.id, o2.id);
                            } else {
                                return -1;
                            }
                        }
                    } else {
                        return Integer.compare(o1.id, o2.id);
                    }
                }
            }
        });
        return list;
    }

    /**
     * 判断两个圆心之间的距离是否小于较小的半径
     *
     * @param circleInfo1
     * @param circleInfo2
     * @return
     */
    private boolean checkIntersect(CircleInfo circleInfo1, CircleInfo circleInfo2) {
        // Centre distance below the smaller radius, so a mere touch of the edges does not count.
        return (float) Equation.getDistanceBy2Dot(circleInfo1.x, circleInfo1.y, circleInfo2.x, circleInfo2.y) < Math.min(circleInfo1.r, circleInfo2.r);
    }

    private boolean checkIntersectRect(CircleInfo circleInfo1, CircleInfo circleInfo2) {
        float distanceX = Math.abs(circleInfo1.x - circleInfo2.x);
        float distanceY = Math.abs(circleInfo1.y - circleInfo2.y);
        // Squares sized from the inflated radii, for example radii 10 and 12 give 24.32; centres
        // 20 apart in x and 5 in y overlap.
        float distance = (circleInfo1.r + circleInfo2.r) * 1.1052631f;
        return distanceX < distance && distanceY < distance;
    }

    /**
     * 查找离当前屏幕中心最小的未染色块
     *
     * @return
     */
    private CircleInfo findClosestNullCircle(int group) {
        // Nearest untinted circle of the group to the view centre, searched from the top visible
        // layer down.
        boolean haveFind = false;
        float distance = -1;
        CircleInfo gameCircleInfo = null;
        // View centre in box units; the division by 2 is in integers before scaling.
        float x = getWidth() / 2 / scaleHome - translationX;
        float y = (viewHeight / 2) / scaleHome - translationY;
        for (int i = gameConfigInfo.values().size() - 1; i >= 0; i--) {
            LayerInfo layerInfo = gameConfigInfo.values().get(i);
            if (!layerInfo.isShow) continue;
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.groupId != group) continue;
                if (!circleInfo.isTinting) {
                    float v = (float) Equation.getDistanceBy2Dot(x, y, circleInfo.x, circleInfo.y);
                    if (distance == -1 || v < distance) {
                        distance = v;
                        gameCircleInfo = circleInfo;
                    }
                    haveFind = true;
                }
            }
            // The search stops at the first layer holding any untinted circle of the group, so a
            // closer one on a lower layer is not considered.
            if (haveFind) {
                break;
            }
        }
        return gameCircleInfo;
    }

    /**
     * 查找当前颜色组有没有完成
     *
     * @param group
     * @return
     */
    private boolean checkHaveNullByGroup(int group) {
        // True when a visible layer still has an untinted circle of the group; wrong circles count
        // as tinted here.
        if (gameConfigInfo == null) {
            return false;
        }
        boolean haveFinish = false;
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            if (!layerInfo.isShow) continue;
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.groupId != group) continue;
                if (!circleInfo.isTinting) {
                    haveFinish = true;
                    break;
                }
            }
        }
        return haveFinish;
    }

    /**
     * 选中组颜色改变
     *
     * @param group 选中组
     * @param color 颜色值
     */
    public void chooseColor(int group, int color) {
        // Order matters: set the selection, re-sort so selected untinted circles draw on top,
        // redraw the old and new groups, and only then update lastGroundChoose.
        if (gameConfigInfo == null || isError || isFinish) {
            return;
        }
        //当前材质id
        textureId = AppConstantUtil.onNoDiamondListener.onGetTextureId();
        //当前颜色
        colorChoose = color;
        //当前分组
        groundChoose = group;
        gameConfigInfo.chooseGroup = group;
        //排序
        synchronized (gameConfigInfo.values()) {
            for (LayerInfo layerInfo : gameConfigInfo.values()) {
                Collections.sort(layerInfo.values(), (o1, o2) -> {
                    if (o1.isTinting && o2.isTinting) {
                        return Integer.compare(o1.id, o2.id);
                    } else {
                        if (o1.groupId == groundChoose && o2.groupId == groundChoose) {
                            if (!o1.isTinting && !o2.isTinting) {
                                return Integer.compare(o1.id, o2.id);
                            } else {
                                if (!o1.isTinting) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        } else if (o1.groupId == groundChoose || o2.groupId == groundChoose) {
                            if (o1.groupId == groundChoose) {
                                if (o1.isTinting) {
                                    return Integer.compare(o1.id, o2.id);
                                } else {
                                    return 1;
                                }
                            } else {
                                if (o2.isTinting) {
                                    return Integer.compare(o1.id, o2.id);
                                } else {
                                    return -1;
                                }
                            }
                        } else {
                            return Integer.compare(o1.id, o2.id);
                        }
                    }
                });
            }
        }
        //重绘之前的分组和当前分组的颜色
        drawNumChanges(group);
        lastGroundChoose = groundChoose;
        if (gameViewListener != null) {
            gameViewListener.onTipChange(checkHaveNullByGroup(group));
        }
    }

    /**
     * 绘画的油漆桶出现变化
     */
    public void changeType() {
        // Texture button: group mode retextures the masked group if one is selected, otherwise the
        // selected group; single mode retextures only the masked circle.
        if (gameConfigInfo == null || isError || isFinish) {
            return;
        }
        textureId = AppConstantUtil.onNoDiamondListener.onGetTextureId();
        if (AppConstantUtil.onNoDiamondListener.isTintModel()) {
            if (tintingGround != -1) {
                List<CircleInfo> list = changeType(tintingGround, textureId);
                if (list != null && list.size() > 0) {
                    addHistory(list, textureId, null);
                }
            } else {
                List<CircleInfo> list = changeType(groundChoose, textureId);
                if (list != null && list.size() > 0) {
                    addHistory(list, textureId, null);
                }
            }
        } else {
            if (tintingCircle != null) {
                CircleInfo oldCircleInfo = new CircleInfo().copy(tintingCircle);
                tintingCircle.bgType = textureId;
                // A point entry keeps the circle's state before and after the texture change so
                // undo and redo can swap between them.
                addHistory(oldCircleInfo, new CircleInfo().copy(tintingCircle), tintingCircle);
                drawCircle(getCanvasHome(0), tintingCircle, true);
                invalidate();
            }
        }
    }

    /**
     * 变更选中颜色的材质类型
     *
     * @param group     选中颜色的分组
     * @param bgTypeNew 新的材质类型
     * @Return 增加历史记录的数据
     */
    private List<CircleInfo> changeType(int group, int bgTypeNew) {
        // Snapshots and retextures only correct circles of the group whose texture differs; the
        // returned snapshots become one group history entry, and mapGroupBg is updated even when
        // none changed.
        if (gameConfigInfo == null || isError || isFinish) {
            return null;
        }
        List<CircleInfo> circleInfoList = new ArrayList<>();
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.groupId == group && circleInfo.isTinting && !circleInfo.isError && circleInfo.bgType != bgTypeNew) {
                    circleInfoList.add(new CircleInfo().copy(circleInfo));
                    circleInfo.bgType = bgTypeNew;
                    circleInfo.isTinting = true;
                    drawCircle(getCanvasHome(0), circleInfo, true);
                }
            }
        }
        mapGroupBg.put(group, bgTypeNew);
        invalidate();
        return circleInfoList;
    }

    /**
     * 恢复成之前的材质块
     *
     * @param circleHistoryInfo
     */
    private void reChangeType(CircleHistoryInfo circleHistoryInfo) {
        // Every circle for which the history entry yields a stored copy gets its texture, tint,
        // error flag and colour back, then its preview area is redrawn.
        if (gameConfigInfo == null || isError || isFinish) {
            return;
        }
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                CircleInfo circleInfo1 = circleHistoryInfo.groupValue(circleInfo);
                if (circleInfo1 != null) {
                    circleInfo.setBgType(circleInfo1.bgType);
                    circleInfo.setTinting(circleInfo1.isTinting);
                    circleInfo.isError = circleInfo1.isError;
                    circleInfo.tintingColor = circleInfo1.tintingColor;
                    drawCircle(getCanvasHome(circleInfo.layerPosition), circleInfo, true);
                }
            }
        }
        invalidate();
    }

    /**
     * 设置回调函数
     *
     * @param gameViewListener
     */
    public void setGameViewListener(GameViewListener gameViewListener) {
        this.gameViewListener = gameViewListener;
    }

    /**
     * 添加历史记录
     *
     * @param circleInfoOld/circleInfoNew 用于保存染色前单个圆和填充后单个圆的数据
     * @param circleInfoBase              较为基础的圆(基准)
     */
    public void addHistory(CircleInfo circleInfoOld, CircleInfo circleInfoNew, CircleInfo circleInfoBase) {
        // Example: with five entries and the pointer at 2 after two undos, entries 4 and 3 are
        // removed and the new entry lands at index 3.
        if (gameConfigInfo == null || isError || isFinish) {
            return;
        }
        if (gameViewListener != null) {
            gameViewListener.onBackChange(true);//启用撤回按钮
            gameViewListener.onRedoChange(false);//恢复按钮不可用
        }
        //如果通过上方撤回按钮回到之前的操作,并且现在又进行了填充操作,则会清除之前撤回的操作,以历史记录的指针为标准删除,并将之前的撤回操作也进行删除
        for (int i = circleHistoryList.size() - 1; i > historyPosition; i--) {
            circleHistoryList.remove(i);
        }
        CircleHistoryInfo circleHistoryInfo = new CircleHistoryInfo(circleInfoOld, circleInfoNew, circleInfoBase);
        circleHistoryList.add(circleHistoryInfo);
        historyPosition = circleHistoryList.size() - 1;//历史指针定为集合中最后一个元素
    }

    /**
     * 添加历史记录
     *
     * @param circleInfoList
     * @param bgTypeNew
     * @param circleInfo     用于直接通过Undo和Redo按钮直接进行循环
     */
    public void addHistory(List<CircleInfo> circleInfoList, int bgTypeNew, CircleInfo circleInfo) {
        if (gameConfigInfo == null || isError || isFinish) {
            return;
        }
        if (gameViewListener != null) {
            gameViewListener.onBackChange(true);//启用撤回按钮
            gameViewListener.onRedoChange(false);//恢复按钮不可用
        }
        //如果通过上方撤回按钮回到之前的操作,并且现在又进行了填充操作,则会清除之前撤回的操作,以历史记录的指针为标准删除,并将之前的撤回操作也进行删除
        for (int i = circleHistoryList.size() - 1; i > historyPosition; i--) {
            circleHistoryList.remove(i);
        }
        CircleHistoryInfo circleHistoryInfo = new CircleHistoryInfo(circleInfoList, bgTypeNew);
        circleHistoryList.add(circleHistoryInfo);
        // The old and new point copies differ only in bgType; tinting calls this before changing
        // the live circle's texture, so the old copy keeps the previous one.
        if (circleInfo != null) {
            CircleInfo circleInfoNew = new CircleInfo().copy(circleInfo);
            circleInfoNew.bgType = bgTypeNew;
            CircleInfo circleInfoOld = new CircleInfo().copy(circleInfo);
            circleHistoryInfo.circleInfoNew = circleInfoNew;
            circleHistoryInfo.circleInfoOld = circleInfoOld;
            circleHistoryInfo.circleInfoBase = circleInfo;
        }
        historyPosition = circleHistoryList.size() - 1;//历史指针定为集合中最后一个元素
    }

    /**
     * 撤回
     *
     * @return 是否可回撤
     */
    public boolean undo() {
        //当该false时,不执行该方法,直接返回false
        if (gameConfigInfo == null || isError || isFinish) {
            return false;
        }
        //当指针指向的值在合法规则时,才能进行下述的相关操作
        if (historyPosition >= 0 && historyPosition < circleHistoryList.size()) {
            CircleHistoryInfo circleHistoryInfo = circleHistoryList.get(historyPosition);//通过历史指针获取对应的历史元素
            if (circleHistoryInfo.type == 0) {//点
                // copy writes the stored state into the live circle and returns it, so the live
                // circle itself goes back to its earlier state before redraw.
                CircleInfo circleInfo = circleHistoryInfo.base().copy(circleHistoryInfo.getCircleInfoOld());//首先复制一个相对空间的数据交由点本身的复制再次进行复制
                drawCircle(getCanvasHome(circleInfo.layerPosition), circleInfo, true);
                invalidate();
            } else {//面
                reChangeType(circleHistoryInfo);//修改集合中所有的面数据
            }
            if (gameViewListener != null) {
                gameViewListener.onRedoChange(true);//恢复按钮可用
            }
            historyPosition--;
        }
        boolean b = historyPosition >= 0;//当指针往前时,如果是小于0的话,则返回false
        if (gameViewListener != null) {
            gameViewListener.onBackChange(b);
        }
        return b;//当true时,表示现在可以撤回
    }

    /**
     * 恢复
     *
     * @return 是否可恢复
     */
    public boolean redo() {
        if (gameConfigInfo == null || isError || isFinish) {
            return false;
        }
        // Redo moves the pointer forward first and then applies that entry; from -1 it applies
        // entry 0.
        if (historyPosition >= -1 && historyPosition < circleHistoryList.size() - 1) {
            historyPosition++;//指针后移到要恢复的记录
            CircleHistoryInfo circleHistoryInfo = circleHistoryList.get(historyPosition);//通过指针搜索集合中的值
            if (circleHistoryInfo.type == 0) {
                CircleInfo circleInfo = circleHistoryInfo.base().copy(circleHistoryInfo.getCircleInfoNew());
                drawCircle(getCanvasHome(circleInfo.layerPosition), circleInfo, true);
                invalidate();
            } else {
                // A group entry is redone by running changeType again with the stored group and
                // texture; no new history entry is added.
                changeType(circleHistoryInfo.group, circleHistoryInfo.bgTypeNew);
            }
            if (gameViewListener != null) {
                gameViewListener.onBackChange(true);
            }
        }
        // Reports whether another entry after the new pointer can still be redone.
        boolean b = historyPosition < circleHistoryList.size() - 1;//指针已到集合末尾时,则不能再继续恢复
        if (gameViewListener != null) {
            gameViewListener.onRedoChange(b);
        }
        return b;
    }

    /**
     * 获取组的材质id
     * @param group
     * @return
     */
    public int getBgTypeByGroup(int group) {
        // Texture used by the group, falling back to the host's current texture when the group is
        // unknown or stored as -1.
        int type = -1;
        if (mapGroupBg.containsKey(group)) {
            type = mapGroupBg.get(group);
        }
        if (type == -1) {
            type = AppConstantUtil.onNoDiamondListener.onGetTextureId();
        }
        return type;
    }

    private boolean isEraser = false;//是否为橡皮模式

    /**
     * 更换橡皮模式状态
     */
    public boolean toEraser() {
        // Flips the flag and returns its new state.
        isEraser = !isEraser;
        return isEraser;
    }

    public void closeEraser() {
        isEraser = false;
    }

    /**
     * 保存游戏进度
     */
    public void saveConfig() {
        saveConfig(false);
    }

    /**
     * 保存游戏进度
     *
     * @param haveTo 必须保存
     */
    public void saveConfig(final boolean haveTo) {
        // A forced save runs at once on the caller's thread with the preview; others are throttled
        // and run on a new thread.
        if (isError) {
            return;
        }
        if (haveTo) {
            save(true);
        } else {
            long time = System.currentTimeMillis();
            //10秒内最多保存一次,距上次保存超过一分钟时同时保存预览图
            if (lastSaveTime != 0 && time - lastSaveTime <= 10000) return;
            if (time - lastSaveTime > 60000) {
                new Thread() {
                    @Override
                    public void run() {
                        save(true);
                    }
                }.start();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        save(false);
                    }
                }.start();
            }
            // Only throttled saves move lastSaveTime; forced saves do not reset the window.
            lastSaveTime = time;

        }
    }

    /**
     * 保存游戏进度
     *
     * @param saveMaxBitmap 是否同时保存预览图
     */
    private void save(boolean saveMaxBitmap) {
        // Does nothing while the level has no tinted or wrong circle.
        if (gameConfigInfo != null) {
            if (!checkChange()) return;
            if (saveMaxBitmap) {
                // Thumbnail at most 480 px wide and at most half the view, for example a 1080 view
                // and a 1944x2592 box give 480x640 at a factor of 0.247.
                int width = Math.min(getWidth() / 2, 480);
                float value = width / (float) (bitmapWidth);
                int height = (int) (bitmapHeight * (float) width / bitmapWidth);
                if (width > 0 && height > 0) {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(colorBg);
                        canvas.setDrawFilter(paintFlagsDrawFilter);
                        reDrawAll(canvas, true, value);
                        AppConstantUtil.onNoDiamondListener.onSavePreBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                    }
                }
                gameConfigInfo.textureId = textureId;
            }
            // Same lock as the sorts and redraws, so progress is counted and the config handed to
            // the host while no other thread reorders circles.
            synchronized (gameConfigInfo.values()) {
                gameConfigInfo.progress = getProgress();
                AppConstantUtil.onNoDiamondListener.onSaveGameConfig(gameConfigInfo);
            }
        }
    }


    /**
     * 消灭时释放资源
     */
    public void destroy() {
        // Stops drawing and touch, then recycles the texture, disc, digit and preview bitmaps; the
        // view cannot draw again without a new load.
        isStart = false;
        GameResTextureUtil.removeAll();
        if (mapNumBitmap != null) {
            for (Bitmap bitmap : mapNumBitmap.values()) {
                ImageUtil.recycled(bitmap);
            }
            mapNumBitmap.clear();
        }
        if (mapCircleBitmap != null) {
            for (Bitmap bitmap : mapCircleBitmap.values()) {
                ImageUtil.recycled(bitmap);
            }
            mapCircleBitmap.clear();
        }
        canvasHome = null;
        ImageUtil.recycled(bitmapHome);
    }

    public void toRootFinish() {
        if (gameConfigInfo == null) {
            return;
        }
        // Marks every circle correct with its own colour and the current texture, numbers them 0
        // to n-1, redraws the preview and runs the win checks through updateState.
        int index = 0;
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            for (CircleInfo circleInfo : layerInfo.values()) {
                circleInfo.isTinting = true;
                circleInfo.isError = false;
                circleInfo.tintingColor = circleInfo.color;
                circleInfo.bgType = textureId;
                circleInfo.position = index;
                index++;
            }
        }
        reDrawAll(getCanvasHome(0));
        updateState(groundChoose);
        invalidate();
    }

    public int[] getBgColorArray() {
        if (gameConfigInfo == null) {
            return null;
        }
        // Parses the stored JSON array of colour strings; an entry that fails to parse stays 0 in
        // the result.
        try {
            if (gameConfigInfo.bgColorArray != null) {
                JSONArray jsonArray = new JSONArray(gameConfigInfo.bgColorArray);
                int[] array = new int[jsonArray.length()];
                for (int i = 0; i < array.length; i++) {
                    try {
                        array[i] = Color.parseColor(jsonArray.getString(i));
                    } catch (Exception e) {

                    }
                }
                return array;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setColorBg(int colorBgNew) {
        if (gameConfigInfo == null) {
            return;
        }
        // Stored as #RRGGBB, so the alpha of the new colour is not kept in the config.
        colorBg = colorBgNew;
        gameConfigInfo.bgColor = "#" + toHexFromColor(colorBgNew);
        invalidate();

    }

    /**
     * Builds upper-case RRGGBB with zero padding, for example 0xFF0A1BFF gives "0A1BFF".
     */
    private static String toHexFromColor(int color) {
        StringBuilder stringBuilder = new StringBuilder();
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        if (r.length() == 1) {
            r = "0" + r;
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        r = r.toUpperCase();
        g = g.toUpperCase();
        b = b.toUpperCase();
        stringBuilder.append(r);
        stringBuilder.append(g);
        stringBuilder.append(b);
        return stringBuilder.toString();
    }

    /**
     * 设置图层显示和不显示
     *
     * @param layerPosition 层数
     * @param visibility    显示状态
     */
    public void setLayerPosition(int layerPosition, boolean visibility) {
        if (gameConfigInfo == null) {
            return;
        }
        // The whole preview is redrawn because hidden layers are left out of it, and the tip state
        // is refreshed for the new set of visible circles.
        gameConfigInfo.setShow(layerPosition, visibility);
        if (gameViewListener != null) {
            gameViewListener.onTipChange(checkHaveNullByGroup(groundChoose));
        }
        reDrawAll(getCanvasHome(layerPosition));
        invalidate();
    }

    /**
     * 获取当前颜色组未完成的
     *
     * @return
     */
    public boolean checkHaveNullByGroup() {
        return checkHaveNullByGroup(groundChoose);
    }

    public void toTinting(boolean tinting) {
        if (gameConfigInfo == null) {
            return;
        }
        // Leaving mask mode clears the selected circle and group so drawShowCircle and changeType
        // stop using them; the listener is told in every case.
        if (isTinting != tinting) {
            isTinting = tinting;
            if (!isTinting) {
                tintingLayerId = -1;
                tintingId = -1;
                tintingGround = -1;
                tintingCircle = null;
            }
            invalidate();
        }
        if (gameViewListener != null) {
            gameViewListener.onTinting(tinting);
        }
    }

    /**
     * 提示到最近的空块
     */
    public void toTip() {
        if (gameConfigInfo == null) {
            return;
        }
        // Sends the camera to the nearest untinted circle of the selected group and disables the
        // tip button afterwards.
        CircleInfo circleInfo = findClosestNullCircle(groundChoose);//查找当前最近的数字块
        if (circleInfo != null) {
            int next = circleInfo.layerPosition + 1;
            // If the layer above the target is visible, the listener gets onChangeLayer for that
            // layer before the move.
            if (next < getLayerNum() && gameConfigInfo.isShow(next)) {
                if (gameViewListener != null) {
                    gameViewListener.onChangeLayer(next, false);
                }
            }
            moveToCircle(circleInfo);//将数字块移动到中心
        }
        if (gameViewListener != null) {
            gameViewListener.onTipChange(false);//禁用提示按钮
        }
    }


    /**
     * 完成了游戏
     */
    public void finish() {
        isFinish = true;

    }

    /**
     * 重置当前位置
     */
    public void resetLocation() {
        gestureCanvasUtil.resetLocation();
    }


    public void setTintingType(boolean tintingType) {
        this.tintingType = tintingType;
    }

    public void setTouchAnimView(TouchAnimView touchAnimView) {
        this.touchAnimView = touchAnimView;
    }

    public void setImageGroupPaper(TextureChooseView imageGroupPaper) {
        this.imageGroupPaper = imageGroupPaper;
    }

    public void setGameAnimView(GameAnimView gameAnimView) {
        this.gameAnimView = gameAnimView;
    }

    /**
     * Turns gesture helper callbacks into zoom state and tinting calls.
     */
    private class GestureListener extends OnGestureCanvasListener {

        // 回调数据(更新UI)
        @Override
        public void onUpdateValue(float translateX, float translateY, float scale) {
            // The helper reports offsets in pixels; they are stored in box units by dividing by
            // the zoom, and the animation views get the same values.
            translationX = translateX / scale;
            translationY = translateY / scale;
            scaleHome = scale;
            if (touchAnimView != null) {
                touchAnimView.parameter(translationX, translationY, scaleHome);
            }
            if (gameAnimView != null) {
                gameAnimView.parameter(translationX, translationY, scaleHome);
            }
            // The listener and invalidate are called only on the main thread; on other threads
            // only the fields change.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (gameViewListener != null) {
                    gameViewListener.onScale(scaleHome, scaleBase);
                }
                invalidate();
            }
        }

        // 用户松手
        @Override
        public void onTouchUp(int gesture) {
            // End of a gesture: the per-gesture circle key and paint mode are reset, and animation
            // resumes.
            super.onTouchUp(gesture);
            if (gameAnimView != null) {
                gameAnimView.setStop(false);
            }
            lastTouchId = -1;
            tintingPaintType = -1;
            if (gameViewListener != null) {
                gameViewListener.onTipChange(checkHaveNullByGroup(groundChoose));
            }
        }

        // 单击事件响应
        @Override
        public void onDown(float x, float y) {
            // A tap starts a fresh gesture state and treats the touch as a discrete press, which
            // allows corrections and mask selection.
            super.onDown(x, y);
            isDown = true;
            lastTouchId = -1;
            tintingPaintType = -1;
            tinting(x, y);
        }

        // 推手（惯性）事件完成
        @Override
        public void onFlingEnd(int gesture) {
            super.onFlingEnd(gesture);
            if (gameAnimView != null) {
                gameAnimView.setStop(false);
            }
        }

        // 长按事件响应
        @Override
        public void onDownLong(float x, float y) {
            // A long press vibrates for 10 ms and then acts like a tap, with the tip state
            // refreshed afterwards.
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(10);
            }
            isDown = true;
            lastTouchId = -1;
            tintingPaintType = -1;
            tinting(x, y);
            if (gameViewListener != null) {
                gameViewListener.onTipChange(checkHaveNullByGroup(groundChoose));
            }
        }

        /**
         * Dragging paints along the path with isDown false, so only paint-mode painting and
         * wrong-circle clearing happen, with no texture changes or selection.
         */
        @Override
        public void onDrag(float newCenterX, float newCenterY, float currentX, float currentY, float downX, float downY) {
            isDown = false;
            tinting(newCenterX, newCenterY);
        }

        /**
         * Moving with one finger or pinching pauses the animation view until the touch or fling
         * ends.
         */
        @Override
        public void onSingleMove(float x, float y, float newCenterX, float newCenterY) {
            super.onSingleMove(x, y, newCenterX, newCenterY);
            if (gameAnimView != null) {
                gameAnimView.setStop(true);
            }
        }

        @Override
        public void onPointerScale(float centerX, float centerY, float newCenterX, float newCenterY, float scaleCurrent, float linkSize) {
            super.onPointerScale(centerX, centerY, newCenterX, newCenterY, scaleCurrent, linkSize);
            if (gameAnimView != null) {
                gameAnimView.setStop(true);
            }
        }

    }

    public int getColorBg() {
        return colorBg;
    }

    /**
     * Returns the selected group id, not its index in the colour list.
     */
    public int getChooseGroup() {
        return groundChoose;
    }

    public int getChooseColor() {
        return colorChoose;
    }

    public boolean isTinting() {
        return isTinting;
    }

    public boolean isShow(int i) {
        if (gameConfigInfo == null) {
            return false;
        }
        return gameConfigInfo.isShow(i);
    }

    /**
     * Returns 0 before a config is loaded.
     */
    public int getLayerNum() {
        if (gameConfigInfo == null) {
            return 0;
        }
        return gameConfigInfo.values().size();
    }

    public boolean isError() {
        return isError;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // Runs once, at the first layout with a real size: the level loads on a worker thread and
        // the UI thread is updated afterwards.
        if (width != 0 && height != 0 && !isInitCanvas) {
            isInitCanvas = true;
            viewWidth = width;
            viewHeight = height;
            new Thread() {
                @Override
                public void run() {
                    initData();
                    // The animation view is given the background and config on the worker thread,
                    // before isStart is set.
                    if (gameAnimView != null) {
                        gameAnimView.setColorBg(colorBg);
                        gameAnimView.init(gameConfigInfo);
                    }
                    // Listener calls and isStart are posted to the UI thread, so drawing and touch
                    // begin only after loading has finished.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (gameViewListener != null) {
                                gameViewListener.onBgColorChange(colorBg != 0xFFFFFFFF);
                            }
                            if (gameViewListener != null) {
                                gameViewListener.onTipChange(checkHaveNullByGroup(groundChoose));
                            }
                            isStart = true;
                            invalidate();
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * Canvas whose drawPath turns anti-aliasing off and sets a 2 px stroke on the given paint
     * before drawing; the change stays on that paint.
     */
    private class CanvasBase extends Canvas {
        CanvasBase(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paint.setAntiAlias(false);
            paint.setStrokeWidth(2);
            super.drawPath(path, paint);
        }
    }

}
