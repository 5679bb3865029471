/*
 * Maps a fetched product to the model the screens use, keeping a display price string and a
 * numeric amount side by side.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyProduct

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

/**
 * A price of "12.50" in "EUR" shows as "12.50 EUR" with a priceAmount of 12.5. A price that cannot
 * be parsed is still shown, but its amount counts as 0.0.
 */
fun ShopifyProduct.toStoreProduct() = StoreProduct(
    id = id,
    handle = handle,
    title = title,
    description = description,
    price = "$price $currency",
    imageUrl = imageUrl,
    imageUrls = imageUrls,
    available = available,
    variantId = variantId,
    priceAmount = price.toDoubleOrNull() ?: 0.0,
    compareAtPrice = compareAtPrice?.let { "$it $currency" },
)
