/*
 * SDK lifecycle states, from starting through active, invalid configuration, error and destroyed.
 */
package sdk.events;

public enum SdkState {
    STARTING,
    ACTIVE,
    INVALID_CONF,
    ERROR,
    DESTROYED;

}
