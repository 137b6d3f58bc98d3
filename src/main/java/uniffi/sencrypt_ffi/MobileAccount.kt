/*
 * Exposes a native account object to Kotlin by forwarding each account operation through JNA to a
 * matching native function and converting arguments and results with the FfiConverter helpers.
 * Every operation runs inside callWithPointer, which raises a shared call counter so the native
 * object stays alive for the call and hands a cloned pointer to the native function. The counter
 * starts at 1 for the owner; destroy or close releases that share, and whichever decrement reaches
 * zero runs the clean action that frees the native object. Once freed, any later call throws
 * IllegalStateException.
 */
package uniffi.sencrypt_ffi

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class MobileAccount: Disposable, AutoCloseable, MobileAccountInterface
{

    // Registers the free action with UniffiLib.CLEANER at construction, so the clean action is
    // already attached to this object before any call can reach cleanable.clean().
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        this.pointer = null
        // The pointer passed here is the field just set to null, so this clean action holds null
        // and its run does nothing.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed = AtomicBoolean(false)
    // Counts the owner's share plus one per call in progress; it reaches zero only after destroy
    // has run and every active call has finished.
    private val callCounter = AtomicLong(1)

    // If a call is in progress the counter is 2, so destroy only lowers it to 1 and the free is
    // left to that call's finally block.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Lets the account be used in a use block, where close releases the owner's share exactly as
    // destroy does.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // The compare-and-set loop rereads the counter whenever another thread changed it between get
    // and set, so no increment is lost and no call starts after the count hit zero.
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means destroy ran and no calls remained, so the clean action has already been
            // triggered.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment at Long.MAX_VALUE, where c + 1 would wrap to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The native function receives a fresh clone of the handle from uniffiClonePointer
            // rather than the stored field.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // When destroy ran during this call, this decrement is the one that reaches zero
                // and frees the native object.
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // A null pointer, as from the NoPointer constructor, skips the native free entirely.
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_free_mobileaccount(ptr, status)
                }
            }
        }
    }

    // The pointer!! assertion throws NullPointerException for an object made with NoPointer, and
    // the trailing !! rejects a null clone.
    fun uniffiClonePointer(): Pointer {
        return uniffiRustCall() { status ->
            UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_clone_mobileaccount(pointer!!, status)
        }!!
    }

    // Uses uniffiRustCall without an error type, so no FfiException is declared here; the native
    // result is lifted into a Kotlin String.
    override fun `accountId`(): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_account_id(
        it, _status)
}
    }
    )
    }


    override fun `accountNumber`(): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_account_number(
        it, _status)
}
    }
    )
    }


    // Returns whatever the native publish call yields through callWithPointer; a native error
    // surfaces as FfiException from uniffiRustCallWithError.
    @Throws(FfiException::class)override fun `publish`(`server`: kotlin.String) = callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_publish(
        it, FfiConverterString.lower(`server`),_status)
}
    }
    

    // Lifts the native result into a list of IncomingMessage with the sequence converter.
    @Throws(FfiException::class)override fun `receive`(`server`: kotlin.String): List<IncomingMessage> {
        return FfiConverterSequenceTypeIncomingMessage.lift(
    callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_receive(
        it, FfiConverterString.lower(`server`),_status)
}
    }
    )
    }


    // Both strings are lowered in parameter order, server then username, matching the native
    // function's argument order.
    @Throws(FfiException::class)override fun `register`(`server`: kotlin.String, `username`: kotlin.String) = callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_register(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`username`),_status)
}
    }
    

    @Throws(FfiException::class)override fun `resolve`(`server`: kotlin.String, `peer`: kotlin.String): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_resolve(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),_status)
}
    }
    )
    }


    @Throws(FfiException::class)override fun `safetyNumber`(`server`: kotlin.String, `peer`: kotlin.String): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_safety_number(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),_status)
}
    }
    )
    }


    // The seconds value is lowered with FfiConverterUInt, so it crosses as an unsigned integer;
    // the returned value is lifted to a String.
    @Throws(FfiException::class)override fun `sendDisappearing`(`server`: kotlin.String, `peer`: kotlin.String, `seconds`: kotlin.UInt): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_send_disappearing(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),FfiConverterUInt.lower(`seconds`),_status)
}
    }
    )
    }


    // The file bytes go through FfiConverterByteArray.lower alongside the lowered name, mime type
    // and caption strings.
    @Throws(FfiException::class)override fun `sendFile`(`server`: kotlin.String, `peer`: kotlin.String, `filename`: kotlin.String, `mime`: kotlin.String, `data`: kotlin.ByteArray, `caption`: kotlin.String) = callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_send_file(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),FfiConverterString.lower(`filename`),FfiConverterString.lower(`mime`),FfiConverterByteArray.lower(`data`),FfiConverterString.lower(`caption`),_status)
}
    }
    

    @Throws(FfiException::class)override fun `sendFriendAccept`(`server`: kotlin.String, `peer`: kotlin.String): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_send_friend_accept(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),_status)
}
    }
    )
    }


    @Throws(FfiException::class)override fun `sendFriendRequest`(`server`: kotlin.String, `peer`: kotlin.String): String {
        return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_send_friend_request(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),_status)
}
    }
    )
    }


    @Throws(FfiException::class)override fun `sendText`(`server`: kotlin.String, `peer`: kotlin.String, `text`: kotlin.String) = callWithPointer {
    uniffiRustCallWithError(FfiException) { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_send_text(
        it, FfiConverterString.lower(`server`),FfiConverterString.lower(`peer`),FfiConverterString.lower(`text`),_status)
}
    }
    

    // Lifted with the optional-string converter, so a null from the native side is returned as
    // Kotlin null.
    override fun `username`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_sencrypt_ffi_fn_method_mobileaccount_username(
        it, _status)
}
    }
    )
    }


    companion object {

    }
}
