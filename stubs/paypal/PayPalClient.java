// Stand-in for Braintree's PayPal client (billing SDK, AAR only). Unpaid: with no approved PayPal
// account every auth request and tokenize answers Failure. Only a test's own call may approve an
// account (setApprovedAccount); then the request succeeds and tokenize gives that account's nonce.
// Answers come on the main looper, as the SDK's network answers would.
package paypal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.paypal.PayPalAccountNonce;
import com.braintreepayments.api.paypal.PayPalRequest;

public class PayPalClient {
    private static PayPalAccountNonce approvedAccount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PaymentAuthCallback {
        void onPayPalPaymentAuthRequest(VaultTokenizeResult result);
    }

    public interface TokenizeCallback {
        void onPayPalResult(TokenizeResult result);
    }

    public PayPalClient(Context context, String authorization, Uri appLinkReturnUrl, String deepLinkFallbackUrlScheme) {
    }

    /** Only a test's own call sets the account that PayPal approves. */
    public static void setApprovedAccount(PayPalAccountNonce account) {
        approvedAccount = account;
    }

    public void createPaymentAuthRequest(Context context, final PayPalRequest request, final PaymentAuthCallback callback) {
        final PayPalAccountNonce account = approvedAccount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPayPalPaymentAuthRequest(account == null
                        ? new VaultTokenizeResult.Failure(new Exception("PayPal is unavailable"))
                        : new VaultTokenizeResult.Success(request));
            }
        });
    }

    public void tokenize(PayPalAuthResult.Success authResult, final TokenizeCallback callback) {
        final PayPalAccountNonce account = approvedAccount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPayPalResult(account == null
                        ? new TokenizeResult.Failure(new Exception("PayPal tokenization is unavailable"))
                        : new TokenizeResult.Success(account));
            }
        });
    }
}
