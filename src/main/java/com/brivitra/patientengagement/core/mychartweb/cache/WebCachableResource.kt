package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceRequest

/**
 * A kind of resource that may be cached: GET requests whose URL matches the pattern.
 */
internal class WebCachableResource(private val urlPattern: Regex) {
    fun matchesRequest(request: WebResourceRequest): Boolean =
        request.method.equals("GET", true) && urlPattern.containsMatchIn(request.url.toString())
}
