/*
 * Immutable pair of an availability and an optional Network, with value equality, so two statuses
 * with equal fields compare equal.
 */
package app.core

import android.net.Network

class ConnectivityStatus(
    val availability: Availability,
    val network: Network?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectivityStatus) return false

        if (availability != other.availability) return false
        if (network != other.network) return false

        return true
    }

    override fun hashCode(): Int {
        var result = availability.hashCode()
        // A null network contributes 0, so statuses without a network still hash consistently.
        result = 31 * result + (network?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ConnectivityStatus(availability=$availability, network=$network)"
    }

}
