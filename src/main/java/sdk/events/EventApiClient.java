/*
 * Builds event payloads and queues them as HTTP requests. sendEvent runs buildBaseEvent to add the
 * encoded mobile and account ids and a send timestamp, then adds local time. It then runs
 * buildEventHeaders, which can sign the JSON and attach a client certificate. Last, queueRequest
 * may compress the payload, chooses a GET with URL parameters or a request with a body, adds the
 * shared headers and the per-event headers, and queues the request through the interceptors. The
 * SDK config is read from the SdkCore singleton under its lock and cached in config. queueRequest
 * needs that cache to be non-null; if it is null, the request is not queued and false is returned.
 */
package sdk.events;

import android.util.Base64;

import app.core.LzStringCodec;
import app.core.RequestUtils;
import app.core.SdkLogger;
import app.network.HttpClient;
import app.network.RequestQueue;

import java.net.IDN;
import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventApiClient {
    /**
     * Shared by every instance; sendEvent starts each event URL with it, so with the empty default
     * the URL begins with a bare slash.
     */
    public static String apiHost = "";
    public static String basePath = "";
    /**
     * Replaced as a whole by refreshHeaders; when null, queueRequest skips it, and it is added to
     * each request before the per-event headers.
     */
    public HashMap headers;
    public final RequestQueue httpClient;
    public final ArrayList requestInterceptors;
    public final ArrayList responseHandlers;
    /**
     * Source of the Signature and certificate used in buildEventHeaders; reset after an
     * InvalidKeyException so a later call can start over.
     */
    public final attestation.KeyAttestation signer = new attestation.KeyAttestation();
    public final ApiResponseListener listener = new ApiResponseListener(this);
    public settings.SdkConfig config = null;

    /**
     * refreshHeaders runs here, so the shared headers reflect whatever config SdkCore held when
     * the client was built; they change only when it is called again.
     */
    public EventApiClient(RequestQueue client) {
        this.httpClient = client;
        this.requestInterceptors = new ArrayList();
        this.responseHandlers = new ArrayList();
        refreshHeaders();
        this.requestInterceptors.add(new RequestInterceptor());
        this.responseHandlers.add(new ResponseLogger());
        this.responseHandlers.add(new ResponseStatusHandler());
    }

    /**
     * The connection factory reads its connect timeout from the config at this point.
     */
    public EventApiClient() {
        this(new RequestQueue(new RequestPolicy(), new HttpClient(new TimeoutConnectionFactory())));
    }

    /**
     * Returns true when IDN.toASCII with USE_STD3_ASCII_RULES (flag 2) throws; for example, a
     * label containing a space fails those rules.
     */
    public static boolean isInvalidHostname(String hostname) {
        try {
            IDN.toASCII(hostname, 2);
            return false;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * An interceptor failure is only logged; the request is still added to the queue afterwards.
     */
    public final void interceptAndSend(requests.Request request) {
        try {
            Iterator it = this.requestInterceptors.iterator();
            while (it.hasNext()) {
                RequestInterceptor interceptor = (RequestInterceptor) it.next();
                if (interceptor != null) {
                    RequestInterceptor.intercept(request);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("ForterAPIClient", "Could not intercept request. Ex: " + e.getMessage());
        }
        this.httpClient.add(request);
    }

    public final void sendEvent(OutgoingEvent event) {
        // The endpoint is used only in the failure log of queueRequest, not in the URL.
        String eventName = event.type.endpoint;
        JSONObject data = buildBaseEvent(event);
        String host = apiHost + "/" + StringTable.get(1).toLowerCase();
        try {
            // Added before the headers are built, so any event signature covers localTime.
            data.put("localTime", SystemUtils.getLocalTime());
        } catch (JSONException ignored) {
        }
        // The signature is computed over the uncompressed JSON, even when queueRequest later
        // replaces the payload with its compressed form.
        HashMap eventHeaders = buildEventHeaders(data);
        queueRequest(eventName, host, data, eventHeaders);
    }

    /**
     * Wraps the LZ-compressed JSON in an object with type "enc", a signature and the encoded
     * mobile id. The signature input is the site id followed by the compressed length: site "abc"
     * and a 120-character payload sign "abc120". On any exception, including a null config, the
     * original data is returned uncompressed.
     */
    public final JSONObject encryptEvent(JSONObject data) {
        try {
            JSONObject encryptedEvent = new JSONObject();
            String eventData = data.toString();
            String payload = LzStringCodec.compress(eventData);
            encryptedEvent.put("data", payload);
            encryptedEvent.put("type", "enc");

            String signatureInput = this.config.getSiteId() + payload.length();
            String signature = RequestUtils.sign(signatureInput);
            encryptedEvent.put("signature", signature);

            String mobileUID = this.config.getMobileUid();
            mobileUID = RequestUtils.encode(mobileUID);
            encryptedEvent.put("mobileUID", mobileUID);

            return encryptedEvent;
        } catch (Exception e) {
            SdkLogger.logError("ForterAPIClient", "Failed to compress event data", e);
            return data;
        }
    }

    /**
     * Reads the config under the SdkCore lock. With no config, headers becomes an empty map rather
     * than null.
     */
    public final void refreshHeaders() {
        HashMap<String, String> map = new HashMap<>();
        SdkCore sdk = SdkCore.instance;
        settings.SdkConfig loaded;
        synchronized (sdk) {
            loaded = sdk.config;
        }
        this.config = loaded;
        if (this.config != null) {
            map.put("User-agent", this.config.getUserAgent());
            map.put("x-forter-siteid", this.config.getSiteId());
            map.put("x-forter-nativeapp", RequestUtils.getNativeAppHeader());
            map.put("x-forter-platform", "mobile");
        }
        this.headers = map;
    }

    /**
     * The concert header is always tried first; the signature and certificate are added only when
     * signing is enabled. Any throwable is logged, and whatever headers were added before it are
     * still returned.
     */
    public final HashMap buildEventHeaders(JSONObject data) {
        HashMap eventHeaders = new HashMap();
        try {
            eventHeaders.put("x-forter-concert", ConcertInfo.current.value);
            SdkCore sdk = SdkCore.instance;
            if (sdk.signingEnabled) {
                Signature eventSigner = this.signer.getSigner();
                if (eventSigner != null) {
                    // Uses the platform default charset, which is UTF-8 on Android.
                    eventSigner.update(data.toString().getBytes());
                    byte[] signature = eventSigner.sign();
                    if (signature != null) {
                        eventHeaders.put("x-forter-event-sig", Base64.encodeToString(signature, android.util.Base64.NO_WRAP));
                    }
                }
                Certificate clientCert = this.signer.getCertificate();
                if (clientCert != null) {
                    eventHeaders.put("x-forter-client-cert", Base64.encodeToString(clientCert.getEncoded(), android.util.Base64.NO_WRAP));
                }
            }
        } catch (Throwable ex) {
            if (ex instanceof InvalidKeyException) {
                this.signer.reset();
            }
            SdkLogger.logError("ForterAPIClient", "Failed to append event headers: ", ex);
        }
        return eventHeaders;
    }

    /**
     * Also refreshes the cached config. A JSONException leaves the result partly filled instead of
     * failing.
     */
    public final JSONObject buildBaseEvent(BaseEvent event) {
        JSONObject result = event.toJson();
        try {
            SdkCore sdk = SdkCore.instance;
            settings.SdkConfig loaded;
            synchronized (sdk) {
                loaded = sdk.config;
            }
            this.config = loaded;
            if (this.config != null) {
                result.put("mobileUID", RequestUtils.encode(this.config.getMobileUid()));
                result.put("accountID", RequestUtils.encode(this.config.getAccountId()));
            }
            // Epoch milliseconds stored as a string.
            result.put("sentTS", Long.toString(System.currentTimeMillis()));
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Compression happens before the request type is chosen, so GET URLs carry the compressed
     * form. Returns false on any exception, such as a null config.
     */
    public final boolean queueRequest(String eventName, String host, JSONObject data, HashMap eventHeaders) {
        try {
            if (this.config.isEncryptionEnabled()) {
                data = encryptEvent(data);
            }
            requests.Request request;
            if (this.config.useUrlParams()) {
                String eventUrl = RequestUtils.buildUrl(host, data);
                request = new requests.GetRequest(eventUrl, this.listener);
            } else {
                request = new requests.BodyRequest(host, data, this.listener);
            }
            if (this.headers != null) {
                request.addHeaders(this.headers);
            }
            if (eventHeaders != null) {
                request.addHeaders(eventHeaders);
            }
            interceptAndSend(request);
            return true;
        } catch (Exception ex) {
            SdkLogger.logError("ForterAPIClient", "Failed to create and queue request: " + eventName, ex);
            return false;
        }
    }
}
