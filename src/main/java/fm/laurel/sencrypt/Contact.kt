package fm.laurel.sencrypt

import kotlinx.serialization.Serializable

/** A known identity in the roster. `nick` is an optional label. */
@Serializable
data class Contact(val id: String, val username: String, val nick: String? = null) {
    /** How to show this contact: the nickname if set, else `@username`. */
    val display: String get() = nick ?: "@$username"
}
