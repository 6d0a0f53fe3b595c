// Stand-in for Braintree's PayPal launcher (billing SDK, AAR only). There is no PayPal page to open:
// a launch is reported as started, and the return is read from the intent that brings the buyer
// back: no data means the flow was left incomplete, a return link ending in "cancel" is a
// cancellation, any other return link an approval.
package paypal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import analytics.h1_2;

public class PayPalLauncher {
    public PayPalLaunchResult launch(Activity activity, VaultTokenizeResult.Success paymentAuthRequest) {
        return new PayPalLaunchResult.Started();
    }

    public PayPalAuthResult handleReturnToApp(PayPalLaunchResult.Started pendingRequest, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return new PayPalAuthResult.Incomplete();
        }
        if ("cancel".equals(data.getLastPathSegment())) {
            return new PayPalAuthResult.Failure(new h1_2("User canceled PayPal."));
        }
        return new PayPalAuthResult.Success();
    }
}
