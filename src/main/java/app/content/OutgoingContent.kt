/*
 * Models outgoing body content as a sealed set of kinds: no body, a channel to read from, a writer
 * that fills a channel, or a fixed byte array. By default there is no content type, the length is
 * unknown and the transfer encoding is Default. DelegatingContent takes all three values from its
 * delegate.
 */
package app.content

import http.ContentType
import http.TransferEncoding
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel

internal sealed class OutgoingContent {
    open val contentType: ContentType?
        get() = null

    open val contentLength: Long?
        get() = null

    open val transferEncoding: TransferEncoding
        get() = TransferEncoding.Default

    abstract class NoContent : OutgoingContent()
    abstract class ReadChannelContent : OutgoingContent() {
        abstract val channel: ByteReadChannel
    }
    abstract class WriteChannelContent : OutgoingContent() {
        abstract suspend fun writeTo(channel: ByteWriteChannel)
    }
    abstract class ByteArrayContent : OutgoingContent() {
        abstract val bytes: ByteArray
    }
    abstract class DelegatingContent protected constructor() : OutgoingContent() {
        /**
         * A subclass must assign this before anything reads the content type, length or encoding,
         * or before isEmpty is called. Otherwise Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var delegate: OutgoingContent
            protected set

        override val contentType: ContentType?
            get() = delegate.contentType
        override val contentLength: Long?
            get() = delegate.contentLength
        override val transferEncoding: TransferEncoding
            get() = delegate.transferEncoding
    }
}
