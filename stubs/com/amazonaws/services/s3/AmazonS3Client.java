// Stand-in for the AWS Android SDK's S3 client (AAR only). Objects go by plain HTTP PUT to
// <endpoint>/<bucket>/<key>; endpoint is the one setting (default the us-west-2 S3 endpoint), which
// the start and the tests point at a server on 127.0.0.1. Requests are not signed.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AmazonS3Client {
    public static String endpoint = "https://s3-us-west-2.amazonaws.com";

    /** Hears how many bytes have gone out. */
    public interface ProgressListener {
        void onProgress(long bytesCurrent, long bytesTotal);
    }

    private final BasicAWSCredentials credentials;
    private final Region region;

    public AmazonS3Client(BasicAWSCredentials credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }

    /** Sends the file and returns when the server has answered 2xx; otherwise throws. */
    public void putObject(String bucket, String key, File file, ProgressListener progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/" + bucket + "/" + key).openConnection();
        try {
            long total = file.length();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    progress.onProgress(sent, total);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("S3 answered HTTP " + code + " for " + bucket + "/" + key);
            }
        } finally {
            connection.disconnect();
        }
    }
}
