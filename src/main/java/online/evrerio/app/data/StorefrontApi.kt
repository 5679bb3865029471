/*
 * Builds GraphQL query strings and variables for product, collection, cart and app-update requests
 * and posts each one through the private query helper. It then maps the returned data objects into
 * ShopifyProduct, ShopifyCollection, ShopifyCartResult or AppUpdateInfo values. Product lists and
 * single products share the productFields selection and are read back by toProducts and toProduct.
 * A field added to that selection must therefore also be read there, and the reverse also holds.
 */
package online.evrerio.app.data

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * The shop's Storefront GraphQL API. Each call runs on Dispatchers.IO and throws on a failed
 * request, a GraphQL error or a userError.
 */
class StorefrontApi {
    /**
     * ENDPOINT and ACCESS_TOKEN have getters and no backing field, so each read calls
     * System.getProperty again, and a property changed between calls applies to the next request.
     */
    companion object {
        /**
         * Settings: the system properties storefront.endpoint and storefront.token point the app at
         * another shop, such as the stand-in in stubs/.
         */
        val ENDPOINT: String
            get() = System.getProperty("storefront.endpoint", "https://SHOP_ID.myshopify.com/api/2025-01/graphql.json")
        /**
         * query sends this as the X-Shopify-Storefront-Access-Token header on every request.
         */
        val ACCESS_TOKEN: String
            get() = System.getProperty("storefront.token", "YOUR_STOREFRONT_ACCESS_TOKEN")

        /**
         * Lives in the companion object, so every StorefrontApi instance shares this one client
         * and its connection pool.
         */
        private val client = OkHttpClient()

        /** Lists ask for the first image; details add the description and all images. */
        private fun productFields(details: Boolean) = "id handle title availableForSale " +
            (if (details) "description images(first: 20)" else "images(first: 1)") +
            " { nodes { url } } featuredImage { url } priceRange { minVariantPrice { amount currencyCode } } " +
            "variants(first: 1) { nodes { id compareAtPrice { amount } } }"
    }

    /**
     * sortKey is sent as a ProductSortKeys enum variable, so it must name a value of that enum, or
     * the server's error becomes an IOException in query. The list field set leaves description
     * empty and gives at most one image url.
     */
    suspend fun fetchProducts(first: Int, sortKey: String, reverse: Boolean = false): List<ShopifyProduct> =
        query(
            "query Products(\$first: Int!, \$sortKey: ProductSortKeys, \$reverse: Boolean) { products(" +
                "first: \$first, sortKey: \$sortKey, reverse: \$reverse) { nodes { ${productFields(false)} } } }",
            JSONObject().put("first", first).put("sortKey", sortKey).put("reverse", reverse),
        ).getJSONObject("products").toProducts()

    /**
     * A collection without an image gets a null imageUrl through optJSONObject, while a missing
     * id, title or handle makes getString throw JSONException.
     */
    suspend fun fetchCollections(first: Int): List<ShopifyCollection> {
        val nodes = query(
            "query Collections(\$first: Int!) { collections(first: \$first) { nodes { id title handle image { url } } } }",
            JSONObject().put("first", first),
        ).getJSONObject("collections").getJSONArray("nodes")
        // Built by index, so the result keeps the server's node order.
        return List(nodes.length()) { index ->
            val node = nodes.getJSONObject(index)
            ShopifyCollection(
                id = node.getString("id"),
                title = node.getString("title"),
                handle = node.getString("handle"),
                imageUrl = node.optJSONObject("image")?.getString("url"),
            )
        }
    }

    /**
     * Each entry point sets only one of id or handle, so the other variable is absent and reaches
     * the query as null.
     */
    suspend fun fetchCollectionProducts(collectionId: String): List<ShopifyProduct> =
        collectionProducts(JSONObject().put("id", collectionId))

    suspend fun fetchCollectionProductsByHandle(handle: String): List<ShopifyProduct> =
        collectionProducts(JSONObject().put("handle", handle))

    /**
     * Puts first = 100 into the caller's object in place, so a collection with more than 100
     * products is cut at 100. Both callers pass a fresh object.
     */
    private suspend fun collectionProducts(variables: JSONObject): List<ShopifyProduct> {
        // A null collection, meaning no match for the id or handle, becomes an IOException rather
        // than an empty list.
        val collection = query(
            "query CollectionProducts(\$id: ID, \$handle: String, \$first: Int!) { collection(id: \$id, handle: \$handle) " +
                "{ products(first: \$first) { nodes { ${productFields(false)} } } } }",
            variables.put("first", 100),
        ).optJSONObject("collection") ?: throw IOException("القسم غير موجود")
        return collection.getJSONObject("products").toProducts()
    }

