/*
 * Turns tracker calls from any thread into Handler messages that are handled one at a time on a
 * dedicated HandlerThread, so the pending and batched lists and the request queue are only touched
 * on that thread. MSG_INIT loads the RecordManager configuration, logs the start time and sends
 * either a first-open request or a start-log request. Later messages route each record by report
 * mode: it is sent at once, batched until one report interval passes with no new event, or
 * encrypted into the local record file. Begin and end calls are paired to compute durations, a
 * repeating MSG_ONLINE message reports an Online entry, and connectivity changes trigger the
 * upload of cached files.
 */
package com.telrovik.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.support.util.RecordUtil;
import com.support.util.net.RequestQueue;

import talrinex.sdk.record.GxBaseData;
import talrinex.sdk.record.RecordEntry;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Asynchronous {@code RecordTracker} that handles records on a worker thread.
 */
public final class AsyncRecordTracker implements Handler.Callback, RecordTracker {
    /**
     * Default report interval of 300000 ms (five minutes). RecordManager.getReportInterval uses it
     * when no positive report time is set and the test environment is off.
     */
    static final int DEFAULT_INTERVAL_MS = 5 * 60 * 1000;

    protected static final String TAG = "Talrinex:record";

    private Context context;

    private Handler handler;

    private RequestQueue requestQueue;

    private RecordManager config;

    private static final int MSG_INIT = 1;
    private static final int MSG_EVENT = 2;
    private static final int MSG_SPARE = 3;
    private static final int MSG_BATCH = 4;
    private static final int MSG_BEGIN = 5;
    private static final int MSG_END = 6;
    private static final int MSG_ONLINE = 7;
    private static final int MSG_MAP = 8;
    private static final int MSG_NETWORK = 9;
    private static final int MSG_FLUSH_PENDING = 10;
    private static final int MSG_JSON = 11;
    private static final int MSG_DATA = 12;

    private static final String PAGE_KEY = "page";

    /**
     * Single tracker, created lazily by getInstance and reused on every later call.
     */
    private static AsyncRecordTracker instance;

    /**
     * Entries opened by begin calls and waiting for a matching end. MSG_END removes the match, and
     * MSG_FLUSH_PENDING drains the rest.
     */
    private final List<RecordEntry> pendingEvents;
    /**
     * Entries collected in periodic mode until MSG_BATCH or MSG_FLUSH_PENDING serializes them and
     * sends them as one payload.
     */
    private final List<RecordEntry> batchedEvents;

    /**
     * Starts the worker thread and queues MSG_INIT first, so config and requestQueue exist before
     * any message that callers post later is handled, because the looper runs messages in order.
     */
    private AsyncRecordTracker(final Context context) {
        this.context = context.getApplicationContext();
        Volley.setTag(TAG, Log.DEBUG);
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        handler.sendEmptyMessage(MSG_INIT);
        pendingEvents = new ArrayList<RecordEntry>(3);
        batchedEvents = new ArrayList<RecordEntry>(3);
    }

