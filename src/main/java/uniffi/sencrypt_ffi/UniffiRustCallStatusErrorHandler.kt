/*
 * Contract for turning a call's error buffer into an error value E.
 */
package uniffi.sencrypt_ffi

/**
 * @suppress
 */
interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
