/*
 * Runs each cleanup task once its registered value becomes unreachable, or earlier through clean.
 */
package uniffi.sencrypt_ffi

/** Clean-up through java.lang.ref.Cleaner, where the runtime has it. */
internal class JavaLangRefCleaner : UniffiCleaner {
    /**
     * Each instance creates its own Cleaner with its own thread.
     */
    private val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val cleanable = cleaner.register(value, cleanUpTask)
        return object : UniffiCleaner.Cleanable { override fun clean() = cleanable.clean() }
    }
}
