/*
 * Holds required user and site identifiers plus optional naming and contact fields, each null
 * unless given.
 */
package attestation

data class AuthenticationParams (
    val userId: String,
    val siteId: String,
    val altName: String? = null,
    val commonName: String? = null,
    val email: String? = null,
    val countryName: String? = null,
    val stateOrProvince: String? = null,
    val localityName: String? = null,
    val organizationName: String? = null,
    val organizationUnitName: String? = null
) {
    /**
     * Passes null for every optional field, the same as the defaults.
     */
    constructor(userId: String, siteId: String) : this(userId, siteId, null, null, null, null, null, null, null)
}
