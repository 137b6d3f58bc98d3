/*
 * JNA structure pairing an unsigned 32-bit future result, held in a signed Int so 4294967295 reads
 * as -1, with its call status.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Structure

/**
 * The native layout is returnValue then callStatus, and reordering these names breaks it.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU32(
    @JvmField var `returnValue`: Int = 0,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {

    /**
     * Assigns both fields from other; callStatus then refers to the same object as other's.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructU32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * Same layout, marked Structure.ByValue so JNA passes it inline, not by pointer.
     */
    class UniffiByValue(
        `returnValue`: Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructU32(`returnValue`,`callStatus`,), Structure.ByValue
}
