package fm.laurel.sencrypt

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.net.URL
import kotlinx.serialization.json.Json

/** In-app updates: checks a version file, fetches the APK and hands it to the system installer. */
object Updater {
    private const val VERSION_URL = "https://host.example/get/version.json"
    /**
     * Lets the version file carry fields that VersionInfo does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** The host's URL, or the same path on SENCRYPT_SERVER when that setting is given. */
    fun hostUrl(url: String): String = System.getenv("SENCRYPT_SERVER")?.let { url.replace("https://host.example", it) } ?: url

    fun currentVersionCode(ctx: Context): Long {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // longVersionCode exists only from API 28; earlier versions expose the int versionCode.
        return if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
    }

    /** Returns the newer [VersionInfo] if one is available, else null. Network; call off the main thread. */
    fun check(ctx: Context): VersionInfo? = runCatching {
        val info = json.decodeFromString(VersionInfo.serializer(), URL(hostUrl(VERSION_URL)).readText())
        // Only a strictly higher versionCode with a URL counts; any network or parse error yields
        // null.
        if (info.versionCode > currentVersionCode(ctx) && info.url.isNotEmpty()) info else null
    }.getOrNull()

    /** Download the APK and hand it to the package installer. */
    fun downloadAndInstall(ctx: Context, url: String) {
        val out = File(ctx.cacheDir, "update.apk")
        // Blocking download that overwrites any earlier update.apk.
        URL(url).openStream().use { input -> out.outputStream().use { input.copyTo(it) } }
        if (!isUpdateOf(ctx, out)) {
            out.delete()
            throw IllegalStateException("Downloaded file is not a package of this app")
        }
        // The authority must match the FileProvider declared for this app.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", out)
        ctx.startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK allows starting from a non-Activity context; the grant lets the installer
            // read the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        })
    }

    /** True if [apk] carries this app's package name, so the installer only accepts it with the same signing key. */
    private fun isUpdateOf(ctx: Context, apk: File): Boolean {
        // Null when the file cannot be parsed as a package.
        val pi = ctx.packageManager.getPackageArchiveInfo(apk.path, 0) ?: return false
        return pi.packageName == ctx.packageName
    }
}
