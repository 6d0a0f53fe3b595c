package http

import java.nio.charset.Charset

/** A media type such as `text/plain; charset=UTF-8`. */
class ContentType(
    val contentType: String,
    val contentSubtype: String,
    val parameters: Map<String, String> = emptyMap()
) {
    override fun toString(): String =
        "$contentType/$contentSubtype" + parameters.entries.joinToString("") { "; ${it.key}=${it.value}" }
}

/** The charset named by the `charset` parameter, or null. */
fun ContentType.charset(): Charset? =
    parameters.entries.firstOrNull { it.key.equals("charset", ignoreCase = true) }
        ?.let { runCatching { Charset.forName(it.value) }.getOrNull() }
