package com.support.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilities of the record SDK: network and process state, files, JSON and the record cipher.
 */
public final class RecordUtil {
    private RecordUtil() {
    }

    public static boolean isNetworkAvailable(final Context context) {
        final NetworkInfo info = getActiveNetwork(context);
        // Connected, not just present: a network that is still connecting or has been lost counts
        // as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Whether this app's process is the foreground one.
     */
    public static boolean isForeground(final Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, and then the app counts as not foreground.
        final List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package counts. Other processes of the app are
                // skipped.
                if (context.getPackageName().equals(process.processName)) {
                    // Any importance but foreground, visible included, gives false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or -1 without one.
     */
    public static int getNetworkType(final Context context) {
        final NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo getActiveNetwork(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, callers see no network: unavailable, and type -1.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The version name of the app, or null if it can't be read.
     */
    public static String getAppVersion(final Context context) {
        try {
            // Any failure, not only a missing package, gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * Whether external storage is mounted for writing, or with writable false, at least for
     * reading.
     */
    public static boolean isExternalStorageWritable(final boolean writable) {
        final String state = Environment.getExternalStorageState();
        // A read-only mount passes only the read check, when writable is false.
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Reads the JSON in the file as the given type (a Class or a TypeToken's type); null when the
     * file is missing or unreadable.
     */
    public static <T> T readJson(final File file, final Type type) {
        final String json = readFile(file);
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON gives null just as a missing file does.
            return new Gson().fromJson(json, type);
        } catch (final Exception ex) {
            return null;
        }
    }

    public static void writeJson(final File file, final Object object) {
        writeFile(file, new Gson().toJson(object).getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * The content of the file, or null when it is missing or unreadable.
     */
    public static String readFile(final File file) {
        // A directory or a missing path gives null without opening a stream.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Decoded as UTF-8, the charset writeJson writes with.
            return new String(readStream(in), StandardCharsets.UTF_8);
        } catch (final IOException ex) {
            return null;
        }
    }

    public static byte[] readStream(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until end of stream. The stream stays open, since the caller
        // owns it.
        final byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static void writeFile(final File file, final byte[] data, final boolean append) {
        // An empty separator, so only the data is written.
        writeWithSeparator(file, append, data, new byte[0]);
    }

    /**
     * Writes the data followed by the separator.
     */
    public static void writeWithSeparator(final File file, final boolean append, final byte[] data,
            final byte[] separator) {
        // With append false, the file is truncated first. The data and the separator are written
        // through the same open stream.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            out.write(separator);
        } catch (final IOException ex) {
            // ignore
        }
    }

    /**
     * The 16 key bytes of a text: its MD5 digest, null taken as empty.
     */
    public static byte[] toKeyBytes(final String text) {
        try {
            // MD5 gives 16 bytes, the length of an AES-128 key. Null and "" give the same key.
            return MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * AES/CBC/PKCS5Padding with the app key as the key and the app id as the IV.
     */
    public static byte[] encrypt(final byte[] data, final byte[] appIdBytes, final byte[] appKeyBytes) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV must be 16 bytes and the key a valid AES length, as toKeyBytes gives.
            // Otherwise init throws, and it is rethrown below as IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(appKeyBytes, "AES"), new IvParameterSpec(appIdBytes));
            // PKCS5 padding always adds 1 to 16 bytes: 20 bytes of data give 32, and 16 give 32.
            return cipher.doFinal(data);
        } catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
