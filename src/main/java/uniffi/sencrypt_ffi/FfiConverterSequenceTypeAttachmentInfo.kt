/*
 * Serializes a list of attachment records as a 4-byte element count followed by each element in
 * list order, and hands each element to FfiConverterTypeAttachmentInfo.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeAttachmentInfo: FfiConverterRustBuffer<List<AttachmentInfo>> {
    override fun read(buf: ByteBuffer): List<AttachmentInfo> {
        // A negative count makes the List constructor throw.
        val len = buf.getInt()
        return List<AttachmentInfo>(len) {
            FfiConverterTypeAttachmentInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<AttachmentInfo>): ULong {
        val sizeForLength = 4UL
        // Example: two items of 50 and 70 bytes reserve 4 + 120 = 124 bytes.
        val sizeForItems = value.map { FfiConverterTypeAttachmentInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AttachmentInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAttachmentInfo.write(it, buf)
        }
    }
}
