// Stand-in for Braintree's PayPal launcher under the obfuscated name the payment SDK calls (billing
// SDK, AAR only): a thin subclass of paypal.PayPalLauncher.
package x5;

import android.app.Activity;
import android.content.Intent;

import paypal.PayPalLaunchResult;
import paypal.PayPalLauncher;
import paypal.VaultTokenizeResult;

public class n_2 extends PayPalLauncher {
    public w_2 e(Activity activity, r_2.b_2 paymentAuthRequest) {
        return launch(activity, (VaultTokenizeResult.Success) paymentAuthRequest);
    }

    public t_2 d(w_2.b_2 pendingRequest, Intent intent) {
        return handleReturnToApp((PayPalLaunchResult.Started) pendingRequest, intent);
    }
}
