/*
 * Covers helpers of the challenge SDK: endpoint URL selection, validation of challenge response
 * fields, the persisted app id and the device settings payload. The field checks wrap JSON in a
 * ChallengeResponse and ask ChallengeFieldBuilder which fields are invalid, getting capitalised
 * field names back in a fixed order. The app id test relies on SharedPreferences and Robolectric's
 * package manager shadow, whose last update time decides whether a stored id is reused.
 */
package com.solretix.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import config.ServiceConfig;
import enums.CentinelEnvironment;
import enums.UrlType;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeUtilitiesTest {
    /**
     * Both settings matter: the URL type picks the CCA or gateway path, the environment picks the
     * staging or production host, and each result ends in the V1 segment with a trailing slash.
     */
    @Test
    public void endpointUrlFollowsUrlTypeAndEnvironment() {
        assertEquals("https://staging-api.payments.example/V1/",
                EndpointUrls.getEndpointUrl(new ServiceConfig(CentinelEnvironment.STAGING, UrlType.CCAURLS)));
        assertEquals("https://api.payments.example/V1/",
                EndpointUrls.getEndpointUrl(new ServiceConfig(CentinelEnvironment.PRODUCTION, UrlType.CCAURLS)));
        assertEquals("https://cas.client.secure.example/gateway/V1/",
                EndpointUrls.getEndpointUrl(new ServiceConfig(CentinelEnvironment.STAGING, UrlType.GATEWAYURLS)));
        assertEquals("https://client.secure.example/gateway/V1/",
                EndpointUrls.getEndpointUrl(new ServiceConfig(CentinelEnvironment.PRODUCTION, UrlType.GATEWAYURLS)));
    }

    /**
     * A response the builder accepts in full; each call returns a new object, so the edits one
     * case makes by removing or overwriting keys do not reach another case.
     */
    private static JSONObject completeResponse() throws Exception {
        return new JSONObject().put("threeDSServerTransID", "s1").put("acsCounterAtoS", "001")
                .put("acsTransID", "a1").put("challengeCompletionInd", "Y").put("transStatus", "Y")
                .put("messageVersion", "2.1.0").put("sdkTransID", "k1").put("acsUiType", "01")
                .put("challengeInfoText", "Enter the code").put("submitAuthenticationLabel", "Submit")
                .put("challengeSelectInfo", new JSONArray().put("a"));
    }

    /**
     * Returns the invalid field names in the builder's order; an empty list means the response
     * passed.
     */
    private static java.util.List<String> check(JSONObject response) {
        return ChallengeFieldBuilder.buildFieldsByCode(new ChallengeResponse(response)).getInvalidFields();
    }

    @Test
    public void challengeResponseFieldsAreCheckedByUiType() throws Exception {
        JSONObject noIds = completeResponse();
        noIds.remove("acsTransID");
        noIds.remove("sdkTransID");
        // With both ids missing, both names are reported, AcsTransID before SdkTransID.
        assertEquals(Arrays.asList("AcsTransID", "SdkTransID"), check(noIds));

        JSONObject noCompletion = completeResponse();
        noCompletion.remove("challengeCompletionInd");
        ChallengeFields fields = ChallengeFieldBuilder.buildFieldsByCode(new ChallengeResponse(noCompletion));
        assertFalse(fields.isValid());
        assertEquals(Collections.singletonList("ChallengeCompletionInd"), fields.getInvalidFields());

        // With completion N, an empty label and a whitespace-only info text are both reported, so
        // a blank value counts as missing.
        JSONObject textChallenge = completeResponse().put("challengeCompletionInd", "N")
                .put("submitAuthenticationLabel", "").put("challengeInfoText", " ");
        assertEquals(Arrays.asList("SubmitAuthenticationLabel", "ChallengeInfoText"), check(textChallenge));

        assertEquals(Collections.emptyList(), check(completeResponse()));
        // Completion values Y and N both pass when every field is present.
        assertEquals(Collections.emptyList(), check(completeResponse().put("challengeCompletionInd", "N")));
    }

    @Test
    public void appIdIsKeptUntilThePackageIsUpdated() {
        Application app = RuntimeEnvironment.getApplication();
        // AppIdentity reads through AppContextProvider, so this init has to come first.
        AppContextProvider.init(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000L;
        String first = new AppIdentity().getAppId();
        // The stored update time is unchanged, so a second instance reuses the first id.
        assertEquals(first, new AppIdentity().getAppId());

        // Moving the package's last update time from 1000 to 5000 makes the next instance generate
        // a new id and overwrite both stored values.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 5000L;
        String updated = new AppIdentity().getAppId();
        assertNotEquals(first, updated);
        SharedPreferences prefs = app.getSharedPreferences("com.solretix.challenge", Context.MODE_PRIVATE);
        assertEquals(updated, prefs.getString("SDKAppID", null));
        assertEquals(5000L, prefs.getLong("LastUpdatedTime", 0));
        assertEquals(updated, new AppIdentity().getAppId());
    }

    @Test
    public void settingsPayloadWrapsTheDeviceSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a known global setting so the payload has a value to check.
        android.provider.Settings.Global.putString(app.getContentResolver(), "adb_enabled", "1");
        JSONObject json = new SettingsPayload(app).toJson();
        // The payload's SettingsData must be exactly what SettingsReader reads, compared as JSON
        // text.
        assertEquals(new SettingsReader(app).readSettings().toString(),
                json.getJSONObject("SettingsData").toString());
        assertEquals("1", json.getJSONObject("SettingsData").getString("adb_enabled"));
    }
}
