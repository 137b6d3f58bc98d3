/*
 * JNA callback taking Long callback data and a by-value UniffiForeignFutureStructI64 result.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteI64 : Callback {
    public fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructI64.UniffiByValue,)
}
