package com.brivonix.pelvevex;

/**
 * Host callback of the SDK. customData's string form is JSON object text.
 */
public interface PelveVexCallback {
    void onEvent(int eventId, int retCode, String retMsg, Object customData);
}
