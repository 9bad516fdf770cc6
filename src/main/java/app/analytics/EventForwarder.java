/*
 * Passes hub events to the owner's reporter with code 3, as a bundle of name, timestamp and
 * params. Events with a null origin, an origin of "crash", or a name EventRules does not accept as
 * loggable are skipped.
 */
package app.analytics;

import android.os.Bundle;

import hub.AnalyticsHub;

final class EventForwarder implements AnalyticsHub.EventListener {
    private final AnalyticsRegistrar owner;

    public EventForwarder(AnalyticsRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        if (origin == null || origin.equals("crash") || !EventRules.isLoggable(name)) {
            return;
        }
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", name);
        eventBundle.putLong("timestampInMillis", timestamp);
        eventBundle.putBundle("params", params);
        this.owner.reporter.send(3, eventBundle);
    }
}
