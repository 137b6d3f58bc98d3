/*
 * JNA callback taking Long callback data and a by-value UniffiForeignFutureStructVoid result.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteVoid : Callback {
    public fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructVoid.UniffiByValue,)
}
