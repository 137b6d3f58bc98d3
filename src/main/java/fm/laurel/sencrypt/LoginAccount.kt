/*
 * Logs in the account stored at keyPath using the trimmed number, then publishes it to the relay.
 */
package fm.laurel.sencrypt

import androidx.compose.runtime.MutableState
import uniffi.sencrypt_ffi.MobileAccount
import uniffi.sencrypt_ffi.loginAccount

suspend fun loginAccount(keyPath: String, number: MutableState<String>): MobileAccount {
    val account = loginAccount(keyPath, number.value.trim())

    account.publish("https://relay.example/sencrypt")

    return account
}
