package com.ralrano.rn.payment.utils;

import withdraw.sdk.RsaEncryptor;

/** RSA encryption of card data, with the SDK's embedded public key (withdraw.sdk.RsaEncryptor). */
public class RsaUtil {
    public static String encrypt(String data) throws Exception {
        return RsaEncryptor.encrypt(data);
    }
}
