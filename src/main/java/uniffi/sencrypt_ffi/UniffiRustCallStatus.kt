/*
 * Mirrors the native call status as a one-byte code and an error buffer in the FieldOrder shown.
 * It offers checks against three code constants and a factory that fills a ByValue copy.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus() : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean {
        return code == UNIFFI_CALL_SUCCESS
    }

    fun isError(): Boolean {
        return code == UNIFFI_CALL_ERROR
    }

    fun isPanic(): Boolean {
        return code == UNIFFI_CALL_UNEXPECTED_ERROR
    }

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }

    /**
     * ByValue embeds the struct inline, as UniffiForeignFutureStructVoid does, whereas UniffiLib
     * passes the base class by reference.
     */
    class ByValue: UniffiRustCallStatus(), Structure.ByValue
}
