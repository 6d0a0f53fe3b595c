// Stand-in for the AWS Android SDK's configuration (AAR only): this app has no awsconfiguration.json,
// so it holds nothing.
package com.amazonaws.mobile.config;

public class AWSConfiguration {
}
