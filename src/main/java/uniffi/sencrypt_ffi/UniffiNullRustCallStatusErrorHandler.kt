/*
 * Frees the error buffer without reading it, so nothing leaks, and reports any call error as a
 * fixed InternalException.
 */
package uniffi.sencrypt_ffi

/**
 * @suppress
 */
public object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
