/*
 * Shared integer codes, time limits and key strings used by the record SDK.
 */
package talrinex.sdk.record;

public abstract interface RecordConstants {
    public static final int SCOPE_NONE = 0;
    public static final int SCOPE_ONE = 1;
    public static final int SCOPE_TWO = 2;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    /**
     * Both timeouts evaluate to 6000 * 60 = 360000 ms, which is six minutes, so the short and long
     * limits are equal.
     */
    public static final int TIMEOUT_SHORT_MS = 6000 * 60;
    public static final int TIMEOUT_LONG_MS = 6000 * 60;
    /**
     * 45 * 60000 = 2700000 ms, which is 45 minutes.
     */
    public static final int SESSION_TIMEOUT_MS = 45 * 60000;
    /**
     * The KEY_ constants hold key names, not values.
     */
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_APP_ID = "gxappid";
    public static final String KEY_APP_KEY = "gxappkey";
    public static final String KEY_TEST_ENVIRONMENT = "testenvironment";
    public static final String KEY_REPORT_TIME = "report_time";
    public static final String ACTION_MAIN = "talrinex.push.action.MAIN";
    public static final String KEY_SCENE = "scene";
    public static final String PUSH_NAME = "gxpush";
    public static final String STATUS_ONLINE = "online";
}
