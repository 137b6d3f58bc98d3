/*
 * Routes one IncomingMessage into ChatState by its kind. A kind not listed adds nothing except a
 * possible key-change notice, and ctx is unused.
 */
package fm.laurel.sencrypt

import android.content.Context
import uniffi.sencrypt_ffi.IncomingMessage

/**
 * Applies one received message to the state. Messages from blocked ids are dropped; a text or
 * file counts as unread unless its chat is the one open.
 */
@Suppress("UNUSED_PARAMETER")
fun processIncoming(ctx: Context, st: ChatState, m: IncomingMessage, openPeer: String?) {
    if (st.isBlocked(m.from)) return
    // The notice goes in before the message itself, and its empty sender makes it an app notice.
    if (m.keyChanged) st.append(m.from, Msg(from = "", text = "The safety number with @${m.username} changed"))
    when (m.kind) {
        "friend_request" -> st.addIncoming(Contact(m.from, m.username))
        "friend_accept" -> st.outgoingOf(m.from)?.let { st.makeFriend(it) }
        "disappearing" -> st.setDisappear(m.from, m.text.toIntOrNull() ?: 0)
        "text", "file" -> {
            // Only the first attachment is kept.
            val a = m.attachments.firstOrNull()
            st.append(m.from, Msg(from = m.from, text = m.text, verified = m.verified,
                fileName = a?.filename, mime = a?.mime, blobId = a?.blobId, key = a?.key))
            if (m.from != openPeer) st.unread[m.from] = (st.unread[m.from] ?: 0) + 1
        }
    }
}
