/*
 * Builds a URL-encoded form body: add appends pairs into one builder, and finish turns the text
 * into UTF-8 bytes that toBytes returns. toBytes gives null before finish and after reset, and
 * pairs added after finish appear only once finish runs again.
 */
package com.telrovik.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes params as key=value&amp;key=value, URL-encoded; a null value goes as empty.
 */
final class RecordFormEncoder extends FormEncoder {
    private final StringBuilder form = new StringBuilder();

    private byte[] bytes;

    final void add(final String key, final String value) {
        // The separator goes only between pairs, so the first pair has none.
        if (form.length() > 0) {
            form.append(PARAM_SEP);
        }
        form.append(encode(key)).append(KEY_VALUE_SEP).append(encode(value));
    }

    private static String encode(final String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (final UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public final void finish() {
        bytes = form.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public final void reset() {
        form.setLength(0);
        bytes = null;
    }

    @Override
    public final byte[] toBytes() {
        return bytes;
    }
}
