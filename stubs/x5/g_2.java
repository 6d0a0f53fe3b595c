// Stand-in for Braintree's PayPal client under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): a thin subclass of paypal.PayPalClient.
package x5;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.braintreepayments.api.paypal.PayPalVaultRequest;

import paypal.PayPalAuthResult;
import paypal.PayPalClient;

public class g_2 extends PayPalClient {
    public interface AuthRequestCallback {
        void a(r_2 result);
    }

    public interface NonceCallback {
        void a(z_2 result);
    }

    public g_2(Context context, String authorization, Uri appLinkReturnUrl, String deepLinkFallbackUrlScheme) {
        super(context, authorization, appLinkReturnUrl, deepLinkFallbackUrlScheme);
    }

    public void i(Activity activity, PayPalVaultRequest request, AuthRequestCallback callback) {
        createPaymentAuthRequest(activity, request, callback::a);
    }

    public void n(t_2.c_2 authResult, NonceCallback callback) {
        tokenize((PayPalAuthResult.Success) authResult, callback::a);
    }
}
