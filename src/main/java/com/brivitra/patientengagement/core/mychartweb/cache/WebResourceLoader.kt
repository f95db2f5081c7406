/*
 * Turns a WebView resource request into an OkHttp call, and turns the reply into a WebResource
 * with its cache settings. One shared loader reuses one client. load blocks the calling thread,
 * while loadAsync calls back on OkHttp's own thread. A network failure and a non-success status
 * both come back as null.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Date
import java.util.UUID

/**
 * Fetches a resource the way the WebView would (its headers and cookies) and decides from the
 * answer's Cache-Control how it may be cached: no-store/no-cache not at all, private in memory
 * only, anything else in full until max-age runs out.
 */
internal class WebResourceLoader {
    companion object {
        val loader = WebResourceLoader()
    }

    private val httpClient = OkHttpClient()

    fun load(request: WebResourceRequest): WebResource? =
        try {
            // use closes the response once toWebResource has read its body.
            httpClient.newCall(toHttpRequest(request)).execute().use { toWebResource(request, it) }
        } catch (e: IOException) {
            null
        }

    fun loadAsync(request: WebResourceRequest, callback: (WebResource?) -> Unit) {
        httpClient.newCall(toHttpRequest(request)).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(null)

            override fun onResponse(call: Call, response: Response) = response.use { callback(toWebResource(request, it)) }
        })
    }

    private fun toHttpRequest(request: WebResourceRequest): Request {
        val url = request.url.toString()
        val builder = Request.Builder().url(url)
        request.requestHeaders?.forEach { (name, value) -> builder.header(name, value) }
        // header() replaces earlier values, so the WebView cookie store's value overrides any
        // Cookie header copied from the request.
        CookieManager.getInstance().getCookie(url)?.let { builder.header("Cookie", it) }
        return builder.build()
    }

    private fun toWebResource(request: WebResourceRequest, response: Response): WebResource? {
        if (!response.isSuccessful) return null
        val url = request.url.toString()
        val cacheControl = response.cacheControl
        val cacheType = when {
            // no-store or no-cache wins over private, so "private, no-cache" gives NoCache.
            cacheControl.noStore || cacheControl.noCache -> CacheType.NoCache
            cacheControl.isPrivate -> CacheType.PrivateRAMOnly
            else -> CacheType.FullCache
        }
        // OkHttp reports -1 when max-age is absent, which gives no expiration; max-age=60 expires
        // 60000 ms from now.
        val expiration = if (cacheControl.maxAgeSeconds >= 0) Date(System.currentTimeMillis() + cacheControl.maxAgeSeconds * 1000L) else null
        val contentType = response.body?.contentType()
        // A name-based UUID of the URL's bytes: the same URL gives the same key on every fetch, so
        // a refetch maps to the same cache files.
        val key = UUID.nameUUIDFromBytes(url.toByteArray()).toString()
        // Parameters such as charset are left out of the MIME type; the charset is kept separately
        // as the encoding.
        val config = WebResourceConfig(url, key, cacheType, expiration, contentType?.let { "${it.type}/${it.subtype}" }, contentType?.charset()?.name())
        // A response with no body becomes empty content.
        return WebResource(config, response.body?.string() ?: "")
    }
}
