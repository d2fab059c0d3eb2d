/*
 * Keeps a shared free list of RecordEntry wrappers, linked through next and guarded by one lock,
 * so frequent tracker calls reuse objects instead of allocating new ones. The obtain methods take
 * a wrapper from the list or create one, then set the key, value and time. recycle resets the
 * entry and puts the wrapper back, keeping at most 50.
 */
package com.telrovik.core;

import talrinex.sdk.record.RecordEntry;

/**
 *  event work in memory.
 */
public final class PooledRecord {

    /**
     * Head of the free list; null when the list is empty.
     */
    private static PooledRecord pool;

    private static final int MAX_POOL_SIZE = 50;

    private static final Object POOL_LOCK = new Object();

    private static int poolSize = 0;

    /**
     * Next record in the pool.
     */
    PooledRecord next;

    /**
     * RecordEntry entry under process.
     */
    RecordEntry entry;

    public static PooledRecord obtain(String eventName) {
        synchronized (POOL_LOCK) {
            if (pool != null) {
                PooledRecord event = pool;
                pool = event.next;
                event.next = null;
                poolSize--;

                // A reused entry gets a fresh begin time and the new key. A newly created entry
                // gets only the key, through its constructor.
                RecordEntry entry = event.entry;
                entry.setBeginTime(System.currentTimeMillis());
                entry.setKey(eventName);

                return event;
            }
        }
        PooledRecord event = new PooledRecord();
        event.entry = new RecordEntry(eventName);
        return event;
    }

    public static PooledRecord obtainWithValue(String eventName, String eventValue) {
        PooledRecord event = obtain(eventName);
        event.entry.setValue(eventValue);
        return event;
    }

    public static PooledRecord obtainWithValueAndTime(String eventName, String eventValue, long times) {
        PooledRecord event = obtain(eventName);
        RecordEntry entry = event.entry;
        entry.setValue(eventValue);
        entry.setTimes(times);
        return event;
    }

    /**
     * Release the event entry.
     */
    private void releaseRecord() {
        if (this.entry != null) {
            this.entry.reset();
        }
    }

    /**
     * After recycle, the caller must not use the wrapper or its entry, because the entry is reset
     * and may be handed out again. When 50 wrappers are already pooled, this one is left for
     * garbage collection.
     */
    public final void recycle() {
        // clean event entry
        if (entry != null) {
            entry.reset();
        }
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    @Override
    public final String toString() {
        return this.entry.toString();
    }

}
