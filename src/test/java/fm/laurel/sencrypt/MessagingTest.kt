/*
 * Tests account and messaging logic without the UI: ChatState objects are driven directly and
 * messages are pulled from the test server with receive and handed to processIncoming. friends()
 * gives two accounts that already list each other, and deliver() empties one account's queue into
 * its state. The tests cover registration and login, friend requests through PollService, unread
 * counts, files that need their key, disappearing timers, safety numbers, blocking and nicknames.
 */
package fm.laurel.sencrypt

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.sencrypt_ffi.FfiException
import uniffi.sencrypt_ffi.MobileAccount
import uniffi.sencrypt_ffi.createAccount
import uniffi.sencrypt_ffi.downloadAttachment
import fm.laurel.sencrypt.TestServer.HOST
import fm.laurel.sencrypt.TestServer.RELAY

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val dir = ctx.filesDir

    @After fun reset() { Session.state = null; Session.openPeer = null }

    /**
     * Each side adds the other locally only; no request or accept goes through the server.
     */
    private fun friends(): Pair<ChatState, ChatState> {
        val a = ChatState(ctx, TestServer.account(dir, "ann"))
        val b = ChatState(ctx, TestServer.account(dir, "ben"))
        a.makeFriend(Contact(b.account.accountId(), b.account.username()!!))
        b.makeFriend(Contact(a.account.accountId(), a.account.username()!!))
        return a to b
    }

    /**
     * receive returns and clears the waiting queue, so each message is processed once; messages
     * from openPeer count as read.
     */
    private fun deliver(to: ChatState, openPeer: String? = null) {
        for (m in to.account.receive(HOST)) processIncoming(ctx, to, m, openPeer)
    }

    @Test
    fun registerThenLogInElsewhereWithTheNumber() = runBlocking {
        TestServer.ensure()
        val name = "reg" + System.nanoTime()
        // The spaces around the name are trimmed, so the stored username equals name.
        val a = registerAccount(File(dir, "r1.key").path, mutableStateOf(" $name "))
        assertEquals(name, a.username())
        // Another key file logging in with the account number gets the same id and username.
        val again = loginAccount(File(dir, "r2.key").path, mutableStateOf(a.accountNumber()))
        assertEquals(a.accountId(), again.accountId())
        assertEquals(name, again.username())

        // Registering a taken name fails with a message containing taken.
        val taken = runCatching { registerAccount(File(dir, "r3.key").path, mutableStateOf(name)) }.exceptionOrNull()
        assertTrue(taken is FfiException && taken.message!!.contains("taken"))
        // A number no account has gives FfiException.Failed, as does resolving an unknown
        // username.
        val unknown = runCatching { loginAccount(File(dir, "r4.key").path, mutableStateOf("0000")) }.exceptionOrNull()
        assertTrue(unknown is FfiException.Failed)
        val nobody = runCatching { a.resolve(RELAY, "nobody" + System.nanoTime()) }.exceptionOrNull()
        assertTrue(nobody is FfiException.Failed)
    }

    @Test
    fun friendRequestReachesPollServiceAndAcceptMakesFriends() {
        val a = ChatState(ctx, TestServer.account(dir, "ann"))
        // B is the session the service polls for, logged in again from the remembered number.
        val bAcct = createAccount(File(dir, "identity.key").path)
        bAcct.register(RELAY, "ben" + System.nanoTime())
        Auth.remember(ctx, bAcct.accountNumber())
        val bId = a.account.resolve(RELAY, bAcct.username()!!)
        a.account.sendFriendRequest(RELAY, bId)
        a.addOutgoing(Contact(bId, bAcct.username()!!))

        val service = Robolectric.buildService(PollService::class.java).create().startCommand(0, 1)
        try {
            // Up to 150 tries 100 ms apart, about 15 seconds, for the service's session to list
            // a's request; the service is destroyed even on timeout.
            TestServer.waitFor("request") { Session.state?.request(a.account.accountId()) != null }
        } finally { service.destroy() }
        val b = Session.state!!
        assertEquals(bId, b.account.accountId())

        // Accept, as FriendRequestContent does it.
        b.account.sendFriendAccept(RELAY, a.account.accountId())
        b.makeFriend(Contact(a.account.accountId(), a.account.username()!!))
        // Processing the accept on a's side moves b from outgoing to contacts.
        deliver(a)
        assertEquals(listOf(bId), a.contacts.map { it.id })
        assertTrue(a.outgoing.isEmpty())
        assertTrue(b.requests.isEmpty())
    }

    @Test
    fun textCountsUnreadUnlessItsChatIsOpen() {
        val (a, b) = friends()
        val aId = a.account.accountId(); val bId = b.account.accountId()
        a.account.sendText(RELAY, bId, "hello")
        deliver(b)
        assertEquals("hello", b.convo(aId).single().text)
        assertEquals(1, b.unread[aId])
        b.unread.clear()
        a.account.sendText(RELAY, bId, "again")
        // With a's chat open, the second message adds no unread count.
        deliver(b, openPeer = aId)
        assertEquals(listOf("hello", "again"), b.convo(aId).map { it.text })
        assertNull(b.unread[aId])
    }

    @Test
    fun fileRoundTripsOnlyWithItsKey() {
        val (a, b) = friends()
        // 3000 bytes of a repeating pattern, each index times 7 cut to a byte, e.g. index 37 gives
        // 259, stored as 3.
        val data = ByteArray(3000) { (it * 7).toByte() }
        a.account.sendFile(RELAY, b.account.accountId(), "pic.bin", "application/octet-stream", data, "look")
        deliver(b)
        val m = b.convo(a.account.accountId()).single()
        assertEquals(listOf("look", "pic.bin", "application/octet-stream"), listOf(m.text, m.fileName, m.mime))
        assertTrue(data.contentEquals(downloadAttachment(HOST, m.blobId!!, m.key!!)))
        // The same blob read with another 32-byte key must not give the data back.
        assertTrue(!data.contentEquals(downloadAttachment(HOST, m.blobId!!, ByteArray(32))))
    }

    @Test
    fun disappearingTimerStampsAndSweepDrops() {
        val (a, b) = friends()
        val aId = a.account.accountId()
        // A 1-second timer: the next message expires about a second later, so after sleeping 1100
        // ms the sweep removes it.
        a.account.sendDisappearing(RELAY, b.account.accountId(), 1u)
        deliver(b)
        assertEquals(1, b.disappearFor(aId))
        a.account.sendText(RELAY, b.account.accountId(), "soon gone")
        deliver(b)
        assertTrue(b.convo(aId).single().expiresAt!! > System.currentTimeMillis())
        Thread.sleep(1100)
        b.sweepExpired()
        assertTrue(b.convo(aId).isEmpty())
    }

    @Test
    fun safetyNumbersMatchAndChangeWithTheKey() = runBlocking {
        val (a, b) = friends()
        val aId = a.account.accountId(); val bId = b.account.accountId()
        val before = a.account.safetyNumber(RELAY, bId)
        assertEquals(before, b.account.safetyNumber(RELAY, aId))
        a.account.sendText(RELAY, bId, "first")
        deliver(b)
        assertTrue(b.convo(aId).single().verified)

        // Logging in on another key file changes a's key, so b's safety number for a changes and
        // matches what a2 computes.
        val a2: MobileAccount = loginAccount(File(dir, "a2.key").path, mutableStateOf(a.account.accountNumber()))
        val after = b.account.safetyNumber(RELAY, aId)
        assertNotEquals(before, after)
        assertEquals(after, a2.safetyNumber(RELAY, bId))
        a2.sendText(RELAY, bId, "new phone")
        val got = b.account.receive(HOST).single()
        // The message under the new key is flagged keyChanged; processing it adds a notice after
        // "first", at index 1.
        assertTrue(got.keyChanged && got.verified)
        processIncoming(ctx, b, got, null)
        assertTrue(b.convo(aId)[1].text.contains("safety number"))
    }

    @Test
    fun blockedPeerIsDroppedEverywhere() {
        val (a, b) = friends()
        val aId = a.account.accountId()
        a.account.sendText(RELAY, b.account.accountId(), "hi")
        deliver(b)
        b.block(aId)
        // block clears contacts, chat and unread counts at once.
        assertTrue(b.contacts.isEmpty() && b.convo(aId).isEmpty() && b.unread.isEmpty())
        a.account.sendText(RELAY, b.account.accountId(), "let me in")
        a.account.sendFriendRequest(RELAY, b.account.accountId())
        deliver(b)
        assertTrue(b.convo(aId).isEmpty() && b.requests.isEmpty())
        // A freshly loaded ChatState still lists a as blocked, so the block is kept in storage.
        assertEquals(listOf(aId), ChatState(ctx, b.account).blocked.toList())
    }

    @Test
    fun blankNicknameFallsBackToUsername() {
        val (a, b) = friends()
        val bId = b.account.accountId()
        a.rename(bId, "Benny")
        assertEquals("Benny", a.contact(bId)!!.display)
        a.rename(bId, "  ")
        // The blank nickname is dropped, and a freshly loaded ChatState shows @username again.
        assertEquals("@" + b.account.username(), ChatState(ctx, a.account).contact(bId)!!.display)
    }
}
