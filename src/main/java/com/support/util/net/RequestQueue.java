/*
 * Sends requests as HTTP POSTs on the thread of the handler's looper: add only posts a task, and
 * perform builds the connection from the request's URL, body and content type, then routes the
 * outcome back through the request itself. A 200 answer is read whole, parsed by the request and
 * passed to deliverResponse; any other status or any exception goes to deliverError instead.
 */
package com.support.util.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.support.util.RecordUtil;

import talrinex.sdk.record.RecordConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request on the thread of the given handler: an HTTP POST of its form body to its URL,
 * the answer or the failure handed back to the request.
 */
public final class RequestQueue {
    private final Handler handler;

    public RequestQueue(final Handler handler) {
        this.handler = handler;
    }

    public void add(final Context context, final Request<?> request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private static <T> void perform(final Request<T> request) {
        HttpURLConnection connection = null;
        try {
            // The body is built before the connection opens, so a failure there reaches
            // deliverError without any network use.
            final byte[] body = request.getBody();
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(RecordConstants.TIMEOUT_SHORT_MS);
            connection.setReadTimeout(RecordConstants.TIMEOUT_LONG_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            final OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            final int status = connection.getResponseCode();
            Log.println(Volley.getLevel(), Volley.getTag(), "POST " + request.getUrl() + " " + status);
            // Only 200 counts as success; for example, a 204 or a 500 is turned into an
            // IOException and ends in deliverError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            final InputStream in = connection.getInputStream();
            final byte[] answer = RecordUtil.readStream(in);
            in.close();
            request.deliverResponse(request.parseResponse(answer));
        } catch (final Exception ex) {
            request.deliverError(ex);
        } finally {
            // connection stays null if the URL or openConnection fails, so the disconnect is
            // guarded.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
