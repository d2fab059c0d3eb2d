/*
 * Checks that reserved characters in a value are percent-encoded and that a null value leaves
 * nothing after the '='.
 */
package com.telrovik.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class RecordFormEncoderTest {

    @Test
    public void encodesReservedCharactersAndNullAsEmpty() {
        final RecordFormEncoder encoder = new RecordFormEncoder();
        // a record file's pieces are separated by '+', and Base64 pads with '='
        encoder.add("Data", "ab=\n+cd&");
        encoder.add("SpreadId", null);
        encoder.finish();
        // '=' becomes %3D, newline %0A, '+' %2B and '&' %26, so none of them splits or alters the
        // pairs.
        assertEquals("Data=ab%3D%0A%2Bcd%26&SpreadId=", new String(encoder.toBytes(), StandardCharsets.UTF_8));
    }
}
