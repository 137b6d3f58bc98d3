/*
 * Lifting wraps the pointer in a new MobileAccount. read and write carry the pointer as an 8-byte
 * long inside a buffer.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Pointer
import java.nio.ByteBuffer

/**
 * An account crosses as a pointer to the native object. Lowering hands over a clone, which the
 * native side owns from then on.
 */
internal object FfiConverterTypeMobileAccount: FfiConverter<MobileAccount, Pointer> {
    override fun lower(value: MobileAccount): Pointer = value.uniffiClonePointer()
    override fun lift(value: Pointer): MobileAccount = MobileAccount(value)
    override fun read(buf: ByteBuffer): MobileAccount = lift(Pointer(buf.getLong()))
    override fun allocationSize(value: MobileAccount) = 8UL
    /**
     * write goes through lower, so each write hands the native side one more clone.
     */
    override fun write(value: MobileAccount, buf: ByteBuffer) { buf.putLong(Pointer.nativeValue(lower(value))) }
}
