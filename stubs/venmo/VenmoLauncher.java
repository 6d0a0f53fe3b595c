// Stand-in for Braintree's Venmo launcher (billing SDK, AAR only). The Venmo app is not driven: a
// launch is reported as made, and the return is read from the intent that brings the buyer back (no
// data: cancelled; a return link: approved). The Play Store page is asked for with a plain VIEW intent.
package venmo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class VenmoLauncher {
    public VenmoLaunchRequest launch(Activity activity, VenmoTokenizeResult.Success paymentAuthRequest) {
        return new VenmoLaunchRequest.Success();
    }

    public VenmoLaunchResult handleReturnToApp(VenmoLaunchRequest.Success pendingRequest, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return new VenmoLaunchResult.Canceled();
        }
        return new VenmoLaunchResult.Success();
    }

    public void showVenmoInGooglePlayStore(Activity activity) {
        showInPlayStore(activity);
    }

    protected static void showInPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.venmo"));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
