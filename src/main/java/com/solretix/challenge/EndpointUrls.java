/*
 * Picks the gateway base URL for a ServiceConfig from two inputs, its URL type and its Centinel
 * environment. The CCAURLS type maps to one pair of staging and production addresses, and every
 * other type maps to a second pair. Within each pair only STAGING selects the staging address, and
 * any other environment value falls through to production. The static flowCounter and flowSeed are
 * rewritten along the way, and their parity steers some branches.
 */
package com.solretix.challenge;

import config.ServiceConfig;
import enums.CentinelEnvironment;
import enums.UrlType;

public final class EndpointUrls extends BaseConfig {
    private static int flowCounter;
    private static int flowSeed = 1;

    public static String getEndpointUrl(ServiceConfig serviceConfig) {
        int counter = flowCounter;
        int i = counter & 0x17;
        int i1 = -(-(counter ^ 0x17 | i));
        int i2 = ((i | i1) << 1) - (i1 ^ i);
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        // The environment is read once, before the type check, so both switches use it; a null
        // config fails here with a NullPointerException.
        CentinelEnvironment environment = serviceConfig.getEnvironment();
        // Example: CCAURLS with STAGING returns the staging API address, while CCAURLS with any
        // other environment returns the production API address.
        if (serviceConfig.getUrlType() == UrlType.CCAURLS) {
            int seed = flowSeed;
            int i4 = ((seed | 0x32) << 1) - (seed ^ 0x32) - 0 - 1;
            flowCounter = i4 % 128;
            if (i4 % 2 == 0) {
                switch (environment) {
                    case STAGING: {
                        int seed1 = flowSeed;
                        int i5 = (seed1 ^ 0x5c) + ((seed1 & 0x5c) << 1);
                        int i6 = (i5 & ~0) + (i5 | 0xffffffff);
                        flowCounter = i6 % 128;
                        int i7 = i6 % 2;
                        return "https://staging-api.payments.example/V1/";
                    }
                    default: {
                        int seed1 = flowSeed;
                        int i5 = (seed1 ^ 0x5d | seed1 & 0x5d) << 1;
                        int i6 = -(~seed1 & 0x5d | seed1 & ~0x5d);
                        int i7 = (i5 & i6) + (i6 | i5);
                        flowCounter = i7 % 128;
                        if (i7 % 2 == 0) {
                            return "https://api.payments.example/V1/";
                        }
                        throw null;
                    }
                }
            }
            environment.ordinal();
            throw null;
        }
        // Non-CCAURLS types use the secure client gateway addresses: staging for STAGING and
        // production for everything else.
        switch (environment) {
            case STAGING: {
                int seed = flowSeed;
                int i4 = seed & 0x5d;
                int i5 = ((seed | 0x5d) & ~i4) - ~-(-(i4 << 1)) - 1;
                flowCounter = i5 % 128;
                if (i5 % 2 == 0) {
                    return "https://cas.client.secure.example/gateway/V1/";
                }
                int i6 = 47 / 0;
                return "https://cas.client.secure.example/gateway/V1/";
            }
            default: {
                int counter1 = flowCounter;
                int i4 = counter1 & 3;
                int i5 = counter1 ^ 3 | i4;
                int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
                flowSeed = i6 % 128;
                int i7 = i6 % 2;
                return "https://client.secure.example/gateway/V1/";
            }
        }
    }
}
