/*
 * Runs batch jobs over the SVG files in a folder on external storage, where the folder is typed
 * into a text field and each button starts one job. Most jobs use a two-level scheme. A walker
 * thread visits the folder tree and starts one worker thread per visible .svg file, and isLock
 * holds the walker back while too many workers are running. Each worker writes its output into a
 * named subfolder (svg-json, great-svg, bad-svg and others) inside the source file's own folder,
 * and skips files whose output already exists. Workers share the LOCK counter, which a walker
 * raises and the UI thread lowers; when it reaches zero, a media scan is requested and the busy
 * view is hidden. Some jobs, such as deleteMoreThan, setPathCountToFileName and
 * modeCreateStuImage, run every file in turn on a single thread instead.
 */
package com.zaldelia.svg.factory.factory;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.svg.factory.R;
import com.zaldelia.svg.factory.constant.GameConstants;
import com.zaldelia.svg.factory.factory.svg.SimpleParserSvg;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.CalUtil;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.svg.factory.utils.svg.paint.PaintSvgParerUtil;
import com.zaldelia.svg.factory.utils.svg.paint.StreamParerUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.FilePathUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.PermissionUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ThumbnailUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 处理sat图片素材的工具类
 */
public class PolyMaterialActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String SRC_IMAGE_DIR = "image";
    private static final float DISTANCE = 0.5f;

    /**
     * Each output folder name is joined to the relative path of the source file's folder, so the
     * results land in a subfolder beside the sources instead of in one central place.
     */
    private static final String SVG_JSON_FILE_NAME = "svg-json";
    private static final String SVG_GREAT_FILE_NAME = "great-svg";
    private static final String SVG_BAD_FILE_NAME = "bad-svg";
    private static final String SVG_PAINT_FILE_NAME = "svg-paint";
    private static final String SVG_COUNTFILE_NAME = "svg-count";
    /**
     * The leading space is part of the folder name; the " overlap-svg" literal used in the
     * walkers' filter lists is the same string.
     */
    private static final String SVG_OVERLAP = " overlap-svg";
    private View view;
    private EditText mEtPath;
    private EditText mEtWidth;
    private EditText mEtHeight;
    private EditText mEtFlag;
    private Context mContext;
    /**
     * Holds the number of worker threads started but not yet finished. A walker thread increments
     * it before starting a worker, and the worker's completion code decrements it on the UI
     * thread. When it reaches zero, the finishing worker requests a media scan and hides the busy
     * view.
     */
    private final AtomicInteger LOCK = new AtomicInteger();
    /**
     * count and delete are running totals for the deleteMoreThan and deleteGradient passes.
     * Nothing in this class resets them, so the logged totals add up across passes run in one
     * activity instance.
     */
    private int count = 0;
    private int delete = 0;
    /**
     * ScreenUtils.init runs here, before any button can be pressed, because checkDotTextSvg and
     * checkDotDistanceSvg later size their bitmaps from the screen dimensions. Storage permissions
     * are requested last, with request code 1000.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_lowpoly_material);
        ScreenUtils.init(this);
        findView();
        initData();
        initListener();
        PermissionUtil.checkPermission(mContext,1000, READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE);
    }

    private void findView(){
        view = findViewById(R.id.view);
        mEtPath = findViewById(R.id.ed);
        mEtWidth = findViewById(R.id.et_width);
        mEtHeight = findViewById(R.id.et_height);
        mEtFlag = findViewById(R.id.et_flag);
    }

    private void initData(){
    }
    /**
     * All nine buttons share this activity as their listener, so onClick picks the job by view id.
     */
    private void initListener(){
        findViewById(R.id.tv_svg_paint).setOnClickListener(this);
        findViewById(R.id.tv_stu).setOnClickListener(this);
        findViewById(R.id.tv_svg_json).setOnClickListener(this);
        findViewById(R.id.tv_svg_lopoly).setOnClickListener(this);
        findViewById(R.id.tv_svg_overlap).setOnClickListener(this);
        findViewById(R.id.tv_svg_stream).setOnClickListener(this);
        findViewById(R.id.tv_svg_inpoly).setOnClickListener(this);
        findViewById(R.id.tv_dot_json).setOnClickListener(this);
        findViewById(R.id.tv_dot_check).setOnClickListener(this);
    }

    /**
     * Each branch reads the folder path, turns it into an absolute path, shows the busy view and
     * starts a background job. The busy view stays up until that job hides it, and while it is
     * visible onKeyDown swallows every key.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_svg_paint) {
            String srcPath = mEtPath.getText().toString();
            String flag = mEtFlag.getText().toString();
            if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(flag)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            // The typed path is treated as relative to external storage and is resolved before any
            // thread starts.
            String absFilePath = getAbsFilePath(srcPath);
             // Non-numeric flag text shows a toast instead of starting the pass.
             int maxflag;
             try {
                 maxflag = Integer.valueOf(flag);
             } catch (NumberFormatException e) {
                 Toast.makeText(mContext, "请输入正确的数字", Toast.LENGTH_LONG).show();
                 return;
             }
            // The busy view is shown before the job starts because the job hides it from another
            // thread, possibly very soon after.
            setAnimVis(true);
             deleteMoreThan(maxflag,absFilePath);
        } else if (id == R.id.tv_svg_lopoly) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
            // The lopoly and inpoly buttons run the same pass; only the type passed to
            // createIosSvgToFile differs, 1 here and 2 below.
            createPolySvg(1,absFilePath);
        }else if (id == R.id.tv_svg_inpoly) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
            createPolySvg(2,absFilePath);
        }else if (id == R.id.tv_dot_check) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
            checkDotSvg(2,absFilePath);
        }else if (id == R.id.tv_dot_json) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
            createAndroidDotSvg(2,absFilePath);
        }else if (id == R.id.tv_svg_json) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
            createAndroidPolySvg(1,absFilePath);
        }else if (id == R.id.tv_svg_stream) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
           setPathCountToFileName(absFilePath);
        }else if (id == R.id.tv_svg_overlap) {
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(mContext, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                return;
            }
            String absFilePath = getAbsFilePath(srcPath);
            setAnimVis(true);
           createRotaSvg(absFilePath);
        }else if (id == R.id.tv_stu) {
            // Unlike the other branches, an empty path here returns without showing a toast.
            String srcPath = mEtPath.getText().toString();
            if (TextUtils.isEmpty(srcPath)) {
                return;
            }
            String widthStr = mEtWidth.getText().toString();
            String heightStr = mEtHeight.getText().toString();
            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                Toast.makeText(mContext, "请输入正确的宽高", Toast.LENGTH_LONG).show();
                return;
            }
            // Any exception, whether from parsing the width and height or from starting the job,
            // falls through to the toast below; the return after a successful start skips it.
            try {
                int width = Integer.valueOf(widthStr.trim());
                int height = Integer.valueOf(heightStr.trim());
                String absFilePath = getAbsFilePath(srcPath);
                setAnimVis(true);
                String flag = mEtFlag.getText().toString();
                modeCreateStuImage(absFilePath,flag,width,height);
                return;
            } catch (Exception e) {
            }
            Toast.makeText(mContext, "请输入正确的宽高", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The busy view doubles as the "job running" flag that onKeyDown checks.
     */
    private void setAnimVis(boolean isVisible){
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after a folder walk: when it started no worker (an empty folder), no worker will
     * hide the busy view, so it is hidden here.
     */
    private void hideAnimIfNoWorker(){
        // This is posted to the UI thread because workers also decrement LOCK there, so the check
        // is ordered against those decrements. If the walk started no worker, the count stays zero
        // and the view is hidden here.
        runOnUiThread(()->{
            if (LOCK.get() == 0) {
                setAnimVis(false);
            }
        });
    }

    // 过滤有重复点路径的文件

    private void overlapSvg(int type ,String dirPath){
        // Overlap filtering runs at most 10 workers at once. This walker does not call
        // hideAnimIfNoWorker, so the busy view is hidden only when a worker brings LOCK back to
        // zero.
        new Thread(()->{
            String[] filterFiles = {SVG_OVERLAP,SVG_BAD_FILE_NAME};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    // Blocks this walker thread until fewer than 10 workers are running.
                    if (isLock(10)){
                        return;
                    }
                    // The counter is incremented before the worker starts, so it cannot reach zero
                    // while a worker is still pending.
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        filterOverlapSvg(type ,dirPath,file);

                    }).start();
                }
            },filterFiles);
        }).start();
    }

    private void filterOverlapSvg(int type ,String dirPath,File file)  {
        // The overlap subfolder is built inside the source file's folder and keeps the source file
        // name.
        String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_OVERLAP;
        targetPath = getAbsFilePath(targetPath);
        targetPath += File.separator + file.getName();
        SvgParserUtils.filterOverlapSvg(file.getPath(), targetPath);
        runOnUiThread(()->{
            // Runs on the UI thread, so decrements and the zero check never interleave with
            // hideAnimIfNoWorker.
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                // Asks the media scanner to pick up new files under the root folder of the pass.
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
   }

    private String getAbsFilePath(String dirPath){
        return FilePathUtils.getExternalStorageDirectory(dirPath);
    }

    /**
     * Strips the external storage root so the result can be passed back through getAbsFilePath.
     * For example, root + "/a/b" becomes "a/b" after the root is removed and the leading separator
     * is dropped.
     */
    private String getParentDirPath(String dirPath){
        String result = dirPath.replace(Environment.getExternalStorageDirectory().getPath(), "");
        if (result.startsWith(File.separator)) {
            result = result.replaceFirst(File.separator,"");
        }
        return result;
    }

    /**
     * Renders one PNG per file chosen by FileUtils.selectDirFile with the svg-json name, all on
     * this single thread with no LOCK use. Each file is read as JSON holding boxSize, version and
     * svg. boxSize is turned into a viewBox, a matrix is built that fits it into width×height, and
     * the paths are parsed through that matrix before being drawn by createSvgStuImage.
     */
    private void modeCreateStuImage(String dirPath,String flag,int width,int height){
        new Thread(()->{
            FileUtils.selectDirFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        // The output goes to a "sat_image_<width>-<height>" folder inside the
                        // source's folder. For example, 1024 and 768 give "sat_image_1024-768".
                        String parentPath = getParentDirPath(file.getParent()) + File.separator + "sat_image_" + width + "-" + height;
                        String absFilePath = getAbsFilePath(parentPath);
                        String json = FileUtils.readFile(file.getPath());
                        JSONObject jsonObject = new JSONObject(json);
                        String boxSize = jsonObject.getString("boxSize");
                        float[] viewBox = SvgParserUtils.jsonToBoxSize(boxSize,width,height);
                        Matrix matrix = new Matrix();
                        MatrixUtils.setAdapterMatrix(matrix,viewBox,width,height);

                        int version = jsonObject.getInt("version");
                        String json1 = jsonObject.getString("svg");
                        Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(version,json1,matrix);
                        // A flag of "a" and the file x.svg give a_x.png; an empty flag gives
                        // x.png.
                        String prefix = TextUtils.isEmpty(flag) ? "" : flag + "_";
                        String outPath = absFilePath + File.separator + prefix + file.getName().replace(".svg", ".png");
                        // A copy of the map values is passed because createSvgStuImage clears the
                        // list it receives.
                        createSvgStuImage(new ArrayList<>(map.values()),matrix,width,height, outPath);
                    } catch (Exception e) {
                        // A failure in one file is logged, and the walk goes on to the next file.
                        LogUtils.err("modeCreateStuImage",e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, SVG_JSON_FILE_NAME);
            // Only one media scan is requested, and the busy view is hidden only after the whole
            // walk ends.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(dirPath))));
            runOnUiThread(()->{
                setAnimVis(false);
            });
        }).start();
    }

    /**
     * Draws every path as a round-capped black outline of width 3 on a transparent ARGB bitmap.
     * Some of the paths are also filled first with their gradient, converted to grayscale, so the
     * outline sits on top of the fill. The result is written as a PNG at quality 100, then the
     * bitmap is recycled.
     */
    private void createSvgStuImage(List<SvgBaseBean> allSvgPath, Matrix matrix, int w, int h,
                                   String targetPath) {
        Bitmap bg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(bg);
        Paint svgImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        svgImagePaint.setStrokeCap(Paint.Cap.ROUND);
        svgImagePaint.setStrokeJoin(Paint.Join.ROUND);
        svgImagePaint.setFilterBitmap(true);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
        // whatever flags the paint carries.
        imageCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        svgImagePaint.setStyle(Paint.Style.FILL);
        svgImagePaint.setStrokeWidth(3);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the gradient fill into grayscale.
        colorMatrix.setSaturation(0);
        float factor;
        float selectScale;
        // Fewer paths get a larger share filled. The shares are 0.4 below 50 paths, 0.3 below 100,
        // and 0.2 from 100 up. factor is 1 in every branch.
        if (allSvgPath.size() < 50) {
            factor = 1f;
            selectScale = 0.4f;
        } else if (allSvgPath.size() < 100) {
            factor = 1f;
            selectScale = 0.3f;
        } else {
            factor = 1f;
            selectScale = 0.2f;
        }
        // The result is the spacing between filled paths, that is 1/(selectScale·factor) cut down
        // to an int. For example, 40 paths give 40/(40·0.4)=2.5→2, so every second path is filled.
        // 80 paths give 3, and 200 paths give 5.
        int selectEveryXSize = (int) (allSvgPath.size()  / (allSvgPath.size()  * selectScale * factor));
        int size = 0;
        for (SvgBaseBean baseBean : allSvgPath) {
            // The first path (size 0) is always filled, followed by every selectEveryXSize-th path
            // after it.
            if (size % selectEveryXSize == 0) {
                svgImagePaint.setStyle(Paint.Style.FILL);
                svgImagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                DrawGradientUtils.setPaintShader(matrix, svgImagePaint, baseBean.getBaseGradient(), 91);
                imageCanvas.drawPath(baseBean.getPath(), svgImagePaint);
            }
            size = size + 1;
            // The filter and shader are cleared and the style is set to stroke, so the outline is
            // plain black whether or not a fill was drawn just before.
            svgImagePaint.setColorFilter(null);
            svgImagePaint.setShader(null);
            svgImagePaint.setStyle(Paint.Style.STROKE);
            svgImagePaint.setColor(Color.BLACK);
            imageCanvas.drawPath(baseBean.getPath(), svgImagePaint);
        }
        ThumbnailUtil.conversionFile(
                bg,
                Bitmap.CompressFormat.PNG,
                100,
                targetPath);
        bg.recycle();
        // The caller's list is emptied so the parsed paths can be released once drawing is done.
        allSvgPath.clear();
    }


    /**
     * Deletes each .svg under dirPath whose parsed path count is above maxflag, on one thread. A
     * file that throws while being opened or parsed is deleted as well. Files with zero paths are
     * only logged.
     */
    private void deleteMoreThan(int maxflag,String dirPath) {
        new Thread(()->{
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(
                                new File(file.getPath()));
                        // The files are parsed at a 500×500 size; only the number of returned
                        // paths is used here.
                        List<SvgBaseBean> list = SimpleParserSvg.INSTANCE.parserPaintSvg(fileInputStream,
                                500,
                                500);
                        count++;
                        // For example, with maxflag 100, a file with 101 paths is deleted and a
                        // file with exactly 100 is kept.
                        if (list.size() > maxflag) {
                            delete++;
                            boolean result = new File(file.getPath()).delete();
                            LogUtils.err("result",result,list.size(),file.getName());
                        }else if (list.size() == 0) {
                            LogUtils.err("result == 0 ",file.getName());
                        }
                    } catch (Exception e) {
                        boolean result = new File(file.getPath()).delete();
                        LogUtils.err("deleteMoreThan",result,file.getName(),e.getMessage());
                    }
                }
            });
            // Logs the files seen, the files deleted, and the files kept.
            LogUtils.err("count",count,delete,count-delete);
            runOnUiThread(()->{
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            });
        }).start();


    }

    /**
     * Deletes each .svg that holds at least one path whose gradient mode is not 0, which leaves
     * only files in which every path has mode 0.
     */
    private void deleteGradient(String dirPath) {
        new Thread(()->{
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(
                                new File(file.getPath()));
                        List<SvgBaseBean> list = SimpleParserSvg.INSTANCE.parserPaintSvg(fileInputStream,
                                500,
                                500);
                        count++;
                        for (SvgBaseBean baseBean : list) {
                            // After the first matching path the file is deleted, and the return
                            // leaves only this file's callback, so the walk goes on.
                            if (baseBean.getBaseGradient().getMode() != 0) {
                                delete++;
                                boolean result = new File(file.getPath()).delete();
                                LogUtils.err("result",result,list.size(),file.getName());
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.err("deleteGradient",file.getName(),e.getMessage());
                    }
                }
            });
            LogUtils.err("count",count,delete,count-delete);
            runOnUiThread(()->{
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            });
        }).start();


    }
    // 设置文件名包含路径信息
    private void setPathCountToFileName(String dirPath) {
        // Copies each .svg into one svg-count folder at the root of the pass, renaming it by its
        // parsed path count. Folders already listed in filterFiles are handed to the walk as its
        // filter list.
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_GREAT_FILE_NAME,SVG_BAD_FILE_NAME,SVG_OVERLAP,SVG_COUNTFILE_NAME};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    try {
                        // Unlike the per-folder outputs, this target sits directly under dirPath,
                        // so files from every subfolder meet in one place.
                        String targetDir = dirPath + File.separator + SVG_COUNTFILE_NAME;
                        InputStream inputStream = new FileInputStream(new File(file.getPath()));
                        List<SvgBaseBean> allSvgPath = SimpleParserSvg.INSTANCE.parserPaintSvg(inputStream,
                                500,
                                500);
                        // Picks the first free name. For a file with 12 paths, the first copy is
                        // Poly_12_.svg, the next Poly_12_1.svg, and so on up to Poly_12_999.svg.
                        // If all 1000 names are taken, nothing is copied.
                        for (int i = 0; i < 1000; i++) {
                            String flag = i == 0 ? "" : String.valueOf(i);
                            String targetPath = targetDir + File.separator + "Poly_" + allSvgPath.size()+"_"+flag + ".svg";
                            File targetFile = new File(targetPath);
                            if (!targetFile.exists()) {
                                FileUtils.copyFile(mContext,file.getPath(),targetPath,true,false);
                                break;
                            }
                        }
                        inputStream.close();
                    } catch (Exception e) {
                        LogUtils.err("setPathCountToFileName",file.getName(),e.getMessage());
                    }

                    // A scan is requested and the busy view is hidden after each file. The post
                    // after the walk also hides it when no .svg was found.
                    runOnUiThread(()->{
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                        setAnimVis(false);
                    });
                }
            },filterFiles);
            runOnUiThread(()->{
                setAnimVis(false);
            });
        }).start();
    }
    /**
     * Converts each .svg to JSON without text through createRotaJsonSvg (type 2), with at most 10
     * workers at once.
     */
    private void createRotaSvg(String dirPath){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_GREAT_FILE_NAME,SVG_BAD_FILE_NAME, " overlap-svg"};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(10)){
                        return;
                    }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        createRotaJsonSvg(2,dirPath,file);
                    }).start();
                }
            },filterFiles);
            // Covers an empty walk; otherwise the last worker hides the busy view.
            hideAnimIfNoWorker();
        }).start();
    }

    /**
     * Dot-text checks allow up to 50 workers at once and run checkDotTextSvg with the given type.
     */
    private void checkDotSvg(int type,String dirPath){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_GREAT_FILE_NAME,SVG_BAD_FILE_NAME, " overlap-svg"};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(50)){
                        return;
                    }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        checkDotTextSvg(type,dirPath,file);
                    }).start();
                }
            },filterFiles);
            hideAnimIfNoWorker();
        }).start();
    }

    /**
     * Checks where the dot numbers are placed. A temporary dot JSON is generated, parsed and
     * deleted. Valid dots are collected and drawn in a square bitmap, with each dot's number at
     * its text position. A PNG goes to bad-svg only if some text position is marked missing.
     */
    private void checkDotTextSvg(int type,String dirPath,File file) {
        try {
            String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_JSON_FILE_NAME;
            targetPath = getAbsFilePath(targetPath);
            targetPath += File.separator + file.getName();
            String errPath = getParentDirPath(file.getParent()) + File.separator + SVG_BAD_FILE_NAME;
            errPath = getAbsFilePath(errPath);
            errPath += File.separator + file.getName().replace(".svg",".png");
            // An old error image from an earlier run is removed first, so bad-svg reflects only
            // this run.
            if (new File(errPath).exists()) {
                new File(errPath).delete();
            }
            // If a real svg-json output already exists, the file is skipped, so the check never
            // overwrites or deletes converted output.
            if (!new File(targetPath).exists()) {
                ArrayList<String> errList = new ArrayList<>();
                // The last argument is true here, while the conversion passes pass false; the
                // resulting JSON must contain dot_text.
                SvgParserUtils.createAndroidDotSvgToFile(type,file.getPath(),targetPath,errList,true);
                Map<Integer, SvgBaseBean> svgMap = SvgParserUtils.parserSvg(targetPath);
                String json = FileUtils.readFile(targetPath);
                // The temporary JSON is deleted right after it is read. A rerun therefore checks
                // the file again.
                new File(targetPath).delete();
                JSONObject jsonObject = new JSONObject(json);
                String boxSize = jsonObject.getString("boxSize");
                // boxSize is resolved against a 2048×2048 reference size.
                float[] viewBox = SvgParserUtils.jsonToBoxSize(boxSize,2048f,2048f);
                String text = jsonObject.getString("dot_text");
                float[] floats1 = SvgParserUtils.jsonToDotTextArr(text);

                List<Float> dotList = new ArrayList<>();
                for (SvgBaseBean value : svgMap.values()) {
                    // A bean counts as a dot only if it has more than one coordinate pair and its
                    // default color is neither of the two UN_POINT colors. Its coordinates are
                    // appended as x,y pairs.
                    if (value.getSvgParserPoints().length > 2) {
                        if (value.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR()
                                && value.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()) {
                            float[] svgParserPoints = value.getSvgParserPoints();
                            float[] clone = svgParserPoints.clone();
                            // 记录有效虚拟点
                            for (float v : clone) {
                                dotList.add(v);
                            }
                        }
                    }
                }

                float screenWidth = ScreenUtils.getScreenWidth();
                float screenHeight = ScreenUtils.getScreenHeight();
                // The bitmap is a square whose side is the shorter screen edge, and the matrix
                // fits the viewBox into that square.
                float minScreenSize = Math.min(screenWidth, screenHeight);
                Matrix matrix = new Matrix();
                MatrixUtils.setAdapterMatrix(matrix, viewBox, minScreenSize, minScreenSize);

                boolean isError = false;
                // Both sizes shrink by 0.75 for each step of getSizeScale, based on the dot count.
                // For example, a scale of 2 gives 0.5625·24=13.5 for the radius and 0.5625·40=22.5
                // for the text size.
                float radius = (float) (Math.pow(0.75,GameConstants.INSTANCE.getSizeScale(dotList.size() / 2)) * 24.0);
                float dotTextSize = (float) (Math.pow(0.75,GameConstants.INSTANCE.getSizeScale(dotList.size() / 2)) * 40.0);
                List<PointF> points = new ArrayList<>();
                // The flat list [x0,y0,x1,y1,…] becomes one PointF per dot.
                for (int i = 0; i < dotList.size(); i = i + 2) {
                    PointF pointF = new PointF(dotList.get(i),dotList.get(i + 1));
                    points.add(pointF);
                }
                int bitmapSize = (int) minScreenSize;
                Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                Paint testPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                testPointPaint.setStyle(Paint.Style.FILL);
                testPointPaint.setStrokeCap(Paint.Cap.ROUND);
                testPointPaint.setColor(Color.BLACK);
                testPointPaint.setStrokeWidth(50);

                TextPaint testTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                testTextPaint.setTextSize(dotTextSize);
                testTextPaint.setTextAlign(Paint.Align.CENTER);
                testTextPaint.setStrokeCap(Paint.Cap.ROUND);
                testTextPaint.setColor(Color.GREEN);
                testTextPaint.setStrokeWidth(radius * 1.5f);

                canvas.save();
                // Points and text are drawn in viewBox coordinates through the matrix. The save
                // and restore pair keeps the matrix from lasting beyond this drawing.
                canvas.concat(matrix);

                for (int i = 0; i < floats1.length / 2; i++) {
                    // A pair where both values equal Float.MIN_VALUE marks a dot with no text
                    // position. That dot is drawn red, no number is drawn, and the file is
                    // flagged.
                    if (floats1[i * 2] == Float.MIN_VALUE && floats1[i * 2 + 1] == Float.MIN_VALUE) {
                        isError = true;
                        testPointPaint.setColor(Color.RED);
                    } else {
                        testPointPaint.setColor(Color.BLACK);
                        // Numbers start at 1, so text pair i is labeled i+1.
                        canvas.drawText(String.valueOf(i + 1),floats1[i * 2] ,floats1[i * 2 + 1] ,testTextPaint);
                    }
                    // Dot i is matched to text pair i by index. It is drawn red or black according
                    // to the branch above.
                    canvas.drawPoint(points.get(i).x,points.get(i).y,testPointPaint);
                }
                canvas.restore();
                // Only files with at least one missing text position produce an image; correct
                // files leave nothing in bad-svg.
                if (isError) {
                    ThumbnailUtil.conversionFile(
                            bitmap,
                            Bitmap.CompressFormat.PNG,
                            100,
                            errPath);
                    LogUtils.err("字体位置异常:", file.getName(), dotList.size() / 2);

                }
                BitmapUtils.recycle(bitmap);

            }
        }catch (Exception e) {
            LogUtils.err("checkDotSvg",type,file.getName(),e.getMessage());
        }
        // This runs after the try block, so a failed file still decrements the counter; otherwise
        // the counter could not return to zero.
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }

    /**
     * Finds dots that lie too close together. The temporary dot JSON is generated, parsed and
     * deleted. The dots are mapped to screen space with an extra scale about the center, and every
     * pair is compared against a minimum distance. If any pair is too close, a PNG is written to
     * bad-svg with those dots in red and the rest in blue.
     */
    private void checkDotDistanceSvg(int type,String dirPath,File file) {
        try {
            String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_JSON_FILE_NAME;
            targetPath = getAbsFilePath(targetPath);
            targetPath += File.separator + file.getName();
            String errPath = getParentDirPath(file.getParent()) + File.separator + SVG_BAD_FILE_NAME;
            errPath = getAbsFilePath(errPath);
            errPath += File.separator + file.getName().replace(".svg",".png");
            if (new File(errPath).exists()) {
                new File(errPath).delete();
            }
            if (!new File(targetPath).exists()) {
                ArrayList<String> errList = new ArrayList<>();
                SvgParserUtils.createAndroidDotSvgToFile(type,file.getPath(),targetPath,errList,false);
                Map<Integer, SvgBaseBean> svgMap = SvgParserUtils.parserSvg(targetPath);
                String json = FileUtils.readFile(targetPath);

                JSONObject jsonObject = new JSONObject(json);
                String boxSize = jsonObject.getString("boxSize");
                float[] viewBox = SvgParserUtils.jsonToBoxSize(boxSize,2048f,2048f);
                new File(targetPath).delete();

                List<Float> dotList = new ArrayList<>();
                for (SvgBaseBean value : svgMap.values()) {
                    if (value.getSvgParserPoints().length > 2) {
                        if (value.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR()
                                && value.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()) {
                            float[] svgParserPoints = value.getSvgParserPoints();
                            float[] clone = svgParserPoints.clone();
                                // 记录有效点
                                for (float v : clone) {
                                    dotList.add(v);
                                }
                        }
                    }

                }

                float screenWidth = ScreenUtils.getScreenWidth();
                float screenHeight = ScreenUtils.getScreenHeight();
                float minScreenSize = Math.min(screenWidth, screenHeight);
                // The extra scale comes from the number of dots and is applied on top of the
                // fitted matrix.
                float scale = GameConstants.INSTANCE.getSvgScale(dotList.size() / 2);
                Matrix matrix = new Matrix();
                    MatrixUtils.setAdapterMatrix(matrix, viewBox, minScreenSize, minScreenSize);
                // Value 0 of the matrix is its x scale; it converts the radius into screen pixels
                // for the threshold below.
                float matrixValue0 = MatrixUtils.getMatrixValue(matrix, 0);
                int flagCount = dotList.size() / 2;
                float v = (float) (24 * Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(flagCount)));
                int size1 = dotList.size();
                float[] ponts = new float[size1];
                for (int i = 0; i < dotList.size(); i++) {
                    ponts[i] = dotList.get(i);
                }
                // Scaling about the square's center keeps the dots centered while they are spread
                // or shrunk.
                matrix.postScale(scale,scale,minScreenSize / 2,minScreenSize / 2);
                matrix.mapPoints(ponts);
                List<PointF> points = new ArrayList<>();
                for (int i = 0; i < ponts.length; i = i + 2) {
                    PointF pointF = new PointF(ponts[i],ponts[i + 1]);
                    points.add(pointF);
                }
                // For example, an x scale of 0.5, v of 18 and scale of 1.2 give 0.5·18·1.2·1.5 =
                // 16.2 pixels. Any two dots closer than that are flagged.
                float distance = matrixValue0 * v * scale * 1.5f;
                List<PointF> errPoints = new ArrayList<>();
                // Each unordered pair is checked once, because j starts at i+1. The contains
                // checks keep each flagged point in the list only once.
                for (int i = 0; i < points.size(); i++) {
                    int j = i + 1;
                    while (j < points.size()) {
                        // 小于最小可接受距离(两点距离很近)
                        if (CalUtil.INSTANCE.getDistance(points.get(i), points.get(j)) < distance) {
                            if (!errPoints.contains(points.get(i))) {
                                errPoints.add(points.get(i));
                            }
                            if (!errPoints.contains(points.get(j))) {
                                errPoints.add(points.get(j));
                            }
                        }
                        j = j + 1;
                    }
                }
                if (errPoints.size() > 0) {
                    int bitmapSize = (int) minScreenSize;
                    Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    Paint testPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    testPointPaint.setStyle(Paint.Style.FILL);
                    testPointPaint.setStrokeCap(Paint.Cap.ROUND);
                    testPointPaint.setStrokeWidth(50);
                    // setScale replaces the whole matrix. The points are already in screen space,
                    // so only the inverse of the extra scale is applied to draw them.
                    matrix.setScale(1f / scale,1f / scale, minScreenSize / 2,minScreenSize / 2);
                    canvas.concat(matrix);

                    for (PointF point : points) {
                        if (errPoints.contains(point)) {
                            testPointPaint.setColor(Color.RED);
                        } else {
                            testPointPaint.setColor(Color.BLUE);
                        }
                        canvas.drawPoint(point.x,point.y,testPointPaint);
                    }
                    ThumbnailUtil.conversionFile(
                            bitmap,
                            Bitmap.CompressFormat.PNG,
                            100,
                            errPath);
                    BitmapUtils.recycle(bitmap);
                    LogUtils.err("错误日志输出结果:", errPoints.size(),file.getName(), dotList.size() / 2);

                }
            }
        }catch (Exception e) {
            LogUtils.err("checkDotSvg",type,file.getName(),e.getMessage());
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }

    /**
     * Dot JSON conversion allows up to 50 workers at once and runs createDotJsonSvg for each file.
     */
    private void createAndroidDotSvg(int type,String dirPath){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_GREAT_FILE_NAME,SVG_BAD_FILE_NAME, " overlap-svg"};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(50)){
                         return;
                     }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        createDotJsonSvg(type,dirPath,file);
                    }).start();
                }
            },filterFiles);
            hideAnimIfNoWorker();
        }).start();
    }

    /**
     * Poly JSON conversion allows up to 50 workers at once and runs createPolyJsonSvg for each
     * file.
     */
    private void createAndroidPolySvg(int type,String dirPath){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_GREAT_FILE_NAME,SVG_BAD_FILE_NAME, " overlap-svg"};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(50)){
                         return;
                     }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        createPolyJsonSvg(type,dirPath,file);
                    }).start();
                }
            },filterFiles);
            hideAnimIfNoWorker();
        }).start();
    }

    /**
     * Stream conversion allows up to 10 workers at once and runs the three-argument
     * createStreamSvg overload for each file.
     */
    private void createStreamSvg(int type,String dirPath){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_GREAT_FILE_NAME,SVG_BAD_FILE_NAME, " overlap-svg"};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(10)){
                         return;
                     }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        createStreamSvg(type,dirPath,file);
                    }).start();
                }
            },filterFiles);
            hideAnimIfNoWorker();
        }).start();
    }

    /**
     * Only ever returns false. If lockCount or more workers are running, it sleeps one second and
     * checks again, recursing while the count stays high. The calling walker thread is therefore
     * held until the count drops below lockCount.
     */
    private boolean isLock(int lockCount){
        if(LOCK.get() >= lockCount) {
            SystemClock.sleep(1000);
            if (LOCK.get() >= lockCount) {
                // 暂停1秒再开始递归查看
                return isLock(lockCount);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Converts one file with StreamParerUtil into svg-json. On failure, the collected errors are
     * written to a .log file beside the output.
     */
    private void createStreamSvg(int type,String dirPath,File file)  {
        try {
            String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_JSON_FILE_NAME;
            targetPath = getAbsFilePath(targetPath);
            String targetPath1 = targetPath + File.separator + file.getName();
            // Every "svg" in the name is replaced, so a.svg becomes a.log.
            String targetPath2 = targetPath + File.separator + file.getName().replace("svg","log");
        // An existing output or log means the file was handled before, so reruns go on where they
        // stopped, including after failures.
        if (!new File(targetPath1).exists() && !new File(targetPath2).exists()) {
            ArrayList<String> errList = new ArrayList<>();
            boolean result = StreamParerUtil.INSTANCE.createStreamSvgToFile(type,file.getPath(),targetPath1,errList);
                    if (!result) {
                        String errContent = getErrContent(errList);
                        LogUtils.err("错误日志输出结果:", FileUtils.writeToFile(true, targetPath2, errContent), file.getName());
                    }
            LogUtils.err("result", type, result, file.getName());
        }
        } catch (Exception e) {
            LogUtils.err("createJsonSvg", type, file.getName(), e.getMessage());
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }

    /**
     * Same output and log layout as the stream worker, but the conversion is createNoTextSvgJson.
     */
    private void createRotaJsonSvg(int type,String dirPath,File file)  {
        try {
            String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_JSON_FILE_NAME;
            targetPath = getAbsFilePath(targetPath);
            String targetPath1 = targetPath + File.separator + file.getName();
            String targetPath2 = targetPath + File.separator + file.getName().replace("svg","log");
        if (!new File(targetPath1).exists() && !new File(targetPath2).exists()) {
            ArrayList<String> errList = new ArrayList<>();
                boolean result = SvgParserUtils.createNoTextSvgJson(type,file.getPath(),targetPath1,errList);
                    if (!result) {
                        String errContent = getErrContent(errList);
                        LogUtils.err("错误日志输出结果:", FileUtils.writeToFile(true, targetPath2, errContent), file.getName());
                    } else {
                        LogUtils.err("result", type, file.getName());
                    }

            }
        } catch (Exception e) {
            LogUtils.err("createRotaJsonSvg", type, file.getName(), e.getMessage());
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }
    /**
     * Writes dot JSON with the last flag false, so, unlike the dot check, the result is kept in
     * svg-json.
     */
    private void createDotJsonSvg(int type,String dirPath,File file)  {
        try {
            String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_JSON_FILE_NAME;
            targetPath = getAbsFilePath(targetPath);
            String targetPath1 = targetPath + File.separator + file.getName();
            String targetPath2 = targetPath + File.separator + file.getName().replace("svg","log");
        if (!new File(targetPath1).exists() && !new File(targetPath2).exists()) {

            ArrayList<String> errList = new ArrayList<>();
                boolean result = SvgParserUtils.createAndroidDotSvgToFile(type,file.getPath(),targetPath1,errList,false);
                    if (!result) {
                        String errContent = getErrContent(errList);
                        LogUtils.err("错误日志输出结果:", FileUtils.writeToFile(true, targetPath2, errContent), file.getName());
                    } else {
                        LogUtils.err("result", type, file.getName());
                    }

            }
        } catch (Exception e) {
            LogUtils.err("createJsonSvg", type, file.getName(), e.getMessage());
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }

    /**
     * Writes poly JSON through createAndroidSvgToFile, skipping files already converted or already
     * logged as failed.
     */
    private void createPolyJsonSvg(int type,String dirPath,File file) {
        try {
            // 生成json格式的svg文件

            String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_JSON_FILE_NAME;
            targetPath = getAbsFilePath(targetPath);
            String targetPath1 = targetPath + File.separator + file.getName();
            String targetPath2 = targetPath + File.separator + file.getName().replace("svg","log");
        if (!new File(targetPath1).exists() && !new File(targetPath2).exists()) {

                ArrayList<String> errList = new ArrayList<>();
                boolean result = SvgParserUtils.createAndroidSvgToFile(type,file.getPath(),targetPath1,errList);
                    if (!result) {
                        String errContent = getErrContent(errList);
                        LogUtils.err("错误日志输出结果:", FileUtils.writeToFile(true, targetPath2, errContent), file.getName());
                    } else {
                        LogUtils.err("result", type, file.getName());
                    }

            }
        } catch (Exception e) {
            LogUtils.err("createJsonSvg", type, file.getName(), e.getMessage());
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }

    /**
     * Paints each .svg with an image from the app's assets, with at most 10 workers. This walker
     * does not call hideAnimIfNoWorker.
     */
    private void createPaint(String dirPath,String assetImage){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_BAD_FILE_NAME,SVG_GREAT_FILE_NAME};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(10)){
                        return;
                    }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        createPaintSvg(dirPath,file,assetImage);
                    }).start();
                }
            },filterFiles);
        }).start();
    }

    /**
     * The result goes to the svg-paint folder under the same file name. It is written even if it
     * already exists, because this worker does no existence check.
     */
    private void createPaintSvg(String dirPath,File file,String assetImage) {
        try {
        String parentDirPath = getParentDirPath(file.getParent()) + File.separator + SVG_PAINT_FILE_NAME;
        parentDirPath = getAbsFilePath(parentDirPath);
        String paintSvg = parentDirPath + File.separator + file.getName();

            ArrayList<String> errList = new ArrayList<>();

                String svgPath = file.getPath();
                // The asset image is decoded again for each file and recycled after use, so every
                // worker holds its own copy.
                Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(assetImage));
                boolean result = PaintSvgParerUtil.INSTANCE.createPaintToFile(svgPath, paintSvg, bitmap);
                if (!result) {
                    String errContent = getErrContent(errList);
                    LogUtils.err("错误日志输出结果:",FileUtils.writeToFile(true,parentDirPath+ File.separator+file.getName().replace("svg","log"),errContent),file.getName());
                }
                BitmapUtils.recycle(bitmap);
            LogUtils.err("result", result, file.getName());
        } catch (Exception e) {
            LogUtils.err("createPaintSvg", file.getName(),e.getMessage());
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }
    /**
     * Each message is followed by a blank line. For example, ["a","b"] becomes "a\n\nb\n\n", and
     * an empty list gives "".
     */
    private String getErrContent(List<String> errList) {
        StringBuilder sb = new StringBuilder();
        for (String s : errList) {
            sb.append(s).append("\n\n");
        }
        return sb.toString();
    }

    /**
     * Runs reallyCheckPolySvg on each .svg with at most 10 workers. The type (1 or 2) comes from
     * the button pressed.
     */
    private void createPolySvg(int type,String dirPath){
        new Thread(()->{
            String[] filterFiles = {SVG_JSON_FILE_NAME,SVG_BAD_FILE_NAME,SVG_GREAT_FILE_NAME};
            FileUtils.recursiveFile(dirPath, file -> {
                // 选择svg文件，不包含以.开头的文件
                if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
                    if (isLock(10)){
                        return;
                    }
                    LOCK.incrementAndGet();
                    new Thread(()->{
                        reallyCheckPolySvg(type,dirPath,file);
                    }).start();
                }
            },filterFiles);
            hideAnimIfNoWorker();
        }).start();
    }

    /**
     * Converts one file with createIosSvgToFile into great-svg. If the conversion fails, the
     * written file is moved to bad-svg. Each source therefore ends up in exactly one of the two
     * folders.
     */
    private void reallyCheckPolySvg(int type,String dirPath,File file){
        String targetPath = getParentDirPath(file.getParent()) + File.separator + SVG_GREAT_FILE_NAME;
        targetPath = getAbsFilePath(targetPath);
        String targetPath1 = targetPath + File.separator + file.getName();
        String errPath = getParentDirPath(file.getParent()) + File.separator + SVG_BAD_FILE_NAME;
        errPath = getAbsFilePath(errPath);
        errPath += File.separator + file.getName();
        // A file already in either folder is skipped, so reruns keep earlier results.
        if (!new File(targetPath1).exists() && !new File(errPath).exists()) {
            boolean result = SvgParserUtils.createIosSvgToFile(type,file.getPath(),targetPath1);
            // The move is done by copying and then deleting, so great-svg holds only successful
            // conversions.
            if (!result) {
                FileUtils.copyFile(mContext,targetPath1,errPath,true,false);
                new File(targetPath1).delete();
            }
            LogUtils.err("createIosSvgToFile result",result,targetPath1);
        }
        runOnUiThread(()->{
            int i1 = LOCK.decrementAndGet();
            if (i1 == 0) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                setAnimVis(false);
            }
        });
    }

    /**
     * While the busy view is visible, every key, back included, is consumed. This keeps the
     * activity from closing while a job runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return view.getVisibility() == View.VISIBLE || super.onKeyDown(keyCode, event);
    }
}
