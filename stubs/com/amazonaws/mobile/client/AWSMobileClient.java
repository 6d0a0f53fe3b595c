// Stand-in for the AWS Android SDK's mobile client (AAR only): hands out the (empty) configuration.
package com.amazonaws.mobile.client;

import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static AWSMobileClient instance;

    private final AWSConfiguration configuration = new AWSConfiguration();

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }
}
