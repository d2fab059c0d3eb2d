/*
 * Static front end of the record SDK: each reporting call turns its arguments into a GxBaseData
 * object or a JSON string and passes it to a RecordTracker. The first call that takes a Context
 * creates the singleton, which also installs the crash handler and obtains the AsyncRecordTracker.
 * This applies to start, onResume, record and every helper built on record. Until then, flush,
 * onPageStart and onPageEnd do nothing, because they only act on an existing instance.
 */
package talrinex.sdk.record;

import android.content.Context;

import com.telrovik.core.AsyncRecordTracker;
import com.telrovik.core.RecordTracker;

import org.json.JSONObject;

public final class GXRecordHelper {

    private static GXRecordHelper instance;

    public static String channelId = RecordConstants.KEY_CHANNEL_ID;

    private RecordTracker tracker;

    protected GXRecordHelper(RecordTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Lazy creation is synchronized, so two threads calling at once share one helper.
     */
    private static synchronized GXRecordHelper getInstance(Context context) {
        GXRecordHelper helper = instance;
        // CrashHandler.init runs only when the instance is first created, so the previous default
        // handler is recorded once.
        if (instance == null) {
            CrashHandler.getInstance().init(context);
            RecordTracker tracker = AsyncRecordTracker.getInstance(context);
            instance = new GXRecordHelper(tracker);
            helper = instance;
        }
        return helper;
    }

    /**
     * Uses the two-argument GxChargeInfo constructor, so the charge type is its fixed default.
     */
    public static void charge(Context context, String charge, String orderNo) {
        record(context, new GxBaseData.GxChargeInfo(charge, orderNo));
    }

    public static void consume(Context context, String consume) {
        consume(context, consume, "");
    }

    /**
     * Sends {"Consume":..., "Name":...} as a JSON string; a JSON error is ignored, and the
     * one-argument overload sends an empty name.
     */
    public static void consume(Context context, String consume, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Consume", consume);
            jsonObject.put("Name", name);
        } catch (Exception e) {

        }
        record(context, jsonObject.toString());
    }

    /**
     * Does nothing before the first Context-taking call has created the instance.
     */
    public static void flush() {
        if (instance != null) instance.tracker.flush();
    }

    public static void goodsValue(Context context, String useUp) {
        goodsValue(context, useUp, "", 1);
    }

    /**
     * Count is stored as a string, e.g. count 3 gives "Count":"3"; the two-argument overload sends
     * an empty name and a count of 1.
     */
    public static void goodsValue(Context context, String useUp, String name, int count) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Name", name);
            jsonObject.put("UseUp", useUp);
            jsonObject.put("Count", count + "");
        } catch (Exception e) {

        }
        record(context, jsonObject.toString());
    }

    public static void onPageEnd(String page) {
        if (instance != null) instance.tracker.endPage(page);
    }

    public static void onPageStart(String page) {
        if (instance != null) instance.tracker.beginPage(page);
    }

    public static void onResume(Context context) {
        getInstance(context).tracker.startReporting();
    }

    public static void record(Context context, GxBaseData data) {
        getInstance(context).tracker.reportData(data);
    }

    public static void record(Context context, String json) {
        getInstance(context).tracker.reportJson(json);
    }

    /**
     * Fields left null by the caller are sent as null in the GxUserInfo object passed to
     * reportData.
     */
    public static void setUserInfo(Context context, String serverId, String serverName, String loginName, String gamerName, String gamerID) {
        GxBaseData.GxUserInfo info = new GxBaseData.GxUserInfo();
        info.setGamerID(gamerID);
        info.setGamerName(gamerName);
        info.setLoginName(loginName);
        info.setServerId(serverId);
        info.setServerName(serverName);
        record(context, info);
    }

    /**
     * Only forces creation of the helper, and with it the crash handler and tracker.
     */
    public static void start(Context context) {
        getInstance(context);
    }

}
