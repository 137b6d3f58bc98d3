/*
 * Encodes an incoming message as its fields back to back, in this order: sender, username, text,
 * the verified and key-changed flags, kind, and the attachment list. The attachment list goes
 * through the sequence converter, which in turn uses the per-attachment converter. There are no
 * tags between fields, so read, write and allocationSize must keep this same order.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeIncomingMessage: FfiConverterRustBuffer<IncomingMessage> {
    override fun read(buf: ByteBuffer): IncomingMessage {
        // The two Boolean reads are positional and adjacent, so their order alone decides which
        // value becomes verified and which becomes keyChanged.
        return IncomingMessage(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeAttachmentInfo.read(buf),
        )
    }

    override fun allocationSize(value: IncomingMessage): ULong = (
            FfiConverterString.allocationSize(value.from) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterString.allocationSize(value.text) +
            FfiConverterBoolean.allocationSize(value.verified) +
            FfiConverterBoolean.allocationSize(value.keyChanged) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterSequenceTypeAttachmentInfo.allocationSize(value.attachments)
    )

    override fun write(value: IncomingMessage, buf: ByteBuffer) {
        FfiConverterString.write(value.from, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterString.write(value.text, buf)
        FfiConverterBoolean.write(value.verified, buf)
        FfiConverterBoolean.write(value.keyChanged, buf)
        FfiConverterString.write(value.kind, buf)
        // The attachment list goes last and brings its own count prefix, so an empty list still
        // writes four bytes.
        FfiConverterSequenceTypeAttachmentInfo.write(value.attachments, buf)
    }
}
