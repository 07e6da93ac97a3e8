package com.norsalix.coloring.util;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;

/**
 * 绘图版 生成 Mp4.
 * <p>
 * Encode a movie from every frame. The output is an MP4 file.
 * <p>
 * TODO 一次只能生成一个视频，只能一次性进行使用，如需第二次生成，需要重新进行设置
 */
public class FrameEncodeMp4 {
    /**
     * Draws frames through Canvas onto an encoder input Surface and writes H.264 into an MP4 file.
     * Create it with Builder, then call lockCanvas and unlockCanvas for each frame and end once.
     * After end the instance cannot be reused.
     */
    private static final String TAG = "FrameEncodeMp4";
    private static final boolean VERBOSE = false;           // lots of logging

    // video encoding parameters
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int DEFAULT_I_FRAME_INTERVAL = 5; // 5 seconds between I-frames
    private static final int DEFAULT_FRAMES_PER_SECOND = 24;               // frames per second

    private final int mBitRate;
    private final int width, height, mFps, mIFrameInterval;

    // encoder / muxer state
    private MediaCodec mEncoder;

    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private int mTrackIndex;
    private boolean mMuxerStarted;

    // allocate one of these up front so we don't need to do it every time
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Timestamps are generated, not taken from the clock: each written sample adds 1000000/fps
     * microseconds. At 24 fps that is 41666 µs.
     */
    private long mFakePts;
    /**
     * Timeout in microseconds (10 ms) for each dequeueOutputBuffer call.
     */
    private final int TIMEOUT_U_SEC = 10000;

    /**
     * Drains pending output first so the encoder does not stall on full output buffers. Hardware
     * canvas needs API 23 or newer.
     */
    public Canvas lockCanvas() {

        drainEncoder(false);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                mInputSurface.lockHardwareCanvas() :
                mInputSurface.lockCanvas(null);
    }

    public void unlockCanvas(Canvas canvas) {
        mInputSurface.unlockCanvasAndPost(canvas);
    }

    /**
     * Sends end of stream, waits until all output is written, then releases everything. Must be
     * called once, or the MP4 file is not finalized.
     */
    public void end() {
        drainEncoder(true);
        release();
        Log.d(TAG, "Video Create Success!");
    }

    public Surface getSurface() {
        return mInputSurface;
    }

    /**
     * MP4 Encoder
     *
     * @param desiredWidth   video width
     * @param desiredHeight  video height
     * @param desiredBitRate video bit rate
     * @param desiredFps     video frame rate
     */
    private FrameEncodeMp4(String savePath, int desiredWidth, int desiredHeight, int desiredBitRate, int desiredFps, int desiredIFrameInterval) {
        width = desiredWidth;
        height = desiredHeight;
        mBitRate = desiredBitRate;
        mFps = desiredFps;
        mIFrameInterval = desiredIFrameInterval;
        try {
            prepareEncoder(savePath);
        } catch (IOException ioe) {
            // IOException from codec or muxer creation is rethrown unchecked, so create() can fail
            // at runtime.
            throw new RuntimeException(ioe);
        }
    }

    private void prepareEncoder(String OUTPUT_FILENAME) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        // COLOR_FormatSurface is required because input arrives through createInputSurface, not
        // byte buffers.
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        if (VERBOSE) Log.d(TAG, "format: " + format);

        // Create a MediaCodec encoder, and configure it with our format.  Get a Surface
        // we can use for input.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        // The input Surface must be created after configure and before start.
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
        // because our MediaFormat doesn't have the Magic Goodies.  These can only be
        // obtained from the encoder after it has started processing data.
        //
        // We're not actually interested in multiplexing audio.  We just want to convert
        // the raw H.264 elementary stream we get from MediaCodec into a .mp4 file.
        mMuxer = new MediaMuxer(OUTPUT_FILENAME, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // The track is added only when the encoder reports its output format, so -1 marks "no
        // track yet".
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Order matters: the encoder stops before the muxer, so no sample is written after the muxer
     * stops. A muxer that never started is only released, because stopping it throws.
     */
    private void release() {
        if (VERBOSE) Log.d(TAG, "release");
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }

    /**
     * Before API 21 output buffers come from the getOutputBuffers array. From API 21 they come
     * from getOutputBuffer.
     */
    private void drainEncoder(boolean endOfStream) {
        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drainEncoderV21(endOfStream);
        } else {
            drainEncoderV18(endOfStream);
        }
    }

