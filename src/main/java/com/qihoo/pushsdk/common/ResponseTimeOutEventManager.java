package com.qihoo.pushsdk.common;

import com.qihoo.pushsdk.message.Message;

/**
 * Keeps ResponseTimeOutEvents and calls each one back once its delay has passed without the
 * matching response removing it. The connection's select loop drives the checks.
 */
public interface ResponseTimeOutEventManager {

    void addResponseTimeOutEvent(ResponseTimeOutEvent responseTimeOutEvent);

    void removeResponseTimeOutEvent(String eventId);

    /**
     * Removes the events a received response answers (ResponseTimeOutEvent.getEventIdByResponse).
     */
    void removeResponseTimeOutEvent(Message message);

    /**
     * Drops every event without calling it back.
     */
    void removeAllTimeOutEvent();
}
