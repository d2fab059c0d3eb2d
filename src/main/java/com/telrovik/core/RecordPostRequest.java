package com.telrovik.core;

import android.util.Base64;

import com.android.volley.Request;
import com.support.util.RecordUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts records to the server: the params of the config and the data, encrypted and URL-safe
 * Base64 as RecordManager.saveRecord keeps them. A first open keeps the user id that the server
 * answers with.
 */
public class RecordPostRequest extends Request<String> {
    private final RecordManager config;

    private final String data;

    /** The file whose content is sent at once and that is deleted once sent, or null. */
    private final File file;

    private final boolean encrypted;

    private boolean firstOpen;

    public RecordPostRequest(final String url, final String data, final RecordManager config) {
        this(url, data, null, false, config);
    }

    RecordPostRequest(final String url, final File file, final boolean encrypted, final RecordManager config) {
        this(url, null, file, encrypted, config);
    }

    private RecordPostRequest(final String url, final String data, final File file, final boolean encrypted,
            final RecordManager config) {
        super(url);
        this.data = data;
        this.file = file;
        this.encrypted = encrypted;
        this.config = config;
    }

    /**
     * The server answers a first open with the new user id.
     */
    public final void markFirstOpen() {
        firstOpen = true;
    }

    @Override
    public final byte[] getBody() {
        // HashMap order isn't fixed, so the params may go out in any order.
        final HashMap<String, String> params = new HashMap<String, String>();
        // The config's params go in first, so a Data param among them is replaced below.
        config.fillParams(params, true);
        // A missing or unreadable file gives null text. With an encrypted file, that goes out as
        // an empty Data.
        final String text = file == null ? data : RecordUtil.readFile(file);
        params.put("Data", encrypted ? text : encrypt(text));
        final RecordFormEncoder encoder = new RecordFormEncoder();
        for (final Map.Entry<String, String> param : params.entrySet()) {
            encoder.add(param.getKey(), param.getValue());
        }
        encoder.finish();
        return encoder.toBytes();
    }

    private String encrypt(final String text) {
        final byte[] bytes = RecordUtil.encrypt(String.valueOf(text).getBytes(StandardCharsets.UTF_8),
                config.getAppIdBytes(), config.getAppKeyBytes());
        // URL_SAFE puts '-' and '_' for '+' and '/'. The '=' padding and the line breaks stay, and
        // the form encoder escapes them.
        return Base64.encodeToString(bytes, Base64.URL_SAFE);
    }

    @Override
    public final String parseResponse(final byte[] answer) {
        // Trimmed so that a trailing newline doesn't end up in the user id.
        return new String(answer, StandardCharsets.UTF_8).trim();
    }

    @Override
    public final void deliverResponse(final String response) {
        // Only a request marked by markFirstOpen keeps the answer as the user id.
        if (firstOpen) {
            config.setUserId(response);
        }
        if (file != null) {
            // Through RequestQueue this runs only after a 200 answer, so a failed send leaves the
            // file in place.
            file.delete();
        }
    }
}
