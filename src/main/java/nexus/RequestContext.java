package nexus;

/**
 * Bundles the base URL and header values applied to a single Nexus request.
 * Fields are filled by callers; unset fields are null.
 */
public final class RequestContext {
    /**
     * Null header values here are sent as empty strings, not omitted.
     */
    public String securityToken;   // security-token header, sent on every request
    public String deviceId;        // device-id header, sent on every request
    public String appId;           // app-id header, sent on every request
    public String lang;            // lang header, sent when not empty
    public String userToken;       // token header, sent when the request needs it and it is not empty
    public String baseUrl;         // base URL; a placeholder host is used when empty
}
