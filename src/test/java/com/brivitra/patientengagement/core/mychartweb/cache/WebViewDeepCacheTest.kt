/*
 * Drives WebViewDeepCache against a local HTTP server that serves four scripts, each with its own
 * Cache-Control header, and counts the requests for each path. The first test registers .js as
 * cachable and adds a login prefix. It then checks which scripts are served from memory, from disk
 * or not at all once the server stops. The second test checks which prefixes let caching start.
 * Each test calls initialize before addUrlPrefix, and fetches give null until a matching prefix is
 * added.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class WebViewDeepCacheTest {
    /**
     * Request counts per script name, raised by the server handlers; they show which fetches
     * reached the network.
     */
    private val hits = mutableMapOf<String, Int>()
    /**
     * Port 0 lets the system pick a free port, which base reads back below.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The first test expects full.js to survive on disk and ram.js to survive only in memory.
        // none.js and old.js are never returned.
        mapOf("full.js" to "max-age=600", "ram.js" to "private, max-age=600", "none.js" to "no-store", "old.js" to "max-age=0")
            .forEach { (name, cacheControl) ->
                createContext("/MyChart/$name") { exchange ->
                    hits.merge(name, 1, Int::plus)
                    val body = name.toByteArray()
                    exchange.responseHeaders.add("Cache-Control", cacheControl)
                    exchange.responseHeaders.add("Content-Type", "text/javascript; charset=utf-8")
                    // The body is the script's own name, so each fetched text names the script it
                    // came from.
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
            }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}/MyChart/"

    /**
     * Builds a plain GET subresource request and reads the response body as text; null means
     * getResponse gave no response.
     */
    private fun fetch(name: String): String? = WebViewDeepCache.getResponse(object : WebResourceRequest {
        override fun getUrl() = Uri.parse(base + name)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }, false)?.data?.reader()?.readText()

    @Test
    fun aRegisteredResourceIsServedFromMemoryThenDiskAsItsCacheTypeAndExpiryAllow() {
        WebViewDeepCache.initialize(listOf(WebCachableResource(Regex("\\.js$"))), 100_000_000, true)
        WebViewDeepCache.addUrlPrefix(base + "authentication/login")

        // none.js and old.js give null even while the server is up, although each was requested.
        assertEquals(listOf("full.js", "ram.js", null, null), listOf("full.js", "ram.js", "none.js", "old.js").map(::fetch))
        assertNull(fetch("none.js"))
        // A second fetch of none.js also gives null without a new request, so its count stays at
        // 1.
        assertEquals(1, hits["none.js"])

        // With the server stopped, any answer must come from the cache.
        server.stop(0)
        assertEquals("full.js", fetch("full.js"))
        assertEquals("ram.js", fetch("ram.js"))
        WebViewDeepCache.clearMemoryCache()
        // After the memory layer is cleared, only full.js is still found, on disk.
        assertEquals("full.js", fetch("full.js"))
        assertNull(fetch("ram.js"))
        // the disk copy is in the app's private storage, not on external storage
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(File(context.filesDir, "WebCache").list()!!.isNotEmpty())
        assertFalse(File(context.getExternalFilesDir(null), "WebCache").exists())
        // Each script was requested exactly once across all nine fetches.
        assertEquals(mapOf("full.js" to 1, "ram.js" to 1, "none.js" to 1, "old.js" to 1), hits)
    }

    @Test
    fun onlyALoginTokenUrlWithAnAuthenticationPathGivesThePrefixBeforeIt() {
        WebViewDeepCache.initialize(listOf(WebCachableResource(Regex("\\.js$"))), 100_000_000, true)
        // Neither prefix counts: the first has a token but no authentication path, and the second
        // has that path under /Other/ instead of the base path.
        WebViewDeepCache.addUrlPrefix(base + "home?token=t")
        WebViewDeepCache.addUrlPrefix(base.replace("/MyChart/", "/Other/authentication/home?token=t"))
        assertNull(fetch("full.js"))
        // No request was made, so without a valid prefix the cache does not fetch at all.
        assertNull(hits["full.js"])
        WebViewDeepCache.addUrlPrefix(base + "authentication/home?token=t")
        assertEquals("full.js", fetch("full.js"))
    }
}
