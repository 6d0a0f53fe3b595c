package com.ralrano.rn.payment.utils;

import com.facebook.react.ReactPackage;

import java.util.List;

import d5.ExtraPackages;

/** Third-party RN packages of the payment host: the same (empty) list as d5.ExtraPackages. */
public class PaymentPackageUtil {
    public static List<ReactPackage> getAllThirdPackages() {
        return ExtraPackages.getPackages();
    }
}
