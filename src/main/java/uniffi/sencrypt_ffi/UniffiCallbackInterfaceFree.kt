/*
 * JNA callback shape that native code invokes with a single Long handle.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Callback

public interface UniffiCallbackInterfaceFree : Callback {
    public fun callback(`handle`: Long,)
}
