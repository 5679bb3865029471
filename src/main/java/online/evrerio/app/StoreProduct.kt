package online.evrerio.app

/**
 * Price comes twice: price as text and priceAmount as a Double.
 */
data class StoreProduct(
    val id: String,
    val handle: String,
    val title: String,
    val description: String,
    val price: String,
    val imageUrl: String?,
    val imageUrls: List<String>,
    val available: Boolean,
    val variantId: String?,
    val priceAmount: Double,
    val compareAtPrice: String?
)
