// Stand-in for React Native's host lifecycle states, as the stand-in ReactInstanceManager tracks them.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
