/*
 * Links an AnalyticsHub to an event sink. Construction registers an EventForwarder, which reads
 * the package-visible reporter field to send each loggable event.
 */
package app.analytics;

import eventsink.EventSinkHub;
import hub.AnalyticsHub;

public final class AnalyticsRegistrar {

    EventSinkHub.EventSink reporter;
    private AnalyticsHub analytics;
    private EventForwarder listener;

    public AnalyticsRegistrar(AnalyticsHub analytics, EventSinkHub.EventSink reporter) {
        this.reporter = reporter;
        this.analytics = analytics;
        this.listener = new EventForwarder(this);
        analytics.registerListener(this.listener);
    }
}
