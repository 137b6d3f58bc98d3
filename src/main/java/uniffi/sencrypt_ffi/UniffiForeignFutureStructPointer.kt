/*
 * JNA structure pairing a native future's Pointer result, null meaning no address, with its
 * UniffiRustCallStatus.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * The native layout is returnValue then callStatus, and reordering these names breaks it.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructPointer(
    @JvmField var `returnValue`: Pointer? = null,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {

    /**
     * Assigns both fields from other; returnValue and callStatus then refer to the same objects as
     * other's.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructPointer) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * Same layout, marked Structure.ByValue so JNA passes it inline, not by pointer.
     */
    class UniffiByValue(
        `returnValue`: Pointer? = null,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(`returnValue`,`callStatus`,), Structure.ByValue
}
