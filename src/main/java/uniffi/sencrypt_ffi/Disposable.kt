/*
 * Lets a caller free an object's native memory at a chosen point.
 */
package uniffi.sencrypt_ffi

/** An object holding a native resource that destroy() gives back. */
interface Disposable {
    fun destroy()
}
