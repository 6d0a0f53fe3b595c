package config;

import com.solretix.challenge.BaseConfig;

import enums.CentinelEnvironment;
import enums.UrlType;

/** The environment and URL type that choose a challenge service's base URL. */
public class ServiceConfig extends BaseConfig {
    private final CentinelEnvironment environment;
    private final UrlType urlType;

    public ServiceConfig(CentinelEnvironment environment, UrlType urlType) {
        this.environment = environment;
        this.urlType = urlType;
    }

    public CentinelEnvironment getEnvironment() {
        return environment;
    }

    public UrlType getUrlType() {
        return urlType;
    }
}
