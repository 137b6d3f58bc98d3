package uniffi.sencrypt_ffi

/** A file kept on the server as blobId; key gives its bytes back through downloadAttachment. */
data class AttachmentInfo (
    var `filename`: String,
    var `mime`: String,
    var `size`: ULong,
    var `blobId`: String,
    var `key`: ByteArray
)
