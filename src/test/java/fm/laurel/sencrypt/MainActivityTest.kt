/*
 * Robolectric UI tests that drive MainActivity through its Compose screens against the local test
 * server, covering sign-up, sign-in from a remembered number, friend requests, chats, GIFs, files,
 * updates, timers and blocking. Each test launches the activity itself through launch(), mostly
 * via register() or openChat(), and uses TestServer accounts as the other side. Session is static
 * state the app fills, so reset() clears it after every test. Incoming messages reach the app only
 * after poll() has started PollService, or when a test calls processIncoming itself.
 */
package fm.laurel.sencrypt

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import fm.laurel.sencrypt.TestServer.HOST
import fm.laurel.sencrypt.TestServer.RELAY
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import uniffi.sencrypt_ffi.createAccount

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule starts no activity; it only reaches whatever Compose content launch() puts on
     * screen.
     */
    @get:Rule val ui = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set by poll() so reset() can destroy the service it built; stays null in tests that never
     * poll.
     */
    private var service: ServiceController<PollService>? = null
    private var screen: ActivityScenario<MainActivity>? = null

    private fun launch() { screen = ActivityScenario.launch(MainActivity::class.java) }

    @Before fun server() {
        // Deleting version.json keeps the update offer written by
        // updateInstallsOnlyThisAppsPackage out of later tests; ensure() also restarts a server
        // that sendFailsWhenTheServerIsDown stopped.
        TestServer.ensure(); File(TestServer.files, "version.json").delete()
        // FileProvider keeps the first test's data folder in a static cache; each test has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
    /**
     * Session.state and openPeer outlive the activity, so without clearing them the next test
     * would start signed in with a chat open.
     */
    @After fun reset() { service?.destroy(); screen?.close(); Session.state = null; Session.openPeer = null }

    private fun see(text: String) = ui.waitUntil(15_000) {
        ui.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun register(name: String): ChatState {
        launch()
        ui.onNodeWithText("Username").performTextInput(name)
        ui.onNodeWithText("Create account").performClick()
        see("@$name")
        return Session.state!!
    }

    /** Runs the PollService that the app started, as the system would. */
    private fun poll() {
        // Robolectric records the start instead of running the service, so the intent is taken
        // from that record, checked to be PollService's and driven through create and startCommand
        // with startId 1.
        val started = shadowOf(app).nextStartedService
        assertEquals(PollService::class.java.name, started.component!!.className)
        service = Robolectric.buildService(PollService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun registerShowsHomeWithNameAndNumber() {
        // nanoTime keeps usernames unique, since the server refuses a name that is already taken.
        val name = "ui" + System.nanoTime()
        val st = register(name)
        see(st.account.accountNumber())
        assertEquals(st.account.accountNumber(), Auth.remembered(app))
    }

    @Test
    fun emptyUsernameShowsErrorAndStays() {
        launch()
        // With no username typed, the error shows, the form stays and no session is created.
        ui.onNodeWithText("Create account").performClick()
        see("username is empty")
        ui.onNodeWithText("Log in").assertExists()
        assertNull(Session.state)
    }

    @Test
    fun rememberedNumberSignsInAtLaunch() {
        val other = TestServer.account(TestServer.files, "old")
        // Only the number is stored; launching must sign in from it without the form.
        Auth.remember(app, other.accountNumber())
        launch()
        see("@" + other.username())
        ui.onNodeWithText("Create account").assertDoesNotExist()
    }

    @Test
    fun addedFriendMovesToContactsWhenAccepted() {
        val bob = TestServer.account(TestServer.files, "bob")
        register("amy" + System.nanoTime())
        poll()
        // First a name nobody has, which must give an error, then bob's, replacing the typed text.
        ui.onNodeWithText("Add friend").performTextInput("nobody" + System.nanoTime())
        ui.onNodeWithText("Add").performClick()
        see("unknown user")
        ui.onNodeWithText("Add friend").performTextReplacement("@" + bob.username())
        ui.onNodeWithText("Add").performClick()
        ui.waitUntil(15_000) { Session.state!!.outgoing.isNotEmpty() }
        // single() also asserts that the request is the only message waiting for bob, and receive
        // empties his queue.
        val req = bob.receive(HOST).single()
        assertEquals("friend_request", req.kind)
        bob.sendFriendAccept(RELAY, req.from)
        // The accept reaches the app through the PollService started by poll() and must move bob
        // from outgoing to contacts.
        ui.waitUntil(15_000) { Session.state!!.let { it.contacts.isNotEmpty() && it.outgoing.isEmpty() } }
        see("@" + bob.username())
    }

    @Test
    fun declinedRequestIsGoneAndSignOutStopsTheService() {
        val carl = TestServer.account(TestServer.files, "carl")
        val st = register("dee" + System.nanoTime())
        poll()
        // The request is fetched by PollService and listed under carl's username; clicking it
        // opens the request.
        carl.sendFriendRequest(RELAY, st.account.accountId())
        see("@" + carl.username())
        ui.onNodeWithText("@" + carl.username()).performClick()
        ui.onNodeWithText("Decline").performClick()
        see("Sign out")
        ui.onNodeWithText("@" + carl.username()).assertDoesNotExist()
        assertEquals(emptyList<Contact>(), st.requests.toList())

        // Signing out must stop PollService and forget the remembered number.
        ui.onNodeWithText("Sign out").performClick()
        see("Create account")
        assertEquals(PollService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(Auth.remembered(app))
    }

    @Test
    fun updateInstallsOnlyThisAppsPackage() {
        val apk = File(TestServer.files, "app.apk")
        // This app's own packaged resources become app.apk in the folder the server serves under
        // /get/.
        File("target/resources.ap_").copyTo(apk, overwrite = true)
        // The port in the URL comes from SENCRYPT_SERVER, as in TestServer.
        File(TestServer.files, "version.json").writeText("""{"versionCode":2,"url":"${System.getenv("SENCRYPT_SERVER")}/get/app.apk","notes":"x"}""")
        register("upd" + System.nanoTime())
        see("Update")
        ui.onNodeWithText("Update").performClick()
        // The download runs in the background, so the test waits for the install intent rather
        // than checking at once.
        ui.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://fm.laurel.sencrypt.fileprovider/cache/update.apk", intent.data.toString())

        // Another app's package at the same place is refused.
        File("/usr/share/android-framework-res/framework-res.apk").copyTo(apk, overwrite = true)
        // The same URL now serves another app's package, which must give a message and no intent.
        ui.onNodeWithText("Update").performClick()
        see("not a package of this app")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Signs in through the form, befriends a new account and opens its chat. */
    private fun openChat(name: String): Pair<ChatState, uniffi.sencrypt_ffi.MobileAccount> {
        val peer = TestServer.account(TestServer.files, name)
        val st = register("me" + System.nanoTime())
        // makeFriend adds peer on this side only, so the chat opens without any request exchange.
        st.makeFriend(Contact(peer.accountId(), peer.username()!!))
        ui.onNodeWithText("@" + peer.username()).performClick()
        // Safety number appears only inside an open chat, and opening it must set
        // Session.openPeer.
        see("Safety number")
        assertEquals(peer.accountId(), Session.openPeer)
        return st to peer
    }

    @Test
    fun chatSendsReceivesAndShowsSafetyNumberAndNickname() {
        val (st, peer) = openChat("eve")
        val me = st.account.accountId()
        // Sending with an empty field first: the later receive holding only "hello" proves nothing
        // was sent.
        ui.onNodeWithText("Send").performClick()
        ui.onNodeWithText("Message").performTextInput("hello")
        ui.onNodeWithText("Send").performClick()
        ui.waitUntil(15_000) { ui.onAllNodes(hasText("sent")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("hello"), peer.receive(HOST).map { it.text })
        assertEquals(1, st.convo(peer.accountId()).size)

        poll()
        peer.sendText(RELAY, me, "hi back")
        // The reply arrives while this chat is open, so no unread count is kept for it.
        see("hi back")
        assertNull(st.unread[peer.accountId()])

        ui.onNodeWithText("Safety number").performClick()
        // Both sides must compute the same safety number.
        see(peer.safetyNumber(RELAY, me))
        ui.onNodeWithText("Nickname").performTextInput("Evie")
        ui.onNodeWithText("Save").performClick()
        ui.onNodeWithText("Back").performClick()
        see("Evie")
        // After the nickname is saved, the list shows Evie in place of @username.
        ui.onNodeWithText("@" + peer.username()).assertDoesNotExist()
    }

    @Test
    fun gifSearchFillsGridAndPickSendsIt() {
        val (_, peer) = openChat("gif")
        ui.onNodeWithText("GIF").performClick()
        ui.onNodeWithText("Search GIFs").performTextInput("zebra")
        // No title has the word zebra, so nothing is found.
        see("No GIFs found")
        // Replacing the query with cat matches only titles holding that word, so sleepy cat shows
        // and happy dog does not.
        ui.onNode(hasText("zebra")).performTextReplacement("cat")
        ui.waitUntil(15_000) { ui.onAllNodes(hasContentDescription("sleepy cat")).fetchSemanticsNodes().isNotEmpty() }
        ui.onNode(hasContentDescription("happy dog")).assertDoesNotExist()
        ui.onNode(hasContentDescription("party cat")).performClick()
        ui.waitUntil(15_000) { ui.onAllNodes(hasText("sent")).fetchSemanticsNodes().isNotEmpty() }
        // The GIF goes out as a text ending in the picked file's path.
        assertTrue(peer.receive(HOST).single().text.endsWith("/gifs/files/party-cat.gif"))
        ui.onNode(hasContentDescription("GIF")).assertExists()
    }

    @Test
    fun receivedFileOpensThroughFileProvider() {
        val (st, peer) = openChat("fil")
        val data = "quarterly numbers".toByteArray()
        peer.sendFile(RELAY, st.account.accountId(), "report.txt", "text/plain", data, "see this")
        poll()
        // File messages come in through PollService and are listed as File: name.
        see("File: report.txt")
        ui.onNodeWithText("File: report.txt").performClick()
        ui.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://fm.laurel.sencrypt.fileprovider/cache/report.txt", intent.data.toString())
        // The viewer gets a content URI with read permission, and reading it back must give the
        // original bytes.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(data.contentEquals(app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() }))
    }

    @Test
    fun timerReachesPeerAndBlockDropsLaterMessages() {
        val (st, peer) = openChat("tim")
        val id = peer.accountId()
        ui.onNodeWithText("5m").performClick()
        // Choosing 5m sends the peer a disappearing message of 300 seconds; each receive empties
        // the queue, so the check retries until it arrives.
        ui.waitUntil(15_000) { peer.receive(HOST).any { it.kind == "disappearing" && it.text == "300" } }
        ui.onNodeWithText("Message").performTextInput("soon gone")
        ui.onNodeWithText("Send").performClick()
        assertTrue(st.convo(id).single().expiresAt!! > System.currentTimeMillis())

        ui.onNodeWithText("Block").performClick()
        see("Sign out")
        peer.sendText(RELAY, st.account.accountId(), "still there?")
        // No PollService runs in this test, so incoming messages are fetched and processed here.
        for (m in st.account.receive(HOST)) processIncoming(app, st, m, Session.openPeer)
        assertTrue(st.isBlocked(id) && st.convo(id).isEmpty() && st.contacts.isEmpty())
    }

    @Test
    fun sendFailsWhenTheServerIsDown() {
        openChat("off")
        // With the server stopped the send must be marked failed.
        TestServer.stop()
        ui.onNodeWithText("Message").performTextInput("lost")
        ui.onNodeWithText("Send").performClick()
        ui.waitUntil(15_000) { ui.onAllNodes(hasText("failed")).fetchSemanticsNodes().isNotEmpty() }
    }
}