    /**
     * With endOfStream false, it returns as soon as no output is ready. With true, it loops until
     * the end-of-stream flag arrives.
     */
    private void drainEncoderV18(boolean endOfStream) {
        if (endOfStream) {
            if (VERBOSE) Log.d(TAG, "sending EOS to encoder");
            try {
                mEncoder.signalEndOfInputStream();  // Android 4.3 /API-18

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }

        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
            // A 10 ms timeout and a spinning loop: on end of stream this blocks until the encoder
            // flushes.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // Codec config data already reached the muxer through the format; writing it again
                // as a sample would corrupt the track.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    // Every written sample, not every drawn frame, advances the timestamp by one
                    // frame period.
                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000000L / mFps;
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    if (VERBOSE)
                        Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer, ts=" + mBufferInfo.presentationTimeUs / 1000000F);
                }

                // Each dequeued buffer must go back to the codec, or the encoder runs out of
                // output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (VERBOSE) Log.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) // API >= 21
    private void drainEncoderV21(boolean endOfStream) {
        if (VERBOSE) Log.d(TAG, "drainEncoderV21(" + endOfStream + ")");

        if (endOfStream) {
            if (VERBOSE) Log.d(TAG, "sending EOS to encoder");
            mEncoder.signalEndOfInputStream();
        }

        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000000L / mFps;
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    if (VERBOSE)
                        Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer, ts=" + mBufferInfo.presentationTimeUs / 1000000F);
                }

                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (VERBOSE) Log.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * 视频分辨率工具类
     */
    @Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaParameters {
        // Width sits in the upper 32 bits and height in the lower 32, which the Builder(long,
        // String) constructor unpacks. Example: WH640X480 gives width 640, height 480.
        long WH240X320 = 240L << 32 | 320L,
                WH320X240 = 320L << 32 | 240L,
                WH320X480 = 320L << 32 | 480L,
                WH360X360 = 360L << 32 | 360L,
                WH360X640 = 360L << 32 | 640L,
                WH480X320 = 480L << 32 | 320L,
                WH480X480 = 480L << 32 | 480L,
                WH480X640 = 480L << 32 | 640L,
                WH640X360 = 640L << 32 | 360L,
                WH640X480 = 640L << 32 | 480L,
                WH640X640 = 640L << 32 | 640L,
                WH720X960 = 720L << 32 | 960L,
                WH720X1280 = 720L << 32 | 1280L,
                WH960X720 = 960L << 32 | 720L,
                WH1200X1600 = 1200L << 32 | 1600L,
                WH1280X720 = 1280L << 32 | 720L,
                WH1440X1920 = 1440L << 32 | 1920L,
                WH1600X1200 = 1600L << 32 | 1200L,
                WH1920X1440 = 1920L << 32 | 1440L;
    }

    public static class Builder {

        private int
                width,
                height,
                bitRate = 0,
                fps = DEFAULT_FRAMES_PER_SECOND,
                iFrameInterval = DEFAULT_I_FRAME_INTERVAL;
        private String savePath;

        public Builder(int w, int h, String savePath) {
            width = w;
            height = h;
            // Sizes that are not multiples of 16 only trigger a warning. Some encoders may reject
            // or misencode them.
            if (width % 16 != 0 || height % 16 != 0) {
                Log.w(TAG, "视频生成大小（宽高）无法被16整除，部分机型可能兼容性不好");
            }
            this.savePath = savePath;
        }

        public Builder(long wh, String savePath) {
            // The unsigned shift takes the width from the upper 32 bits; the int cast keeps the
            // low 32 bits as height.
            this((int) (wh >>> 32), (int) wh, savePath);
        }

        public Builder setFPS(int mDefaultFramesPerSecond) {
            this.fps = mDefaultFramesPerSecond;
            return this;
        }

        public Builder setIFrameInterval(int mDefaultIFrameInterval) {
            this.iFrameInterval = mDefaultIFrameInterval;
            return this;
        }

        public Builder setBitRate(int b) {
            this.bitRate = b;
            return this;
        }

        /**
         * Bitrate defaults to width × height × 3. Example: 640×480 gives 921600 bits per second.
         */
        public FrameEncodeMp4 create() {
            // desiredWidth, desiredHeight, desiredBitRate (w*h*3 if not set), desiredFps
            return new FrameEncodeMp4(
                    savePath,
                    width,
                    height,
                    bitRate > 0 ? bitRate : width * height * 3,
                    fps,
                    iFrameInterval
            );
        }


    }
}
