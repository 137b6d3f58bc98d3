/*
 * Routes lifting and lowering of a RustBuffer-carried type through the shared helpers
 * liftFromRustBuffer and lowerIntoRustBuffer.
 */
package uniffi.sencrypt_ffi

internal interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}
