/*
 * Immutable collection record; imageUrl defaults to null when no image is given.
 */
package online.evrerio.app.data

data class ShopifyCollection(
    val id: String,
    val title: String,
    val handle: String,
    val imageUrl: String? = null,
)
