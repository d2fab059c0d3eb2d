/*
 * Hashes bytes to lowercase hex MD5 and reads the app's version for crash logs. hash covers the
 * whole array by delegating to hashFirst. The version name comes from the support package's
 * helper, and the version code comes straight from the package manager.
 */
package com.common.util;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Digests and version info for the crash logs.
 */
public final class RecordUtil {

    private RecordUtil() {
    }

    /**
     * The hex MD5 digest of the bytes.
     */
    public static String hash(final byte[] data) {
        return hashFirst(data, data.length);
    }

    /**
     * The hex MD5 digest of the first length bytes.
     */
    public static String hashFirst(final byte[] data, final int length) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data, 0, length);
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest.digest()) {
                // Masking with 0xff and formatting with %02x gives two digits per byte, so a
                // 16-byte digest yields 32 characters; for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (final java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static String getVersionName(final Context context) {
        return com.support.util.RecordUtil.getAppVersion(context);
    }

    public static int getVersionCode(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Exception ex) {
            // Any failure reading the package info yields 0 rather than an exception.
            return 0;
        }
    }
}
