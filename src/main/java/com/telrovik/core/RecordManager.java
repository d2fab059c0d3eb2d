/*
 * Holds the tracker's configuration and device identity as a process-wide singleton and owns its
 * local storage. Storage covers a config file and start.log in a private talrinex directory,
 * record files for encrypted offline payloads, and a .recordmap file on external storage that maps
 * package names to user ids. getInstance restores saved state, or a user id from the map, then
 * refills the manifest settings on every call. Report mode, interval and host all derive from this
 * state, and fillParams builds request parameters from it.
 */
package com.telrovik.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.support.util.RecordUtil;

import talrinex.sdk.record.GXRecordHelper;
import talrinex.sdk.record.RecordConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordManager {
    /**
     * Empty until setUserId stores one. hasUserId uses it to choose between first-open and
     * start-log requests, and fillParams between device fields and UserId.
     */
    private String userId;
    private long openTime;
    transient String appId;
    transient String appKey;
    private transient String spreadId;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String sdkVersion = "1";
    private boolean online;
    /**
     * Comes from manifest meta-data, default -1. A value of 0 means immediate reporting, a
     * positive value means periodic reporting with that interval capped at 600000 ms, and a
     * negative value means records are cached to file.
     */
    private int reportTime;
    private transient String appVersion;
    /**
     * Group id counter raised by incrementCounter.
     */
    private int eventCount;
    private transient Context context;

    private static transient RecordManager instance;

    private static final String DIR_NAME = "talrinex";
    private static final String RECORD_MAP_FILE = ".recordmap";
    private static final String CONFIG_FILE = "config";

    private RecordManager() {}

    private boolean testEnvironment;

    public static final RecordManager getInstance(final Context context, final String spreadId) {
        // Persisted state is loaded once per process: the config file first, otherwise a saved
        // user id from .recordmap. Read failures are swallowed, and a new manager with openTime
        // set to now is used. A manager built from the map has openTime 0, which formatTime shows
        // as the current time.
        if (instance == null) {
            try {
                final File configFile = new File(getCacheDir(context), CONFIG_FILE);
                if (configFile.exists()) {
                    instance = RecordUtil.readJson(configFile, RecordManager.class);
                } else {
                    final String userId = findSavedUserId(context.getPackageName());
                    if (!TextUtils.isEmpty(userId)) {
                        instance = new RecordManager();
                        instance.userId = userId;
                    }
                }
            } catch (final Exception ex) {
                // ingore
            }
            if (instance == null) {
                instance = new RecordManager();
                instance.openTime = System.currentTimeMillis();
            }
        }
        // Context, version and manifest values are refilled on every call, even for an existing
        // instance. A missing metaData bundle throws, is logged, and leaves the earlier values in
        // place.
        instance.context = context;
        instance.appVersion = RecordUtil.getAppVersion(context);
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo.metaData;
            String spread = metaData.getString(GXRecordHelper.channelId);
            // A leading A is stripped from the channel id, so A1024 becomes 1024.
            if (spread != null && spread.startsWith("A")) {
                spread = spread.substring(1);
            }
            instance.spreadId = spread;
            instance.appId = metaData.getString(RecordConstants.KEY_APP_ID, null);
            instance.appKey = metaData.getString(RecordConstants.KEY_APP_KEY, null);
            instance.testEnvironment = metaData.getBoolean(RecordConstants.KEY_TEST_ENVIRONMENT, false);
            instance.reportTime = metaData.getInt(RecordConstants.KEY_REPORT_TIME, -1);
            instance.online = metaData.getBoolean("online", false);
        } catch (final Exception ex) {
            if (Log.isLoggable(AsyncRecordTracker.TAG, Log.DEBUG)) {
                Log.d(AsyncRecordTracker.TAG, "" + ex.getMessage());
            }
        }
        // A missing app id or key is logged as an error naming the meta-data entry to add.
        // saveRecord derives its encryption keys from both values.
        if (instance.appId == null) {
            Log.e(AsyncRecordTracker.TAG,
                    "请在AndroidManifest.xml 文件中配置  <meta-data "
                            + " android:name=\"gxappid\" android:value=\"asdf\" /> ");
        }
        if (instance.appKey == null) {
            Log.e(AsyncRecordTracker.TAG,
                    "请在AndroidManifest.xml 文件中配置  <meta-data "
                            + " android:name=\"gxappkey\" android:value=\"asdf\" /> ");
        }
        // A non-empty spreadId argument overrides the manifest channel id.
        if (!TextUtils.isEmpty(spreadId)) {
            instance.spreadId = spreadId;
        }

        return instance;
    }

    public static final File getCacheDir(final Context context) {
        File dir = context.getDir(DIR_NAME, Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Non-positive times are replaced by now, so an openTime of 0 is formatted as the current
     * time.
     */
    private static String formatTime(long time) {
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        return DATE_FORMAT.format(new Date(time));
    }

    /**
     * Returns the user id stored for this package in .recordmap on external storage. It returns
     * null when the storage, the file or the entry is missing.
     */
    private static final String findSavedUserId(final String packageName) {
        if (RecordUtil.isExternalStorageWritable(true)) {
            final File dir = getExternalDir();
            if (dir != null) {
                final File mapFile = new File(dir, RECORD_MAP_FILE);
                if (mapFile.exists() && mapFile.isFile()) {
                    final List<RecordMapEntry> map = RecordUtil.readJson(mapFile,
                            new RecordListType().getType());
                    if (map != null && !map.isEmpty()) {
                        for (final RecordMapEntry entry : map) {
                            if (entry.packageName.equals(packageName)) {
                                return entry.userId;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks the first file under 1 MiB in the sequence record, record#0, record#1. If record is 2
     * MiB and record#0 is 0.5 MiB, record#0 is used. An existing entry with the chosen name that
     * is not a regular file is deleted.
     */
    private File getRecordFile() {
        final File dir = getCacheDir(context);
        File recordFile = new File(dir, "record");
        int count = 0;
        while (recordFile.exists() && recordFile.length() > 1 * 1024 * 1024) {
            recordFile = new File(dir, "record#" + count);
            count++;
        }
        if (recordFile.exists() && !recordFile.isFile()) {
            recordFile.delete();
        }
        return recordFile;
    }

    private boolean isTestEnvironment() {
        return testEnvironment;
    }

    /**
     * Returns null when external storage is not writable, and callers then skip the map.
     */
    private static File getExternalDir() {
        File externalDir = null;
        if (RecordUtil.isExternalStorageWritable(true)) {
            final File dir = Environment.getExternalStorageDirectory();
            externalDir = new File(dir, DIR_NAME);
            if (!externalDir.exists()) {
                externalDir.mkdir();
            }
        }
        return externalDir;
    }

    /**
     * Appends a comma to the record, encrypts it with keys from appId and appKey, and writes it
     * URL-safe Base64 encoded followed by a + separator. That alphabet never produces +, so stored
     * records can be split apart again.
     */
    public final void saveRecord(final String record) {
        final byte[] appIdBytes = RecordUtil.toKeyBytes(appId);
        final byte[] appKeyBytes = RecordUtil.toKeyBytes(appKey);
        final StringBuilder sb = new StringBuilder(String.valueOf(record));
        sb.append(",");
        final byte[] encrypt = RecordUtil.encrypt(sb.toString().getBytes(), appIdBytes, appKeyBytes);
        Log.i("dev" , "sdf =========   "  + Base64.encodeToString(encrypt, Base64.URL_SAFE));
        RecordUtil.writeWithSeparator(getRecordFile(), true, Base64.encode(encrypt, Base64.URL_SAFE), new byte[]{'+'});
    }

    /**
     * With no user id, first-open fields are added: open time, spread id, device id (falling back
     * to ANDROID_ID), platform, model, IMSI or an empty string, and SIM country. Otherwise only
     * UserId is added. includeVersion adds APPVersion.
     */
    public final void fillParams(final HashMap<String, String> params, final boolean includeVersion) {
        params.put("APPID", appId);
        params.put("PNetType", "" + RecordUtil.getNetworkType(context));
        if (TextUtils.isEmpty(userId)) {
            params.put("OpenTime", formatTime(openTime));
            params.put("SpreadId", spreadId);
            params.put("PPlatformType", "1");
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            params.put("PImeiCode", imei);
            params.put("PPlatform", String.format("Android%s", Build.VERSION.RELEASE));
            params.put("PModel", Build.MODEL);
            params.put("POperators", "");
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }
            params.put("PImsiCode", imsi);
            params.put("PCountry", telephonyManager.getSimCountryIso());
        } else {
            params.put("UserId", userId);
        }
        if (includeVersion) {
            params.put("APPVersion", appVersion);
        }
        params.put("SDKVersion", sdkVersion);
    }

    public final boolean isOnline() {
        return online;
    }

    public final int incrementCounter() {
        eventCount++;
        return eventCount;
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
        saveConfig();
    }

    /**
     * When external storage and a user id are both available, the entry for this package is
     * replaced (equality is by package name) and appended at the end of .recordmap. The private
     * config file is rewritten in every case.
     */
    protected final void saveConfig() {
        final File dir = getExternalDir();
        if (dir != null && !TextUtils.isEmpty(userId)) {
            final File mapFile = new File(dir, RECORD_MAP_FILE);
            RecordMapEntry entry = new RecordMapEntry();
            entry.packageName = context.getPackageName();
            entry.userId = userId;
            List<RecordMapEntry> map = RecordUtil.readJson(mapFile,
                    new ManagerRecordListType(this).getType());
            if (map == null || map.isEmpty()) {
                map = new ArrayList<RecordMapEntry>();
            }
            if (map.contains(entry)) {
                map.remove(entry);
            }
            map.add(entry);
            RecordUtil.writeJson(mapFile, map);
        }
        RecordUtil.writeJson(new File(getCacheDir(context), CONFIG_FILE), this);
    }

    /**
     * Examples: reportTime 900000 gives 600000 and reportTime 120000 gives 120000. Zero or a
     * negative value gives 60000 in the test environment or 300000 otherwise.
     */
    public final int getReportInterval() {
        int interval;
        if (reportTime > 0) {
            interval = Math.min(reportTime , 10 * 60 * 1000);
        } else {
            interval = isTestEnvironment() ? 60 * 1000 : AsyncRecordTracker.DEFAULT_INTERVAL_MS;
        }
        return interval;
    }

    public final boolean hasUserId() {
        return !TextUtils.isEmpty(userId);
    }

    public final String getHost() {
        return isTestEnvironment() ? "test.record.example" : "record.example";
    }

    public final int getPort() {
        return isTestEnvironment() ? 80 : 80;
    }

    public final boolean isImmediateReport() {
        return reportTime == 0;
    }

    public final boolean isPeriodicReport() {
        return reportTime > 0;
    }

    public final File getStartLogFile() {
        return new File(getCacheDir(context), "start.log");
    }

    /**
     * Appends the current time followed by ; on each init, so start.log holds a list of starts.
     */
    public final void saveStartTime() {
        final String time = DATE_FORMAT.format(new Date());
        RecordUtil.writeFile(getStartLogFile(), (time + ";").getBytes(), true);
    }

    /**
     * Returns the first ;-terminated time in start.log, which is the oldest one appended. It
     * returns now when the file is empty or has no ;.
     */
    public final String readStartTime() {
        String time = DATE_FORMAT.format(new Date());
        final String str = RecordUtil.readFile(getStartLogFile());
        if (!TextUtils.isEmpty(str) && str.contains(";")) {
            time = str.split(";")[0];
        }
        return time;
    }

    public final byte []  getAppIdBytes() {
        return RecordUtil.toKeyBytes(appId);
    }

    public final byte [] getAppKeyBytes() {
        return RecordUtil.toKeyBytes(appKey);
    }
}
