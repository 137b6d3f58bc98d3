/*
 * Stores one account's contacts, requests, blocked peers, per-peer conversations and disappear
 * settings as JSON strings in SharedPreferences. Each getter decodes its key and each save
 * replaces the whole value, so a change means reading the list, editing it and saving it back.
 * Unreadable or missing data reads as an empty list or map.
 */
package fm.laurel.sencrypt

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Chat data kept in local app storage. */
class Store(ctx: Context, account: String) {
    /**
     * The file name includes the account, so each account gets its own storage.
     */
    private val prefs = ctx.getSharedPreferences("sencrypt_$account", Context.MODE_PRIVATE)

    /**
     * A missing key decodes the default "[]", and a decode error returns an empty list instead of
     * throwing.
     */
    fun contacts(): List<Contact> =
        runCatching { JSON.decodeFromString(ListSerializer(Contact.serializer()), prefs.getString("contacts", "[]")!!) }.getOrElse { emptyList() }
    /**
     * apply updates the in-memory value at once and writes to disk in the background.
     */
    fun saveContacts(c: List<Contact>) =
        prefs.edit().putString("contacts", JSON.encodeToString(ListSerializer(Contact.serializer()), c)).apply()

    /**
     * Each conversation has its own key: peer "bob" is stored under "c_bob".
     */
    fun convo(peer: String): List<Msg> =
        runCatching { JSON.decodeFromString(ListSerializer(Msg.serializer()), prefs.getString("c_$peer", "[]")!!) }.getOrElse { emptyList() }
    /**
     * Only the newest 500 messages are kept: saving 520 drops the first 20.
     */
    fun saveConvo(peer: String, m: List<Msg>) =
        prefs.edit().putString("c_$peer", JSON.encodeToString(ListSerializer(Msg.serializer()), m.takeLast(500))).apply()

    fun blocked(): List<String> =
        runCatching { JSON.decodeFromString(ListSerializer(String.serializer()), prefs.getString("blocked", "[]")!!) }.getOrElse { emptyList() }
    fun saveBlocked(b: List<String>) =
        prefs.edit().putString("blocked", JSON.encodeToString(ListSerializer(String.serializer()), b)).apply()

    fun requests(): List<Contact> =
        runCatching { JSON.decodeFromString(ListSerializer(Contact.serializer()), prefs.getString("requests", "[]")!!) }.getOrElse { emptyList() }
    fun saveRequests(r: List<Contact>) =
        prefs.edit().putString("requests", JSON.encodeToString(ListSerializer(Contact.serializer()), r)).apply()

    /** Outgoing contact requests. */
    fun outgoing(): List<Contact> =
        runCatching { JSON.decodeFromString(ListSerializer(Contact.serializer()), prefs.getString("outgoing", "[]")!!) }.getOrElse { emptyList() }
    fun saveOutgoing(o: List<Contact>) =
        prefs.edit().putString("outgoing", JSON.encodeToString(ListSerializer(Contact.serializer()), o)).apply()

    /** Disappearing-message setting per peer. */
    fun disappear(): Map<String, Int> =
        runCatching { JSON.decodeFromString(MapSerializer(String.serializer(), Int.serializer()), prefs.getString("disappear", "{}")!!) }.getOrElse { emptyMap() }
    fun saveDisappear(d: Map<String, Int>) =
        prefs.edit().putString("disappear", JSON.encodeToString(MapSerializer(String.serializer(), Int.serializer()), d)).apply()

    /**
     * After removal, convo returns an empty list for this peer.
     */
    fun dropConvo(peer: String) = prefs.edit().remove("c_$peer").apply()
}
