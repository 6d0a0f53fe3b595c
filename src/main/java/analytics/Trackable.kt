/*
 * Lets an object serialize to JSON, take a session id, and identify itself.
 */
package analytics

import org.json.JSONException
import org.json.JSONObject

interface Trackable {
    @Throws(JSONException::class)
    fun toJson(): JSONObject
    fun setSessionId(sessionId: String?)
    fun getIdentifier(): String
}
