package enums;

/** Which family of base URLs a service uses: the payments API or the gateway. */
public enum UrlType {
    CCAURLS,
    GATEWAYURLS
}
