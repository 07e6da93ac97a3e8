/*
 * Shows a full-screen self-promoted ad inside a host Activity: either an exit prompt (page "exit")
 * or an interstitial for other pages, optionally with an embedded video. onCreate reads the launch
 * intent extras and any saved ad, then builds one of the two screens. Both screens bind the same
 * shared fields (adData, the yes/no/more buttons, the image views) and route taps to clickAd or
 * closeAd. Lifecycle callbacks then drive the rest: onResume starts auto-close or resumes video,
 * onBackPressed stops video before closing, and onDestroy reports the close. Most steps also log,
 * record events and send package-scoped broadcasts whose action names end with the uniqueId from
 * the intent.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.ExitAd;
import com.ew.sdk.adboost.MoreAd;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.model.SelfVideoInfo;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.adboost.view.YoutubePlayerView;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.Constant;
import com.fineboost.utils.AppUtils;
import com.fineboost.utils.DLog;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.ImgLoader;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Holds per-screen state for one Activity instance; every method reads or writes these fields, so
 * they assume one call to onCreate before any other callback.
 */
public class InterstitialModelView implements BaseModelView {
    /**
     * Intent extra key for a serialized SelfAdData that setupInterstitial shows in place of a
     * fetched ad when the "icon_show" extra is true.
     */
    public static final String ICON_DATA = "icon_data";
    public static final String SHOW_AD = "show_ad";

    private Activity activity;
    private String page;//退出或首页
    /**
     * Taken from the launch intent and appended after ':' to every broadcast action, so receivers
     * can match events to the request that opened this screen.
     */
    private String uniqueId;
    private String placementId = "interstitial";
    /**
     * The ad being shown; restored from the saved bundle if present, otherwise filled by
     * showExitView or setupInterstitial, and read by clickAd, onDestroy and onSaveInstanceState.
     */
    private SelfAdData adData;
    private SelfAdData iconAdData;
    private boolean iconShow;
    /**
     * Set only when the exit page picks an image; later steps size and bind the image view only
     * when it is non-null.
     */
    private SelfImageInfo exitImage;
    private FrameLayout adLayout;
    private SelfImageInfo landscapeImage;//横图
    private SelfImageInfo portraitImage;//竖图
    /**
     * Stays null on the "home" page; it then decides close-button delay and position, so home ads
     * get no delay and a right-side close button.
     */
    private ConditionStyle conditionStyle;
    private int closePosition = 1;//关闭按钮的位置 1:左上，2:右上
    private ImageView closeButton;
    private View moreButton;
    private TextView yesButton;
    private View noButton;

    private RelativeLayout videoLayout;
    private YoutubePlayerView youtubePlayer;
    private ImageView replayButton;
    private ImageView videoCloseButton;
    /**
     * Set by the player's onReady callback; autoCloseTask checks it 10 seconds after playVideo to
     * drop a video that never loaded.
     */
    private boolean videoReady = false;//加载完成视频
    /**
     * Set true at the end of playVideo and cleared only in onBackPressed, which uses it to make
     * the first back press stop the video rather than close the screen.
     */
    private boolean videoPlaying = false;
    private SelfVideoInfo videoInfo;

