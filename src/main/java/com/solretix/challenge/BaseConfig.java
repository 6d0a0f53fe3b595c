package com.solretix.challenge;

/** Common superclass of the challenge SDK's configuration classes. */
public class BaseConfig {
}
