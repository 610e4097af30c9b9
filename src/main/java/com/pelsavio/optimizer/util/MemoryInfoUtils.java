package com.pelsavio.optimizer.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/** Device memory figures in bytes, and their display form. */
public final class MemoryInfoUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private MemoryInfoUtils() {
    }

    public static MemoryDisplayInfo formatSize(Context context, long bytes) {
        double size = Math.max(bytes, 0);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        String value = unit == 0 ? String.valueOf((long) size) : String.format(Locale.getDefault(), "%.1f", size);
        return new MemoryDisplayInfo(value, UNITS[unit]);
    }

    public static MemoryDisplayInfo toDisplayInfo(Context context, long bytes) {
        return formatSize(context, bytes);
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** MemTotal from /proc/meminfo, in bytes; 0 when it cannot be read. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0L;
        }
        return 0L;
    }
}
