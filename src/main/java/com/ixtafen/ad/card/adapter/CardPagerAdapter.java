/*
 * RecyclerView adapter that shows ad cards as either a looping video (item type 0) or a still
 * image, with title, description and a button that reports clicks. Binding uses the ad's local
 * file descriptor when one exists; otherwise it starts a download and finishes binding in the
 * download callback. Blocking media work runs on the shared SDK pool through runOnIoThread, and
 * view changes come back through runOnUiThread. Video cover frames live in a static cache shared
 * by every adapter instance and guarded by the class lock. Both thread helpers drop work once
 * onDestroy has run.
 */
package com.ixtafen.ad.card.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.ad.card.JobTools;
import com.ixtafen.ad.card.R;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.AdInfo.AdFileDescriptor;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.FileDownloader.FileInfo;
import com.ixtafen.ad.core.FileDownloader.Result;
import com.ixtafen.ad.core.ImageLoader;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPagerAdapter extends RecyclerView.Adapter<CardPagerAdapter.ViewHolder> {
    /**
     * Cover frames keyed by file path. Reads and writes happen only inside the class monitor:
     * getVideoThumb is static synchronized, and onDestroy locks CardPagerAdapter.class.
     */
    private static final Map<String, Bitmap> videoFrameCache = new HashMap<>();
    /**
     * Number of adapters constructed and not yet destroyed. onDestroy uses it to decide whether
     * the shared frames may be recycled.
     */
    private static int liveAdapters = 0;
    /**
     * Every video holder this adapter created, so onDestroy can release each holder's MediaPlayer.
     * Holders are added here and never removed.
     */
    private final List<VideoViewHolder> videoHolders = new ArrayList<>();
    private final List<AdInfo> infoList;
    private final ConfigInfo configInfo;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Main-thread handler that runOnUiThread posts to when it is called from a background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnClickListener onClickListener;

    /**
     * One downloader per adapter. onDestroy stops it.
     */
    private final FileDownloader fileDownloader = new FileDownloader();
    /**
     * Set once by onDestroy and never cleared. The helpers check it both when work is scheduled
     * and when it runs.
     */
    private boolean isDestroyed = false;

    /**
     * The list is kept as given, so item count, view types and click positions all read from it.
     */
    public CardPagerAdapter(@NonNull List<AdInfo> imgList, @NonNull ConfigInfo configInfo) {
        this.infoList = imgList;
        this.configInfo = configInfo;
        synchronized (CardPagerAdapter.class) {
            liveAdapters++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so onCreateViewHolder receives 0 for video items.
        return infoList.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ViewHolder holder;
        // type 0: video, otherwise image
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nac_item_video_layout, viewGroup, false);
            VideoViewHolder videoHolder = new VideoViewHolder(view);
            // Registered here so onDestroy can find this holder's player later.
            videoHolders.add(videoHolder);
            holder = videoHolder;
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nac_item_image_layout, viewGroup, false);
            holder = new ImageViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        AdInfo adInfo = infoList.get(position);
        // Only types 0 and 1 are bound; an item of any other type gets an image holder whose views
        // are left as inflated.
        if (adInfo.getType() == 0) {
            bindVideoHolder(context, holder, adInfo);
        } else if (adInfo.getType() == 1) {
            bindImageHolder(context, holder, adInfo);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).setPkg(null);
        }
    }

    /**
     * Fills the text views, then either uses the local descriptor (cover frame plus initPlayView)
     * or shows a progress bar and waits for the download callback. The callback may run off the
     * main thread, so its view changes go through runOnUiThread. The descriptor is fetched again
     * inside the callback rather than reused.
     */
    private void bindVideoHolder(Context context, ViewHolder holder, final AdInfo adInfo) {
        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        videoViewHolder.progressBar.setVisibility(View.GONE);
        String button = adInfo.button;
        // Button text longer than 12 characters is drawn at 14sp.
        if (button != null && button.length() > 12) videoViewHolder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        videoViewHolder.tvTitle.setText(adInfo.getTitle());
        videoViewHolder.tvContent.setText(adInfo.getDesc());
        videoViewHolder.tvGo.setText(button);
        videoViewHolder.textureLayout.setVisibility(View.VISIBLE);

        final AdFileDescriptor adFD = adInfo.getAdFileDescriptor();
        if (adFD != null) {
            // Draws the cover from the shared frame cache, extracting it on the pool on a cache
            // miss.
            loadByGlideVideo(adFD.path, adFD.fileDescriptor, adFD.start, adFD.length, videoViewHolder.ivImage);
        } else {
            videoViewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            videoViewHolder.ivImage.setImageResource(R.drawable.nac_ic_no_img);
        }

        if (adFD == null) {
            videoViewHolder.ivImage.setVisibility(View.INVISIBLE);
            videoViewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            videoViewHolder.ivImage.setImageResource(R.drawable.nac_ic_no_img);
            videoViewHolder.progressBar.setVisibility(View.VISIBLE);
            fileDownloader.download(adInfo.video, new FileDownloader.OnDownloadCallback() {
                @Override
                public void onDownload(@NonNull FileInfo fileInfo, @NonNull Result result) {
                    if (result.state == 2) {
                        runOnUiThread(() -> videoViewHolder.progressBar.setVisibility(View.GONE));

                        // ad_material_type records where the media came from: "vid_online" after
                        // download state 2, "vid_local" after state -1 when a local descriptor
                        // exists.
                        final AdFileDescriptor adFD = adInfo.getAdFileDescriptor();
                        if (adInfo.isCurrentItem) {
                            adInfo.ad_material_type = "vid_online";
                            playVideo(context, videoViewHolder, adFD);
                        } else {
                            adInfo.ad_material_type = "vid_online";
                            loadByGlide(adFD.path, videoViewHolder.ivImage);
                            // Off-screen items only need the picture, so the descriptor is closed
                            // straight away.
                            adFD.close();
                        }

                    } else if (result.state == -1) {
                        runOnUiThread(() -> {
                            videoViewHolder.ivImage.setVisibility(View.VISIBLE);
                            videoViewHolder.progressBar.setVisibility(View.GONE);
                        });

                        final AdFileDescriptor adFD = adInfo.getAdFileDescriptor();
                        // With state -1 and no local descriptor, the item keeps its no-image
                        // placeholder.
                        if (adFD != null) {
                            adInfo.ad_material_type = "vid_local";
                            if (adInfo.isCurrentItem) {
                                playVideo(context, videoViewHolder, adFD);
                            } else {
                                loadByGlide(adFD.path, videoViewHolder.ivImage);
                                adFD.close();
                            }
                        }
                    }
                }
            });
        } else {
            initPlayView(context, videoViewHolder, adInfo, adFD);
        }
    }

    /**
     * For the current item, a holder whose lastPkg matches this adId already has this ad loaded in
     * its player, so playback just resumes; any other ad is loaded fresh through playVideo. For
     * other items, a playing video is paused. In every branch the descriptor ends up closed,
     * either by closeAfterThumb or after start in playVideo.
     */
    private void initPlayView(Context context, VideoViewHolder videoViewHolder, AdInfo adInfo, AdFileDescriptor adFD) {
        if (adInfo.isCurrentItem) {
            if (videoViewHolder.lastPkg != null && videoViewHolder.lastPkg.equals(adInfo.adId)) {
                videoViewHolder.ivImage.setVisibility(View.GONE);
                closeAfterThumb(adFD);
                runOnIoThread(() -> {
                    try {
                        videoViewHolder.mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                // Recorded before playback starts, so a rebind of the same ad while it is current
                // takes the resume branch above.
                videoViewHolder.setPkg(adInfo.adId);
                playVideo(context, videoViewHolder, adFD);
            }
        } else {
            closeAfterThumb(adFD);
            // The pause runs later on the pool, so this catch only sees failures raised while
            // scheduling it.
            try {
                runOnIoThread(() -> {
                    if (videoViewHolder.mediaPlayer.isPlaying()) {
                        videoViewHolder.mediaPlayer.pause();
                    }
                });
            } catch (Exception ignored) {
                videoViewHolder.ivImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes a descriptor that is only needed for the cover frame, once that frame is cached.
     */
    private void closeAfterThumb(AdFileDescriptor adFD) {
        runOnIoThread(() -> {
            // The frame is read before the descriptor is closed. On a cache hit getVideoThumb does
            // not touch the descriptor at all.
            getVideoThumb(adFD.path, adFD.fileDescriptor, adFD.start, adFD.length);
            adFD.close();
        });
    }

    /**
     * Mirrors bindVideoHolder for still images. A bound image is always shown by path through the
     * image loader, so the descriptor is closed as soon as the load is queued.
     */
    private void bindImageHolder(Context context, ViewHolder holder, final AdInfo adInfo) {
        final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        imageViewHolder.progressBar.setVisibility(View.GONE);
        String button = adInfo.button;
        if (button != null && button.length() > 12) imageViewHolder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        imageViewHolder.tvTitle.setText(adInfo.getTitle());
        imageViewHolder.tvContent.setText(adInfo.getDesc());
        imageViewHolder.tvGo.setText(button);

        final AdFileDescriptor adFD = adInfo.getAdFileDescriptor();
        if (adFD == null) {
            imageViewHolder.ivImage.setVisibility(View.INVISIBLE);
            imageViewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageViewHolder.ivImage.setImageResource(R.drawable.nac_ic_no_img);
            imageViewHolder.progressBar.setVisibility(View.VISIBLE);
            fileDownloader.download(adInfo.img, new FileDownloader.OnDownloadCallback() {
                @Override
                public void onDownload(@NonNull FileInfo fileInfo, @NonNull Result result) {
                    if (result.state == 2) {
                        adInfo.ad_material_type = "img_online";
                        runOnUiThread(() -> imageViewHolder.progressBar.setVisibility(View.GONE));
                        // After state 2 the image comes from the downloaded file's path, not from
                        // a descriptor.
                        loadByGlide(fileInfo.path, imageViewHolder.ivImage);
                    } else if (result.state == -1) {
                        runOnUiThread(() -> {
                            imageViewHolder.ivImage.setVisibility(View.VISIBLE);
                            imageViewHolder.progressBar.setVisibility(View.GONE);
                        });
                        final AdFileDescriptor adFD = adInfo.getAdFileDescriptor();
                        if (adFD != null) {
                            adInfo.ad_material_type = "img_local";
                            loadByGlide(adFD.path, imageViewHolder.ivImage);
                            adFD.close();
                        }
                    }
                }
            });
        } else {
            loadByGlide(adFD.path, imageViewHolder.ivImage);
            adFD.close();
        }
    }

    /**
     * Runs the whole MediaPlayer sequence on the pool because prepare blocks. The order reset,
     * setDataSource, prepare, start follows MediaPlayer's state machine, and the descriptor is
     * closed only after start. If any step fails, the holder gets a new player on the main thread
     * and one retry runs on the pool.
     */
    private void playVideo(Context context, VideoViewHolder videoViewHolder, AdFileDescriptor adInfo) {
        runOnIoThread(() -> {
            JobTools.jobBegin("playVideo");
            try {
                videoViewHolder.mediaPlayer.setOnPreparedListener(mp -> {
                    // The cover image stays visible until the first video frame has rendered,
                    // which avoids a blank frame while the player starts.
                    mp.setOnInfoListener((mp1, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            runOnUiThread(() -> videoViewHolder.ivImage.setVisibility(View.GONE));
                        }
                        return true;
                    });
                    mp.setLooping(true);
                });

                videoViewHolder.mediaPlayer.reset();
                videoViewHolder.mediaPlayer.setDataSource(adInfo.fileDescriptor, adInfo.start, adInfo.length);
                videoViewHolder.mediaPlayer.prepare();
                videoViewHolder.mediaPlayer.start();
                adInfo.close();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    // createMediaPlayer edits the view tree, so it must run on the main thread. It
                    // also installs a new TextureView, whose listener attaches the new player's
                    // Surface.
                    videoViewHolder.createMediaPlayer(context);
                    runOnIoThread(() -> {
                        videoViewHolder.mediaPlayer.setOnPreparedListener(mp -> {
                            mp.setOnInfoListener((mp1, what, extra) -> {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    runOnUiThread(() -> videoViewHolder.ivImage.setVisibility(View.GONE));
                                }
                                return true;
                            });
                            mp.setLooping(true);
                        });

                        try {
                            // The new player is already idle, so no reset is needed before
                            // setDataSource.
                            videoViewHolder.mediaPlayer.setDataSource(adInfo.fileDescriptor, adInfo.start, adInfo.length);
                            videoViewHolder.mediaPlayer.prepare();
                            videoViewHolder.mediaPlayer.start();
                            adInfo.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    });
                });
            }
            // Only the first attempt is bracketed; the retry is scheduled separately and can
            // finish after jobEnd.
            JobTools.jobEnd("playVideo");
        });
    }

    /**
     * Posts the change to the main thread and shows the file at path through the image loader,
     * stretched with FIT_XY.
     */
    private void loadByGlide(String path, ImageView imageView) {
        if (isDestroyed) return;
        runOnUiThread(() -> {
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.load(imageView, path);
        });
    }

    private void loadByGlideVideo(String path, FileDescriptor fileDescriptor, long startOffset, long length, ImageView imageView) {
        if (isDestroyed) return;
        // Becomes visible at once on the calling thread; the frame is set later, after extraction
        // on the pool.
        imageView.setVisibility(View.VISIBLE);
        runOnIoThread(() -> {
            Bitmap bitmap = getVideoThumb(path, fileDescriptor, startOffset, length);
            runOnUiThread(() -> {
                // A recycled bitmap is skipped, because onDestroy may have recycled the cached
                // frames while extraction was pending.
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * Returns the cached frame for path if there is one, without reading the descriptor. Otherwise
     * it extracts a frame from the given byte range. Null or recycled frames are not cached and
     * give null, exceptions are logged and give null, and the retriever is released on every path.
     * Example: two holders showing the same path share one Bitmap, extracted only by the first
     * call.
     */
    public static synchronized Bitmap getVideoThumb(String path, FileDescriptor fileDescriptor, long startOffset, long length) {
        if (!videoFrameCache.containsKey(path)) {
            Bitmap bitmap = null;
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(fileDescriptor, startOffset, length);
                bitmap = media.getFrameAtTime();
                if (bitmap == null || bitmap.isRecycled()) return null;
                videoFrameCache.put(path, bitmap);
            } catch (Exception e) {
                IxtafenLog.logLibError("IxtafenAdCard", "获取视频帧失败", e);
                return null;
            } finally {
                try {
                    media.release();
                } catch (Exception ignored) {
                }
            }
            return bitmap;
        }
        return videoFrameCache.get(path);
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void runOnIoThread(Runnable runnable) {
        if (isDestroyed) return;
        // A task that has already started is not interrupted by onDestroy; the flag is only
        // checked again at its start.
        SdkThreadPool.run(() -> {
            if (isDestroyed) return;
            runnable.run();
        });
    }

    private void runOnUiThread(Runnable runnable) {
        if (isDestroyed) return;
        // Already on the main thread, the runnable runs inline and synchronously. From any other
        // thread it is posted and checks the flag again before running.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> {
                if (isDestroyed) return;
                runnable.run();
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Stops downloads and releases every video holder's player before touching the shared cache.
     * Example: with adapters A and B alive, A's call lowers the count from 2 to 1 and only empties
     * the map; a later call from B lowers it to 0 and recycles the frames cached since then.
     */
    public void onDestroy() {
        boolean wasDestroyed = isDestroyed;
        isDestroyed = true;
        fileDownloader.stop();
        for (VideoViewHolder videoHolder : videoHolders) {
            videoHolder.onDestroy();
        }
        // The shared cache is emptied. Its bitmaps are recycled only when no other adapter
        // instance is alive, because views of a live instance may still draw them.
        synchronized (CardPagerAdapter.class) {
            // wasDestroyed makes repeated calls on the same instance lower the count only once.
            if (!wasDestroyed) liveAdapters--;
            if (liveAdapters == 0) {
                for (Bitmap bitmap : videoFrameCache.values()) {
                    if (bitmap != null) bitmap.recycle();
                }
            }
            videoFrameCache.clear();
        }
        imageLoader.onDestroy();
    }

    public interface OnClickListener {
        void onClick(ViewHolder holder, AdInfo adInfo, int pos);
    }

    /**
     * Base holder for both layouts. A click on tvGo is reported with the holder's current adapter
     * position; a position outside the list, such as -1 for an unbound holder, is ignored. A
     * listener must be set before clicks arrive, since it is called without a null check.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvGo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvGo = itemView.findViewById(R.id.tvGo);
            tvGo.setOnClickListener((v) -> {
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < infoList.size()) {
                    onClickListener.onClick(this, infoList.get(pos), pos);
                }
            });
        }
    }

    /**
     * Holder for the image layout; its fields are looked up once here and reused on each bind.
     */
    private class ImageViewHolder extends ViewHolder {
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvContent;
        public FrameLayout textureLayout;
        public ProgressBar progressBar;

        public ImageViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.ivImage = itemView.findViewById(R.id.ivImage);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvContent = itemView.findViewById(R.id.tvContent);
            this.textureLayout = itemView.findViewById(R.id.textureViewLayout);
            this.progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holder for the video layout. It owns one MediaPlayer, drawn into a TextureView inside
     * textureLayout. lastPkg holds the adId last started by initPlayView and is cleared on
     * recycle.
     */
    private class VideoViewHolder extends ViewHolder {
        public MediaPlayer mediaPlayer;
        public String lastPkg = null;
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvContent;
        public FrameLayout textureLayout;
        public ProgressBar progressBar;

        public VideoViewHolder(@NonNull final View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            this.ivImage = itemView.findViewById(R.id.ivImage);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvContent = itemView.findViewById(R.id.tvContent);
            this.textureLayout = itemView.findViewById(R.id.textureViewLayout);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            createMediaPlayer(context);
        }

        public void setPkg(String lastPkg) {
            this.lastPkg = lastPkg;
        }

        /**
         * Releases any current player, then creates a new looping one and replaces the
         * TextureView, so the new player is given a Surface through a fresh listener. It changes
         * views, so it must run on the main thread.
         */
        public void createMediaPlayer(Context context) {
            onDestroy();

            this.mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            // Returning false reports the error as unhandled to MediaPlayer.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> false);
            this.textureLayout.removeAllViews();
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new SurfaceTextureListener());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            textureLayout.addView(textureView, params);
        }

        /**
         * Each step may throw in some player states, so failures are swallowed and teardown is not
         * interrupted. Setting the field to null lets onSurfaceTextureAvailable build a new player
         * later.
         */
        private void onDestroy() {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Connects the holder's current player to the TextureView's surface while the surface
         * exists.
         */
        private class SurfaceTextureListener implements TextureView.SurfaceTextureListener {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface wrapper is kept so onSurfaceTextureDestroyed can release it.
                this.surface = new Surface(surface);
                try {
                    // The player is null after the holder was torn down, so a surface that becomes
                    // available again gets a new player.
                    if (mediaPlayer == null) {
                        createMediaPlayer(itemView.getContext());
                    }
                    mediaPlayer.setSurface(this.surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            /**
             * Detaches the player from the Surface created here and releases it. Returning true
             * lets the TextureView release the SurfaceTexture.
             */
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                try {
                    if (mediaPlayer != null) mediaPlayer.setSurface(null);
                } catch (Exception ignored) {
                }
                if (this.surface != null) {
                    // Releases the wrapper made in onSurfaceTextureAvailable; the next available
                    // callback creates a new one.
                    this.surface.release();
                    this.surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        }
    }
}
