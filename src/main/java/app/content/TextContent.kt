package app.content

import bytes.stringToBytes
import http.ContentType
import http.HttpStatusCode
import http.charset

/**
 * Text content, encoded with the charset of its content type or UTF-8 if it has none
 */
internal class TextContent(
    private val text: String,
    override val contentType: ContentType,
    private val status: HttpStatusCode? = null
) : OutgoingContent.ByteArrayContent() {
    /**
     * Encoded once at construction. With UTF-8, "é" gives 2 bytes, so contentLength is 2 while
     * text.length is 1.
     */
    override val bytes: ByteArray = text.stringToBytes(contentType.charset() ?: Charsets.UTF_8)
    override val contentLength: Long get() = bytes.size.toLong()

    /**
     * Only the first 30 characters are shown, to keep log lines short.
     */
    override fun toString(): String = "TextContent[$contentType] \"${text.take(30)}\""
}
