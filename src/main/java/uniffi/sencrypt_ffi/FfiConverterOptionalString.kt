/*
 * Wraps FfiConverterString with a one-byte presence tag.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

/** A leading byte 0 means null; 1 is followed by the string with its length. */
internal object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        // Any tag other than 0 is read as a present string.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    /**
     * A null takes 1 byte, and a string takes 1 more than FfiConverterString needs for it.
     */
    override fun allocationSize(value: String?): ULong =
        if (value == null) 1UL else 1UL + FfiConverterString.allocationSize(value)

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}
