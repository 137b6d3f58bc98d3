/*
 * The calls a native account offers. In the app, server is always the relay URL, and peer is the
 * account id that resolve returns for a username. username may be null, and accountId is what
 * marks a chat line as the user's own.
 */
package uniffi.sencrypt_ffi

interface MobileAccountInterface {
    fun `accountId`(): String
    fun `accountNumber`(): String
    fun `publish`(`server`: String)
    fun `receive`(`server`: String): List<IncomingMessage>
    fun `register`(`server`: String, `username`: String)
    fun `resolve`(`server`: String, `peer`: String): String
    fun `safetyNumber`(`server`: String, `peer`: String): String
    fun `sendDisappearing`(`server`: String, `peer`: String, `seconds`: UInt): String
    fun `sendFile`(`server`: String, `peer`: String, `filename`: String, `mime`: String, `data`: ByteArray, `caption`: String)
    fun `sendFriendAccept`(`server`: String, `peer`: String): String
    fun `sendFriendRequest`(`server`: String, `peer`: String): String
    fun `sendText`(`server`: String, `peer`: String, `text`: String)
    fun `username`(): String?
}
