/*
 * Unsigned 32-bit values cross as Int with the same bits, e.g. 4294967295u lowers to -1 and lifts
 * back to 4294967295u.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterUInt: FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt = value.toUInt()
    override fun read(buf: ByteBuffer): UInt = lift(buf.getInt())
    override fun lower(value: UInt): Int = value.toInt()
    override fun allocationSize(value: UInt) = 4UL
    override fun write(value: UInt, buf: ByteBuffer) { buf.putInt(value.toInt()) }
}
