package com.telrovik.core;

import java.util.HashMap;

/** In memory record info. */
public final class PendingRecord {
    /**
     * The MSG_MAP handler clears params after turning each entry into one grouped record.
     */
    HashMap<String, String> params;

    long timestamp;

    String name;

    /**
     * Creates a new instance with the given name, parameters and timestamp.
     *
     * @param event the event name to set.
     */
    private PendingRecord(final String event, final HashMap<String, String> params, final long timestamp) {
        this.name = event;
        this.params = params;
        this.timestamp = timestamp;
    }

}
