// Stand-in for Braintree's Venmo client (billing SDK, AAR only). Unpaid: with no approved Venmo
// account every auth request and tokenize answers Failure. Only a test's own call may approve an
// account (setApprovedAccount). Answers come on the main looper.
package venmo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.venmo.VenmoAccountNonce;
import com.braintreepayments.api.venmo.VenmoRequest;

public class VenmoClient {
    private static VenmoAccountNonce approvedAccount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PaymentAuthCallback {
        void onVenmoPaymentAuthRequest(VenmoTokenizeResult result);
    }

    public interface TokenizeCallback {
        void onVenmoResult(VenmoFlowResult result);
    }

    public VenmoClient(Context context, String authorization, Uri appLinkReturnUrl, String deepLinkFallbackUrlScheme) {
    }

    /** Only a test's own call sets the account that Venmo approves. */
    public static void setApprovedAccount(VenmoAccountNonce account) {
        approvedAccount = account;
    }

    public void createPaymentAuthRequest(Context context, VenmoRequest request, final PaymentAuthCallback callback) {
        final VenmoAccountNonce account = approvedAccount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVenmoPaymentAuthRequest(account == null
                        ? new VenmoTokenizeResult.Failure(new Exception("Venmo is unavailable"))
                        : new VenmoTokenizeResult.Success());
            }
        });
    }

    public void tokenize(VenmoLaunchResult.Success launchResult, final TokenizeCallback callback) {
        final VenmoAccountNonce account = approvedAccount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVenmoResult(account == null
                        ? new VenmoFlowResult.Failure(new Exception("Venmo tokenization is unavailable"))
                        : new VenmoFlowResult.Success(account));
            }
        });
    }
}