    /** The product with all its images, or null when the shop has no product with this handle. */
    suspend fun fetchProduct(handle: String): ShopifyProduct? =
        query(
            "query Product(\$handle: String!) { product(handle: \$handle) { ${productFields(true)} } }",
            JSONObject().put("handle", handle),
        ).optJSONObject("product")?.toProduct()

    suspend fun createCart(lines: List<CartLineInput>): ShopifyCartResult {
        // Each input becomes one {merchandiseId, quantity} entry in list order, and equal
        // merchandise ids stay separate entries.
        val input = JSONArray(lines.map { JSONObject().put("merchandiseId", it.merchandiseId).put("quantity", it.quantity) })
        val result = query(
            "mutation CartCreate(\$input: CartInput!) { cartCreate(input: \$input) " +
                "{ cart { id checkoutUrl } userErrors { field message } } }",
            JSONObject().put("input", JSONObject().put("lines", input)),
        ).getJSONObject("cartCreate")
        // Only the first userError is reported, as the IOException message. An empty userErrors
        // array lets the cart be read.
        result.getJSONArray("userErrors").optJSONObject(0)?.let { throw IOException(it.getString("message")) }
        val cart = result.getJSONObject("cart")
        // CartTest takes the last path segment of checkoutUrl to find the cart the stub recorded.
        return ShopifyCartResult(cart.getString("id"), cart.getString("checkoutUrl"))
    }

    /** The update that the shop offers in its app.android_update metafield (JSON), or null. */
    suspend fun fetchAppUpdate(): AppUpdateInfo? {
        // A shop without this metafield yields a null metafield, and the method returns null
        // instead of throwing.
        val value = query(
            "query AppUpdate { shop { metafield(namespace: \"app\", key: \"android_update\") { value } } }",
            JSONObject(),
        ).getJSONObject("shop").optJSONObject("metafield")?.getString("value") ?: return null
        // A value that is not valid JSON throws JSONException here, which is not an IOException.
        val json = JSONObject(value)
        // versionCode, versionName and apkUrl are required, and releaseNotes falls back to ""
        // through optString. For example, {"versionCode":2,"versionName":"1.1","apkUrl":u} gives
        // AppUpdateInfo(2, "1.1", u, "").
        return AppUpdateInfo(json.getInt("versionCode"), json.getString("versionName"), json.getString("apkUrl"), json.optString("releaseNotes"))
    }

    /**
     * The blocking execute runs inside withContext(Dispatchers.IO), so the suspend callers may
     * start from the main thread.
     */
    private suspend fun query(query: String, variables: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(ENDPOINT)
            .header("X-Shopify-Storefront-Access-Token", ACCESS_TOKEN)
            .post(JSONObject().put("query", query).put("variables", variables).toString().toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response on every path, the throws below included.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("تعذر الاتصال بالمتجر (HTTP ${response.code}).")
            // A null body fails on !! and a non-JSON body throws JSONException, and neither is
            // wrapped in IOException.
            val json = JSONObject(response.body!!.string())
            // Any errors array fails the whole call with the first error's message, even when data
            // is present too, so partial data is never returned.
            json.optJSONArray("errors")?.let { throw IOException(it.getJSONObject(0).getString("message")) }
            // A response with neither data nor errors throws JSONException here.
            json.getJSONObject("data")
        }
    }

    /**
     * Serves both the products connection and collection.products, since both select nodes with
     * productFields(false).
     */
    private fun JSONObject.toProducts(): List<ShopifyProduct> {
        val nodes = getJSONArray("nodes")
        return List(nodes.length()) { nodes.getJSONObject(it).toProduct() }
    }

    private fun JSONObject.toProduct(): ShopifyProduct {
        // Only the first variant is selected. A product without variants gets a null variantId and
        // compareAtPrice.
        val variant = getJSONObject("variants").getJSONArray("nodes").optJSONObject(0)
        // price is the minimum variant price's amount, kept as a string.
        val price = getJSONObject("priceRange").getJSONObject("minVariantPrice")
        // Holds one url in lists and up to 20 in details, while featuredImage is read separately
        // and may be null.
        val images = getJSONObject("images").getJSONArray("nodes")
        return ShopifyProduct(
            id = getString("id"),
            handle = getString("handle"),
            title = getString("title"),
            description = optString("description"),
            imageUrl = optJSONObject("featuredImage")?.getString("url"),
            price = price.getString("amount"),
            currency = price.getString("currencyCode"),
            variantId = variant?.getString("id"),
            available = getBoolean("availableForSale"),
            imageUrls = List(images.length()) { images.getJSONObject(it).getString("url") },
            compareAtPrice = variant?.optJSONObject("compareAtPrice")?.getString("amount"),
        )
    }
}
