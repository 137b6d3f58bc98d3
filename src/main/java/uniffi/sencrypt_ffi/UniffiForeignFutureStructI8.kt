/*
 * JNA structure pairing one Byte result of a native future with its UniffiRustCallStatus,
 * defaulting to 0 and a new status object.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Structure

/**
 * The native layout is returnValue then callStatus, and reordering these names breaks it.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI8(
    @JvmField var `returnValue`: Byte = 0.toByte(),
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {

    /**
     * Assigns both fields from other; callStatus then refers to the same object as other's.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI8) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * Same layout, marked Structure.ByValue so JNA passes it inline, not by pointer.
     */
    class UniffiByValue(
        `returnValue`: Byte = 0.toByte(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI8(`returnValue`,`callStatus`,), Structure.ByValue
}
