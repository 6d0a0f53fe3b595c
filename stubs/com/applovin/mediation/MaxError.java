// Stand-in for AppLovin MAX's error (ads SDK, AAR only).
package com.applovin.mediation;

public interface MaxError {
}
