package com.telrovik.core;

import java.io.File;

/**
 * Sends a record file as it stands (RecordManager.saveRecord already encrypted it); the file is
 * deleted once sent.
 */
final class RecordFileRequest extends RecordPostRequest {

    RecordFileRequest(final String url, final File file, final RecordManager config) {
        // encrypted true: getBody sends the file's text without encrypting it again.
        super(url, file, true, config);
    }
}
