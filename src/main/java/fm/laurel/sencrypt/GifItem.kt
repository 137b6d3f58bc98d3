/*
 * Serializable record of preview, full and title strings; every field has a default, so input
 * missing any still decodes.
 */
package fm.laurel.sencrypt

import kotlinx.serialization.Serializable

@Serializable
data class GifItem(
    val preview: String = "",
    val full: String = "",
    val title: String   = ""
)
