/*
 * Imitates the shop's Storefront GraphQL API for tests: a local MockWebServer answers each request
 * by the operation name at the start of its query, builds replies from the catalogue JSON and
 * records created carts by token. As a JUnit rule it starts both servers around a test and sets
 * storefront.endpoint to point at them.
 */
package online.evrerio.app.stubs

import java.io.File
import java.security.KeyStore
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okio.Buffer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Stand-in for the shop's Storefront GraphQL API, not Shopify's code: an HTTP server on this machine
 * (okhttp's MockWebServer) that answers the operations that StorefrontApi sends from the catalogue
 * in stubs/catalog.json, and creates carts with their own id and checkout URL. As a JUnit rule it
 * runs around a test and points the app at itself through the storefront.endpoint setting. A second,
 * https server serves the update's APK at an update host that stubs/hosts maps to this machine.
 */
/** An update host that AppUpdateInstaller allows; stubs/hosts points it at this machine. */
private const val UPDATE_HOST = "updates.example"

/** The bytes served as the update's APK: the app's own resource package from the build. */
private const val APK_BYTES = "target/app-resources.ap_"

class StorefrontStub(catalogFile: File = File("stubs/catalog.json")) : Dispatcher(), TestRule {
    private val catalog = JSONObject(catalogFile.readText())
    private val products = catalog.getJSONArray("products").objects()
    private val collections = catalog.getJSONArray("collections").objects()
    val server = MockWebServer().also { it.dispatcher = this }

    /** Serves the update's APK over https, with the key in the JVM's trust store (javax.net.ssl settings). */
    private val updates = MockWebServer().also { it.dispatcher = this }

    /** The carts created so far, by checkout token, with the lines they were created with. */
    val carts = mutableMapOf<String, JSONArray>()

    /** While true, every request fails with HTTP 503. */
    @Volatile var failing = false

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12")
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keyStore.load(it, password) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
            updates.useHttps(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.socketFactory, false)
            updates.start()
            server.start()
            System.setProperty("storefront.endpoint", server.url("/api/2025-01/graphql.json").toString())
            try {
                base.evaluate()
            } finally {
                server.shutdown()
                updates.shutdown()
            }
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (failing) return MockResponse().setResponseCode(503)
        val apkFile = catalog.getJSONObject("appUpdate").getString("apkFile")
        if (request.path == "/updates/$apkFile") return MockResponse().setBody(Buffer().write(File(APK_BYTES).readBytes()))
        if (request.getHeader("X-Shopify-Storefront-Access-Token").isNullOrEmpty()) return MockResponse().setResponseCode(401)
        val body = JSONObject(request.body.readUtf8())
        val query = body.getString("query")
        val variables = body.optJSONObject("variables") ?: JSONObject()
        // The operation is chosen by the name after query or mutation in the text, not by parsing
        // the document as a GraphQL server does. Any other name gives the Unknown operation error.
        val data = when (Regex("""^(query|mutation) (\w+)""").find(query)?.groupValues?.get(2)) {
            "Products" -> JSONObject().put("products", nodes(sorted(variables).take(variables.getInt("first")), query))
            "Collections" -> JSONObject().put("collections", JSONObject().put("nodes", JSONArray(collections.take(variables.getInt("first")).map {
                JSONObject().put("id", it.getString("id")).put("title", it.getString("title")).put("handle", it.getString("handle"))
                    .put("image", if (it.isNull("image")) JSONObject.NULL else JSONObject().put("url", it.getString("image")))
            })))
            "CollectionProducts" -> JSONObject().put("collection", collections.firstOrNull {
                it.getString("id") == variables.optString("id") || it.getString("handle") == variables.optString("handle")
            }?.let { collection ->
                val handles = collection.getJSONArray("products").let { a -> List(a.length()) { a.getString(it) } }
                JSONObject().put("products", nodes(handles.mapNotNull { handle -> products.find { it.getString("handle") == handle } }.take(variables.getInt("first")), query))
            } ?: JSONObject.NULL)
            "Product" -> JSONObject().put("product", products.find { it.getString("handle") == variables.getString("handle") }?.let { product(it, query) } ?: JSONObject.NULL)
            "CartCreate" -> JSONObject().put("cartCreate", createCart(variables.getJSONObject("input").getJSONArray("lines")))
            "AppUpdate" -> JSONObject().put("shop", JSONObject().put("metafield", appUpdate()))
            else -> return json(JSONObject().put("errors", JSONArray().put(JSONObject().put("message", "Unknown operation"))))
        }
        return json(JSONObject().put("data", data))
    }

    private fun sorted(variables: JSONObject): List<JSONObject> {
        val list = when (variables.optString("sortKey")) {
            "TITLE" -> products.sortedBy { it.getString("title") }
            "PRICE" -> products.sortedBy { it.getString("price").toDouble() }
            "CREATED_AT" -> products.sortedBy { it.getString("createdAt") }
            else -> products
        }
        return if (variables.optBoolean("reverse")) list.reversed() else list
    }

    private fun createCart(lines: JSONArray): JSONObject {
        val errors = JSONArray()
        for (line in lines.objects()) {
            val id = line.getString("merchandiseId")
            if (products.none { it.optString("variantId") == id }) {
                errors.put(JSONObject().put("field", JSONArray().put("lines")).put("message", "المنتج غير موجود: $id"))
            } else if (line.getInt("quantity") < 1) {
                errors.put(JSONObject().put("field", JSONArray().put("quantity")).put("message", "الكمية غير صالحة"))
            }
        }
        if (errors.length() > 0) return JSONObject().put("cart", JSONObject.NULL).put("userErrors", errors)
        val token = UUID.randomUUID().toString()
        carts[token] = lines
        val cart = JSONObject().put("id", "gid://shopify/Cart/$token").put("checkoutUrl", server.url("/checkouts/cn/$token").toString())
        return JSONObject().put("cart", cart).put("userErrors", errors)
    }

    private fun appUpdate(): Any {
        val update = catalog.optJSONObject("appUpdate") ?: return JSONObject.NULL
        val apkUrl = "https://$UPDATE_HOST:${updates.port}/updates/" + update.getString("apkFile")
        val value = JSONObject(update.toString()).put("apkUrl", apkUrl)
        return JSONObject().put("value", value.toString())
    }

    private fun nodes(list: List<JSONObject>, query: String) = JSONObject().put("nodes", JSONArray(list.map { product(it, query) }))

    /** The product with the fields that the query asks for: its description and first images. */
    private fun product(data: JSONObject, query: String): JSONObject {
        val images = Regex("""images\(first: (\d+)\)""").find(query)!!.groupValues[1].toInt()
        val urls = data.getJSONArray("images").let { a -> List(a.length()) { a.getString(it) } }
        fun money(amount: String) = JSONObject().put("amount", amount).put("currencyCode", catalog.getString("currency"))
        val variants = JSONArray()
        if (!data.isNull("variantId")) {
            variants.put(JSONObject().put("id", data.getString("variantId")).put("compareAtPrice", if (data.isNull("compareAtPrice")) JSONObject.NULL else money(data.getString("compareAtPrice"))))
        }
        // Every product carries the same fields whatever the query selects. The exception is
        // description, which is left out unless the word appears in the query. A GraphQL server
        // returns just the selected fields.
        return JSONObject().put("id", data.getString("id")).put("handle", data.getString("handle")).put("title", data.getString("title"))
            .put("description", if ("description" in query) data.getString("description") else null).put("availableForSale", data.getBoolean("available"))
            .put("featuredImage", urls.firstOrNull()?.let { JSONObject().put("url", it) } ?: JSONObject.NULL)
            .put("images", JSONObject().put("nodes", JSONArray(urls.take(images).map { JSONObject().put("url", it) })))
            .put("priceRange", JSONObject().put("minVariantPrice", money(data.getString("price"))))
            .put("variants", JSONObject().put("nodes", variants))
    }

    private fun json(body: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun JSONArray.objects() = List(length()) { getJSONObject(it) }
}
