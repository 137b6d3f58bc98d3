/*
 * Encodes an attachment record as its fields back to back: filename, mime type, size, blob id and
 * key bytes, each through its own converter. Nothing in the stream marks field boundaries beyond
 * what each converter writes, so read, write and allocationSize must all visit the fields in this
 * same order.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeAttachmentInfo: FfiConverterRustBuffer<AttachmentInfo> {
    override fun read(buf: ByteBuffer): AttachmentInfo {
        // The arguments are positional, so their order must match both write and the
        // AttachmentInfo constructor's parameter order.
        return AttachmentInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * Strings are counted at three bytes per UTF-16 unit, so the sum is an upper bound rather than
     * the exact encoded size.
     */
    override fun allocationSize(value: AttachmentInfo): ULong = (
            FfiConverterString.allocationSize(value.filename) +
            FfiConverterString.allocationSize(value.mime) +
            FfiConverterULong.allocationSize(value.size) +
            FfiConverterString.allocationSize(value.blobId) +
            FfiConverterByteArray.allocationSize(value.`key`)
    )

    override fun write(value: AttachmentInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.filename, buf)
        FfiConverterString.write(value.mime, buf)
        FfiConverterULong.write(value.size, buf)
        FfiConverterString.write(value.blobId, buf)
        FfiConverterByteArray.write(value.`key`, buf)
    }
}
