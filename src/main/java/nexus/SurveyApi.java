/*
 * Fetches the survey list via GET and returns the parsed envelope after logging its ids.
 */
package nexus;

public final class SurveyApi {

    public static ApiResponse parseSurveys(String body, int httpStatus) throws ApiException {
        ApiClient.ParsedResponse parsed = ApiClient.parseResponse("SurveyApi", body, httpStatus);
        return new ApiResponse(parsed.code, parsed.message, parsed.data);
    }

    public ApiResponse fetchSurveys(RequestContext ctx) throws ApiException {
        // needToken is true but no token check is made, so a blank userToken just omits the token
        // header.
        ApiClient.HttpResponse resp = ApiClient.get("SurveyApi", ctx, "/nexus/c/v1/survey/list", null, true);
        ApiResponse result = parseSurveys(resp.body, resp.status);
        ApiClient.logParsed("SurveyApi", result);
        return result;
    }
}
