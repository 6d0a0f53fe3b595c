// Stand-in for the Forter fraud SDK's environment kinds (risk SDK, not on Maven Central).
package forter;

public enum ForterEnvironment {
    PRODUCTION,
    SANDBOX
}
