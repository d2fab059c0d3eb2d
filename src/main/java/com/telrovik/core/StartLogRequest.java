package com.telrovik.core;

/**
 * Sends the start log to the server; the log is deleted once sent.
 */
final class StartLogRequest extends RecordPostRequest {

    StartLogRequest(final RecordManager config) {
        // encrypted false: the start log is read as plain text and encrypted in getBody.
        super(AsyncRecordTracker.buildUrl("StartLog.aspx", config), config.getStartLogFile(), false, config);
    }
}
