/*
 * Immutable product record keeping price and compare-at price as strings; variantId and imageUrl
 * may be null, and imageUrls defaults to empty.
 */
package online.evrerio.app.data

data class ShopifyProduct(
    val id: String,
    val handle: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val price: String,
    val currency: String,
    val variantId: String?,
    val available: Boolean,
    val imageUrls: List<String> = emptyList(),
    val compareAtPrice: String? = null,
)
