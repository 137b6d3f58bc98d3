/*
 * JNA callback taking Long callback data and a by-value UniffiForeignFutureStructF32 result.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteF32 : Callback {
    public fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructF32.UniffiByValue,)
}
