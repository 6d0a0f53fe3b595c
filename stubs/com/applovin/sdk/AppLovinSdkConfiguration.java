// Stand-in for the configuration AppLovin hands to its init listener (ads SDK, AAR only).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
