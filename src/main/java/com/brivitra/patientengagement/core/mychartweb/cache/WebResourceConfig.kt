package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.utilities.GsonUtil
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.util.Date

/**
 * What is known about a cached resource besides its content; kept on disk as JSON next to it.
 * key names the cache files.
 */
internal class WebResourceConfig(
    val url: String,
    val key: String,
    val cacheType: CacheType,
    val expiration: Date?,
    val mimeType: String?,
    val encoding: String?
) {
    fun toResponse(content: String): WebResourceResponse {
        // A null encoding means UTF-8. The content is encoded back into the charset the answer
        // reported.
        val charset = encoding?.let { Charset.forName(it) } ?: Charsets.UTF_8
        return WebResourceResponse(mimeType, charset.name(), ByteArrayInputStream(content.toByteArray(charset)))
    }

    fun toJson(): String = GsonUtil.getGson().toJson(this)
}
