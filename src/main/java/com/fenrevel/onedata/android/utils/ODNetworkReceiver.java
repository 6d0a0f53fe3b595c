/*
 * Forwards connectivity-change broadcasts to a single callback; other actions are ignored. The
 * package-private constructor sets the listener, and setListener can later replace it or clear it
 * with null. Any Throwable inside onReceive, including an intent with no action, is logged and not
 * rethrown.
 */
package com.fenrevel.onedata.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ODNetworkReceiver extends BroadcastReceiver {
    private ConnectivityListener listener;

    ODNetworkReceiver(ConnectivityListener listen){
        this.setListener(listen);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Does nothing when no listener is set.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && listener != null) {
                listener.onChanged();
            }
        } catch (Throwable throwable) {
            ODLog.w("[OneData]", "ODNetworkReceiver.onReceive 异常: " + throwable);
        }
    }

    /**
     * 网络状态监听回调接口
     */
    public interface ConnectivityListener {
        void onChanged();
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }
}
