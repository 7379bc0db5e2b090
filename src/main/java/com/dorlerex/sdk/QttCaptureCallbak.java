/*
 * Receives each captured payload together with the user data given at registration.
 */
package com.dorlerex.sdk;

public interface QttCaptureCallbak {
    void onCapture(byte[] captureBuffer, int payloadSize, Object userData);
}
