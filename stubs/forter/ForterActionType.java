// Stand-in for the Forter fraud SDK's action kinds (risk SDK, not on Maven Central). The game picks one by its
// index in values().
package forter;

public enum ForterActionType {
    TAP,
    ACCOUNT_LOGIN,
    ACCOUNT_LOGOUT,
    ACCOUNT_ID_ADDED,
    PAYMENT_INFO,
    ADD_TO_CART,
    CHECKOUT,
    OTHER
}
