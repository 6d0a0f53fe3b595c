/*
 * Checks a US street address off the main thread. checkAddress starts a new thread that runs
 * UsStreetSingleAddress. That method builds a street-lookup client at streetApiUrl, sends one
 * lookup, and reports the first candidate through the checkAddressCallBack script callback, or
 * FAILED when no candidate comes back. A missing input key ends the call with no callback at all.
 */
package org.cocos2dx.javascript;

import com.smartystreets.api.ClientBuilder;
import com.smartystreets.api.StaticCredentials;
import com.smartystreets.api.exceptions.SmartyException;
import com.smartystreets.api.us_street.Candidate;
import com.smartystreets.api.us_street.Client;
import com.smartystreets.api.us_street.Lookup;
import com.smartystreets.api.us_street.MatchType;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticCredentialsHelper {
    /** The US street lookup's address; the start and the tests point it at a server on 127.0.0.1. */
    public static String streetApiUrl = "https://us-street.api.smartystreets.com/street-address";

    public static void UsStreetSingleAddress(JSONObject jsonparams) throws IOException, SmartyException {
        StaticCredentials CredentialsStatic = new StaticCredentials("YOUR_AUTH_ID","YOUR_AUTH_TOKEN");

        // A new client is built on every call, so a change to streetApiUrl takes effect on the
        // next lookup.
        Client client = new ClientBuilder(CredentialsStatic).withCustomBaseUrl(streetApiUrl).buildUsStreetApiClient();
        String streetString ="";
        String secondaryString ="";
        String cityString ="";
        String stateString ="";
        String zipCodeString ="";
        try {
            // getString throws JSONException for any missing key, including "secondary", which
            // jumps to the catch below without a callback.
            streetString = jsonparams.getString("street");
            secondaryString = jsonparams.getString("secondary");
            cityString = jsonparams.getString("city");
            stateString = jsonparams.getString("state");
            zipCodeString = jsonparams.getString("zipCode");
            Lookup lookup = new Lookup();
            lookup.setInputId("24601"); // Optional ID from your system
            lookup.setAddressee("");
            lookup.setStreet(streetString);
            lookup.setStreet2("");
            lookup.setSecondary(secondaryString);
            lookup.setUrbanization(""); // Puerto Rico Only
            lookup.setCity(cityString);
            lookup.setState(stateString);
            lookup.setZipCode(zipCodeString);
            // Up to 3 candidates may come back, but only the first is reported.
            lookup.setMaxCandidates(3);
            lookup.setMatch(MatchType.INVALID); // "invalid" is the most permissive match
            try {
                // Send failures are only printed; execution continues and reads whatever result
                // the lookup holds.
                client.send(lookup);
            } catch (SmartyException ex) {
                System.out.println(ex.getMessage());
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            ArrayList<Candidate> results = lookup.getResult();

            JSONObject objectb = new JSONObject();
            // No candidates means the address is not valid
            if (results.isEmpty()) {
                System.out.println("No candidates. This means the address is not valid.");
                objectb.put("status", "FAILED");
                BridgeJS.getInstance(null).customerCallBack("checkAddressCallBack",objectb);
                return;
            }

            Candidate firstCandidate = results.get(0);

            objectb.put("status", "COMPLETED");
            // The COMPLETED reply carries city, state and ZIP from the components, the first
            // delivery line, and the DPV match code and vacancy flag from the analysis.
            objectb.put("city", firstCandidate.getComponents().getCityName());
            objectb.put("deliveryLine1", firstCandidate.getDeliveryLine1());
            objectb.put("state", firstCandidate.getComponents().getState());
            objectb.put("zipCode", firstCandidate.getComponents().getZipCode());
            objectb.put("dpvMatchCode", firstCandidate.getAnalysis().getDpvMatchCode());
            objectb.put("vacant", firstCandidate.getAnalysis().getVacant());
            BridgeJS.getInstance(null).customerCallBack("checkAddressCallBack",objectb);
        }  catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns at once, and each call starts its own thread. The callback later comes from that
     * worker thread, not from the caller's thread.
     */
    public static void checkAddress(JSONObject jsonparams) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    UsStreetSingleAddress(jsonparams);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SmartyException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
