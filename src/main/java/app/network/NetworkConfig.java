package app.network;

/** The request settings of the attestation queue. */
public class NetworkConfig extends RequestConfig {
}
