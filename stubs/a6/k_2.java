// Stand-in for Braintree's Venmo client under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): a thin subclass of venmo.VenmoClient.
package a6;

import android.content.Context;
import android.net.Uri;

import com.braintreepayments.api.venmo.VenmoRequest;

import venmo.VenmoClient;
import venmo.VenmoLaunchResult;

public class k_2 extends VenmoClient {
    public interface AuthRequestCallback {
        void a(o_2 result);
    }

    public interface NonceCallback {
        void a(v_2 result);
    }

    public k_2(Context context, String authorization, Uri appLinkReturnUrl, String deepLinkFallbackUrlScheme) {
        super(context, authorization, appLinkReturnUrl, deepLinkFallbackUrlScheme);
    }

    public void n(Context context, VenmoRequest request, AuthRequestCallback callback) {
        createPaymentAuthRequest(context, request, callback::a);
    }

    public void t(r_2.c_2 launchResult, NonceCallback callback) {
        tokenize((VenmoLaunchResult.Success) launchResult, callback::a);
    }
}
