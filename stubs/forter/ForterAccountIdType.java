// Stand-in for the Forter fraud SDK's account id kinds (risk SDK, not on Maven Central).
package forter;

public enum ForterAccountIdType {
    MERCHANT_ACCOUNT_ID,
    FACEBOOK_ID,
    GOOGLE_ID,
    TWITTER_ID,
    OTHER
}
