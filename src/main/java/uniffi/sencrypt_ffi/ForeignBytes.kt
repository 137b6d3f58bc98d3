/*
 * Laid out as len then data to match native field order; ByValue passes it by value.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

/** Bytes owned by the Kotlin side, lent to native code for the length of one call. */
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    /**
     * Count of bytes at data.
     */
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
