/*
 * Shows a friend-request prompt naming the requester, with Accept and Decline buttons below it.
 * Accept launches a coroutine in the given scope that sends an acceptance on the IO dispatcher and
 * then adds the peer as a contact in the shared ChatState. Decline updates that state directly and
 * then calls onBack. The card is drawn by calling the instance, through its invoke operator.
 */
package fm.laurel.sencrypt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// "X wants to be friends" card with Accept / Decline
class FriendRequestContent(private val name: String, private val scope: CoroutineScope, private val state: ChatState, private val peerId: String, private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.Start) {
            Text("@$name wants to be friends.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Both buttons have weight 1f, so they split the row's width equally after the 8dp
            // spacer.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                // Unlike Decline, Accept never calls onBack.
                Button(onClick = {
                    scope.launch {
                        // The contact is added even if sending the acceptance fails
                        runCatching { withContext(Dispatchers.IO) { state.account.sendFriendAccept("https://relay.example/sencrypt", peerId) } }
                        // Runs only after the send has finished or failed, because withContext
                        // suspends until it returns.
                        state.makeFriend(Contact(peerId, name))
                    }
                }, modifier = Modifier.weight(1f)) { Text("Accept") }
                Spacer(Modifier.width(8.dp))
                // Decline sends nothing to the peer, and it updates the state before navigating
                // back.
                OutlinedButton(onClick = { state.decline(peerId); onBack() }, modifier = Modifier.weight(1f)) { Text("Decline") }
            }
        }
    }
}
