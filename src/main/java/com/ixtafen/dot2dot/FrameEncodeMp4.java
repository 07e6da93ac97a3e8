/*
 * Encodes frames drawn on a Surface canvas into an H.264 track inside an MP4 file. Builder fixes
 * size, bit rate, frame rate and key-frame interval, and create() configures a MediaCodec encoder
 * with Surface input and opens a MediaMuxer. Each frame follows lockCanvas, draw, unlockCanvas,
 * and lockCanvas first moves pending encoded output into the muxer. end() signals end of input,
 * drains until the end-of-stream buffer arrives and releases everything, so it must be the last
 * call. The muxer starts only when the encoder reports its output format, and timestamps come from
 * the frame rate rather than from the encoder.
 */
package com.ixtafen.dot2dot;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.LongDef;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;

/**
 * 将一些帧图片封装成一个mp4
 */

class FrameEncodeMp4 {
  private static final String TAG = "FrameEncodeMp4";
  /**
   * Each dequeueOutputBuffer call waits at most 10000 microseconds, that is 10 ms, for output.
   */
  private final int TIMEOUT_U_SEC = 10000;
  private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
  private static final boolean VERBOSE = false;
  /**
   * Builder defaults: 24 frames per second and a key frame every 5 seconds.
   */
  private static final int DEFAULT_FRAMES_PER_SECOND = 24;
  private static final int DEFAULT_I_FRAME_INTERVAL = 5;

  private final int width;
  private final int height;
  /**
   * Bits per second for the encoder; Builder substitutes width*height*3 when no positive value is
   * set.
   */
  private final int mBitRate;
  private final int mFps;
  /**
   * I frame间隔, 单位秒
   */
  private final int mIFrameInterval;
  private Surface mInputSurface;
  private MediaCodec mEncoder;
  private MediaMuxer mMuxer;
  private MediaCodec.BufferInfo mBufferInfo;
  /**
   * Stays -1 until the muxer adds the track on the format-change event.
   */
  private int mTrackIndex;
  /**
   * Guards sample writes and stop(): data is written only after start, and release stops the muxer
   * only if it started.
   */
  private boolean mMuxerStarted;
  /**
   * Running presentation time in microseconds, starting at 0 and advanced by one frame duration
   * for each written sample.
   */
  private long mFakePts;

  /**
   * Private, so instances come only through Builder; an IOException from creating the codec or
   * muxer is rethrown unchecked.
   */
  private FrameEncodeMp4(@NonNull String outputPath,
                        int width, int height, int bitRate, int fps, int iFrameInterval) {
    this.width = width;
    this.height = height;
    this.mBitRate = bitRate;
    this.mFps = fps;
    this.mIFrameInterval = iFrameInterval;

    try {
      prepareEncoder(outputPath);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 刷新Canvas
   */
  public Canvas lockCanvas() {
    // 每次写入前, 从编码器拿取数据
    drainEncoder(false);
    // From API 23 a hardware-accelerated canvas is used; older versions lock a software canvas
    // over the whole surface, since the dirty rect is null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return mInputSurface.lockHardwareCanvas();
    } else {
      return mInputSurface.lockCanvas(null);
    }
  }

  /**
   * 解锁Canvas
   */
  public void unlockCanvas(@NonNull Canvas canvas) {
    // Posting the canvas queues the frame into the encoder's input surface; its output is
    // collected on the next lockCanvas or in end().
    mInputSurface.unlockCanvasAndPost(canvas);
  }

  public void end() {
    // Passing true signals end of input and keeps draining until the end-of-stream flag appears,
    // so every queued frame reaches the muxer before release.
    drainEncoder(true);
    release();
    Log.d(TAG, "Video Create Success!");
  }

  public Surface getSurface() {
    return mInputSurface;
  }

  private void prepareEncoder(String savePath) throws IOException {
    mBufferInfo = new MediaCodec.BufferInfo();

    // COLOR_FormatSurface tells the codec that input arrives through a Surface rather than byte
    // buffers, which createInputSurface needs.
    MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

    // Set some properties.
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);

    // Create a MediaCodec encoder, and configure it with our format.  Get a Surface
    // we can use for input.
    mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
    mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    // The input surface has to be created after configure and before start, the order MediaCodec
    // requires.
    mInputSurface = mEncoder.createInputSurface();
    mEncoder.start();

    //创建用于混合的MediaMuxer对象,保存编码好的视频
    //输出mp4格式的视频
    mMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    // The muxer is created but not started; it can start only after a track is added, and that
    // needs the encoder's actual output format.
    mTrackIndex = -1;
    mMuxerStarted = false;
  }

