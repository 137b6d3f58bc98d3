package fm.laurel.sencrypt

/** Process-wide handles shared with the background [PollService]. */
object Session {
    /**
     * Volatile so writes from the main thread are seen by the service's IO thread without locking.
     */
    @Volatile var state: ChatState? = null
    /** Peer of the chat currently open, if any. */
    @Volatile var openPeer: String? = null
}
