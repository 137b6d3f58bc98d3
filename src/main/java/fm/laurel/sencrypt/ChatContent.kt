/*
 * Draws one conversation and sends everything the user does in it through the account object, on
 * Dispatchers.IO, against the relay server. Messages come from ChatState's list for this peer.
 * Each new outgoing line is appended there first and updated in place once its network call ends.
 * While the screen is shown it records the peer in Session.openPeer and clears its unread count.
 * The GIF picker, file picker, timer buttons and safety number check all share this screen's state
 * and the caller's coroutine scope.
 */
package fm.laurel.sencrypt

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import java.io.File
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.sencrypt_ffi.downloadAttachment

/**
 * Server URL handed to every account call here and in MainActivity.
 */
internal const val RELAY = "https://relay.example/sencrypt"
/**
 * Used only to fetch received attachments in open.
 */
private const val HOST = "https://host.example/sencrypt"
/**
 * Label and seconds for each timer button. 0 turns disappearing off, and the button whose seconds
 * equal the current setting is shown bracketed, e.g. 300 gives "[5m]".
 */
private val TIMERS = listOf("Off" to 0, "30s" to 30, "5m" to 300, "1h" to 3600, "1d" to 86400)

/** The conversation with one contact: messages, text, GIFs, files, timer, safety number and roster actions. */
class ChatContent(private val state: ChatState, private val peer: String, private val scope: CoroutineScope, private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        val ctx = LocalContext.current
        val me = state.account.accountId()
        val msgs = state.convo(peer)
        // Draft in the composer; a file pick also takes it as the caption.
        var text by remember { mutableStateOf("") }
        // Starts from the saved nickname, or empty, and only Save writes it back.
        var nick by remember { mutableStateOf(state.contact(peer)?.nick ?: "") }
        var safety by remember { mutableStateOf<String?>(null) }
        var error by remember { mutableStateOf<String?>(null) }
        var picking by remember { mutableStateOf(false) }
        // Kept as MutableState objects rather than delegates so GifPickerContent can read and set
        // them.
        val query = remember { mutableStateOf("") }
        val loading = remember { mutableStateOf(false) }
        val gifs = remember { mutableStateOf(emptyList<GifItem>()) }

        // Keyed on peer, so when the chat switches to another peer, the old peer's onDispose runs
        // before the new peer is set.
        DisposableEffect(peer) {
            Session.openPeer = peer; state.unread.remove(peer)
            onDispose { Session.openPeer = null }
        }
        // Searches the host whenever the picker is open and its query changes.
        LaunchedEffect(picking, query.value) {
            // Closing the picker keeps the last results, so reopening it shows them until a new
            // search ends.
            if (!picking) return@LaunchedEffect
            loading.value = true
            // Any network or parse failure yields an empty list instead of an error message.
            gifs.value = withContext(Dispatchers.IO) {
                runCatching {
                    val url = Updater.hostUrl("https://host.example/gifs/search?q=" + URLEncoder.encode(query.value, "UTF-8"))
                    JSON.decodeFromString(GifResp.serializer(), URL(url).readText()).items
                }.getOrDefault(emptyList())
            }
            loading.value = false
        }

        /** Shows m at once as sending, then as sent or failed once call returns. */
        fun send(m: Msg, call: suspend () -> Unit) {
            // Whatever status m carries is replaced by "sending".
            state.append(peer, m.copy(status = "sending"))
            // Index of the line just appended, relied on later to find it again.
            val i = msgs.size - 1
            scope.launch {
                // Any exception thrown by call counts as a failure.
                val ok = runCatching { withContext(Dispatchers.IO) { call() } }.isSuccess
                // If no line is at i any more, nothing is updated.
                msgs.getOrNull(i)?.let { state.updateStatus(peer, i, it.copy(status = if (ok) "sent" else "failed")) }
            }
        }

        // uri is null when the user backs out of the picker, and then nothing is sent.
        val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                val caption = text.also { text = "" }
                val cr = ctx.contentResolver
                // File name comes from the provider's display name, else the last path segment,
                // else "file".
                val name = cr.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
                val mime = cr.getType(uri) ?: "application/octet-stream"
                // The bytes are read inside call, so the read runs on Dispatchers.IO. A stream
                // that can't be opened marks the line failed.
                send(Msg(me, caption, fileName = name, mime = mime)) {
                    val data = cr.openInputStream(uri)!!.use { it.readBytes() }
                    state.account.sendFile(RELAY, peer, name, mime, data, caption)
                }
            }
        }

        Column(Modifier.fillMaxSize().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("Back") }
                Text(state.contact(peer)?.display ?: peer, fontSize = 18.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = { state.removeContact(peer); onBack() }) { Text("Remove") }
                TextButton(onClick = { state.block(peer); onBack() }) { Text("Block") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(nick, { nick = it }, label = { Text("Nickname") }, singleLine = true, modifier = Modifier.weight(1f))
                TextButton(onClick = { state.rename(peer, nick) }) { Text("Save") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Timer:", fontSize = 13.sp)
                for ((label, secs) in TIMERS) {
                    val on = state.disappearFor(peer) == secs
                    // The timer is set locally first. Telling the peer happens afterwards and its
                    // failure is ignored, so the local setting stays either way.
                    TextButton(onClick = {
                        state.setDisappear(peer, secs)
                        scope.launch { runCatching { withContext(Dispatchers.IO) { state.account.sendDisappearing(RELAY, peer, secs.toUInt()) } } }
                    }) { Text(if (on) "[$label]" else label) }
                }
            }
            TextButton(onClick = {
                scope.launch {
                    // A failure leaves any earlier safety number in place and shows its message in
                    // the error line.
                    runCatching { withContext(Dispatchers.IO) { state.account.safetyNumber(RELAY, peer) } }
                        .onSuccess { safety = it }.onFailure { error = it.message }
                }
            }) { Text("Safety number") }
            safety?.let { Text(it, fontSize = 13.sp) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                if (picking) {
                    // Picking a GIF closes the picker and sends its full URL as plain text, which
                    // Line later draws as an image.
                    GifPickerContent(query, { item -> picking = false; send(Msg(me, item.full)) { state.account.sendText(RELAY, peer, item.full) } }, loading, gifs)()
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Errors from opening a file land in the same error line as the safety
                        // number.
                        items(msgs) { m -> Line(ctx, m, m.from == me) { error = it } }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { picking = !picking }) { Text(if (picking) "Close" else "GIF") }
                TextButton(onClick = { pickFile.launch("*/*") }) { Text("File") }
                OutlinedTextField(text, { text = it }, label = { Text("Message") }, modifier = Modifier.weight(1f))
                // Whitespace-only drafts are ignored and stay in the field.
                Button(onClick = {
                    val t = text.trim()
                    if (t.isNotEmpty()) { text = ""; send(Msg(me, t)) { state.account.sendText(RELAY, peer, t) } }
                }) { Text("Send") }
            }
        }
    }

    // Draws one message; mine aligns it to the end and adds its send status to the notes.
    @Composable
    private fun Line(ctx: Context, m: Msg, mine: Boolean, onError: (String?) -> Unit) {
        // A line with no sender is a notice from the app, e.g. a safety number change.
        if (m.from.isEmpty()) { Text(m.text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp); return }
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            val gif = m.fileName == null && m.text.startsWith("http") && m.text.endsWith(".gif")
            when {
                gif -> AsyncImage(model = m.text, contentDescription = "GIF", modifier = Modifier.size(120.dp))
                // A file name can be tapped only once a blob id is known.
                m.fileName != null -> Text("File: ${m.fileName}", color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable(enabled = m.blobId != null) { open(ctx, m, onError) })
            }
            // A caption shows below the file name, and a GIF's URL is not repeated as text.
            if (!gif && m.text.isNotEmpty()) Text(m.text)
            // E.g. my own disappearing line reads "sent · disappearing", and a received unverified
            // one reads "unverified".
            val notes = listOfNotNull(m.status.takeIf { mine }, "unverified".takeIf { !m.verified }, "disappearing".takeIf { m.expiresAt != null })
            if (notes.isNotEmpty()) Text(notes.joinToString(" · "), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /** Downloads a received file into the cache and opens it in a viewer through the FileProvider. */
    private fun open(ctx: Context, m: Msg, onError: (String?) -> Unit) = scope.launch {
        // Every failure, from a missing field to there being no app for the type, is reported
        // through onError.
        runCatching {
            val f = withContext(Dispatchers.IO) {
                // Only the last part of the name is kept so the file lands directly in the cache
                // dir, and a later file with the same name overwrites it.
                File(ctx.cacheDir, File(m.fileName!!).name).apply { writeBytes(downloadAttachment(HOST, m.blobId!!, m.key!!)) }
            }
            // The authority must match the one the FileProvider is declared with, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
            // The viewer gets read access to this one uri only.
            ctx.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, m.mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }.onFailure { onError(it.message ?: it.toString()) }
    }
}
