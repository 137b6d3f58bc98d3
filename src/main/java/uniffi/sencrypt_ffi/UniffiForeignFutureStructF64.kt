/*
 * Holds a Double result with its call status in JNA's layout. uniffiSetValue copies both fields
 * from another instance, and UniffiByValue is the variant JNA passes by value instead of by
 * reference.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Structure

/**
 * The native layout is returnValue then callStatus, and reordering these names breaks it.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructF64(
    @JvmField var `returnValue`: Double = 0.0,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {

    internal fun uniffiSetValue(other: UniffiForeignFutureStructF64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    class UniffiByValue(
        `returnValue`: Double = 0.0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF64(`returnValue`,`callStatus`,), Structure.ByValue
}
