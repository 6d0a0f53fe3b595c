/*
 * Process-wide singleton that holds the state shared by the SDK entry point, the React Native
 * bridge module and the page activity. That state is the init and auth payloads, the device id,
 * the ready, page-open and enabled flags, the current page host and one visibility listener.
 * VIPMemberSdk.initialize stores the init payload and sets ready before the JS side asks to
 * launch. The activity marks the page open and registers itself as host in onCreate, and reverses
 * both in onDestroy before firing the hidden notification.
 */
package com.ralrano.rn.vipmember;

import org.json.JSONObject;

public class VIPMemberConfig {
    private static VIPMemberConfig instance;

    private String deviceId;
    private JSONObject initPayload;
    private JSONObject authPayload;
    private PageHost sdk;
    private VisibilityListener visibilityListener;

    /**
     * Creates the instance lazily on the first call, and every later caller gets that same object.
     */
    public static VIPMemberConfig getInstance() {
        if (instance == null) {
            instance = new VIPMemberConfig();
        }
        return instance;
    }

    public boolean pageOpen = false;
    private boolean ready = false;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The device id is replaced only when the payload has a non-empty "deviceId". A null payload,
     * a missing key or {"deviceId":""} keeps the id from an earlier call.
     */
    public void setInitPayload(JSONObject initPayload) {
        this.initPayload = initPayload;

        if (initPayload != null){
            String id = initPayload.optString("deviceId", "");
            if (!id.isEmpty()){
                this.deviceId = id;
            }
        }
    }

    /**
     * An id that was never set comes back as an empty string, so callers never get null.
     */
    public String getDeviceId() {
        if (deviceId == null || deviceId.isEmpty()) {
            return "";
        }
        return deviceId;
    }

    public void setSdk(PageHost sdk) {
        this.sdk = sdk;
    }

    public JSONObject getInitPayload() {
        return initPayload;
    }

    public void setAuthPayload(JSONObject authPayload) {
        this.authPayload = authPayload;
    }

    public JSONObject getAuthPayload() {
        return authPayload;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * If no listener is registered, this and notifyHidden do nothing.
     */
    public void notifyShown() {
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
    }

    public void notifyHidden() {
        if (visibilityListener != null) {
            visibilityListener.onHide();
        }
    }

    public interface VisibilityListener {
        void onShow();
        void onHide();
    }

    public boolean enabled = false;

    public String getVersion() {
        return "1.3.0";
    }

    /**
     * Marker interface with no methods. The page activity implements it so that it can be stored
     * through setSdk.
     */
    public interface PageHost {}
}
