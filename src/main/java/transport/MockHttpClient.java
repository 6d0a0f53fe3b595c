/*
 * Serves canned responses from app assets in place of network calls, routing each request by URL
 * substring. Inbox detail URLs get a reply built from the request body. Inbox list URLs read
 * inbox.json and cut its data.list into the requested page. Survey list URLs load survey.json.
 * Every other URL loads announcement_<type>.json, with the type parsed from the URL. Each success
 * is status 200 "OK". A missing asset is logged and rethrown as FileNotFoundException.
 */
package transport;

import android.content.Context;

import http.HttpRequest;
import http.HttpResponse;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;
import util.StreamUtils;

/**
 * 模拟 HTTP：不请求网络，按 URL 读取 assets/pelvevex_mock 下的 JSON。
 */
public final class MockHttpClient implements HttpClient {
    private final Context context;

    public MockHttpClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isInboxList(String url) {
        return url != null && url.contains("/inbox/list");
    }

    public static boolean isInboxDetail(String url) {
        // Any URL containing "/inbox/list" counts as a list, even with more path after it. Every
        // other URL containing "/inbox/" is treated as a detail or action.
        return url != null && url.contains("/inbox/") && !isInboxList(url);
    }

    /**
     * If data or data.list is absent, the asset is returned as read. Otherwise data.list is
     * replaced in place by one page, and a page object is added. Example with 45 items and
     * pageSize 20: pageNum 2 copies indexes 20 to 39, pageNum 3 copies 40 to 44, and pageNum 4
     * starts at 60, so the loop never runs and the list is empty. totalCount stays 45.
     */
    private HttpResponse<String> loadInboxMock(String url) throws Exception {
        String assetPath = "pelvevex_mock/inbox.json";
        Logger.debug("AssetMock", "MOCK skip network, load asset " + assetPath);
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            JSONObject root = new JSONObject(StreamUtils.readString(inputStream));
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return new HttpResponse<>(200, "OK", root.toString());
            }
            JSONArray all = data.optJSONArray("list");
            if (all == null) {
                return new HttpResponse<>(200, "OK", root.toString());
            }
            // Zero, negative or unparsable values fall back to at least 1, so fromIndex is never
            // negative.
            int pageNum = Math.max(1, parseQueryInt(url, "pageNum", 1));
            int pageSize = Math.max(1, parseQueryInt(url, "pageSize", 20));
            int total = all.length();
            int fromIndex = (pageNum - 1) * pageSize;
            int endExclusive = Math.min(fromIndex + pageSize, total);
            JSONArray pageList = new JSONArray();
            for (int i = fromIndex; i < endExclusive; i++) {
                pageList.put(all.get(i));
            }
            JSONObject page = new JSONObject();
            page.put("pageNum", pageNum);
            page.put("pageSize", pageSize);
            page.put("totalCount", total);
            data.put("list", pageList);
            data.put("page", page);
            root.put("data", data);
            return new HttpResponse<>(200, "OK", root.toString());
        } catch (FileNotFoundException missingAsset) {
            Logger.error("AssetMock", "missing mock asset " + assetPath);
            // The new exception carries the asset path, but the original exception is not attached
            // as its cause.
            throw new FileNotFoundException("missing mock asset " + assetPath);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * The body is decoded as UTF-8 and parsed as JSON, so a non-JSON body makes the JSONObject
     * constructor throw. inboxId is 0 when there is no body or the key is missing. The three flags
     * are set independently from the URL, so ".../inbox/delete" yields isRead false, valid false
     * and claimStatus 0.
     */
    private static HttpResponse<String> handleInboxAction(HttpRequest request, String url) throws Exception {
        byte[] body = request == null ? null : request.getBody();
        long inboxId = 0L;
        if (body != null) {
            String text = new String(body, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            inboxId = json.optLong("inboxId", 0L);
        }
        boolean isRead = url.contains("/read");
        boolean isClaim = url.contains("/claim");
        boolean isDelete = url.contains("/delete");
        JSONObject data = new JSONObject();
        data.put("inboxId", inboxId);
        data.put("isRead", isRead);
        data.put("valid", !isDelete);
        data.put("claimStatus", isClaim ? 1 : 0);
        JSONObject root = new JSONObject();
        root.put("code", 200);
        root.put("message", "success");
        root.put("data", data);
        return new HttpResponse<>(200, "OK", root.toString());
    }

    public static boolean isSurveyList(String url) {
        return url != null && url.contains("/survey/list");
    }

    /**
     * "/announcement/system" takes precedence and yields 3. Otherwise the digits after the first
     * "annType=" up to the next '&' are used. For example, "?annType=2&x=1" gives 2. A missing or
     * non-numeric value gives 0.
     */
    public static int parseAnnouncementType(String url) {
        if (url == null) return 0;
        if (url.contains("/announcement/system")) return 3;
        int idx = url.indexOf("annType=");
        if (idx < 0) return 0;
        String tail = url.substring(idx + "annType=".length());
        int amp = tail.indexOf('&');
        if (amp >= 0) tail = tail.substring(0, amp);
        try {
            return Integer.parseInt(tail);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * The key is matched as a raw substring, without URL decoding. Any key ending in the same
     * text, such as "xpageNum=", matches as well. Only the first occurrence is read, and a
     * non-integer value such as "pageNum=abc" returns defVal.
     */
    public static int parseQueryInt(String url, String key, int defVal) {
        if (url == null || key == null || key.isEmpty()) return defVal;
        String prefix = key + "=";
        int idx = url.indexOf(prefix);
        if (idx < 0) return defVal;
        String tail = url.substring(idx + prefix.length());
        int amp = tail.indexOf('&');
        if (amp >= 0) tail = tail.substring(0, amp);
        try {
            return Integer.parseInt(tail);
        } catch (Exception ignored) {
            return defVal;
        }
    }

    @Override
    public HttpResponse<String> execute(HttpRequest request) throws Exception {
        // A null request becomes an empty URL. It matches none of the inbox or survey checks and
        // parses to type 0, so announcement_0.json is loaded.
        String url = request == null ? "" : request.getUrl();
        // Detail and list URLs are disjoint by definition, so the order of these two checks does
        // not change the result.
        if (isInboxDetail(url)) {
            return handleInboxAction(request, url);
        }
        if (isInboxList(url)) {
            return loadInboxMock(url);
        }
        String assetPath;
        if (isSurveyList(url)) {
            assetPath = "pelvevex_mock/survey.json";
        } else {
            assetPath = "pelvevex_mock/announcement_" + parseAnnouncementType(url) + ".json";
        }
        Logger.debug("AssetMock", "MOCK skip network, load asset " + assetPath);
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            String body = StreamUtils.readString(inputStream);
            // Survey and announcement assets are returned verbatim, with no paging.
            return new HttpResponse<>(200, "OK", body);
        } catch (FileNotFoundException missingAsset) {
            Logger.error("AssetMock", "missing mock asset " + assetPath);
            throw new FileNotFoundException("missing mock asset " + assetPath);
        } finally {
            StreamUtils.close(inputStream);
        }
    }
}
