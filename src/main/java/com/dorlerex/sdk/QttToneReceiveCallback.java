package com.dorlerex.sdk;

public interface QttToneReceiveCallback {
    void onToneReceived(String filePath, long fileId, long offset, Object userData);
}
