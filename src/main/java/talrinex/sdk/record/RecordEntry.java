/*
 * One tracked record made of a key, a value, a group id, a formatted begin time and a count of
 * seconds, which Gson serialises under the @SerializedName keys. Construction stamps the current
 * time as the begin time and sets times to 0. finish turns a start timestamp held in times into
 * elapsed seconds. Equality and hashing use only the key and value, so entries with the same pair
 * count as one in hash-based collections.
 */
package talrinex.sdk.record;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordEntry
        implements Comparable {
    /**
     * Shared SimpleDateFormat and Date are not thread safe; they are used only while holding
     * DATE_FORMAT.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Reused for every format call instead of allocating a new Date.
     */
    private static final Date sharedDate = new Date();

    @SerializedName("GroupId")
    private int groupId;

    @SerializedName("Key")
    private String key;

    @SerializedName("Value")
    private String value;

    @SerializedName("BeginTime")
    private String beginTime;

    @SerializedName("Times")
    private long times;

    public RecordEntry(String key) {
        this(key, "");
    }

    private RecordEntry(String key, String value) {
        this(key, value, (byte) 0);
    }

    private RecordEntry(String key, String value, byte unused) {
        this.key = key;
        this.value = value;
        setBeginTime(System.currentTimeMillis());
        this.times = 0L;
    }

    private int getGroupId() {
        return this.groupId;
    }

    private String getKey() {
        return this.key;
    }

    private String getValue() {
        return this.value;
    }

    private static int getDefaultGroupId() {
        return 0;
    }

    /**
     * Clears every field, so a later finish derives the begin time from times.
     */
    public final void reset() {
        this.groupId = 0;
        this.key = null;
        this.value = null;
        this.beginTime = null;
        this.times = 0L;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Formats milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public final void setBeginTime(long begin) {
        synchronized (DATE_FORMAT) {
            sharedDate.setTime(begin);
            this.beginTime = DATE_FORMAT.format(sharedDate);
        }
    }

    public final void setKey(String key) {
        this.key = key;
    }

    /**
     * Uses times as a start timestamp in seconds and replaces it with elapsed seconds,
     * e.g. start 1000 and now 1003 give 3; a begin time already set is kept.
     */
    public final void finish() {
        if (TextUtils.isEmpty(this.beginTime)) {
            setBeginTime(this.times * 1000L);
        }
        // e.g. times 1000 and a clock reading of 1003500 ms give 1003500 - 1000000 = 3500 ms,
        // which setTimes stores as 3.
        setTimes(System.currentTimeMillis() - this.times * 1000L);
    }

    public final void setTimes(long times) {
        // Takes milliseconds and keeps whole seconds by integer division, e.g. 3500 becomes 3.
        this.times = (times / 1000L);
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final long getTimes() {
        return this.times;
    }

    @Override
    public int compareTo(Object another) {
        // Every entry compares equal, so a stable sort leaves the order unchanged.
        return 0;
    }

    /**
     * Equality is by key and value.
     */
    @Override
    public boolean equals(Object o) {
        if (RecordEntry.class.isInstance(o)) {
            RecordEntry other = (RecordEntry) o;
            return TextUtils.equals(this.key, other.key) && TextUtils.equals(this.value, other.value);
        }
        // Here o is not a RecordEntry, so identity equality is always false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals, because an equal key and value give the same concatenated string; a null
        // part contributes the text "null".
        return (this.key + this.value).hashCode();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
