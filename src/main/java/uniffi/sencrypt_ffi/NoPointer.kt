package uniffi.sencrypt_ffi

/** Marks an object made without a native counterpart, e.g. a fake in a test. */
object NoPointer
