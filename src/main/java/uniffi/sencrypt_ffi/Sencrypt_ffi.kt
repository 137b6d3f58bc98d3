/*
 * Bridges Kotlin calls to a native library loaded through JNA and turns the status it reports into
 * Kotlin exceptions. Each public function lowers its arguments and calls the library inside
 * uniffiRustCall or uniffiRustCallWithError with a fresh status struct. It then lets
 * uniffiCheckCallStatus convert any non-success status into an exception, and only after that
 * lifts the return value. The trait-interface helpers work in the other direction: they catch
 * Kotlin exceptions and write them into a status struct for a native caller. A system property can
 * override the library name, and the version and checksum checks throw on the first value that
 * differs from the constants kept here.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Library
import com.sun.jna.Native

// Status codes written by the Rust side into a `UniffiRustCallStatus`.
const val UNIFFI_CALL_SUCCESS = 0.toByte()
const val UNIFFI_CALL_ERROR = 1.toByte()
const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

// Call a Rust function that may return an error, lifting the error with `errorHandler`.
internal inline fun <U, E: Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // Each call gets its own status; the callback hands it to the native function, which writes
    // the code and error buffer into it.
    val status = UniffiRustCallStatus()
    val returnValue = callback(status)
    // The status is checked only after the callback returns, so a value from a failed call is
    // dropped and the exception from the check propagates instead.
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

/**
 * Branches run in the order success, expected error, panic, anything else; only the expected-error
 * branch uses the caller's handler, which lifts the error buffer into an exception of type E.
 */
internal fun <E: Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // A panic may come with a message in the error buffer, or with an empty one.
        if (status.error_buf.len > 0) {
            // The panic text is read from the error buffer as a string; an empty buffer falls
            // through to the fixed message instead.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        throw InternalException("Unknown rust call status: $status.code")
    }
}

// Call a Rust function that returns no error of its own.
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Same path as uniffiRustCallWithError, with UniffiNullRustCallStatusErrorHandler as the
    // handler for an expected-error status.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Runs Kotlin code for a native caller and reports failure through callStatus rather than by
 * throwing; on success the status code stays as the caller set it, and only Exception subclasses
 * are caught, so an Error still propagates.
 */
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        // The exception's toString text becomes the message, for example
        // "java.lang.IllegalStateException: closed".
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

/**
 * Like uniffiTraitInterfaceCall but separates declared errors, with E reified so the is-check runs
 * at runtime; if E is FfiException, a thrown FfiException is lowered by lowerError with code 1,
 * while an IllegalStateException gets code 2 and its toString text.
 */
internal inline fun <T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

@Synchronized
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "sencrypt_ffi"
}

private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    // JNA loads the library under the resolved name and binds it to the interface Lib, whose class
    // object the reified type parameter supplies.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindingsContractVersion = 26
    // Get the scaffolding contract version by calling the into the dylib
    val scaffoldingContractVersion = lib.ffi_sencrypt_ffi_uniffi_contract_version()
    // The two sides must report the same contract number; any difference throws a
    // RuntimeException.
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Compares each checksum the library reports with a constant kept here and throws on the first
 * mismatch. The literals pass through toShort, so values above 32767 wrap: 40915.toShort() is
 * 40915 - 65536 = -24621, and the Short return is compared against that.
 */
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    if (lib.uniffi_sencrypt_ffi_checksum_func_account_exists() != 40915.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_func_create_account() != 14829.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_func_download_attachment() != 60015.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_func_login_account() != 14874.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_account_id() != 39739.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_account_number() != 60162.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_publish() != 49617.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_receive() != 8331.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_register() != 31413.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_resolve() != 40597.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_safety_number() != 63517.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_disappearing() != 41780.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_file() != 50526.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_friend_accept() != 25048.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_friend_request() != 35341.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_text() != 48679.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_sencrypt_ffi_checksum_method_mobileaccount_username() != 60463.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Runs `block` and then destroys the receiver, ignoring any error from `destroy()`.
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        // A separate try keeps a failure in destroy from replacing the block's result or the
        // exception it threw; with a null receiver, the safe call skips destroy entirely.
        try {
            this?.destroy()
        } catch (e: Throwable) {
        }
    }

// Prefer java.lang.ref.Cleaner when the runtime has it, otherwise fall back to JNA's cleaner.
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // This only probes whether the class exists; a ClassNotFoundException picks the JNA-based
        // cleaner instead.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

/**
 * Lowers the path to a string buffer, calls the native function and lifts the result to a Boolean;
 * an error status goes through the null handler, not a typed exception.
 */
fun `accountExists`(`keyPath`: String): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_func_account_exists(
                FfiConverterString.lower(`keyPath`), _status)
        }
    )
}

/**
 * FfiException serves as the error handler, so an expected-error status is thrown as FfiException,
 * and a MobileAccount is lifted only from a successful call.
 */
@Throws(FfiException::class)
fun `createAccount`(`keyPath`: String): MobileAccount {
    return FfiConverterTypeMobileAccount.lift(
        uniffiRustCallWithError(FfiException) { _status ->
            UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_func_create_account(
                FfiConverterString.lower(`keyPath`), _status)
        }
    )
}

/**
 * Arguments are lowered in the order of the native parameters (server, blobId, then key), and the
 * returned buffer is lifted into a ByteArray.
 */
@Throws(FfiException::class)
fun `downloadAttachment`(`server`: String, `blobId`: String, `key`: ByteArray): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException) { _status ->
            UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_func_download_attachment(
                FfiConverterString.lower(`server`),
                FfiConverterString.lower(`blobId`),
                FfiConverterByteArray.lower(`key`), _status)
        }
    )
}

/**
 * Same flow as createAccount, with the account number lowered as a second string argument.
 */
@Throws(FfiException::class)
fun `loginAccount`(`keyPath`: String, `accountNumber`: String): MobileAccount {
    return FfiConverterTypeMobileAccount.lift(
        uniffiRustCallWithError(FfiException) { _status ->
            UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_func_login_account(
                FfiConverterString.lower(`keyPath`),
                FfiConverterString.lower(`accountNumber`), _status)
        }
    )
}
