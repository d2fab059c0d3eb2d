/*
 * Stand-in for Volley's Request (com.android.volley): the record SDK calls Volley.setTag, which
 * the published Volley lacks. Only what this project's requests and its RequestQueue use: a POST
 * of a form body to a URL, its answer or its failure handed back to the request.
 */
package com.android.volley;

import android.util.Log;

import com.android.volley.toolbox.Volley;

public abstract class Request<T> {
    private final String url;

    protected Request(final String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public abstract byte[] getBody();

    /** Turns the body of the server's answer into the response. */
    public abstract T parseResponse(byte[] data);

    public abstract void deliverResponse(T response);

    /**
     * Unlike Volley, which hands errors to its ErrorListener, this only logs.
     */
    public void deliverError(final Exception error) {
        Log.println(Volley.getLevel(), Volley.getTag(), "request to " + url + " failed: " + error);
    }
}
