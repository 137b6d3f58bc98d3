/*
 * Gives tests one server process on the port in SENCRYPT_SERVER, with files served from
 * target/server-files, and registered accounts with unique usernames.
 */
package fm.laurel.sencrypt

import java.io.File
import java.net.Socket
import java.net.URI
import uniffi.sencrypt_ffi.MobileAccount
import uniffi.sencrypt_ffi.createAccount

/** Starts the server stand-in at SENCRYPT_SERVER once for the test run, unless one answers there. */
object TestServer {
    const val RELAY = "https://relay.example/sencrypt"
    const val HOST = "https://host.example/sencrypt"
    val files = File("target/server-files").apply { mkdirs() }
    /**
     * Only the port of SENCRYPT_SERVER is used; the process always listens on 127.0.0.1.
     */
    private val port = URI(System.getenv("SENCRYPT_SERVER")).port

    private var process: Process? = null

    /**
     * Up when a TCP connection to that port opens, whatever program answers.
     */
    private fun up() = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

    fun ensure() {
        if (up()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val p = ProcessBuilder(java, "stubs/server/Server.java", "$port", files.path)
            .redirectErrorStream(true).redirectOutput(File("target/server.log")).start()
        process = p
        // The hook destroys the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        // Polls 300 times 100 ms apart, about 30 seconds, before failing.
        repeat(300) { if (up()) return; Thread.sleep(100) }
        error("server stand-in did not start")
    }

    /** Stops the server this run started; the next ensure() starts a new, empty one. */
    fun stop() { process!!.destroy(); process!!.waitFor() }

    /** A registered account with a fresh key file and a unique username. */
    fun account(dir: File, name: String): MobileAccount {
        ensure()
        val a = createAccount(File.createTempFile("acct", ".key", dir).path)
        a.register(RELAY, name + System.nanoTime())
        return a
    }

    fun waitFor(what: String, ok: () -> Boolean) {
        // 150 tries 100 ms apart, about 15 seconds.
        repeat(150) { if (ok()) return; Thread.sleep(100) }
        error("timed out waiting for $what")
    }
}