    public static synchronized AsyncRecordTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new AsyncRecordTracker(context);
        }
        // The context is refreshed on every call, so the latest application context is used even
        // when the instance already exists.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Runs on the worker thread and dispatches by message code. It always returns true, so the
     * Handler does not fall back to its own handleMessage.
     */
    @Override
    public final boolean handleMessage(final Message msg) {
        switch (msg.what) {
        case MSG_INIT:
            requestQueue = new RequestQueue(handler);
            // A non-null message object is taken as a spread id override. The constructor sends
            // MSG_INIT without one, so the manifest value stands.
            String spreadId = null;
            if (msg.obj != null) {
                spreadId = String.valueOf(msg.obj);
            }
            config = RecordManager.getInstance(context, spreadId);
            // Each init appends a timestamp to start.log, which readStartTime and
            // sendCachedRecords use later.
            config.saveStartTime();
            if (RecordUtil.isNetworkAvailable(context)) {
                Request<?> request;
                // Without a stored user id, a first-open request is sent, stamped with the first
                // start time in start.log. Otherwise a start-log request is sent.
                if (!config.hasUserId()) {
                    final String url = buildUrl("UserFirstOpen.aspx", config);
                    request = new RecordPostRequest(url, config.readStartTime(), config);
                    ((RecordPostRequest) request).markFirstOpen();
                } else {
                    request = new StartLogRequest(config);
                }
                requestQueue.add(context, request);

                // In cache mode (a negative report time, with -1 as the manifest default), records
                // wait in files, so a network pass is queued right away to try uploading them.
                if (!config.isPeriodicReport() && !config.isImmediateReport()) {
                    handler.sendEmptyMessage(MSG_NETWORK);
                }
            }
            // When the manifest flag online is true, the Online report first runs one interval
            // after init and then reschedules itself.
            if (config.isOnline()) {
                handler.sendEmptyMessageDelayed(MSG_ONLINE, config.getReportInterval());
            }
            break;
        case MSG_EVENT: {
            final PooledRecord event = (PooledRecord) msg.obj;
            // Report mode comes from reportTime. A value of 0 sends each record at once, a
            // positive value batches records, and a negative value encrypts the record into the
            // local file.
            if (config.isImmediateReport()) {
                sendRecord(event.entry);
            } else if (config.isPeriodicReport()) {
                batchedEvents.add(event.entry);
                // MSG_BATCH is rescheduled on each event, so a batch is sent only after one full
                // interval with no new event. With a 60000 ms interval and an event every 30 s, it
                // keeps waiting.
                if (handler.hasMessages(MSG_BATCH)) {
                    handler.removeMessages(MSG_BATCH);
                }

                handler.sendEmptyMessageDelayed(MSG_BATCH, config.getReportInterval());
            } else {
                config.saveRecord(event.toString());
            }
            // In periodic mode the wrapper is not recycled, because recycle would reset the entry
            // that batchedEvents still holds.
            if (!config.isPeriodicReport()) {
                event.recycle();
            }
        }
            break;
        case MSG_BATCH:
            flushBatch();
            break;
        case MSG_BEGIN: {
            // A begin call only stores its entry. Nothing is reported until the matching end
            // arrives.
            final PooledRecord event = (PooledRecord) msg.obj;
            pendingEvents.add(event.entry);
        }
            break;
        case MSG_END: {
            final PooledRecord event = (PooledRecord) msg.obj;
            final RecordEntry entry = event.entry;
            // The end entry is matched with indexOf, so pairing follows RecordEntry.equals. An end
            // with no stored begin produces no record.
            final int index = pendingEvents.indexOf(entry);
            if (index >= 0) {
                final RecordEntry begin = pendingEvents.get(index);
                // The end entry takes the begin time and the difference of the two times, each
                // scaled by 1000. It is then re-posted as MSG_EVENT, so it goes through the normal
                // report-mode routing.
                entry.setBeginTime(begin.getTimes() * 1000);
                final long duration = entry.getTimes() - begin.getTimes();
                entry.setTimes(duration * 1000);
                pendingEvents.remove(index);
                handler.obtainMessage(MSG_EVENT, event).sendToTarget();
            }
        }
            break;
        case MSG_ONLINE:
            // The flag is checked again on each run, so turning online off stops the repeating
            // report at its next tick.
            if (config.isOnline()) {
                sendOnlineRecord();
            }
            break;
        case MSG_MAP: {
            final PendingRecord mapEntry = (PendingRecord) msg.obj;
            // All params of one PendingRecord share one group id from the counter. Each entry is
            // serialized before its wrapper is recycled, and the trailing comma is cut, so keys a
            // and b give entryA,entryB.
            final int groupId = config.incrementCounter();
            final StringBuilder sb = new StringBuilder();
            final HashMap<String, String> params = mapEntry.params;
            String key;
            for (final Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext();) {
                key = iterator.next();
                final PooledRecord event = PooledRecord.obtainWithValue(key, params.get(key));
                event.entry.setGroupId(groupId);
                sb.append(event.toString()).append(",");
                event.recycle();
            }
            // The map is cleared after use, so this message empties the PendingRecord's params.
            params.clear();
            config.saveConfig();
            sendPayload(sb.substring(0, sb.length() - 1));
        }
            break;
        case MSG_NETWORK:
            // Reached from init in cache mode and from connectivity changes after a 100 ms
            // debounce. A missing user id retries first open; otherwise cached files are uploaded
            // only while the app is not in the foreground.
            if (!config.hasUserId()) {
                final String url = buildUrl("UserFirstOpen.aspx", config);
                final RecordPostRequest request = new RecordPostRequest(url, config.readStartTime(), config);
                request.markFirstOpen();
                requestQueue.add(context, request);
            } else if (!RecordUtil.isForeground(context)) {
                sendCachedRecords(context, config, requestQueue);
            }
            // The Online timer is restarted, so the next report comes a full interval after the
            // network pass.
            if (config.isOnline()) {
                handler.removeMessages(MSG_ONLINE);
                handler.sendEmptyMessageDelayed(MSG_ONLINE, config.getReportInterval());
            }
            break;
        case MSG_FLUSH_PENDING:
            // Open begin entries are finished and moved into the batch, so a flush sends them
            // along with the batched events and leaves no begin waiting for an end.
            if (!pendingEvents.isEmpty()) {
                for (final RecordEntry event : pendingEvents) {
                    event.finish();
                    batchedEvents.add(event);
                }
                pendingEvents.clear();
            }
            flushBatch();
            break;
        case MSG_JSON:
            sendJsonBatch(String.valueOf(msg.obj));
            break;
        // GxBaseData goes through the same path as reportJson, so its toString must produce a JSON
        // object.
        case MSG_DATA:
            sendJsonBatch(((GxBaseData) msg.obj).toString());
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Builds the server URL for the given page name.
     *
     * @param name the name of the page on the server.
     * @param config configuration of the entry.
     *
     * @return the URL, or {@code null} if it could not be built.
     */
    static String buildUrl(final String name, final RecordManager config) {
        // Builds an http URL with the path /Spread/<name> on the configured host and port 80. Any
        // failure leaves null, which callers pass on to the request constructors.
        String url = null;
        try {
            final StringBuilder path = new StringBuilder();
            path.append("/Spread/").append(name);
            url = new URL("http", config.getHost(), config.getPort(), path.toString()).toString();
        } catch (final Exception ex) {
            // ignore
        }
        return url;
    }

    /**
     * Sends the cached records to the server.
     *
     * @param context the application context.
     * @param config the configuration of the record.
     * @param requestQueue the manager responsable to control the request being send to the server.
     */
    private static void sendCachedRecords(final Context context, final RecordManager config,
            final RequestQueue requestQueue) {
        // If start.log exists, a start-log request goes first. Then one Server.aspx request is
        // queued for each file whose name begins with record, such as record and record#0.
        final File recordFile = config.getStartLogFile();
        if (recordFile.exists()) {
            requestQueue.add(context, new StartLogRequest(config));
        }
        final File dir = RecordManager.getCacheDir(context);
        if (dir.exists() && dir.isDirectory()) {
            final List<File> files = new ArrayList<File>(3);
            final File[] listFiles = dir.listFiles();
            for (final File file : listFiles) {
                final String fileName = file.getName();
                if (fileName.startsWith("record")) {
                    files.add(file);
                }
            }
            if (!files.isEmpty()) {
                for (final File file : files) {
                    final String url = buildUrl("Server.aspx", config);
                    requestQueue.add(context, new RecordFileRequest(url, file, config));
                }
                files.clear();
            }
        }
    }

    /**
     * Sends a single record to the server. Should run only inside the worker thread.
     *
     * @param event the event to be sent to the server.
     */
    private void sendRecord(final RecordEntry event) {
        sendPayload(event.toString());
    }

    /**
     * This method should be called from the context of the worker queue.
     *
     * @param record JSON object whose entries are sent as one group.
     */
    private void sendJsonBatch(final String record) {
        try {
            // Every key of the object becomes one entry, with its value read as a string, all
            // under one new group id. Invalid JSON or an empty object throws (the empty object at
            // substring), and the catch drops the input without sending anything.
            final JSONObject json = new JSONObject(record);
            final int counter = config.incrementCounter();
            Iterator<String> iterator = json.keys();
            String key;
            PooledRecord event;
            final StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                key = iterator.next();
                event = PooledRecord.obtainWithValue(key, json.getString(key));
                event.entry.setGroupId(counter);
                sb.append(event.toString()).append(",");
                event.recycle();
            }
            config.saveConfig();
            sendPayload(sb.substring(0, sb.length() - 1));
        } catch (final Exception ex) {
            // ignore
        }
    }

    /**
     * Serializes each batched entry with Gson and joins them with commas, without brackets, into
     * one payload. The list is cleared after sendPayload, and an empty list sends nothing.
     */
    private void flushBatch() {
        if (!batchedEvents.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            final Gson gson = new Gson();
            for (final RecordEntry entry : batchedEvents) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                final String json = gson.toJson(entry);
                sb.append(json);
            }
            sendPayload(sb.toString());
            batchedEvents.clear();
        }
    }

    /**
     * Posts to Server.aspx when the network is available; otherwise saveRecord encrypts the
     * payload into the record file. Errors are swallowed, so a failing save drops the payload.
     */
    private void sendPayload(final String payload) {
        try {
            if (RecordUtil.isNetworkAvailable(context)) {
                final String url = buildUrl("Server.aspx", config);
                final RecordPostRequest request = new RecordPostRequest(url, payload, config);
                requestQueue.add(context, request);
            } else {
                config.saveRecord(payload);
            }
        } catch (final Exception ex) {
            // ignore
        }
    }

    private void sendOnlineRecord() {
        // A fresh Online entry serves as the search key for a stored Online begin entry and, when
        // offline, becomes the new begin entry.
        final RecordEntry online = new RecordEntry("Online");
        final int index = pendingEvents.indexOf(online);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "jump jump ");
        }
        // In the background, an open Online span is closed and saved to the record file, and no
        // next tick is scheduled. The report stays stopped until startReporting or a network pass
        // restarts it.
        if (!RecordUtil.isForeground(context)) {
            if (index >= 0) {
                final RecordEntry begin = pendingEvents.remove(index);
                final long start = begin.getTimes();
                begin.setBeginTime(start * 1000);
                begin.setTimes(System.currentTimeMillis() - start * 1000);
                config.saveRecord(begin.toString());
            }
        } else {
            // In the foreground with a network, the stored span, if there is one, replaces the
            // pooled entry; otherwise a new Online entry is sent.
            final PooledRecord event = PooledRecord.obtain("Online");
            if (RecordUtil.isNetworkAvailable(context)) {
                if (index >= 0) {
                    final RecordEntry begin = pendingEvents.remove(index);
                    final long start = begin.getTimes();
                    begin.setBeginTime(start * 1000);
                    final long duration = System.currentTimeMillis() - start * 1000;
                    begin.setTimes(duration);
                    event.entry = begin;
                }
                final String url = buildUrl("Server.aspx", config);
                // The payload string is built before recycle, because recycle resets the entry it
                // reads.
                final RecordPostRequest request = new RecordPostRequest(url, event.toString(), config);
                event.recycle();
                requestQueue.add(context, request);
            } else if (index < 0) {
                online.setTimes(System.currentTimeMillis());
                pendingEvents.add(online);
            }
            // Every foreground run schedules the next tick one report interval ahead.
            handler.sendEmptyMessageDelayed(MSG_ONLINE, config.getReportInterval());
        }
    }

    @Override
    public final void startReporting() {
        // Posting only when no MSG_ONLINE is queued keeps a single Online timer running.
        if (!handler.hasMessages(MSG_ONLINE)) {
            handler.sendEmptyMessage(MSG_ONLINE);
        }
    }

    @Override
    public final void reportData(final GxBaseData data) {
        // The public methods only build a message and post it. All processing happens on the
        // worker thread, in posting order.
        handler.obtainMessage(MSG_DATA, data).sendToTarget();
    }

    @Override
    public final void beginPage(final String viewName) {
        // Page begin and end are built the same way, with the key page and the view name as value,
        // so they can be matched in MSG_END.
        final PooledRecord event = PooledRecord.obtainWithValueAndTime(PAGE_KEY, viewName,
                System.currentTimeMillis());
        handler.obtainMessage(MSG_BEGIN, event).sendToTarget();
    }

    @Override
    public final void recordEvent(final String viewName, final String eventName) {
        // Goes straight to MSG_EVENT with no timing.
        final PooledRecord event = PooledRecord.obtainWithValue(viewName, eventName);
        handler.obtainMessage(MSG_EVENT, event).sendToTarget();
    }

    @Override
    public final void pause() {
        // ignore.
    }

    @Override
    public final void endPage(final String viewName) {
        final PooledRecord event = PooledRecord.obtainWithValueAndTime(PAGE_KEY, viewName,
                System.currentTimeMillis());
        handler.obtainMessage(MSG_END, event).sendToTarget();
    }

    @Override
    public final void beginEvent(final String viewName, final String eventName) {
        final PooledRecord event = PooledRecord.obtainWithValueAndTime(viewName, eventName,
                System.currentTimeMillis());
        handler.obtainMessage(MSG_BEGIN, event).sendToTarget();
    }

    @Override
    public final void stop() {
        // ingore.
    }

    @Override
    public final void reportJson(final String json) {
        handler.obtainMessage(MSG_JSON, json).sendToTarget();
    }

    @Override
    public final void endEvent(final String viewName, final String eventName) {
        final PooledRecord event = PooledRecord.obtainWithValueAndTime(viewName, eventName,
                System.currentTimeMillis());
        handler.obtainMessage(MSG_END, event).sendToTarget();
    }

    @Override
    public final void resume() {
        // ingore
    }

    @Override
    public final void handleAction(final String action) {
        // Connectivity broadcasts are debounced: any queued MSG_NETWORK is dropped and a new one
        // is set 100 ms ahead, so a burst of changes runs a single network pass.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (handler.hasMessages(MSG_NETWORK)) {
                handler.removeMessages(MSG_NETWORK);
            }
            handler.sendEmptyMessageDelayed(MSG_NETWORK, 100);
        } else {
            // Any other action is recorded as an event keyed by the action name.
            handler.obtainMessage(MSG_EVENT, PooledRecord.obtain(action)).sendToTarget();
        }
    }

    @Override
    public final void init() {
        // ingore
    }

    @Override
    public final void beginLabel(final String label) {
        // Labels are timed like events, with an empty value.
        final PooledRecord event = PooledRecord.obtainWithValueAndTime(label, "", System.currentTimeMillis());
        handler.obtainMessage(MSG_BEGIN, event).sendToTarget();
    }

    @Override
    public final void flush() {
        // Replacing a queued flush keeps only one MSG_FLUSH_PENDING waiting.
        if (handler.hasMessages(MSG_FLUSH_PENDING)) {
            handler.removeMessages(MSG_FLUSH_PENDING);
        }
        handler.obtainMessage(MSG_FLUSH_PENDING).sendToTarget();
    }

    @Override
    public final void endLabel(final String label) {
        final PooledRecord event = PooledRecord.obtainWithValueAndTime(label, "", System.currentTimeMillis());
        handler.obtainMessage(MSG_END, event).sendToTarget();
    }

    @Override
    public final void destroy() {
        // ingore.
    }

}
