package com.ralrano.rn.payment.utils;

import android.content.Context;
import android.net.Uri;

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.helper.GameConfigHelper;

/** The payment server host of the chosen payment mode (production when none is chosen). */
public class PaymentConfig {
    public static String getPaymentHost(Context context) {
        AviaPaymentEnvironment mode = GameConfigHelper.INSTANCE.getGameConfig().getPaymentMode();
        if (mode == null) {
            mode = AviaPaymentEnvironment.AviaPaymentEnvironmentProd;
        }
        return Uri.parse(mode.getServerUrl()).getHost();
    }
}
