/*
 * A Request with no body whose method is always GET.
 */
package requests;

import app.core.HttpMethod;
import app.network.ResponseCallback;

/** A GET request. */
public class GetRequest extends Request {
    public GetRequest(String url, ResponseCallback callback) {
        super(url, callback);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
