package sdk.events;

import app.network.RequestConfig;

/** Queue settings of the event client. */
public final class RequestPolicy extends RequestConfig {
}
