/*
 * Runs the whole app in one composable. Without a session it signs in, automatically with a
 * remembered account number or else through the SignIn form. With a session it shows the home
 * list, a friend request card or a chat. The session lives both in local Compose state and in
 * Session.state, and sign-in and sign-out change both together along with Auth and PollService. An
 * update check runs once at start and, when it finds something, offers a button that downloads and
 * installs it.
 */
package fm.laurel.sencrypt

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.sencrypt_ffi.MobileAccount

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity itself is passed as the context for files, preferences and services.
        setContent { MaterialTheme { Surface(Modifier.fillMaxSize()) { App(this) } } }
    }
}

@Composable
private fun App(ctx: Context) {
    // Coroutines launched here are cancelled when App leaves the composition.
    val scope = rememberCoroutineScope()
    // Path of the identity key file handed to both register and login.
    val keyPath = File(ctx.filesDir, "identity.key").absolutePath
    // Starts from a session already kept in Session, so it is reused when the UI is rebuilt; null
    // means signed out.
    var state by remember { mutableStateOf(Session.state) }
    var signingIn by remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    var update by remember { mutableStateOf<VersionInfo?>(null) }
    var request by remember { mutableStateOf<Contact?>(null) }
    var chat by remember { mutableStateOf<String?>(null) }

    // Runs make off the main thread. On success it saves the account number, stores the new
    // ChatState both locally and in Session, and only then starts PollService. Any Exception is
    // shown as text, and signingIn is cleared on both paths.
    fun signIn(make: suspend () -> MobileAccount) = scope.launch {
        signingIn = true; error.value = null
        try {
            val acct = withContext(Dispatchers.IO) { make() }
            Auth.remember(ctx, acct.accountNumber())
            state = ChatState(ctx, acct).also { Session.state = it }
            PollService.start(ctx)
        } catch (e: Exception) { error.value = e.message ?: e.toString() }
        signingIn = false
    }

    LaunchedEffect(Unit) {
        // Runs once. Only when signed out with a remembered number does it log in, and it wraps
        // the number in a state object because the login call takes one.
        if (state == null) Auth.remembered(ctx)?.let { num -> signIn { loginAccount(keyPath, mutableStateOf(num)) } }
        // signIn returns at once, so the update check does not wait for sign-in. A null result
        // leaves the Update button hidden.
        update = withContext(Dispatchers.IO) { Updater.check(ctx) }
    }

    // Back leaves a request or a chat for home; Accept keeps the request card open until then.
    BackHandler(enabled = request != null || chat != null) { request = null; chat = null }
    // Copied into locals so the null checks below smart-cast.
    val st = state
    val open = chat
    // The chat takes the whole screen, so the column below is not drawn while a chat is open.
    if (st != null && open != null) return ChatContent(st, open, scope) { chat = null }()
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val req = request
        // Cases are tried in order, so a missing session shows sign-in or its progress before a
        // request card is considered.
        when {
            st == null && signingIn -> Text("Signing in…")
            st == null -> SignIn(keyPath) { make -> signIn(make) }
            req != null -> FriendRequestContent(req.username, scope, st, req.id) { request = null }()
            else -> {
                Text("@${st.myName}", fontSize = 22.sp)
                Text("Account number: ${st.account.accountNumber()}")
                update?.let { info ->
                    Button(onClick = {
                        scope.launch {
                            // A failed download or install is shown in the shared error line.
                            runCatching { withContext(Dispatchers.IO) { Updater.downloadAndInstall(ctx, info.url) } }
                                .onFailure { error.value = it.message ?: it.toString() }
                        }
                    }) { Text("Update") }
                }
                AddFriend(st, error)
                Section("Friend requests")
                for (c in st.requests) Text("@${c.username}", Modifier.fillMaxWidth().clickable { request = c }.padding(4.dp))
                Section("Contacts")
                for (c in st.contacts) {
                    // The unread count from ChatState is shown in brackets, e.g. "Ann (3)", while
                    // 0 or no entry shows the name alone.
                    val n = st.unread[c.id] ?: 0
                    Text(if (n > 0) "${c.display} ($n)" else c.display, Modifier.fillMaxWidth().clickable { chat = c.id }.padding(4.dp))
                }
                Section("Pending")
                for (c in st.outgoing) Text(c.display, Modifier.padding(4.dp))
                Section("Blocked")
                for (id in st.blocked) Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(id, Modifier.weight(1f), fontSize = 12.sp)
                    TextButton(onClick = { st.unblock(id) }) { Text("Unblock") }
                }
                // The service is stopped and the number forgotten first, so neither polling nor
                // the next launch logs back in. Both copies of the session are then cleared.
                OutlinedButton(onClick = {
                    PollService.stop(ctx); Auth.forget(ctx)
                    Session.state = null; state = null; chat = null; error.value = null
                }) { Text("Sign out") }
            }
        }
    }
}

@Composable
private fun Section(title: String) = Text(title, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)

/**
 * Two forms that share the caller's signIn. Each passes its field's state object rather than its
 * current text.
 */
@Composable
private fun SignIn(keyPath: String, signIn: (suspend () -> MobileAccount) -> Unit) {
    val username = remember { mutableStateOf("") }
    val number = remember { mutableStateOf("") }
    OutlinedTextField(username.value, { username.value = it }, label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Button(onClick = { signIn { registerAccount(keyPath, username) } }) { Text("Create account") }
    OutlinedTextField(number.value, { number.value = it }, label = { Text("Account number") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Button(onClick = { signIn { loginAccount(keyPath, number) } }) { Text("Log in") }
}

@Composable
private fun AddFriend(st: ChatState, error: MutableState<String?>) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(name, { name = it }, label = { Text("Add friend") }, singleLine = true, modifier = Modifier.weight(1f))
        Button(onClick = {
            val who = name.trim().removePrefix("@")
            scope.launch {
                try {
                    // Both network calls run in one IO block, so the request is sent only once the
                    // name resolves. The contact is then added on the main thread only if both
                    // calls succeed.
                    val id = withContext(Dispatchers.IO) {
                        st.account.resolve(RELAY, who).also { st.account.sendFriendRequest(RELAY, it) }
                    }
                    st.addOutgoing(Contact(id, who)); name = ""; error.value = null
                } catch (e: Exception) { error.value = e.message ?: e.toString() }
            }
        }) { Text("Add") }
    }
}
