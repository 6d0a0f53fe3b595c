package org.cocos2dx.javascript.aviaunifiedeventmanager;

/** What the game hands to initAviaUnifiedEvent. */
public class AviaUnifiedParams {
    public String appId;
    public String deviceId;
    public String appsflyerDevKey;
}
