/*
 * Holds the latest connectivity status in a StateFlow that starts at UNKNOWN with no network. It
 * registers a system callback for internet-capable cellular, Wi-Fi or Ethernet networks, and
 * offers suspending waits that poll the flow once per second until it reports AVAILABLE.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

object NetworkMonitor : ConnectivityManager.NetworkCallback(), StateSource<ConnectivityStatus> {

    override val state: MutableStateFlow<ConnectivityStatus> = MutableStateFlow(ConnectivityStatus(Availability.UNKNOWN, null))

    @JvmStatic
    fun register(context: Context): Boolean {
        try {

            val builder = NetworkRequest.Builder().apply {
                addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }

            val networkManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The callback registered is a new NetworkCallbackListener, not this object.
            networkManager.registerNetworkCallback(builder.build(), NetworkCallbackListener())
            return true
        }
        catch (Ex: Throwable) {
            // Any exception during setup or registration returns false instead of propagating.
            return false
        }
    }


    // Polls once per second until the network is available or the deadline has passed.
    suspend fun awaitAvailabilityTimeout(timeoutDurationMillis: Long): Boolean {

        // With a 2500 ms timeout and no network, checks run near 0, 1000 and 2000 ms, and the
        // check near 3000 ms is past the deadline and returns false.
        val timeoutElapsed = System.currentTimeMillis() + timeoutDurationMillis

        while (!state.value.availability.equals(Availability.AVAILABLE)) {
            if (System.currentTimeMillis() > timeoutElapsed)
                return false

            delay(1000)
        }
        return true
    }

    suspend fun awaitAvailability(): Boolean {
        // There is no deadline here: this waits until availability changes or the coroutine is
        // cancelled during delay.
        while (!state.value.availability.equals(Availability.AVAILABLE))
            delay(1000)
        return true
    }
}
