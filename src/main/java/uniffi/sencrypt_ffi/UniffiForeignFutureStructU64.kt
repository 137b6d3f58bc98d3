/*
 * JNA structure pairing an unsigned 64-bit future result, held in a signed Long so the largest
 * value reads as -1, with its call status.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Structure

/**
 * The native layout is returnValue then callStatus, and reordering these names breaks it.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU64(
    @JvmField var `returnValue`: Long = 0.toLong(),
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {

    /**
     * Assigns both fields from other; callStatus then refers to the same object as other's.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructU64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * Same layout, marked Structure.ByValue so JNA passes it inline, not by pointer.
     */
    class UniffiByValue(
        `returnValue`: Long = 0.toLong(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructU64(`returnValue`,`callStatus`,), Structure.ByValue
}
