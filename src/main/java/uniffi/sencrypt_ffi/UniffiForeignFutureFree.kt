/*
 * JNA callback shape that native code invokes with one Long handle.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Callback

public interface UniffiForeignFutureFree : Callback {
    public fun callback(`handle`: Long,)
}
