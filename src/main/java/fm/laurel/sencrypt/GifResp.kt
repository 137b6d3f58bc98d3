/*
 * Serializable page of GifItem entries plus a hasNext flag; absent fields decode as an empty list
 * and false.
 */
package fm.laurel.sencrypt

import kotlinx.serialization.Serializable

@Serializable
data class GifResp(
    val items: List<GifItem> = emptyList(),
    val hasNext: Boolean = false
)
