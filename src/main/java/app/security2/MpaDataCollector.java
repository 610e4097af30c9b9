package app.security2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.hub2.DeviceUtils;

import com.pelsavio.mpa.CollectRecord;

public abstract class MpaDataCollector {
    public static final String TAG = "".concat(MpaDataCollector.class.getSimpleName());
    public static String cachedKey = null;

    /*
     * XORs the two key parts, encodes the result in 6-bit groups with '=' padding and appends a suffix.
     */
    public static String buildKey() {
        if (MpaDataCollector.cachedKey == null) {
            byte[] keyBytes = "KEY_PLACEHOLDER".getBytes();
            byte[] maskBytes = "".getBytes();
            int length = keyBytes.length < maskBytes.length ? keyBytes.length : maskBytes.length;
            byte[] mixed = new byte[length];
            for (int i = 0; i < length; ++i) {
                mixed[i] = ((byte) (keyBytes[i] ^ maskBytes[i]));
            }

            StringBuilder result = new StringBuilder();
            char firstMask = Base64Tables.MASK_OFFSET_6;
            StringBuilder encoded = new StringBuilder(((int) (((double) length) * 1.34)) + 3);
            int bitOffset = 0;
            char sextet = '\u0000';
            for (int i = 0; i < length; ++i) {
                bitOffset %= 8;
                while (bitOffset < 8) {
                    switch (bitOffset) {
                        case 0: {
                            sextet = ((char) (((char) (mixed[i] & Base64Tables.MASK_OFFSET_0)) >>> 2));
                            break;
                        }
                        case 2: {
                            sextet = ((char) (mixed[i] & Base64Tables.MASK_OFFSET_2));
                            break;
                        }
                        case 4: {
                            sextet = ((char) (((char) (mixed[i] & Base64Tables.MASK_OFFSET_4)) << 2));
                            if (i + 1 < length) {
                                sextet = (char) (sextet | ((mixed[i + 1] & Base64Tables.NEXT_MASK_OFFSET_4) >>> 6));
                            }
                            break;
                        }
                        case 6: {
                            sextet = ((char) (((char) (mixed[i] & Base64Tables.MASK_OFFSET_6)) << 4));
                            if (i + 1 < length) {
                                sextet = (char) (sextet | ((mixed[i + 1] & Base64Tables.NEXT_MASK_OFFSET_6) >>> 4));
                            }
                            break;
                        }
                    }

                    encoded.append(Base64Tables.ALPHABET[sextet]);
                    bitOffset += 6;
                }
            }

            if (encoded.length() % 4 != 0) {
                int padding = 4 - encoded.length() % 4;
                while (padding > 0) {
                    encoded.append("=");
                    --padding;
                }
            }

            MpaDataCollector.cachedKey = result.append(encoded.toString()).append("%1%.").toString();
        }

        return MpaDataCollector.cachedKey;
    }

    public static String getLogPath() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory().getPath() + File.separator + "" + File.separator + "";
        }

        return null;
    }

    public static boolean shouldCollect(Context context, CollectRecord record) {
        if (record != null) {
            String otherPackage = record.packageName;
            if (!TextUtils.isEmpty(otherPackage)) {
                String packageName = context.getPackageName();
                if (6 > record.versionCode) {
                    if (Log.isLoggable(MpaDataCollector.TAG, Log.DEBUG)) {
                        Log.d(MpaDataCollector.TAG, "Current MPA is higher version");
                    }

                    return true;
                }

                if (!TextUtils.isEmpty(otherPackage) && packageName.equals(otherPackage)) {
                    if (Log.isLoggable(MpaDataCollector.TAG, Log.DEBUG)) {
                        Log.d(MpaDataCollector.TAG, "Current MPA is itslef!");
                    }

                    return true;
                }

                boolean installed = false;
                if (!TextUtils.isEmpty(otherPackage)) {
                    try {
                        context.getPackageManager().getApplicationInfo(otherPackage, 8192);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (installed) {
                    long limitInterval = context.getSharedPreferences("mpa_data_collect_preference", 0).getLong("not_data_collection_limit_interval", 172800000L);
                    long lastCollectTime = record.timeStamp;
                    long elapsed = System.currentTimeMillis() - lastCollectTime;
                    // Skip while the other product collected recently
                    if (elapsed < limitInterval && elapsed > 0L) {
                        return false;
                    }

                    if (Log.isLoggable(MpaDataCollector.TAG, Log.DEBUG)) {
                        Log.d(MpaDataCollector.TAG, "Current Time(" + DeviceUtils.formatTimestamp(System.currentTimeMillis()) + ") - Last collect Time(" + DeviceUtils.formatTimestamp(lastCollectTime) + ")Limit Interval:" + DeviceUtils.formatDuration(limitInterval));
                    }

                    return true;
                }

                if (Log.isLoggable(MpaDataCollector.TAG, Log.DEBUG)) {
                    Log.d(MpaDataCollector.TAG, "The other product is uninstall:" + otherPackage);
                }

                return true;
            }
        }

        if (Log.isLoggable(MpaDataCollector.TAG, Log.DEBUG)) {
            Log.d(MpaDataCollector.TAG, "No MPA.info file");
        }

        return true;
    }

    public static void writeLog(String content) throws IOException {
        if (Environment.getExternalStorageState().equals("mounted")) {
            FileOutputStream stream = null;
            try {
                File file = new File(MpaDataCollector.getLogPath());
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }

                stream = new FileOutputStream(file);
                String encrypted = CryptoUtil.encryptToHex(MpaDataCollector.buildKey(), content);
                if (encrypted != null) {
                    stream.write(encrypted.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }
}
