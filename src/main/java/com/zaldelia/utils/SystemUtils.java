/*
 * Memory helpers for the device and for the running VM. The device total is parsed in kilobytes
 * from the first line of /proc/meminfo, and ActivityManager is queried instead when that parse
 * gives -1. The available-memory and low-memory helpers ask only ActivityManager. The device
 * helpers return -1 or false rather than throwing when the service is missing or the query fails,
 * so callers must check for those values.
 */
package com.zaldelia.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 系统相关工具类
 */
public class SystemUtils {

    /**
     * Reads lines[index] as a number and lines[index+1] as its unit and converts the pair to KB by
     * bit shifts; for example ["MemTotal:", "511536", "kB"] with index 1 gives 511536. An unknown
     * unit or a non-numeric count gives -1. GB and TB shifts are done in int, so a count of 2048
     * GB or 2 TB already passes Integer.MAX_VALUE and wraps.
     */
    private static int getMemCountKB(String[] lines, int indexInCountKB){
        // At least index+2 entries are needed: the count at index and its unit right after it.
        if (lines.length < indexInCountKB + 2){
            return -1;
        }

        String count = lines[indexInCountKB].trim();
        indexInCountKB += 1;
        String unit = lines[indexInCountKB].trim();
        try{
            int size_unit_kb = 0;

            // Uppercasing lets the "kB" written in meminfo match the KB case.
            unit = unit.toUpperCase();
            switch (unit) {
                case "GB":
                    size_unit_kb = (Integer.valueOf(count) << 20);
                    break;
                case "MB":
                    size_unit_kb = (Integer.valueOf(count) << 10);
                    break;
                case "TB":
                    size_unit_kb = (Integer.valueOf(count) << 30);
                    break;
                case "KB":
                    size_unit_kb = Integer.valueOf(count);
                    break;
                case "BYTE":
                case "B":
                    // Byte counts are parsed as long before shifting right by 10, so counts beyond
                    // the int range still convert; 2048 B gives 2 KB.
                    size_unit_kb = (int)(Long.valueOf(count) >> 10);
                    break;
                default:
                    size_unit_kb = -1;
            }
            return size_unit_kb;
        } catch (NumberFormatException ignored){
        }

        return -1;
    }

    /**
     * 获取系统总内存
     */
    private static int getMemTotal(){
        BufferedReader br = null;
        FileReader fr = null;
        String line;
        try{
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr);

            // Only the first line is read, and the parse assumes it is the MemTotal line.
            line = br.readLine();
            if (line == null){
                return -1;
            }
            // Splitting on runs of whitespace turns "MemTotal:    511536 kB" into ["MemTotal:",
            // "511536", "kB"].
            String mems[] = line.split("\\s+");
            if (mems.length == 0 ||
                    mems[0] == null ||
                    mems[1] == null ||
                    mems[1].trim().equals("")){
                return -1;
            } else if (mems[1].trim().equals(":")) {
                //0 MemTotal: 511536 kB
                //1       :
                //2  511536
                //3      kB
                return getMemCountKB(mems, 2);
            } else {
                //0 MemTotal: 511536TB
                //0 MemTotal: 511536 TB
                //0 MemTotal:
                //1  511536     TB
                return getMemCountKB(mems, 1);
            }
        } catch (IOException ignored){
        } finally {
            // Both readers are closed whether parsing returned early or threw.
            CloseUtils.closeIOQuietly(br, fr);
        }
        return -1;
    }

    public static float getMaxMemory(){
        //The maximum amount of memory that the virtual machine will attempt to use
        long maxMemory = Runtime.getRuntime().maxMemory(); // 以byte为单位
        // Bytes to MB: 268435456 bytes gives 256.0. The value passes through float before reaching
        // BigDecimal, so it keeps only float precision.
        BigDecimal bd = new BigDecimal(maxMemory *1.0f / 1024 / 1024);

        return bd.floatValue();
    }


    /**
     * 获取设备真实的内存大小
     */
    public static float getDevTotalMemory_G(Context context){
        // 以KB为单位
        int totalMem = getMemTotal();
        // totalMem is in KB here, and the -1 sentinel from getMemTotal selects the ActivityManager
        // fallback below.
        float totalMemG = (float)totalMem * 1.0f;

        /* 使用ActivityManager去获取设备的总内存大小 */
        if (totalMem == -1) {
            ActivityManager act = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            if (act == null) {
                return -1.0f;
            }
            try {
                act.getMemoryInfo(info);
                // ActivityManager reports bytes, so dividing by 1024 first brings the value to KB,
                // matching the meminfo path before the shared conversion.
                totalMemG = (float)info.totalMem * 1.0f / 1024;
            } catch (Exception e) {
                e.printStackTrace();
                return -1.0f;
            }
        }
        // Two more divisions turn KB into GB: 4194304 KB gives 4.0.
        return totalMemG / 1024 /1024;
    }

    /** 获取当前可用内存 */
    public static float getDevAvailMemMemory_G(Context context){
        ActivityManager act = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // A null service and a failed query both give -1.0. Otherwise bytes are divided by 1024
        // three times, so 2147483648 gives 2.0.
        if (act != null) {
            try {
                act.getMemoryInfo(info);
                long memory = info.availMem;

                /* 获取为G */
                return memory * 1.0f / 1024 / 1024 / 1024;
            } catch (Exception e) {
                e.printStackTrace();
                return -1.0f;
            }
        }
        return -1.0f;
    }

    /**
     *判断当前系统的内存是否处于低内存运行。
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager act = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        if (act != null) {
            try {
                act.getMemoryInfo(mInfo);
                // A missing service or a failed query falls through to false, which reads the same
                // as memory that is not low.
                return mInfo.lowMemory;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
