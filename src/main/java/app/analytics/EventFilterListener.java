/*
 * Forwards only hub events whose name is in the bridge's allowedEvents. Each one is sent to the
 * reporter with code 2, as a bundle holding the name wrapped by EventRules under the key "events".
 */
package app.analytics;

import android.os.Bundle;

import hub.AnalyticsHub;

final class EventFilterListener implements AnalyticsHub.EventListener {
    private final EventBridge bridge;

    public EventFilterListener(EventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        if (!bridge.allowedEvents.contains(name)) {
            return;
        }
        Bundle eventBundle = new Bundle();
        eventBundle.putString("events", EventRules.wrapEventName(name));
        bridge.reporter.send(2, eventBundle);
    }
}
