/*
 * A request whose method is always POST and that carries a JSON body, possibly null, beside the
 * URL and callback kept by Request.
 */
package requests;

import app.core.HttpMethod;
import app.network.ResponseCallback;

import org.json.JSONObject;

/** A POST request with a JSON body. */
public class BodyRequest extends Request {
    private final JSONObject body;

    public BodyRequest(String url, JSONObject body, ResponseCallback callback) {
        super(url, callback);
        this.body = body;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * False when constructed with a null body.
     */
    public boolean hasBody() {
        return body != null;
    }

    public JSONObject getBody() {
        return body;
    }
}
