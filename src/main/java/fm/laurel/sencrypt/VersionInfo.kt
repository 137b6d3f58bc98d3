package fm.laurel.sencrypt

import kotlinx.serialization.Serializable

/** The version file: the newest versionCode and where its package is. */
@Serializable
data class VersionInfo(val versionCode: Long, val url: String)
