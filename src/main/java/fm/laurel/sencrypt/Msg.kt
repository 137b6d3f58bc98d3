package fm.laurel.sencrypt

import kotlinx.serialization.Serializable

/**
 * One line of a chat. `from` is the sender's account id, empty for a notice from the app such as a
 * safety number change; `status` is sending, sent or failed for my own lines and empty for
 * received ones. A file carries its name, mime type, blob id and key.
 */
@Serializable
data class Msg(
    val from: String,
    val text: String,
    val time: Long = System.currentTimeMillis(),
    val status: String = "",
    val verified: Boolean = true,
    val fileName: String? = null,
    val mime: String? = null,
    val blobId: String? = null,
    val key: ByteArray? = null,
    val expiresAt: Long? = null,
)
