/*
 * Calls the inbox endpoints. fetchInbox GETs a page of items into an ApiResponse.
 * performInboxAction validates an action name, POSTs the item id to the path built from it and
 * returns the envelope's data object. Both require a non-empty userToken and fail before any
 * request is sent when it is missing.
 */
package nexus;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Inbox API entry: list and per-item actions. */
public final class InboxApi {
    /** Accept only 1-32 chars matching [a-z][a-z0-9_]*, except the reserved word "list". */
    public static boolean isValidAction(String action) {
        // Only lengths 1 to 32 are accepted; the list name is refused so an action can never
        // target the list endpoint.
        if (action == null || action.isEmpty() || action.length() > 32) return false;
        if ("list".equals(action)) return false;
        for (int i = 0; i < action.length(); i++) {
            char c = action.charAt(i);
            boolean lower = c >= 'a' && c <= 'z';
            boolean digit = c >= '0' && c <= '9';
            // The first char must be a lowercase letter, and later ones may also be digits or
            // underscores: "mark_read" passes, while "2nd" and "Read" fail.
            if (i == 0) {
                if (!lower) return false;
            } else {
                if (!(lower || digit || c == '_')) return false;
            }
        }
        return true;
    }

    public static ApiResponse parseInbox(String body, int httpStatus) throws ApiException {
        ApiClient.ParsedResponse parsed = ApiClient.parseResponse("InboxApi", body, httpStatus);
        return new ApiResponse(parsed.code, parsed.message, parsed.data);
    }

    /** POST to the given path, body {"inboxId":<id>}, return the parsed envelope's data JSONObject. */
    private JSONObject postInboxAction(RequestContext ctx, String action, long inboxId) throws ApiException {
        requireToken(ctx);
        JSONObject payload = new JSONObject();
        // A failure to store the id surfaces as bizCode 400 with httpStatus 0.
        try { payload.put("inboxId", inboxId); } catch (Exception ignore) {
            throw new ApiException("invalid inbox id", 0, 400);
        }
        ApiClient.HttpResponse resp = ApiClient.post("InboxApi", ctx, action, true, payload);
        ApiClient.ParsedResponse parsed = ApiClient.parseResponse("InboxApi", resp.body, resp.status);
        JSONObject data = parsed.data;
        // Returns an empty object rather than null when the envelope has no data.
        return data == null ? new JSONObject() : data;
    }

    private static void requireToken(RequestContext ctx) throws ApiException {
        if (ctx == null || ApiClient.isBlank(ctx.userToken)) {
            // httpStatus 0 marks that no request was sent; bizCode 401 reports the missing token.
            throw new ApiException("missing user token", 0, 401);
        }
    }

    /** GET /inbox/list — enforce userToken exists. */
    public ApiResponse fetchInbox(RequestContext ctx, int pageNum, int pageSize) throws ApiException {
        requireToken(ctx);

        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("pageNum", String.valueOf(pageNum));
        query.put("pageSize", String.valueOf(pageSize));

        ApiClient.HttpResponse resp = ApiClient.get("InboxApi", ctx, "/nexus/c/v1/inbox/list", query, true);
        ApiResponse result = parseInbox(resp.body, resp.status);
        ApiClient.logParsed("InboxApi", result);
        return result;
    }

    /**
     * POST {ctx.baseUrl}/nexus/c/v1/inbox/{action} with {@code {"inboxId": <inboxId>}}.
     * action must match {@code [a-z][a-z0-9_]*}; the reserved word "list" is rejected.
     */
    public JSONObject performInboxAction(RequestContext ctx, String action, long inboxId) throws ApiException {
        // Validation runs before the token check, so a bad action fails with 400 even without a
        // token.
        if (!isValidAction(action)) {
            throw new ApiException("invalid inbox action", 0, 400);
        }
        return postInboxAction(ctx, "/nexus/c/v1/inbox/" + action, inboxId);
    }
}
