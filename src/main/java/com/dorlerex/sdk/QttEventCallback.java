/*
 * Reports an event id for a target stream, along with caller-supplied user data.
 */
package com.dorlerex.sdk;

public interface QttEventCallback {
    void onEventNotify(Object targetStream, int eventId, Object userData);
}
