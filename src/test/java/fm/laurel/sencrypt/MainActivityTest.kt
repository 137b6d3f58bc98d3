package fm.laurel.sencrypt

import android.app.Application
import android.content.Intent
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
    @get:Rule val ui = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    private var service: ServiceController<PollService>? = null
    private var screen: ActivityScenario<MainActivity>? = null

    private fun launch() { screen = ActivityScenario.launch(MainActivity::class.java) }

    @Before fun server() { TestServer.ensure(); File(TestServer.files, "version.json").delete() }
    @After fun reset() { service?.destroy(); screen?.close(); Session.state = null; Session.openPeer = null }

    private fun see(text: String) = ui.waitUntil(15_000) {
        ui.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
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
        val started = shadowOf(app).nextStartedService
        assertEquals(PollService::class.java.name, started.component!!.className)
        service = Robolectric.buildService(PollService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun registerShowsHomeWithNameAndNumber() {
        val name = "ui" + System.nanoTime()
        val st = register(name)
        see(st.account.accountNumber())
        assertEquals(st.account.accountNumber(), Auth.remembered(app))
    }

    @Test
    fun emptyUsernameShowsErrorAndStays() {
        launch()
        ui.onNodeWithText("Create account").performClick()
        see("username is empty")
        ui.onNodeWithText("Log in").assertExists()
        assertNull(Session.state)
    }

    @Test
    fun rememberedNumberSignsInAtLaunch() {
        val other = TestServer.account(TestServer.files, "old")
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
        ui.onNodeWithText("Add friend").performTextInput("nobody" + System.nanoTime())
        ui.onNodeWithText("Add").performClick()
        see("unknown user")
        ui.onNodeWithText("Add friend").performTextReplacement("@" + bob.username())
        ui.onNodeWithText("Add").performClick()
        ui.waitUntil(15_000) { Session.state!!.outgoing.isNotEmpty() }
        val req = bob.receive(HOST).single()
        assertEquals("friend_request", req.kind)
        bob.sendFriendAccept(RELAY, req.from)
        ui.waitUntil(15_000) { Session.state!!.let { it.contacts.isNotEmpty() && it.outgoing.isEmpty() } }
        see("@" + bob.username())
    }

    @Test
    fun declinedRequestIsGoneAndSignOutStopsTheService() {
        val carl = TestServer.account(TestServer.files, "carl")
        val st = register("dee" + System.nanoTime())
        poll()
        carl.sendFriendRequest(RELAY, st.account.accountId())
        see("@" + carl.username())
        ui.onNodeWithText("@" + carl.username()).performClick()
        ui.onNodeWithText("Decline").performClick()
        see("Sign out")
        ui.onNodeWithText("@" + carl.username()).assertDoesNotExist()
        assertEquals(emptyList<Contact>(), st.requests.toList())

        ui.onNodeWithText("Sign out").performClick()
        see("Create account")
        assertEquals(PollService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(Auth.remembered(app))
    }

    @Test
    fun updateInstallsOnlyThisAppsPackage() {
        val apk = File(TestServer.files, "app.apk")
        File("target/resources.ap_").copyTo(apk, overwrite = true)
        File(TestServer.files, "version.json").writeText("""{"versionCode":2,"url":"${System.getenv("SENCRYPT_SERVER")}/get/app.apk","notes":"x"}""")
        register("upd" + System.nanoTime())
        see("Update")
        ui.onNodeWithText("Update").performClick()
        ui.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://fm.laurel.sencrypt.fileprovider/cache/update.apk", intent.data.toString())

        // Another app's package at the same place is refused.
        File("/usr/share/android-framework-res/framework-res.apk").copyTo(apk, overwrite = true)
        ui.onNodeWithText("Update").performClick()
        see("not a package of this app")
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
