// Stand-in for the AWS Android SDK's transfer utility (AAR only): each upload runs on its own thread
// through the S3 client's PUT and reports IN_PROGRESS, progress, then COMPLETED, or an error and
// FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final AmazonS3Client s3Client;

    private TransferUtility(AmazonS3Client s3Client) {
        this.s3Client = s3Client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(final String bucket, final String key, final File file) {
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement());
        // Runs each upload on its own thread; the AWS utility queues transfers in a database
        // instead.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                observer.stateChanged(TransferState.IN_PROGRESS);
                try {
                    s3Client.putObject(bucket, key, file, new AmazonS3Client.ProgressListener() {
                        @Override
                        public void onProgress(long bytesCurrent, long bytesTotal) {
                            observer.progressChanged(bytesCurrent, bytesTotal);
                        }
                    });
                    observer.stateChanged(TransferState.COMPLETED);
                } catch (Exception e) {
                    observer.error(e);
                    observer.stateChanged(TransferState.FAILED);
                }
            }
        }, "TransferUtility-" + observer.getId());
        worker.start();
        return observer;
    }

    public static class Builder {
        private AmazonS3Client s3Client;

        /**
         * Context and configuration are both ignored; the AWS builder keeps them, and its build()
         * throws without a context.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3Client);
        }
    }
}
