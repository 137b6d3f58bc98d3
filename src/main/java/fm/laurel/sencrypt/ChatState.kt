/*
 * Keeps the roster (contacts, incoming requests, outgoing requests, blocked ids), per-peer message
 * lists and disappearing-message timers as Compose snapshot state. All of these are loaded from a
 * Store opened with the account id. Each change edits the observable list and then saves a full
 * copy of it. Conversations are read lazily by convo() and cached in convos. sweepExpired only
 * visits those cached conversations. Unread counts are kept in memory only.
 */
package fm.laurel.sencrypt

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import uniffi.sencrypt_ffi.MobileAccount

/** Observable, persisted state for the roster + conversations. */
class ChatState(ctx: Context, val account: MobileAccount) {
    private val store = Store(ctx, account.accountId())
    /**
     * Falls back to the account id when no username is set.
     */
    val myName = account.username() ?: account.accountId()

    val contacts = mutableStateListOf<Contact>().apply { addAll(store.contacts()) }
    val requests = mutableStateListOf<Contact>().apply { addAll(store.requests()) }
    val outgoing = mutableStateListOf<Contact>().apply { addAll(store.outgoing()) }
    val blocked = mutableStateListOf<String>().apply { addAll(store.blocked()) }
    /** id -> unread count (session-only, not persisted). */
    val unread = mutableStateMapOf<String, Int>()

    /**
     * A plain map that is not observed, used as a cache: convo() fills it and removeContact/block
     * evict entries.
     */
    private val convos = mutableMapOf<String, SnapshotStateList<Msg>>()
    val disappear: SnapshotStateMap<String, Int> = mutableStateMapOf<String, Int>().apply { putAll(store.disappear()) }

    /**
     * The first call for a peer reads the stored messages, and later calls return that same list
     * instance. This is why append and updateStatus edits reach whoever holds the list.
     */
    fun convo(peer: String): SnapshotStateList<Msg> = convos.getOrPut(peer) {
        mutableStateListOf<Msg>().apply { addAll(store.convo(peer)) }
    }

    fun contact(id: String) = contacts.firstOrNull { it.id == id }
    fun request(id: String) = requests.firstOrNull { it.id == id }
    fun outgoingOf(id: String) = outgoing.firstOrNull { it.id == id }
    fun isBlocked(id: String) = blocked.contains(id)

    fun addContact(c: Contact) {
        if (contacts.none { it.id == c.id }) { contacts.add(c); store.saveContacts(contacts.toList()) }
    }
    fun addOutgoing(c: Contact) {
        // Skips peers who are already friends or already have a pending outgoing request.
        if (contacts.none { it.id == c.id } && outgoing.none { it.id == c.id }) {
            outgoing.add(c); store.saveOutgoing(outgoing.toList())
        }
    }
    fun addIncoming(c: Contact) {
        if (contacts.none { it.id == c.id } && requests.none { it.id == c.id }) {
            requests.add(c); store.saveRequests(requests.toList())
        }
    }
    /**
     * Clears both pending directions and saves both lists, even when nothing was removed.
     */
    fun makeFriend(c: Contact) {
        addContact(c)
        outgoing.removeAll { it.id == c.id }; store.saveOutgoing(outgoing.toList())
        requests.removeAll { it.id == c.id }; store.saveRequests(requests.toList())
    }
    fun decline(id: String) {
        requests.removeAll { it.id == id }; store.saveRequests(requests.toList())
    }
    fun unblock(id: String) {
        blocked.removeAll { it == id }; store.saveBlocked(blocked.toList())
    }

    fun rename(id: String, nick: String?) {
        val i = contacts.indexOfFirst { it.id == id }
        // A blank or null nick is stored as null, so display falls back to "@username".
        if (i >= 0) { contacts[i] = contacts[i].copy(nick = nick?.takeIf { it.isNotBlank() }); store.saveContacts(contacts.toList()) }
    }

    fun removeContact(id: String) {
        contacts.removeAll { it.id == id }; store.saveContacts(contacts.toList())
        outgoing.removeAll { it.id == id }; store.saveOutgoing(outgoing.toList())
        // Requests and the blocked list are left as they are.
        convos.remove(id); store.dropConvo(id); unread.remove(id)
    }

    fun block(id: String) {
        if (!blocked.contains(id)) { blocked.add(id); store.saveBlocked(blocked.toList()) }
        contacts.removeAll { it.id == id }; store.saveContacts(contacts.toList())
        requests.removeAll { it.id == id }; store.saveRequests(requests.toList())
        outgoing.removeAll { it.id == id }; store.saveOutgoing(outgoing.toList())
        convos.remove(id); store.dropConvo(id); unread.remove(id)
    }

    fun disappearFor(id: String): Int = disappear[id] ?: 0

    fun setDisappear(id: String, secs: Int) {
        // Zero or negative seconds clears the timer, and disappearFor then reports 0.
        if (secs > 0) disappear[id] = secs else disappear.remove(id)
        store.saveDisappear(disappear.toMap())
    }

    fun append(peer: String, m: Msg) {
        // Stamp a per-message delete time from the chat's disappear setting
        // so the message vanishes after the timer.
        val s = disappearFor(peer)
        // A message's own expiresAt is kept. With a 30-second timer, expiresAt becomes now + 30000
        // ms. Using 1000L keeps the product in Long.
        val msg = if (s > 0 && m.expiresAt == null) m.copy(expiresAt = System.currentTimeMillis() + s * 1000L) else m
        val l = convo(peer); l.add(msg); store.saveConvo(peer, l.toList())
    }

    /** Drop messages whose expiry has passed. */
    fun sweepExpired() {
        val now = System.currentTimeMillis()
        // Iterates over a copy of the keys. Chats never opened through convo() are not swept.
        for (peer in convos.keys.toList()) {
            val l = convos[peer] ?: continue
            // Uses a strict comparison, so a message expiring exactly now survives until the next
            // sweep.
            val dead = l.filter { it.expiresAt != null && it.expiresAt < now }
            if (dead.isNotEmpty()) { l.removeAll(dead); store.saveConvo(peer, l.toList()) }
        }
    }

    fun updateStatus(peer: String, index: Int, m: Msg) {
        val l = convo(peer)
        // An out-of-range index is ignored without saving.
        if (index in l.indices) { l[index] = m; store.saveConvo(peer, l.toList()) }
    }
}
