/*
 * Static helpers for clamping, range mapping and mixing, for reading a float's bits as an int and
 * back through one shared four-byte buffer, and for picking a power-of-two sample size.
 */
package com.ixtafen.dot2dot;

import java.nio.ByteBuffer;

class MathUtils {

    private MathUtils() {

    }

    /**
     * If min exceeds max the result is max, because the outer min is applied last.
     */
    public static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(value, min));
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(max, Math.max(value, min));
    }

    /**
     * Each conversion below rewinds and overwrites this one buffer, so a buffer or array returned
     * earlier changes on the next call.
     */
    private static final ByteBuffer BYTEBUFFER = ByteBuffer.allocate(4);
    /**
     * Returns the float's raw IEEE 754 bit pattern, written and read back in the buffer's default
     * big-endian order.
     */
    public static int float2Int(float v) {
        ByteBuffer buffer = BYTEBUFFER;
        buffer.rewind();
        buffer.putFloat(v);
        buffer.rewind();
        return buffer.getInt();
    }

    public static float int2Float(int v) {
        ByteBuffer buffer = BYTEBUFFER;
        buffer.rewind();
        buffer.putInt(v);
        buffer.rewind();
        return buffer.getFloat();
    }

    public static ByteBuffer int2Buffer(int v) {
        ByteBuffer buffer = BYTEBUFFER;
        buffer.rewind();
        buffer.putInt(v);
        buffer.rewind();
        return buffer;
    }

    public static byte[] int2Bytes(int v) {
        return int2Buffer(v).array();
    }

    /**
     * 计算合适的图片压缩比例。
     * @param targetSize 目标尺寸。表示使用此压缩比例后得到的尺寸，要比目标尺寸稍大一些。
     * @return 且一定是2的n次幂。
     */
    public static int findSuitableInSampleSize(float baseSize, float targetSize) {
        // The size is halved until the next half would fall below targetSize; base 1000 and target
        // 200 give 500 and then 250, so 4, and 125 ends the loop.
        int inSampleSize = 1;
        while ((baseSize = baseSize / 2) >= targetSize) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    public static double map(double value, double currentMin, double currentMax, double targetMin, double targetMax) {
        // For example, map(5, 0, 10, 100, 200) gives 100 + 0.5 * 100 = 150, and values outside the
        // current range extrapolate rather than clamp.
        return targetMin + (value - currentMin) / (currentMax - currentMin) * (targetMax - targetMin);
    }
    public static float map(float value, float currentMin, float currentMax, float targetMin, float targetMax) {
        return targetMin + (value - currentMin) / (currentMax - currentMin) * (targetMax - targetMin);
    }

    public static float mix(float start, float end, float factor) {
        return start + factor * (end - start);
    }
}
