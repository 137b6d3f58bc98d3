/*
 * Unsigned 64-bit values cross as Long with the same bits, so the largest ULong lowers to -1L and
 * lifts back unchanged.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong = value.toULong()
    override fun read(buf: ByteBuffer): ULong = lift(buf.getLong())
    override fun lower(value: ULong): Long = value.toLong()
    override fun allocationSize(value: ULong) = 8UL
    override fun write(value: ULong, buf: ByteBuffer) { buf.putLong(value.toLong()) }
}
