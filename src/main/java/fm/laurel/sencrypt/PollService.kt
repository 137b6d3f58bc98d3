/*
 * Keeps a foreground service polling the server for incoming messages every three seconds for as
 * long as it runs. Each round uses the shared session from Session, or logs in again with the
 * remembered number, then hands every received message to processIncoming with the open peer and
 * calls sweepExpired. Errors in a round are dropped and the next round tries again.
 */
package fm.laurel.sencrypt

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uniffi.sencrypt_ffi.loginAccount

class PollService : Service() {
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.IO lets
     * the loop make blocking network calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notif = Notifications.ongoing(this)
        if (Build.VERSION.SDK_INT >= 29) startForeground(FG_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else startForeground(FG_ID, notif)
        // Repeated start commands reuse the running loop instead of launching a second one, since
        // job stays set until onDestroy.
        if (job == null) job = scope.launch { loop() }
        return START_STICKY
    }

    private suspend fun loop() {
        while (true) {
            // If no session is loaded and reload returns null, this round only waits.
            val st = Session.state ?: reload(applicationContext)
            if (st != null) {
                try {
                    for (m in st.account.receive(SERVER)) processIncoming(applicationContext, st, m, Session.openPeer)
                    // An exception from receive or any message skips the rest of the batch and the
                    // sweep until the next round.
                    st.sweepExpired()
                } catch (e: Exception) {}
            }
            delay(POLL_MS)
        }
    }

    override fun onDestroy() { job?.cancel(); scope.cancel() }

    companion object {
        private const val FG_ID = 42
        private const val SERVER = "https://host.example/sencrypt"
        private const val POLL_MS = 3000L
        fun start(ctx: Context) {
            val i = Intent(ctx, PollService::class.java)
            // From API 26 a background start needs startForegroundService, and onStartCommand
            // meets its requirement by calling startForeground.
            if (Build.VERSION.SDK_INT >= 26) ctx.startForegroundService(i) else ctx.startService(i)
        }
        fun stop(ctx: Context) { ctx.stopService(Intent(ctx, PollService::class.java)) }
    }
}

/** Logs in with the remembered number when no session is loaded yet. */
private fun reload(ctx: Context): ChatState? {
    Session.state?.let { return it }
    val num = Auth.remembered(ctx) ?: return null
    return try {
        val keyPath = File(ctx.filesDir, "identity.key").absolutePath
        val acct = loginAccount(keyPath, num)
        // The new state is saved in Session so later rounds reuse it; any failure gives null and
        // login is retried next round.
        ChatState(ctx, acct).also { Session.state = it }
    } catch (e: Throwable) { null }
}
