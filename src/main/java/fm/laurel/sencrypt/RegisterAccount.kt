/*
 * Creates a new account at keyPath, then registers the trimmed username with the relay before
 * returning it.
 */
package fm.laurel.sencrypt

import androidx.compose.runtime.MutableState
import uniffi.sencrypt_ffi.MobileAccount
import uniffi.sencrypt_ffi.createAccount

suspend fun registerAccount(keyPath: String, username: MutableState<String>): MobileAccount {
    val account = createAccount(keyPath)

    account.register("https://relay.example/sencrypt", username.value.trim())

    return account
}
