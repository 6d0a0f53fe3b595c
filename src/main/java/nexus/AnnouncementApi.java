/*
 * Fetches announcements over GET and turns the reply into an ApiResponse, logging a summary of the
 * parsed list before returning it.
 */
package nexus;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AnnouncementApi {
    public static ApiResponse parseAnnouncements(String body, int httpStatus) throws ApiException {
        ApiClient.ParsedResponse parsed = ApiClient.parseResponse("AnnouncementApi", body, httpStatus);
        return new ApiResponse(parsed.code, parsed.message, parsed.data);
    }

    /**
     * 获取公告列表
     * annType 为 3 时请求系统公告接口（不带 annType 参数，也不带 token）
     */
    public ApiResponse fetchAnnouncements(RequestContext ctx, int annType) throws ApiException {
        // Type 3 selects the system endpoint, sent with no query and needToken false, so no token
        // header goes out; any other value, e.g. 1, hits the list endpoint with annType=1 and the
        // user token when set.
        boolean isSystem = annType == 3;
        String path = isSystem
            ? "/nexus/c/v1/announcement/system"
            : "/nexus/c/v1/announcement/list";
        Map<String, String> query = null;
        if (!isSystem) {
            query = new LinkedHashMap<String, String>();
            query.put("annType", String.valueOf(annType));
        }
        ApiClient.HttpResponse resp = ApiClient.get("AnnouncementApi", ctx, path, query, !isSystem);
        ApiResponse result = parseAnnouncements(resp.body, resp.status);
        ApiClient.logParsed("AnnouncementApi", result);
        return result;
    }
}
