/*
 * Carries one named event with an optional JSON payload and error text, plus a reconnect attempt
 * counter that can be changed.
 */
package com.pk.taxoid.models;

import org.json.JSONObject;

public class MessageEvent {

    private String event;
    private JSONObject data;
    private String error;
    /**
     * Starts at 0 for every event; the constructor does not take it, so only setReconnectAttempt
     * changes it.
     */
    private Integer reconnectAttempt = 0;

    public MessageEvent(String event, JSONObject data, String error) {
        this.event = event;
        this.data = data;
        this.error = error;
    }

    public JSONObject getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getEvent() {
        return event;
    }

    public Integer getReconnectAttempt() {
        return reconnectAttempt;
    }

    public void setReconnectAttempt(Integer reconnectAttempt) {
        this.reconnectAttempt = reconnectAttempt;
    }
}
