/*
 * Keeps the signed-in account number in private shared preferences under one key. remembered gives
 * null before remember has run or after forget, and apply writes without blocking.
 */
package fm.laurel.sencrypt

import android.content.Context

/** Remembers the signed-in account number, so the app and PollService can log in again. */
object Auth {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun remembered(ctx: Context): String? = prefs(ctx).getString("number", null)
    fun remember(ctx: Context, number: String) = prefs(ctx).edit().putString("number", number).apply()
    fun forget(ctx: Context) = prefs(ctx).edit().remove("number").apply()
}
