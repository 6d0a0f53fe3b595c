/*
 * Event kinds, each mapped to an endpoint path string.
 */
package sdk.events;

public enum EventType {
    MOCK("mock"),
    ERROR("error"),
    APP_ACTIVE("app/active"),
    NAVIGATION("nav/"),
    NETWORK("app/network"),
    NETWORK_CONF("app/network_conf"),
    NETWORK_V2("app/network2"),
    SENSORS("app/sensors"),
    LOCATION("app/location"),
    TRACK("app/track"),
    APPLICATIONS("app/applications"),
    DISPLAY("app/display"),
    NETSTAT("app/netstat"),
    FILES("app/files"),
    BATCH("app/batch"),
    CPU_INFO("app/cpuinfo"),
    NSD("app/nsd"),
    RINGTONES("app/ringtones"),
    VULKAN_INFO("app/vulkan"),
    USER_CERTS("app/usercerts"),
    MOTION_GESTURE("app/gestures"),
    CLIPBOARD("app/clip"),
    RUNTIME_INTEGRITY("app/rtint"),
    SYSTEM_INTEGRITY("app/sysint"),
    SPEECH_DATA("app/sd");
    
    /**
     * Read by EventApiClient.sendEvent as the event name.
     */
    public final String endpoint;

    EventType(String endpoint) {
        this.endpoint = endpoint;
    }

    public final String getEndpoint() {
        return this.endpoint;
    }
}
