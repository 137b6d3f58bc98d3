package uniffi.sencrypt_ffi

/** A failure of the binding itself or a panic of the native side, not a declared error. */
class InternalException(message: String) : Exception(message)
