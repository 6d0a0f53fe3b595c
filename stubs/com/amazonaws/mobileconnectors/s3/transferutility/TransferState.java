// Stand-in for the AWS Android SDK's transfer states (AAR only): the states the stand-in reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
