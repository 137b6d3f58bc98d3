/*
 * JNA callback that receives a Long data value and a Byte poll result.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
	fun callback(data: Long, pollResult: Byte)
}
