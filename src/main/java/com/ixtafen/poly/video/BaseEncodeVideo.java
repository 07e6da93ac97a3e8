/*
 * startEncode runs encode inside Observable.create on an RxJava io thread and relays its
 * percentages, completion and errors to the hooks on the main thread. release runs after every
 * outcome. encode sizes each part in frames and calls prepare to set up the encoder, its input
 * surface and the muxer. It then draws each frame on that surface and calls drain to move the
 * encoded output into the muxer. The codec, muxer, surface, track index and frame counter are
 * instance fields that prepare resets and release clears, so two encodes on one instance would
 * share them.
 */
package com.ixtafen.poly.video;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Renders a video frame by frame into an H.264 MP4 at {@link #getOutPath()}: first the head
 * frames ({@link #onDrawHead}), then one frame per content position ({@link #onDrawContent},
 * advancing {@link #getForwardStep()} positions a frame), then the done animation
 * ({@link #onDrawDoneAnim}) and the end frames ({@link #onDrawEnd}), each part only when its
 * isDraw... hook says so. Frames are drawn on a worker thread onto the encoder's input surface;
 * progress, the end and errors are reported on the main thread.
 */
public abstract class BaseEncodeVideo {
    private static final String MIME_TYPE = "video/avc";
    /**
     * One key frame per second of video.
     */
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue of encoder output waits at most 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Head, done animation and end last this many seconds each.
     */
    private static final float HEAD_SECONDS = 1f;
    private static final float DONE_ANIM_SECONDS = 1.5f;
    private static final float END_SECONDS = 1f;

    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Stays -1 until the encoder reports its output format and drain adds the track.
     */
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    /**
     * Counts the samples written; drain derives every timestamp from it.
     */
    private long mFrameIndex;

    /**
     * encode treats values below 1 as 1.
     */
    protected int getFPS() {
        return 30;
    }

    /**
     * Content positions skipped per frame: with step 2 and 10 positions, the frames show positions
     * 0, 2, 4, 6 and 8.
     */
    protected int getForwardStep() {
        return 1;
    }

    /**
     * Index 0 is the width and index 1 the height; encode rounds both down to even numbers.
     */
    protected abstract int[] getBoxSize();

    protected abstract String getOutPath();

    /**
     * Read only when isDrawContent is true; a negative count counts as 0.
     */
    protected abstract int getDrawContentCount();

    protected boolean isDrawHead() {
        return false;
    }

    protected boolean isDrawContent() {
        return true;
    }

    protected boolean isDrawEnd() {
        return false;
    }

    protected boolean isDrawDoneAnim() {
        return false;
    }

    /**
     * Called once per head frame on the worker thread, on a canvas already filled white.
     */
    protected void onDrawHead(Canvas canvas) {
    }

    /**
     * position runs from 0 to the content count minus 1, in steps of getForwardStep.
     */
    protected void onDrawContent(Canvas canvas, int position) {
    }

    /**
     * totalFrame is the number of done-animation frames and position runs from 0 to totalFrame -
     * 1, so position / totalFrame gives the animation's fraction.
     */
    protected void onDrawDoneAnim(Canvas canvas, int totalFrame, int position) {
    }

    protected void onDrawEnd(Canvas canvas) {
    }

    /**
     * Runs synchronously on the calling thread, before any encoding starts.
     */
    protected void onEncodeStart() {
    }

    /**
     * @param progress 0..100
     */
    protected void onProgressChange(int progress) {
    }

    /**
     * Main thread, after all frames and the end of stream were written and release has run.
     */
    protected void onEncodeEnd(String outPath) {
    }

    /**
     * Disposing this subscription makes the next progress report return false, which stops the
     * frame loop.
     */
    protected void onEncodeSubscribe(Disposable disposable) {
    }

    /**
     * Main thread; release has already run.
     */
    protected void onEncodeError(Throwable throwable) {
    }

    public void startEncode() {
        onEncodeStart();
        Observable.<Integer>create(emitter -> {
            try {
                // The sink returns false once the subscription is disposed, so encode stops at the
                // next progress change.
                encode(progress -> {
                    if (!emitter.isDisposed()) emitter.onNext(progress);
                    return !emitter.isDisposed();
                });
                emitter.onComplete();
            } catch (Throwable e) {
                // tryOnError drops an error that arrives after disposal instead of passing it to
                // RxJava's global error handler.
                emitter.tryOnError(e);
            } finally {
                // Runs after success, cancellation and failure alike, so the codec, surface and
                // muxer are freed each time.
                release();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        onEncodeSubscribe(d);
                    }

                    @Override
                    public void onNext(Integer progress) {
                        onProgressChange(progress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onEncodeError(e);
                    }

                    @Override
                    public void onComplete() {
                        onEncodeEnd(getOutPath());
                    }
                });
    }

    private interface ProgressSink {
        /**
         * @return false once the encode was cancelled
         */
        boolean onProgress(int progress);
    }

    private void encode(ProgressSink sink) throws Exception {
        int[] size = getBoxSize();
        // H.264 encoders want even sizes.
        int width = size[0] / 2 * 2;
        int height = size[1] / 2 * 2;
        // A box narrower or lower than 2 pixels rounds to 0 and fails here.
        if (width <= 0 || height <= 0) throw new IllegalStateException("video size " + width + "x" + height);
        int fps = Math.max(1, getFPS());
        int step = Math.max(1, getForwardStep());
        int headFrames = isDrawHead() ? Math.round(fps * HEAD_SECONDS) : 0;
        int contentCount = isDrawContent() ? Math.max(0, getDrawContentCount()) : 0;
        // Ceiling division: 10 positions with step 3 give 4 frames, at positions 0, 3, 6 and 9.
        int contentFrames = (contentCount + step - 1) / step;
        int doneFrames = isDrawDoneAnim() ? Math.round(fps * DONE_ANIM_SECONDS) : 0;
        int endFrames = isDrawEnd() ? Math.round(fps * END_SECONDS) : 0;
        // Example at 30 fps with every part on, 10 positions and step 2: 30 + 5 + 45 + 30 = 110
        // frames. A video with no parts still gets one white frame, and the progress division
        // never divides by zero.
        int total = Math.max(1, headFrames + contentFrames + doneFrames + endFrames);

        File out = new File(getOutPath());
        File parent = out.getParentFile();
        // The muxer opens the file in prepare, so missing parent directories are created first.
        if (parent != null && !parent.exists()) parent.mkdirs();
        prepare(width, height, fps, out.getPath());

        int drawn = 0;
        int lastProgress = -1;
        for (int frame = 0; frame < total; frame++) {
            Canvas canvas = mInputSurface.lockCanvas(null);
            try {
                canvas.drawColor(Color.WHITE);
                if (frame < headFrames) {
                    onDrawHead(canvas);
                } else if (frame < headFrames + contentFrames) {
                    // Frames 30 to 34 of the 110-frame example draw positions 0, 2, 4, 6 and 8.
                    onDrawContent(canvas, Math.min((frame - headFrames) * step, contentCount - 1));
                } else if (frame < headFrames + contentFrames + doneFrames) {
                    onDrawDoneAnim(canvas, doneFrames, frame - headFrames - contentFrames);
                } else if (endFrames > 0) {
                    onDrawEnd(canvas);
                }
            } finally {
                // Posting in finally returns the canvas to the surface even when a hook throws;
                // the posted frame becomes encoder input.
                mInputSurface.unlockCanvasAndPost(canvas);
            }
            // Collects pending output after every frame so the encoder's output buffers do not
            // fill up.
            drain(false, fps);
            drawn++;
            // Integer percent: with 110 frames, 1 frame gives 0 and 2 frames give 1. The sink is
            // called only when the value changes, at most 101 times.
            int progress = drawn * 100 / total;
            if (progress != lastProgress) {
                lastProgress = progress;
                // Cancelled: returns without signalling end of stream; release then stops the
                // codec and the muxer.
                if (!sink.onProgress(progress)) return;
            }
        }
        // Signals end of stream and waits until the encoder has flushed its last frames.
        drain(true, fps);
    }

    /**
     * Resets the per-encode state that a previous encode on this instance left behind.
     */
    private void prepare(int width, int height, int fps, String outPath) throws Exception {
        mBufferInfo = new MediaCodec.BufferInfo();
        mFrameIndex = 0;
        mTrackIndex = -1;
        mMuxerStarted = false;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Input frames come only through the surface from createInputSurface, not through input
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate of 4 bits per pixel per second: 720 × 1280 gives 3,686,400.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows the input surface only between configure and start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        // The muxer gets its track and starts only when drain sees the output format.
        mMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Moves what the encoder has produced into the muxer; at the end of the stream waits for the
     * encoder's end-of-stream flag. Timestamps are set from the frame count, so the video plays
     * at fps whatever time the drawing took.
     */
    private void drain(boolean endOfStream, int fps) {
        if (endOfStream) mEncoder.signalEndOfInputStream();
        while (true) {
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Mid-stream, no output yet means return to drawing; at the end of stream, keep
                // polling until the end-of-stream flag arrives.
                if (!endOfStream) break;
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer takes exactly one track, added before start.
                if (mMuxerStarted) throw new IllegalStateException("format changed twice");
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (status >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config went to the muxer with the format.
                    mBufferInfo.size = 0;
                }
                // Output that arrives before the muxer has started is released without being
                // written.
                if (mBufferInfo.size != 0 && data != null && mMuxerStarted) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    // Sample 45 at 30 fps gets 45 × 1,000,000 / 30 = 1,500,000 µs.
                    mBufferInfo.presentationTimeUs = mFrameIndex++ * 1000000L / fps;
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(status, false);
                // The buffer carrying the end-of-stream flag ends the final drain.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    /**
     * Stopping the codec and stopping the muxer each ignore their own exceptions, so one failing
     * still lets the other be released. The muxer is stopped only if it started, because
     * MediaMuxer.stop throws on a muxer that was never started.
     */
    private void release() {
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
            }
        } catch (Exception ignored) {
        }
        mEncoder = null;
        if (mInputSurface != null) mInputSurface.release();
        mInputSurface = null;
        try {
            if (mMuxer != null) {
                if (mMuxerStarted) mMuxer.stop();
                mMuxer.release();
            }
        } catch (Exception ignored) {
        }
        mMuxer = null;
        mMuxerStarted = false;
    }
}
