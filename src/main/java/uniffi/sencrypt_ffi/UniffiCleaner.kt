package uniffi.sencrypt_ffi

// Registers objects for clean-up once they become unreachable.
public interface UniffiCleaner {
    public interface Cleanable {
        public fun clean()
    }

    public fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    /**
     * This empty companion lets create() be added as an extension function.
     */
    companion object
}
