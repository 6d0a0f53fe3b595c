package enums;

/** The back end a challenge SDK talks to. */
public enum CentinelEnvironment {
    STAGING,
    PRODUCTION
}