  /**
   * Stops the encoder before the muxer. A muxer that never started, for example when no frames
   * were encoded, is only released, because mMuxer.stop() would throw.
   */
  private void release() {
    if (mEncoder != null) {
      mEncoder.stop();
      mEncoder.release();
      // Each field is nulled after release, so a second release call does nothing.
      mEncoder = null;
    }
    if (mInputSurface != null) {
      mInputSurface.release();
      mInputSurface = null;
    }
    if (mMuxer != null) {
      if (mMuxerStarted) {
        mMuxer.stop();
      }
      mMuxer.release();
      mMuxer = null;
    }
  }

  /**
   * 从编码器拿数据放进Muxer
   *
   * @param endOfStream 流是否结束?
   */
  private void drainEncoder(boolean endOfStream) {
    // API 21 and up fetch each output buffer by index; older versions read from the output buffer
    // array.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      drainEncoderV21(endOfStream);
    } else {
      drainEncoderV18(endOfStream);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  private void drainEncoderV18(boolean endOfStream) {
    // A failure to signal end of input is only logged here, so draining still runs.
    if (endOfStream) {
      try {
        mEncoder.signalEndOfInputStream();
      } catch (Exception e) {
        Log.e(TAG, e.getMessage());
        e.printStackTrace();
      }
    }
    // The array is fetched again when the codec reports INFO_OUTPUT_BUFFERS_CHANGED, because the
    // old references are then stale.
    ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
    while (true) {
      // Returns an output buffer index, or one of the negative INFO_ status codes handled below.
      int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // no output available yet; keep spinning while awaiting EOS
        if (!endOfStream) {
          break;      // out of while
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // not expected for an encoder
        encoderOutputBuffers = mEncoder.getOutputBuffers();
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // should happen before receiving buffers, and should only happen once
        if (mMuxerStarted) {
          // A second format change would need a second track after the muxer has started, which
          // MediaMuxer does not allow.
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
        // A non-negative status is an index into the output buffer array.
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
            " was null");
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // The codec config data was pulled out and fed to the muxer when we got
          // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
          mBufferInfo.size = 0;
        }
        // Empty buffers, including config buffers zeroed above, are released without being
        // written.
        if (mBufferInfo.size != 0) {
          if (!mMuxerStarted) {
            // Data arriving before the format event would have no track to be written to.
            throw new RuntimeException("muxer hasn't started");
          }
          // adjust the ByteBuffer values to match BufferInfo
          encodedData.position(mBufferInfo.offset);
          // Position and limit bound the slice from offset to offset+size, the bytes that
          // writeSampleData reads.
          encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
          // Timestamps come from a counter, not the encoder: at 24 fps each sample adds 1000000/24
          // = 41666 microseconds, so the third sample gets 83332.
          mBufferInfo.presentationTimeUs = mFakePts;
          mFakePts += 1000000L / mFps;
          mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
        }
        // The buffer goes back to the codec whether or not anything was written; render is false
        // because the output is not shown on a surface.
        mEncoder.releaseOutputBuffer(encoderStatus, false);
        // The end-of-stream buffer ends the loop in both modes; outside end() it is only logged.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Log.w(TAG, "reached end of stream unexpectedly");
          }
          break;      // out of while
        }
      }
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void drainEncoderV21(boolean endOfStream) {
    if (endOfStream) {
      // Unlike the older path, a failure here propagates to the caller.
      mEncoder.signalEndOfInputStream();
    }
    while (true) {
      int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // no output available yet; keep spinning while awaiting EOS
        if (!endOfStream) {
          break;      // out of while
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
        // getOutputBuffer returns the buffer for this index directly, so no array needs
        // refreshing.
        ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
            " was null");
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // The codec config data was pulled out and fed to the muxer when we got
          // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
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
        }
        mEncoder.releaseOutputBuffer(encoderStatus, false);
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Log.w(TAG, "reached end of stream unexpectedly");
          }
          break;      // out of while
        }
      }
    }
  }

  /**
   * Each constant packs the width into the high 32 bits and the height into the low 32 bits, which
   * the long Builder constructor unpacks.
   */
  @SuppressLint("ShiftFlags")
  @LongDef({
    MediaParameters.WH240X320, MediaParameters.WH320X240, MediaParameters.WH360X360,
    MediaParameters.WH360X640, MediaParameters.WH320X480, MediaParameters.WH480X320,
    MediaParameters.WH480X480, MediaParameters.WH640X360, MediaParameters.WH640X480,
    MediaParameters.WH640X640, MediaParameters.WH720X960, MediaParameters.WH480X640,
    MediaParameters.WH960X720, MediaParameters.WH720X1280, MediaParameters.WH1200X1600,
    MediaParameters.WH1440X1920, MediaParameters.WH1280X720, MediaParameters.WH1600X1200,
    MediaParameters.WH1920X1440})
  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
  public @interface MediaParameters {
    /**
     * 分辨率(宽=2^32; 高=2^0)
     */
        long WH240X320 = (240L << 32) | 320;
        long WH320X240 = (320L << 32) | 240;
        long WH360X360 = (360L << 32) | 360;
        long WH360X640 = (360L << 32) | 640;
        long WH320X480 = (320L << 32) | 480;
        long WH480X320 = (480L << 32) | 320;
        long WH480X480 = (480L << 32) | 480;
        long WH640X360 = (640L << 32) | 360;
        long WH640X480 = (640L << 32) | 480;
        long WH640X640 = (640L << 32) | 640;
        long WH720X960 = (720L << 32) | 960;
        long WH480X640 = (480L << 32) | 640;
        long WH960X720 = (960L << 32) | 720;
        long WH720X1280 = (720L << 32) | 1280;
        long WH1200X1600 = (1200L << 32) | 1600;
        long WH1440X1920 = (1440L << 32) | 1920;
        long WH1280X720 = (1280L << 32) | 720;
        long WH1600X1200 = (1600L << 32) | 1200;
        long WH1920X1440 = (1920L << 32) | 1440;
  }

  /**
   * Collects settings with defaults; width, height and path are required, and a bit rate of 0
   * means it is derived from the size.
   */
  public static class Builder {
    private int width;
    private int height;
    private String savePath;
    private int bitRate = 0;
    private int fps = DEFAULT_FRAMES_PER_SECOND;
    private int iFrameInterval = DEFAULT_I_FRAME_INTERVAL;


    /**
     * 生成视频文件
     *
     * @param wh @MediaParameters中的分辨率
     */
    public Builder(@MediaParameters long wh, @NonNull String outputPath) {
      // The unsigned shift takes the width from the high half, and the int cast keeps the low 32
      // bits as the height; WH1280X720 gives 1280 and 720.
      this((int) (wh >>> 32), (int) wh, outputPath);
    }

    public Builder(int width, int height, @NonNull String outputPath) {
      this.width = width;
      this.height = height;
      // Sizes not divisible by 16 only produce a warning and are used as given; WH360X640 warns
      // because 360 % 16 is 8.
      if(width % 16 != 0 || height % 16 != 0) {
        Log.w("FrameEncodeMp4","视频生成大小（宽高）无法被16整除，部分机型可能兼容性不好");
      }

      this.savePath = outputPath;
    }

    public Builder setFPS(int fps) {
      // mFps divides one second when timestamps are computed, so fps must be positive.
      this.fps = fps;
      return this;
    }

    public Builder setIFrameInterval(int interval) {
      this.iFrameInterval = interval;
      return this;
    }

    public Builder setBitRate(int bitRate) {
      this.bitRate = bitRate;
      return this;
    }

    /**
     * 创建一个可供输出的Surface
     */
    public FrameEncodeMp4 create() {
      // A non-positive bit rate becomes width*height*3; for 720x1280 that is 2,764,800 bits per
      // second.
      return new FrameEncodeMp4(savePath, width, height,
        bitRate <= 0 ? width * height * 3 : bitRate, fps, iFrameInterval);
    }
  }
}
