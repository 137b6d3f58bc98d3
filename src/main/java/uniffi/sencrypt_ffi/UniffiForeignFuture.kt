/*
 * JNA structure that pairs a Long handle with a free callback, laid out as handle then free.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("handle", "free")
open class UniffiForeignFuture(
    @JvmField var `handle`: Long = 0.toLong(),
    @JvmField var `free`: UniffiForeignFutureFree? = null,
) : Structure() {

    internal fun uniffiSetValue(other: UniffiForeignFuture) {
        `handle` = other.`handle`
        `free` = other.`free`
    }

    /**
     * Structure.ByValue variant, so JNA passes the struct by value rather than by pointer.
     */
    class UniffiByValue(
        `handle`: Long = 0.toLong(),
        `free`: UniffiForeignFutureFree? = null,
    ): UniffiForeignFuture(`handle`,`free`,), Structure.ByValue
}
