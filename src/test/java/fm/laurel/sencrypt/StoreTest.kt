/*
 * Checks that Store keeps each account's chat data apart in SharedPreferences: contacts, requests,
 * outgoing, blocked, timers and chats round-trip through a new Store, another account sees none of
 * it, unreadable JSON reads as empty and dropConvo removes a chat.
 */
package fm.laurel.sencrypt

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun keepsChatDataPerAccount() {
        val a = Store(ctx, "acct-a")
        val bob = Contact("b1", "bob", "Bobby")
        a.saveContacts(listOf(bob))
        a.saveRequests(listOf(Contact("c1", "carol")))
        a.saveOutgoing(listOf(Contact("d1", "dave")))
        a.saveBlocked(listOf("e1"))
        a.saveDisappear(mapOf("b1" to 30))
        // 650 messages are saved but only the last 500 are kept, so m1 to m150 are dropped and the
        // chat runs m151 to m650.
        a.saveConvo("b1", (1..650).map { Msg(from = "b1", text = "m$it", fileName = "f.txt", key = byteArrayOf(1, 2)) })

        val again = Store(ctx, "acct-a")
        assertEquals(listOf(bob), again.contacts())
        assertEquals("carol", again.requests().single().username)
        assertEquals("dave", again.outgoing().single().username)
        assertEquals(listOf("e1"), again.blocked())
        assertEquals(mapOf("b1" to 30), again.disappear())
        val convo = again.convo("b1")
        assertEquals(500, convo.size)
        assertEquals(listOf("m151", "m650"), listOf(convo.first().text, convo.last().text))
        assertEquals(listOf<Byte>(1, 2), convo.last().key!!.toList())

        // Another account sees none of it.
        val b = Store(ctx, "acct-b")
        assertEquals(emptyList<Contact>(), b.contacts())
        assertEquals(emptyList<Msg>(), b.convo("b1"))

        // Unreadable JSON reads as empty.
        ctx.getSharedPreferences("sencrypt_acct-a", Context.MODE_PRIVATE).edit()
            .putString("contacts", "{not json").putString("disappear", "[1,").commit()
        // again was made before the bad JSON was written yet reads empty, so contacts() and
        // disappear() read storage on each call rather than a held copy.
        assertEquals(emptyList<Contact>(), again.contacts())
        assertEquals(emptyMap<String, Int>(), again.disappear())

        a.dropConvo("b1")
        assertEquals(emptyList<Msg>(), Store(ctx, "acct-a").convo("b1"))
    }
}
