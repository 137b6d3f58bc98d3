/*
 * Encodes the error type as a 4-byte variant tag followed by that variant's fields. The only
 * variant, Failed, uses tag 1 and carries one message string. read turns tag 1 back into
 * FfiException.Failed and throws RuntimeException for any other tag.
 */
package uniffi.sencrypt_ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeFfiError : FfiConverterRustBuffer<FfiException> {
    override fun read(buf: ByteBuffer): FfiException {
        
        return when(buf.getInt()) {
            1 -> FfiException.Failed(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: FfiException): ULong {
        // Example: the message "oops" reserves 4 + (4 + 4 × 3) = 20 bytes.
        return when(value) {
            
            is FfiException.Failed -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.msg)
            )
        }
    }

    override fun write(value: FfiException, buf: ByteBuffer) {
        when(value) {
            
            is FfiException.Failed -> {
                buf.putInt(1)
                FfiConverterString.write(value.msg, buf)
                Unit
            }
        }
    }
}
