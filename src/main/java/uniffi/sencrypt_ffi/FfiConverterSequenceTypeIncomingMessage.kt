/*
 * Serializes a list of incoming messages as a 4-byte element count followed by each element in
 * list order, and hands each element to FfiConverterTypeIncomingMessage.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeIncomingMessage: FfiConverterRustBuffer<List<IncomingMessage>> {
    override fun read(buf: ByteBuffer): List<IncomingMessage> {
        // The count is trusted as is, so a count larger than the remaining data fails inside the
        // element reads.
        val len = buf.getInt()
        return List<IncomingMessage>(len) {
            FfiConverterTypeIncomingMessage.read(buf)
        }
    }

    override fun allocationSize(value: List<IncomingMessage>): ULong {
        val sizeForLength = 4UL
        // The element sizes are upper bounds, because their strings are sized at three bytes per
        // UTF-16 unit.
        val sizeForItems = value.map { FfiConverterTypeIncomingMessage.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<IncomingMessage>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeIncomingMessage.write(it, buf)
        }
    }
}
