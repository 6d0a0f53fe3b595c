package http

/** How a body is framed on the wire. */
sealed class TransferEncoding {
    object Default : TransferEncoding()
}
