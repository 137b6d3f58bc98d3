/*
 * Allocation and release both go through native calls wrapped in uniffiRustCall. asByteBuffer
 * exposes only the len bytes in use, which the converters read from.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native side: capacity, length in use and the data pointer, in that
 * order. Buffers received from native code are handed back through free.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    /**
     * Can exceed len, e.g. when allocationSize reserved more than write used.
     */
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue: RustBuffer(), Structure.ByValue

    internal companion object {
        /**
         * A null data pointer is treated as failure, even for the default size of 0.
         */
        internal fun alloc(size: ULong = 0UL) = uniffiRustCall() { status ->
            UniffiLib.INSTANCE.ffi_sencrypt_ffi_rustbuffer_alloc(size.toLong(), status)
        }.also {
            if (it.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
        }

        /**
         * Hands the buffer back to the native library, after which it must not be touched.
         */
        internal fun free(buf: RustBuffer.ByValue) = uniffiRustCall() { status ->
            UniffiLib.INSTANCE.ffi_sencrypt_ffi_rustbuffer_free(buf, status)
        }
    }

    /** A big-endian view of the bytes in use, or null for an empty buffer with no data. */
    fun asByteBuffer(): ByteBuffer? = data?.getByteBuffer(0, len)?.order(ByteOrder.BIG_ENDIAN)
}
