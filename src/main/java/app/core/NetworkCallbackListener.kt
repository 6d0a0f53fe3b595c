/*
 * Turns system network callbacks into ConnectivityStatus values on NetworkMonitor.state, and each
 * callback replaces the last value.
 */
package app.core

import android.net.ConnectivityManager
import android.net.Network

/** Keeps [NetworkMonitor.state] current from the system's network callbacks. */
class NetworkCallbackListener : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        NetworkMonitor.state.value = ConnectivityStatus(Availability.AVAILABLE, network)
    }

    override fun onLost(network: Network) {
        NetworkMonitor.state.value = ConnectivityStatus(Availability.UNAVAILABLE, network)
    }

    /**
     * The system passes no network here, so the status carries null.
     */
    override fun onUnavailable() {
        NetworkMonitor.state.value = ConnectivityStatus(Availability.UNAVAILABLE, null)
    }
}
