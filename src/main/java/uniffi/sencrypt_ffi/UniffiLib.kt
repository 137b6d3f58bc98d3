/*
 * Declares the native entry points of the sencrypt_ffi library as JNA methods and binds them once,
 * on first use. INSTANCE loads the library, then runs a contract-version check and a checksum
 * check on it before any caller gets it, while CLEANER is created on its own. Every fn_ and
 * rustbuffer call, and each future's complete call, ends with a UniffiRustCallStatus
 * out-parameter. Arguments and results travel as RustBuffer structs or raw Pointer values. The
 * rust_future families give each return type a poll, cancel, free and complete call that share one
 * Long handle.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal interface UniffiLib : Library {
    companion object {
        /**
         * by lazy synchronises initialisation by default, so concurrent first accesses load and
         * check the library only once. If the initializer throws, nothing is cached and the next
         * read of INSTANCE tries again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // JNA binds each abstract method of UniffiLib to the native symbol with the same name,
            // so a method name here must match its exported symbol exactly.
            Native.load(findLibraryName("sencrypt_ffi"), UniffiLib::class.java)
                .also { lib: UniffiLib ->
                    uniffiCheckContractApiVersion(lib)
                    // Both checks run inside also on the freshly loaded lib, so an exception from
                    // either one aborts the initializer and INSTANCE is not handed out.
                    uniffiCheckApiChecksums(lib)
                }
        }

        /**
         * Independent of INSTANCE: reading CLEANER does not load the native library, and lazy
         * builds the cleaner at most once.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * There is one checksum getter for each func_ and method_ entry point below, and clone and
     * free have none. Each getter takes no arguments and no call status and returns a Short.
     */
    fun uniffi_sencrypt_ffi_checksum_func_account_exists(): Short
    fun uniffi_sencrypt_ffi_checksum_func_create_account(): Short
    fun uniffi_sencrypt_ffi_checksum_func_download_attachment(): Short
    fun uniffi_sencrypt_ffi_checksum_func_login_account(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_account_id(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_account_number(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_publish(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_receive(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_register(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_resolve(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_safety_number(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_disappearing(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_file(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_friend_accept(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_friend_request(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_text(): Short
    fun uniffi_sencrypt_ffi_checksum_method_mobileaccount_username(): Short
    /**
     * Like the checksum getters, this takes no call status, so it has no channel for reporting a
     * failure.
     */
    fun ffi_sencrypt_ffi_uniffi_contract_version(): Int

    /**
     * A Structure parameter that is not ByValue goes by reference in JNA. The native side writes
     * code and error_buf into the caller's UniffiRustCallStatus, and JNA reads them back after the
     * call.
     */
    fun ffi_sencrypt_ffi_rustbuffer_alloc(`size`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * ForeignBytes goes by value, so the native side receives a copy of the struct itself rather
     * than a pointer to it.
     */
    fun ffi_sencrypt_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * The buffer goes in by value, so the caller's RustBuffer fields are left exactly as they were
     * after this call.
     */
    fun ffi_sencrypt_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

    /**
     * Because buf goes in by value, any change the native side makes shows up only in the returned
     * RustBuffer. Callers must carry on with the return value, not the argument.
     */
    fun ffi_sencrypt_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * clone takes a Pointer and returns one, and every mobileaccount method below takes such a
     * pointer as its first argument.
     */
    fun uniffi_sencrypt_ffi_fn_clone_mobileaccount(`ptr`: Pointer,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Pointer

    /**
     * Returns Unit, so a failure while freeing can only be seen in uniffiOutErr.
     */
    fun uniffi_sencrypt_ffi_fn_free_mobileaccount(`ptr`: Pointer,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

    /**
     * The result comes back as a raw Byte, not a Boolean, so the caller has to convert it.
     */
    fun uniffi_sencrypt_ffi_fn_func_account_exists(`keyPath`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Byte

    /**
     * create_account and login_account return a Pointer, the same type the clone, free and
     * mobileaccount method calls accept.
     */
    fun uniffi_sencrypt_ffi_fn_func_create_account(`keyPath`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Pointer

    /**
     * A free-standing function with no object pointer: all three inputs are RustBuffer structs
     * passed by value, and the result is another RustBuffer.
     */
    fun uniffi_sencrypt_ffi_fn_func_download_attachment(`server`: RustBuffer.ByValue,`blobId`: RustBuffer.ByValue,`key`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_sencrypt_ffi_fn_func_login_account(`keyPath`: RustBuffer.ByValue,`accountNumber`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Pointer

    /**
     * These getters take only the object pointer and return their result in a RustBuffer.
     */
    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_account_id(`ptr`: Pointer,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_account_number(`ptr`: Pointer,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * publish, register, send_file and send_text return Unit, so their outcome reaches the caller
     * only through uniffiOutErr.
     */
    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_publish(`ptr`: Pointer,`server`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_receive(`ptr`: Pointer,`server`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_register(`ptr`: Pointer,`server`: RustBuffer.ByValue,`username`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_resolve(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_safety_number(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * seconds is the only plain integer argument among the object methods: a 32-bit Int passed
     * directly rather than inside a buffer.
     */
    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_send_disappearing(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`seconds`: Int,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Takes six RustBuffer structs after the pointer, each passed by value. Their order here must
     * match the native signature exactly.
     */
    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_send_file(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`filename`: RustBuffer.ByValue,`mime`: RustBuffer.ByValue,`data`: RustBuffer.ByValue,`caption`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_send_friend_accept(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_send_friend_request(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_send_text(`ptr`: Pointer,`server`: RustBuffer.ByValue,`peer`: RustBuffer.ByValue,`text`: RustBuffer.ByValue,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_sencrypt_ffi_fn_method_mobileaccount_username(`ptr`: Pointer,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * poll takes the family's Long handle plus callbackData. The callback receives a Long data
     * value and a Byte poll result.
     */
    fun ffi_sencrypt_ffi_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    /**
     * cancel and free take only the handle and no call status, so neither can report anything
     * back.
     */
    fun ffi_sencrypt_ffi_rust_future_cancel_u8(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_u8(`handle`: Long, 
    ): Unit

    /**
     * complete is the only call in each family that takes a call status, and its return type
     * carries the result. Signed and unsigned families of the same width share one Kotlin type: u8
     * and i8 both return Byte, and u16 and i16 both return Short.
     */
    fun ffi_sencrypt_ffi_rust_future_complete_u8(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Byte

    fun ffi_sencrypt_ffi_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_i8(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_i8(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_i8(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Byte

    fun ffi_sencrypt_ffi_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_u16(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_u16(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_u16(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Short

    fun ffi_sencrypt_ffi_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_i16(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_i16(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_i16(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Short

    fun ffi_sencrypt_ffi_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_u32(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_u32(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_u32(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Int

    fun ffi_sencrypt_ffi_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_i32(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_i32(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_i32(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Int

    fun ffi_sencrypt_ffi_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_u64(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_u64(`handle`: Long, 
    ): Unit

    /**
     * A u64 result arrives in a signed Long, so a value of 2^63 or more reads as negative unless
     * the caller reinterprets it.
     */
    fun ffi_sencrypt_ffi_rust_future_complete_u64(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Long

    fun ffi_sencrypt_ffi_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_i64(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_i64(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_i64(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Long

    fun ffi_sencrypt_ffi_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_f32(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_f32(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_f32(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Float

    fun ffi_sencrypt_ffi_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_f64(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_f64(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_f64(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Double

    fun ffi_sencrypt_ffi_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_pointer(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_pointer(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_pointer(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Pointer

    /**
     * The rust_buffer family returns its result as a RustBuffer struct by value, whereas the
     * pointer family returns a raw Pointer.
     */
    fun ffi_sencrypt_ffi_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_rust_buffer(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_rust_buffer(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_complete_rust_buffer(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun ffi_sencrypt_ffi_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_cancel_void(`handle`: Long, 
    ): Unit

    fun ffi_sencrypt_ffi_rust_future_free_void(`handle`: Long, 
    ): Unit

    /**
     * The void family's complete returns Unit, so only uniffiOutErr distinguishes success from
     * failure.
     */
    fun ffi_sencrypt_ffi_rust_future_complete_void(`handle`: Long,`uniffiOutErr`: UniffiRustCallStatus, 
    ): Unit

}
