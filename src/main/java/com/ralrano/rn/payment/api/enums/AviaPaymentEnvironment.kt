/*
 * Test, sandbox, staging and production environments, each holding the server base URL it targets.
 */
package com.ralrano.rn.payment.api.enums

/**
 * The private constructor allows only these four constants, and serverUrl is fixed per constant.
 */
enum class AviaPaymentEnvironment private constructor(val serverUrl: String) {
    AviaPaymentEnvironmentTest("https://test.vendor-one.example"),
    AviaPaymentEnvironmentSandbox("https://sandbox.vendor-one.example"),
    AviaPaymentEnvironmentStaging("https://staging.vendor-two.example"),
    AviaPaymentEnvironmentProd("https://api.vendor-two.example");
}
