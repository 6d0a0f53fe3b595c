package withdraw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.cocos2dx.javascript.DeviceIDHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHeaderBuilderTest {

    @Test
    public void headersCarryTheSignedTokenAndOnlyWithAnAppKey() throws Exception {
        SdkConfig cfg = SdkConfig.getInstance();
        cfg.setAppInfo(new JSONObject("{\"appId\":\"app1\",\"projectName\":\"proj\"}"));
        cfg.setUserInfo(new JSONObject("{\"userId\":\"u7\",\"gps\":{\"longitude\":1.5,\"latitude\":2}}"));
        cfg.setAppKey("key");
        cfg.setSecret("sec");

        JSONObject headers = new JSONObject(RequestHeaderBuilder.buildHeaders(RuntimeEnvironment.getApplication(), "/w"));

        String ts = headers.getString("security-data");
        assertEquals("key:" + DeviceIDHelper.getMD5("/wsec" + ts, true), headers.getString("security-token"));
        assertEquals("withdraw", headers.getString("sdkName"));
        assertEquals("u7", headers.getString("userId"));
        assertEquals("proj", headers.getString("source_flag"));
        assertEquals("1.5,2", headers.getString("gps"));

        cfg.setAppKey("");
        assertNull(RequestHeaderBuilder.buildHeaders(RuntimeEnvironment.getApplication(), "/w"));
    }
}
