/*
 * Failed carries the native text and returns it as its message.
 */
package uniffi.sencrypt_ffi

/** Errors the native library declares; the companion lifts them from a failed call's buffer. */
sealed class FfiException: Exception() {
    class Failed(val `msg`: String) : FfiException() {
        override val message: String
            get() = `msg`
    }

    /**
     * As the companion, it is reachable as FfiException itself wherever a
     * UniffiRustCallStatusErrorHandler is needed.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<FfiException> {
        override fun lift(error_buf: RustBuffer.ByValue): FfiException = FfiConverterTypeFfiError.lift(error_buf)
    }
}
