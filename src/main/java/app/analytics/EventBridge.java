/*
 * Connects an AnalyticsHub to an event sink through an EventFilterListener that reads reporter and
 * allowedEvents. The set starts empty, so nothing is sent until names are added to it.
 */
package app.analytics;

import java.util.HashSet;
import java.util.Set;

import eventsink.EventSinkHub;
import hub.AnalyticsHub;

public final class EventBridge {

    EventSinkHub.EventSink reporter;
    private AnalyticsHub analytics;
    private EventFilterListener listener;
    Set<String> allowedEvents;

    public EventBridge(AnalyticsHub analytics, EventSinkHub.EventSink reporter) {
        this.reporter = reporter;
        this.analytics = analytics;
        this.listener = new EventFilterListener(this);
        analytics.registerListener(this.listener);
        this.allowedEvents = new HashSet<>();
    }
}
