// Stand-in for Braintree's Venmo launcher under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): a thin subclass of venmo.VenmoLauncher.
package a6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import venmo.VenmoLaunchRequest;
import venmo.VenmoLauncher;
import venmo.VenmoTokenizeResult;

public class m_2 extends VenmoLauncher {
    public r_2 e(t_2.b_2 pendingRequest, Intent intent) {
        return handleReturnToApp((VenmoLaunchRequest.Success) pendingRequest, intent);
    }

    public t_2 f(Activity activity, o_2.b_2 paymentAuthRequest) {
        return launch(activity, (VenmoTokenizeResult.Success) paymentAuthRequest);
    }

    public void g(Context context) {
        showInPlayStore(context);
    }
}