    /**
     * Posted with a 10000 ms delay by playVideo and removed by stopVideo, so it only fires while a
     * video layout is still up.
     */
    private final Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            if (!videoReady) {
                stopVideo();
            }
        }
    };

    // 隐藏的模式菜单
    private FrameLayout tapOverlay;
    /**
     * Counts quick taps on the hidden corner view added in onResume; it starts at 1 so that the
     * tenth tap in a fast run opens the info dialog.
     */
    private int tapCount = 1;
    private long lastTapTime = 0;

    /**
     * Reads extras before building the screen, since page decides which of the two builders runs
     * and iconShow decides whether the icon ad is read at all.
     */
    @Override
    public void onCreate(Activity activity, Bundle saveInstanceState) {
        this.activity = activity;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        //设置总宽度为360dp
        int designWidth = 360;
        float designDpi = 72.0f;
        //得到当前设备的dpi
        float dip = point.x / designWidth * designDpi;
        float targetXdpi = dip;
        // Overwrites the shared DisplayMetrics xdpi of this Activity's resources with the value
        // computed above.
        activity.getResources().getDisplayMetrics().xdpi = targetXdpi;

        // Every extra has a default: a missing "icon_show" leaves iconShow false, and a missing
        // "page" leaves page null, which selects the interstitial branch below.
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            uniqueId = intent.getStringExtra("unique_id");
            page = intent.getStringExtra("page");
            iconShow = intent.getBooleanExtra("icon_show", false);
            if (iconShow) {
                iconAdData = (SelfAdData) intent.getSerializableExtra(ICON_DATA);
            }
        }
        // A saved ad wins over the intent and over a fresh fetch, because both builders only load
        // a new ad while adData is still null.
        if (saveInstanceState != null) {
            SelfAdData adDate = (SelfAdData) saveInstanceState.getSerializable("save_data");
            if (adDate != null) {
                this.adData = adDate;
            }
        }
        // Only the exact string "exit" selects the exit screen; any other page, including null,
        // gets the interstitial screen.
        if ("exit".equals(page)) {
            showExitView();
        } else {
            setupInterstitial();
        }
        // Runs after the builder so the "show" event uses the ad and placementId the builder
        // picked, including the switch to "interstitial_video" when a video plays.
        if (adData != null) {
            DLog.d("adboost", getPlacementId(), page, "show==>" + adData.pkgname);
            if (SelfConstant.hasDataAgent) {
                EventUtils.event(getPlacementId(), page, "show", adData);
            }
        }
    }

    /**
     * 显示退出界面
     */
    private void showExitView() {
        if (activity == null) {
            return;
        }
        boolean exitLoss = true;
        // A missing intent counts as show_ad false, which leads straight to the no-ad exit layout.
        boolean show_ad = activity.getIntent() != null ? activity.getIntent().getBooleanExtra(SHOW_AD, false) : false;
        //loss model
        if (show_ad && adData == null) {
            adData = DataAdapter.getNextSelfAdData(getPlacementId());
        }
        // exitImage is assigned inside the condition, so it stays null, and the image setup below
        // is skipped, whenever no ad or no image is available.
        if (show_ad && adData != null && (exitImage = adData.getRandomImage()) != null) {
            exitLoss = false;

            // A portrait image on a landscape screen gets its own layout; every other combination
            // uses the standard exit layout.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && "p".equals(exitImage.imgtype)) {//横屏切竖图
                activity.setContentView(R.layout.ew_exit_l_p_1);
            } else {
                activity.setContentView(R.layout.ew_exit_1);
            }
        }
        // exitLoss stays true unless both an ad and an image were found, so the no-ad layout
        // covers show_ad false, a failed fetch and an ad without images.
        if (exitLoss) {//exit not loaded ad
            activity.setContentView(R.layout.ew_exit_noad_1);
        }
        ImageView adImageView = (ImageView) activity.findViewById(R.id.ew_adImageView);
        TextView cTextView = (TextView) activity.findViewById(R.id.ew_exitContentTextView);
        noButton = activity.findViewById(R.id.ew_noBtn);
        moreButton = activity.findViewById(R.id.ew_moreBtn);
        yesButton = (TextView) activity.findViewById(R.id.ew_yesBtn);
        // Each button lookup can return null because the three exit layouts need not contain every
        // view, so each binding is guarded.
        if (noButton != null) {
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("exit".equals(page) && AppStart.mApp != null) {
                        if (adData != null) {
                            DLog.d("adboost", getPlacementId(), page, "click no==>" + adData.pkgname);
                        } else {
                            DLog.d("adboost", getPlacementId(), page, "click no");
                        }
                        String pkgs = AppStart.mApp.getPackageName();
                        // The "no" broadcast is sent only when the page is "exit" and the
                        // application object is set; the screen closes in every case.
                        Intent mIntent = new Intent(pkgs + ".interstitial.no.clicked:" + uniqueId);
                        AppStart.mApp.sendBroadcast(mIntent);
                    }
                    closeAd();
                }
            });
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
            // The button is first made visible and then hidden again when MoreAd reports nothing
            // to show, so its final state tracks MoreAd rather than the layout default.
            if (MoreAd.getInstance().hasMore()) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMore();
                    }
                });
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if ("exit".equals(page)) {
                            if (adData != null) {
                                DLog.d("adboost", getPlacementId(), page, "click exit==>" + adData.pkgname);
                            } else {
                                DLog.d("adboost", getPlacementId(), page, "click exit");
                            }
                            if (AppStart.mApp != null) {
                                String pkgs = AppStart.mApp.getPackageName();
                                Intent mIntent = new Intent(pkgs + ".interstitial.exit.clicked:" + uniqueId);
                                AppStart.mApp.sendBroadcast(mIntent);
                            }
                        }
                        closeAd();
                    } catch (Exception e) {
                        DLog.e(e);
                    }
                }
            });
        }
        // Sizes the image from a fixed nominal size per image type: "l" is 1024x500, "p" is
        // 480x854 and "s" is 500x500.
        if (exitImage != null && adImageView != null) {
            float picWidth = 0;//实际图片的宽
            float picHeight = 0;//实际图片的高
            //计算图片的宽和高，等比缩放后计算最大值
            switch (exitImage.imgtype) {
                case "l":
                    picWidth = 1024;
                    picHeight = 500;
                    break;
                case "p":
                    picWidth = 480;
                    picHeight = 854;
                    break;
                case "s":
                    picWidth = 500;
                    picHeight = 500;
                    break;
            }

            // Records the shown image URL in adData.res and loads it from the current domain; the
            // click handler is bound even when adData is null, and clickAd then does nothing.
            if (adData != null) {
                adData.res = exitImage.imgurl;
                String url = Constant.getUrlResource(Constant.currentDomain, exitImage.imgurl);
                ImgLoader.getInstance().loadImg(url, adImageView);
            }
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAd();
                }
            });

            //adjust size
            ViewGroup exitLayout = (ViewGroup) activity.findViewById(R.id.ew_exitLayout);
            // Measuring with UNSPECIFIED specs gives the natural heights of the exit layout and
            // the tip text, which are subtracted from the screen height to get the space left for
            // the image.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            exitLayout.measure(widthSpec, heightSpec);
            cTextView.setText(R.string.ew_exit_tip_text);
            cTextView.measure(widthSpec, heightSpec);
            int btn_h = cTextView.getMeasuredHeight();
            int view_h = exitLayout.getMeasuredHeight();
            // For example a 1920 px screen, a 600 px layout and a 100 px text leave restHeight
            // 1220, so the image box height is 1220 * 0.9 = 1098 px.
            double restHeight = DeviceUtils.getHeightPixels(activity) - view_h - btn_h;
            float wRatio = 0.9f;
            float hRatio = 0.9f;
            int imgw = (int) (DeviceUtils.getWidthPixels(activity) * wRatio);
            int imgh;
            // A portrait image on a landscape screen is fitted to 90% of the full screen height
            // instead of the leftover height, matching the separate layout picked earlier.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && "p".equals(exitImage.imgtype)) {//横屏切竖图
                imgh = (int) (DeviceUtils.getHeightPixels(activity) * hRatio);
            } else {
                imgh = (int) (restHeight * 0.9);
            }
            //par 图片比例，实际宽高比例
            //view 界面宽高比例
            float par;
            float view;
            float ratio;
            // Fit-inside scaling: when the image is relatively taller than the box (par < view),
            // height limits it; otherwise width does. For an "s" image in a 972x1098 box, par 1.0
            // > view 0.885, so ratio = 972 / 500 = 1.944 and the view becomes 972x972.
            par = picWidth / picHeight;
            view = imgw * 1.0f / imgh;
            if (par < view) {
                ratio = imgh / picHeight;
            } else {
                ratio = imgw / picWidth;
            }
            ViewGroup.LayoutParams lp = adImageView.getLayoutParams();
            int new_w = (int) (picWidth * ratio);
            int new_h = (int) (picHeight * ratio);
            lp.width = new_w;
            lp.height = new_h;
        }
        // Set here and cleared in onDestroy for the exit page, so the flag is true exactly while
        // an exit screen is alive.
        ExitAd.getInstance().hasShowExit = true;
    }

    /**
     * 加载广告页面
     */
    private void setupInterstitial() {
        // An ad restored from saved state is kept; otherwise the icon ad is used when requested,
        // else the next ad for this placement.
        if (adData == null) {
            if (iconShow && iconAdData != null) {
                adData = iconAdData;
            } else {
                //获取数据
                adData = DataAdapter.getNextSelfAdData(getPlacementId());
                // A pending push ad replaces the fetched ad only on the "home" page, and the flag
                // is cleared first so the push ad is tried once even if getPushSelfAdData returns
                // null.
                if (SelfConstant.hasPushInterstitial && "home".equals(page)) {
                    SelfConstant.hasPushInterstitial = false;
                    SelfAdData selfAdData = DataAdapter.getPushSelfAdData();
                    if (selfAdData != null) {
                        adData = selfAdData;
                    }
                }
            }
        }
        startTime = System.currentTimeMillis();
        //设置显示页面
        setupLayout();
        //视频广告
        if (!"home".equals(page)) {
            // Video is never played on the "home" page; for other pages it plays only when the ad
            // has a video and getRandomVideo returns one.
            if (adData != null && adData.hasVideo()) {
                videoInfo = adData.getRandomVideo();
                if (videoInfo != null) {
                    // Changing placementId here means every later log, event, click action and
                    // close report for this screen uses "interstitial_video".
                    placementId = "interstitial_video";
                    // setupLayout has already set res to the last image URL it loaded, so the
                    // video URL is appended after it as a comma-separated second entry.
                    adData.res = adData.res + "," + videoInfo.videourl;
                    playVideo();
                }
            }
        }

        try {
            if (adData != null) {
                DLog.d("adboost", getPlacementId(), page, "show==>" + adData.pkgname);
            } else {
                DLog.d("adboost", getPlacementId(), page, "show");
            }
            // The "displayed" broadcast goes out even when no ad was found, since it does not
            // depend on adData.
            if (AppStart.mApp != null) {
                String pkgs = AppStart.mApp.getPackageName();
                Intent mIntent = new Intent(pkgs + ".interstitial.displayed:" + uniqueId);
                AppStart.mApp.sendBroadcast(mIntent);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Each call builds a fresh video layout and replay button, so the replay handler reruns
        // this whole method rather than rewinding the old player.
        int video_ly_id = R.layout.ew_video;

        // The replay button is only created here; setupLayout's delayed close-button task places
        // it in adLayout when that task runs after this point.
        replayButton = new ImageView(activity);
        replayButton.setImageResource(R.drawable.ew_button_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                        if (videoCloseButton != null) {
                            videoCloseButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        // Inflates with the application context rather than the Activity, and gives up silently if
        // no inflater is returned, which leaves videoPlaying false.
        LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        videoLayout = (RelativeLayout) inflater.inflate(video_ly_id, null);
        videoLayout.setBackgroundColor(Color.BLACK);
        youtubePlayer = (YoutubePlayerView) videoLayout.findViewById(R.id.ew_youtubePlayerView);
        youtubePlayer.setBackgroundColor(Color.BLACK);
        videoCloseButton = (ImageView) videoLayout.findViewById(R.id.ew_closeBtn);
        videoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
            }
        });
        // A click listener that does nothing makes this view consume taps, so touches on the video
        // area do not reach the ad views underneath.
        View clickView = videoLayout.findViewById(R.id.ew_clickView);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The video layout is added to the window's decor view, so it covers whatever content view
        // setupLayout set.
        ViewGroup dv = (ViewGroup) activity.getWindow().getDecorView();
        dv.addView(videoLayout);

        WebSettings settings = youtubePlayer.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // initialize is given the ID parsed from the video URL; playback starts only after
        // onReady, through play posted to the handler.
        String videoId = YoutubePlayerView.parseIDfromVideoUrl(videoInfo.videourl);
        youtubePlayer.initialize(videoId, new YoutubePlayerView.YouTubeListener() {
            @Override
            public void onReady() {
                // Marking readiness before posting play means autoCloseTask will leave the video
                // alone even if play has not run yet.
                videoReady = true;
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (youtubePlayer != null) {
                            youtubePlayer.play();
                        }
                    }
                });
            }

            @Override
            public void onStateChange(YoutubePlayerView.STATE state) {
                // Only the ENDED state is handled; the video layout is removed when playback ends,
                // and the replay button stays available.
                if (YoutubePlayerView.STATE.ENDED == state) {
                    BaseAgent.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            stopVideo();
                        }
                    });
                }
            }
        }, null);

        // The close button inside the video layout appears only after 5000 ms.
        BaseAgent.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoCloseButton.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // The auto-close check is scheduled per call, and stopVideo cancels it, so a replay
        // restarts the 10-second window.
        BaseAgent.HANDLER.postDelayed(autoCloseTask, 10000);

        videoPlaying = true;
    }

    /**
     * 关闭视频广告
     */
    private void stopVideo() {
        // Each step is null-guarded and the references are cleared, so calling this twice, or from
        // closeAd after the video already ended, does nothing the second time.
        try {
            if (youtubePlayer != null) {
                youtubePlayer.pause();
                youtubePlayer.stop();
                youtubePlayer = null;
            }
            // Cancelling here keeps autoCloseTask from calling stopVideo again after the video was
            // closed by the user or by playback ending.
            BaseAgent.HANDLER.removeCallbacks(autoCloseTask);
            // The layout is hidden and emptied but not removed from the decor view.
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
                videoLayout.removeAllViews();
                videoLayout = null;
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 显示不同的界面样式
     */
    private void setupLayout() {
        // Reset so a layout chosen for the "home" page never inherits a style from an earlier
        // call.
        conditionStyle = null;
        //获取对应横竖资源
        if (adData != null) {
            landscapeImage = adData.getRandomImageByType("l");
            portraitImage = adData.getRandomImageByType("p");
        }
        // -1 means no template matched the available images, and the no-image layout is used
        // instead.
        int temp = -1;//没有找到可以加载的类型
        Random rand = new Random();
        int screenOrientation = DeviceUtils.getOrientation(activity);
        // On the "home" page the layout comes from launcher_style: 2 and 3 pick a fixed template,
        // while 1, 0 and any other value pick one of two at random.
        if ("home".equals(page)) {
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (landscapeImage != null) {
                    switch (AdConfig.getInstance().launcher_style) {
                        case 1:
                            if (rand.nextInt(2) == 0) {
                                temp = R.layout.ew_interstitial_l_i_1;
                            } else {
                                temp = R.layout.ew_interstitial_l_i_2;
                            }
                            break;
                        case 2:
                            temp = R.layout.ew_interstitial_l_i_2;
                            break;
                        case 3:
                            temp = R.layout.ew_interstitial_l_i_1;
                            break;
                        case 0:
                        default:
                            if (rand.nextInt(2) == 0) {
                                temp = R.layout.ew_interstitial_l_i_1;
                            } else {
                                temp = R.layout.ew_interstitial_l_i_2;
                            }
                            break;
                    }
                } else if (portraitImage != null) {
                    // A landscape screen with only a portrait image gets a layout only when
                    // launcher_style is 0; other styles fall through to the no-image layout.
                    if (AdConfig.getInstance().launcher_style == 0) {
                        temp = R.layout.ew_interstitial_l_i_3;
                    }
                }

            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitImage != null) {
                    switch (AdConfig.getInstance().launcher_style) {
                        case 1:
                            if (rand.nextInt(2) == 0) {
                                temp = R.layout.ew_interstitial_p_i_1;
                            } else {
                                temp = R.layout.ew_interstitial_p_i_2;
                            }
                            break;
                        case 2:
                            temp = R.layout.ew_interstitial_p_i_2;
                            break;
                        case 3:
                            temp = R.layout.ew_interstitial_p_i_1;
                            break;
                        case 0:
                        default:
                            if (rand.nextInt(2) == 0) {
                                temp = R.layout.ew_interstitial_p_i_1;
                            } else {
                                temp = R.layout.ew_interstitial_p_i_2;
                            }
                            break;
                    }
                } else if (landscapeImage != null) {
                    if (AdConfig.getInstance().launcher_style == 0) {
                        if (rand.nextInt(2) == 0) {
                            temp = R.layout.ew_interstitial_p_i_3;
                        } else {
                            temp = R.layout.ew_interstitial_p_i_4;
                        }
                    }
                }
            }
        } else {
            // Other pages walk the configured template list in order and stop at the first
            // template whose required image exists; unknown names are skipped.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The condition style is looked up by orientation name, and a missing style leaves
                // temp at -1.
                conditionStyle = AdConfig.getInstance().getConditionStyleByName("interstitial_l");
                if (conditionStyle != null) {
                    List<ConditionStyle.StyleWeight> list = conditionStyle.getTemplateList();
                    if (list != null) {
                        for (ConditionStyle.StyleWeight styleWeight : list) {
                            boolean canBreak = false;
                            // Template names ending in 1 or 2 need an image matching the screen
                            // orientation, while l_i_3, p_i_3 and p_i_4 accept the other
                            // orientation.
                            switch (styleWeight.name) {
                                case "l_i_1":
                                    if (landscapeImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_l_i_1;
                                    }
                                    break;
                                case "l_i_2":
                                    if (landscapeImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_l_i_2;
                                    }
                                    break;
                                case "l_i_3":
                                    if (portraitImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_l_i_3;
                                    }
                                    break;
                            }
                            // canBreak is needed because the break inside the switch only leaves
                            // the switch, not the for loop.
                            if (canBreak) {
                                break;
                            }
                        }
                    }
                }
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                //序列显示
                conditionStyle = AdConfig.getInstance().getConditionStyleByName("interstitial_p");
                if (conditionStyle != null) {
                    List<ConditionStyle.StyleWeight> list = conditionStyle.getTemplateList();
                    if (list != null) {
                        for (ConditionStyle.StyleWeight styleWeight : list) {
                            boolean canBreak = false;
                            switch (styleWeight.name) {
                                case "p_i_1":
                                    if (portraitImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_p_i_1;
                                    }
                                    break;
                                case "p_i_2":
                                    if (portraitImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_p_i_2;
                                    }
                                    break;
                                case "p_i_3":
                                    if (landscapeImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_p_i_3;
                                    }
                                    break;
                                case "p_i_4":
                                    if (landscapeImage != null) {
                                        canBreak = true;
                                        temp = R.layout.ew_interstitial_p_i_4;
                                    }
                                    break;
                            }
                            if (canBreak) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        // setContentView must run before any findViewById below, since all views are looked up in
        // the chosen layout.
        if (temp != -1) {
            activity.setContentView(temp);
        } else {
            activity.setContentView(R.layout.ew_interstitial_no_image);
        }
        //关闭按钮
        closeButton = new ImageView(activity);
        // The close button starts hidden and is only shown by the delayed task once it is added to
        // adLayout.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        adLayout = (FrameLayout) activity.findViewById(R.id.ew_adLayout);
        ImageView adImageViewP = (ImageView) activity.findViewById(R.id.ew_adImageViewP);
        ImageView adImageViewL = (ImageView) activity.findViewById(R.id.ew_adImageViewL);
        ImageView iconImageView = (ImageView) activity.findViewById(R.id.ew_adIconImageView);
        TextView titleTextView = (TextView) activity.findViewById(R.id.ew_adTitleTextView);
        TextView descTextView = (TextView) activity.findViewById(R.id.ew_adDescTextView);

        moreButton = activity.findViewById(R.id.ew_moreBtn);
        yesButton = (TextView) activity.findViewById(R.id.ew_yesBtn);
        noButton = activity.findViewById(R.id.ew_noBtn);
        if (yesButton != null) {
            // The call-to-action text is chosen at random between two strings on each build.
            if (new Random().nextInt(2) == 0) {
                yesButton.setText(R.string.ew_play_now);
            } else {
                yesButton.setText(R.string.ew_start_now);
            }
        }

        //关闭按钮样式
        int button = new Random().nextInt(3);
        // One of three close-button images is chosen uniformly at random.
        switch (button) {
            case 1:
                closeButton.setImageResource(R.drawable.ew_button_close_2);
                break;
            case 2:
                closeButton.setImageResource(R.drawable.ew_button_close_3);
                break;
            case 0:
            default:
                closeButton.setImageResource(R.drawable.ew_button_close_1);
                break;
        }
        // The delay is random in the upper half of closedelay: with closedelay 4000 it falls
        // between 2000 and 3999 ms; with no style or closedelay 0 it is 0.
        int closeDelay = 0;
        if (conditionStyle != null && conditionStyle.closedelay > 0) {
            closeDelay = new Random().nextInt(conditionStyle.closedelay / 2)
                    + conditionStyle.closedelay / 2;
        }
        // closepos 1 means left and 2 means right; 0 or any other value picks a side at random,
        // and with no style the field keeps its default of 1.
        if (conditionStyle != null) {
            switch (conditionStyle.closepos) {
                case 1:
                    closePosition = 1;
                    break;
                case 2:
                    closePosition = 2;
                    break;
                case 0:
                default:
                    if (rand.nextInt(2) == 0) {
                        closePosition = 1;
                    } else {
                        closePosition = 2;
                    }
                    break;
            }
        }
        // The task is queued rather than run inline, and it reads replayButton when it runs, so
        // the replay button goes on the side opposite the close button.
        BaseAgent.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a condition style, as on the "home" page, the close button is always
                // placed on the right, whatever closePosition holds.
                if (conditionStyle != null) {
                    if (closePosition == 1) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.LEFT;
                        adLayout.addView(closeButton, lp);
                        closeButton.setVisibility(View.VISIBLE);

                        if (replayButton != null) {
                            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp2.gravity = Gravity.RIGHT;
                            adLayout.addView(replayButton, lp2);
                            replayButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.RIGHT;
                        adLayout.addView(closeButton, lp);
                        closeButton.setVisibility(View.VISIBLE);

                        if (replayButton != null) {
                            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp2.gravity = Gravity.LEFT;
                            adLayout.addView(replayButton, lp2);
                            replayButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.RIGHT;
                    adLayout.addView(closeButton, lp);
                    closeButton.setVisibility(View.VISIBLE);

                    if (replayButton != null) {
                        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp2.gravity = Gravity.LEFT;
                        adLayout.addView(replayButton, lp2);
                        replayButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, closeDelay);
        //显示各个控件
        if (iconImageView != null) {
            // res is set in this order: icon, then landscape image, then portrait image, so the
            // last image bound here is the one recorded.
            if (adData != null) {
                adData.res = adData.icon;
                ImgLoader.getInstance().loadImg(adData.iconurl, iconImageView);
            }
        }
        // The landscape and portrait views are bound only when an image of that type exists; a
        // view without an image gets no click handler.
        if (adImageViewL != null) {
            if (landscapeImage != null) {
                adData.res = landscapeImage.imgurl;
                String url = Constant.getUrlResource(Constant.currentDomain, landscapeImage.imgurl);
                ImgLoader.getInstance().loadImg(url, adImageViewL);

                adImageViewL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAd();
                    }
                });
            }
        }
        if (adImageViewP != null) {
            if (portraitImage != null) {
                adData.res = portraitImage.imgurl;
                String url = Constant.getUrlResource(Constant.currentDomain, portraitImage.imgurl);
                ImgLoader.getInstance().loadImg(url, adImageViewP);

                adImageViewP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAd();
                    }
                });
            }
        }
        // Only three templates get explicit sizing; each fits the nominal image into a fraction of
        // the screen: 80% width for p_i_1, 90% for l_i_1 and 40% for l_i_3, all at 90% height.
        if (adImageViewP != null && R.layout.ew_interstitial_p_i_1 == temp) {
            float picWidth = 480;//实际图片的宽
            float picHeight = 854;//实际图片的高
            ViewGroup.LayoutParams lp = adImageViewP.getLayoutParams();
            float wRatio = 0.8f;
            float hRatio = 0.9f;
            int imgw = (int) (DeviceUtils.getWidthPixels(activity) * wRatio);
            int imgh = (int) (DeviceUtils.getHeightPixels(activity) * hRatio);
            //par 图片比例，实际宽高比例
            //view 界面宽高比例
            float par, view, ratio;
            // On a 1080x1920 screen for p_i_1 the box is 864x1728; par 0.562 is not below view
            // 0.5, so ratio = 864 / 480 = 1.8 and the image becomes 864x1537.
            par = picWidth / picHeight;
            view = imgw * 1.0f / imgh;
            if (par < view) {
                ratio = imgh / picHeight;
            } else {
                ratio = imgw / picWidth;
            }
            int new_w = (int) (picWidth * ratio);
            int new_h = (int) (picHeight * ratio);
            lp.width = new_w;
            lp.height = new_h;
        } else if (adImageViewL != null && R.layout.ew_interstitial_l_i_1 == temp) {
            float picWidth = 1024;//实际图片的宽
            float picHeight = 500;//实际图片的高
            ViewGroup.LayoutParams lp = adImageViewL.getLayoutParams();
            float wRatio = 0.9f;
            float hRatio = 0.9f;
            int imgw = (int) (DeviceUtils.getWidthPixels(activity) * wRatio);
            int imgh = (int) (DeviceUtils.getHeightPixels(activity) * hRatio);
            //par 图片比例，实际宽高比例
            //view 界面宽高比例
            float par, view, ratio;
            par = picWidth / picHeight;
            view = imgw * 1.0f / imgh;
            if (par < view) {
                ratio = imgh / picHeight;
            } else {
                ratio = imgw / picWidth;
            }
            int new_w = (int) (picWidth * ratio);
            int new_h = (int) (picHeight * ratio);
            lp.width = new_w;
            lp.height = new_h;
        } else if (adImageViewP != null && R.layout.ew_interstitial_l_i_3 == temp) {
            float picWidth = 480;//实际图片的宽
            float picHeight = 854;//实际图片的高
            ViewGroup.LayoutParams lp = adImageViewP.getLayoutParams();
            float wRatio = 0.4f;
            float hRatio = 0.9f;
            int imgw = (int) (DeviceUtils.getWidthPixels(activity) * wRatio);
            int imgh = (int) (DeviceUtils.getHeightPixels(activity) * hRatio);
            //par 图片比例，实际宽高比例
            //view 界面宽高比例
            float par, view, ratio;
            par = picWidth / picHeight;
            view = imgw * 1.0f / imgh;
            if (par < view) {
                ratio = imgh / picHeight;
            } else {
                ratio = imgw / picWidth;
            }
            int new_w = (int) (picWidth * ratio);
            int new_h = (int) (picHeight * ratio);
            lp.width = new_w;
            lp.height = new_h;
        }
        if (adData != null) {
            if (titleTextView != null) {
                titleTextView.setText(adData.title);
            }
            if (descTextView != null) {
                descTextView.setText(adData.ldesc);
            }
        }
        // Same visibility rule as on the exit screen: the button stays only when MoreAd has
        // something to show.
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
            if (MoreAd.getInstance().hasMore()) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMore();
                    }
                });
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAd();
                }
            });
        }
        if (noButton != null) {
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }
        // Taps anywhere on adLayout count as an ad click, in addition to the images and the yes
        // button.
        if (adLayout != null) {
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAd();
                }
            });
        }
    }

    /**
     * The isFinishing check keeps repeated close paths, such as a button tap and the home
     * auto-close, from finishing the Activity twice.
     */
    private void closeAd() {
        if (activity != null && !activity.isFinishing()) {
            stopVideo();
            activity.finish();
        }
    }

    /**
     * Does nothing without an ad; otherwise it stamps the page on the ad before handing it to
     * ActionUtils, then logs, records and broadcasts the click.
     */
    private void clickAd() {
        if (adData != null) {
            adData.page = page;
            ActionUtils.gotoAction(activity, adData, getPlacementId());
            DLog.d("adboost", getPlacementId(), page, "click" + "==>" + adData.pkgname);
            if (SelfConstant.hasDataAgent) {
                EventUtils.event(getPlacementId(), page, "click", adData);
            }
            try {
                if (AppStart.mApp != null) {
                    String pkgs = AppStart.mApp.getPackageName();
                    Intent mIntent = new Intent(pkgs + ".interstitial.clicked:" + uniqueId);
                    AppStart.mApp.sendBroadcast(mIntent);
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    private void showMore() {
        MoreAd.getInstance().show();
    }

    private long startTime;

    /**
     * Runs on every resume, so the "home" auto-close is scheduled again each time; closeAd ignores
     * the later ones once the Activity is finishing.
     */
    @Override
    public void onResume() {
        // "home" screens close themselves 8000 ms after resuming; other pages resume a video that
        // was playing.
        if ("home".equals(page)) {
            BaseAgent.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            closeAd();
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                    }
                }
            }, 8000);
        } else {
            if (videoPlaying && youtubePlayer != null) {
                youtubePlayer.play();
            }
        }
        // The tapOverlay null check makes the overlay get added only once, even though onResume
        // runs on every return to the screen.
        if (activity != null && tapOverlay == null) {
            ViewGroup dv = (ViewGroup) activity.getWindow().getDecorView();
            // The hidden hot spot is a 15 dp square in the bottom-right corner of a full-screen
            // overlay added to the decor view.
            int widthPx = DeviceUtils.dip2px(activity, 15);
            int hotSize = widthPx;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(hotSize, hotSize);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            View v = new View(activity);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tapCount starts at 1 and each quick tap adds one, so the dialog opens on the
                    // tenth tap of a run and the counter is reset.
                    if (tapCount >= 10) {
                        String id;
                        // When Build.SERIAL is null a random UUID is used instead, so the shown
                        // test id then changes on each dialog.
                        if (Build.SERIAL == null) {
                            id = UUID.randomUUID().toString();
                        } else {
                            id = Build.SERIAL;
                        }
                        // nameUUIDFromBytes gives a name-based UUID, so the same serial always
                        // maps to the same test id.
                        String testId = UUID.nameUUIDFromBytes(id.getBytes()).toString();
                        String meta = AppUtils.getMetaDataInApp(activity, "ant_build");
                        String msg = "appkey:" + Constant.appkey + "\n"
                                + "testid:" + testId + "\n"
                                + "vcode:" + AppUtils.getVersionCode(activity) + "\n"
                                + "scode:" + 9999 + "\n"
                                + "build:" + meta + "\n"
                                + "debug:" + DLog.isDebug();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
                        builder.setMessage(msg);
                        builder.setCancelable(true);
                        builder.create().show();

                        // Resetting after the dialog means another ten quick taps are needed to
                        // show it again.
                        lastTapTime = 0;
                        tapCount = 1;
                    } else {
                        long currentTime = System.currentTimeMillis();
                        // 超过1秒重新计次
                        if (lastTapTime > 0 && currentTime - lastTapTime >= 1000) {
                            lastTapTime = 0;
                            tapCount = 1;
                        } else {
                            // A tap within one second of the previous one counts; a slower tap
                            // only resets the run and is not counted itself.
                            lastTapTime = currentTime;
                            tapCount++;
                        }
                    }
                }
            });
            // The overlay covers the whole window but only the small corner view has a click
            // listener.
            tapOverlay = new FrameLayout(activity);
            tapOverlay.addView(v, lp);
            ViewGroup.LayoutParams fpl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dv.addView(tapOverlay, fpl);
        }
    }

    /**
     * The exit page clears the flag set in showExitView; every other page reports a close event
     * and a "dismissed" broadcast.
     */
    @Override
    public void onDestroy() {
        if ("exit".equals(page)) {
            ExitAd.getInstance().hasShowExit = false;
        } else {
            //退出时发送关闭事件
            if (adData != null) {
                DLog.d("adboost", getPlacementId(), page, "close" + "==>" + adData.pkgname);
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event(getPlacementId(), page, "close", adData);
                }
            } else {
                DLog.d("adboost", getPlacementId(), page, "close");
            }
            // Like the other broadcasts, this one is sent only when the application object is set.
            if (AppStart.mApp != null) {
                String pkgs = AppStart.mApp.getPackageName();
                Intent mIntent = new Intent(pkgs + ".interstitial.dismissed:" + uniqueId);
                AppStart.mApp.sendBroadcast(mIntent);
            }
        }
    }

    /**
     * Always returns false; while a video is playing the first press only stops the video, and a
     * later press closes the screen.
     */
    @Override
    public boolean onBackPressed() {
        if ("exit".equals(page)) {
            closeAd();
        } else {
            // videoPlaying is cleared before stopVideo, so the next back press goes to closeAd.
            if (videoPlaying) {
                videoPlaying = false;
                stopVideo();
            } else {
                closeAd();
            }
        }
        return false;
    }

    /**
     * Saving the ad lets onCreate reuse the same ad after the Activity is recreated instead of
     * fetching a new one; nothing is saved when adData is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adData != null) {
            outState.putSerializable("save_data", adData);
        }
    }

    /**
     * Returns "interstitial" until setupInterstitial switches to "interstitial_video" for a played
     * video.
     */
    @Override
    public String getPlacementId() {
        return placementId;
    }

}
