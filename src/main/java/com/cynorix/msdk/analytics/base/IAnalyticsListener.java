package com.cynorix.msdk.analytics.base;

/**
 * Callbacks from an analytics module; parameters is a JSON string.
 */
public interface IAnalyticsListener {
    /**
     * Receives results from an analytics module: session and event tracking success or failure,
     * plus attribution changes, each tagged with the type of the module that sent it.
     */
    void onSessionTrackingSucceeded(AnalyticsType analyticsType, String parameters);

    void onSessionTrackingFailed(AnalyticsType analyticsType, String parameters);

    void onEventTrackingSucceeded(AnalyticsType analyticsType, String parameters);

    void onEventTrackingFailed(AnalyticsType analyticsType, String parameters);

    void onAttributionChanged(AnalyticsType analyticsType, String parameters);
}
