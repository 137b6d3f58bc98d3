package uniffi.sencrypt_ffi

/** One message taken off the server; kind is text, file, friend_request, friend_accept or disappearing. */
data class IncomingMessage (
    var `from`: String,
    var `username`: String,
    var `text`: String,
    var `verified`: Boolean,
    var `keyChanged`: Boolean,
    var `kind`: String,
    var `attachments`: List<AttachmentInfo>
)
