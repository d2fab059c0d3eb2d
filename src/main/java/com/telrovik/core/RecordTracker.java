package com.telrovik.core;

import talrinex.sdk.record.GxBaseData;

/**
 * Talrinex 客户端 统计工具类
 */
public interface RecordTracker {

    /**
     * Performs any necessary initialization.
     */
    void init();

    /**
     * Starts the periodic online reporting unless it is already scheduled.
     */
    void startReporting();

    /**
     * Reports a piece of statistics.
     *
     * @param data the data to go into the statistics.
     */
    void reportData(GxBaseData data);

    /**
     * Starts timing a page.
     *
     * @param viewName the name of the page.
     */
    void beginPage(String viewName);

    /**
     * Records an event with the given key and value.
     *
     * @param viewName the key of the event.
     * @param eventName the value of the event.
     */
    void recordEvent(String viewName, String eventName);

    /**
     * Pauses the statistics.
     */
    void pause();

    /**
     * Ends timing a page.
     *
     * @param viewName the name of the page.
     */
    void endPage(String viewName);

    /**
     * Starts timing an event.
     *
     * @param viewName the key of the event.
     * @param eventName the value of the event.
     */
    void beginEvent(String viewName, String eventName);

    /**
     * Stops the statistics.
     */
    void stop();

    /**
     * Reports the entries of a JSON object as one group.
     *
     * @param json the data to be reported.
     */
    void reportJson(String json);

    /**
     * Ends timing an event.
     *
     * @param viewName the key of the event.
     * @param eventName the value of the event.
     */
    void endEvent(String viewName, String eventName);

    /**
     * Resumes the statistics.
     */
    void resume();

    /**
     * Handles a statistical event action.
     *
     * @param action the action name of the event.
     */
    void handleAction(String action);

    /**
     * Start label collection point.
     *
     * @param label the name of the label.
     */
    void beginLabel(String label);

    /**
     * Sends the pending records as soon as possible.
     */
    void flush();

    /**
     * End the label collection point.
     *
     * @param label the name of the label.
     */
    void endLabel(String label);

    /**
     * Releases the tracker.
     */
    void destroy();

}
