/*
 * Serves WebView requests from a two-level cache: a size-bounded in-memory LRU of text content,
 * plus files in the app's private storage. It applies only to URLs that start with a registered
 * prefix and match one of the configured cachable resources. All state lives in one private
 * singleton, driven through the companion's static functions. initialize sets the enabled flag and
 * the matchers, and restores unexpired disk entries. On each request a hit is returned at once; a
 * miss is loaded, stored according to its config's cache type, then read back through the cache.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.content.Context
import android.util.LruCache
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import java.io.File

/**
 * Cache for WebView resources. Returns an in-memory or disk cached response for requests
 * matching a configured URL prefix and a WebCachableResource.
 */
internal class WebViewDeepCache private constructor() {

    companion object {
        const val cacheSizeDivisor = 8
        private val instance = WebViewDeepCache()

        @JvmStatic
        fun initialize(cachableResources: List<WebCachableResource>, maxBytes: Long, enabled: Boolean) {
            setEnabled(enabled)
            instance.cachableResources = cachableResources
            instance.loadDiskConfigs()
            instance.maxCacheBytes = maxBytes
        }

        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            instance.enabled = enabled
        }

        @JvmStatic
        fun getResponse(webRequest: WebResourceRequest?, loadAndCacheLater: Boolean): WebResourceResponse? {
            // While disabled, every request returns null and stored entries are left as they are.
            if (!instance.enabled) {
                return null
            }

            return instance.processRequest(webRequest, loadAndCacheLater)
        }

        @JvmStatic
        fun clearAll() {
            // Configs are dropped along with content, so lookups miss before any disk read; URL
            // prefixes and noCacheUrls are kept.
            instance.resourceConfigs.clear()
            instance.memoryCache.evictAll()
            instance.deleteDiskFiles()
        }

        @JvmStatic
        fun clearMemoryCache() {
            instance.memoryCache.evictAll()
        }

        @JvmStatic
        fun clearDiskFiles() {
            instance.deleteDiskFiles()
        }

        @JvmStatic
        fun removePrivateRamEntries() {
            instance.removePrivateRamConfigs()
        }

        @JvmStatic
        fun addUrlPrefix(urlPrefix: String?) {
            if (urlPrefix == null || urlPrefix.isBlank()) {
                return
            }
            // Only the part before the first /authentication is kept, so
            // abc/app/authentication/login registers abc/app; input without that segment registers
            // nothing.
            val authIndex = urlPrefix.indexOf("/authentication")
            if (authIndex == -1) {
                return
            }
            instance.addPrefix(urlPrefix.substring(0, authIndex))
        }
    }

    private var enabled: Boolean = false
    private val urlPrefixes: MutableList<String> = mutableListOf()
    private var cachableResources: List<WebCachableResource> = emptyList()
    /**
     * Keyed by the full request URL; the config's own key names the memory entry and the
     * .config/.data file pair.
     */
    private val resourceConfigs: MutableMap<String, WebResourceConfig> = mutableMapOf()
    /**
     * Sized in KiB of content (two bytes a char), capped at an eighth of the max heap; e.g. a
     * 256 MiB heap gives 262144 / 8 = 32768 KiB.
     */
    private val memoryCache: LruCache<String?, String?> = object : LruCache<String?, String?>((Runtime.getRuntime().maxMemory() / 1024L).toInt() / cacheSizeDivisor) {
        // Rounds up to whole KiB: 3000 chars are 6000 bytes, and (6000 + 1023) / 1024 = 6; an
        // empty or null value counts as 0.
        override fun sizeOf(key: String?, value: String?): Int = ((value?.length ?: 0) * 2 + 1023) / 1024
    }
    /**
     * Holds exact URLs whose loaded config was NoCache; shouldCache checks it first, so these URLs
     * bypass the cache from then on.
     */
    private val noCacheUrls: MutableList<String> = mutableListOf()
    private var maxCacheBytes: Long = 100000000
    /**
     * Computed once from the folder at construction, then adjusted by each save and deleteFile
     * rather than rescanned.
     */
    private var currentBytes: Long = calculateDiskSize()

    private fun processRequest(webRequest: WebResourceRequest?, loadAndCacheLater: Boolean): WebResourceResponse? {
        if (webRequest == null) {
            return null
        }

        if (shouldCache(webRequest)) {
            val cachedResponse = getCachedResponse(webRequest)
            if (cachedResponse != null) {
                return cachedResponse
            }

            // The current request gets null, so the WebView fetches it itself; the async result
            // only fills the cache for later requests.
            if (loadAndCacheLater) {
                WebResourceLoader.loader.loadAsync(webRequest) { webResource: WebResource? ->
                    if (webResource != null) cacheResource(webResource)
                }
            } else {
                val webResource = WebResourceLoader.loader.load(webRequest)
                if (webResource != null) {
                    cacheResource(webResource)
                    // Reading back through getCachedResponse applies the same type and expiry
                    // rules, so a NoCache or already expired resource still yields null.
                    return getCachedResponse(webRequest)
                }
            }
        }

        return null
    }

    private fun addPrefix(urlPrefix: String) {
        urlPrefixes.add(urlPrefix)
    }

    private fun getCachedResponse(request: WebResourceRequest): WebResourceResponse? {
        // A URL never cached, or dropped by clearAll, misses here before any content is read.
        val config = resourceConfigs[request.url.toString()] ?: return null
        when (config.cacheType) {
            CacheType.NoCache -> return null
            // A PrivateRAMOnly entry with no expiration never expires, whereas a FullCache entry
            // with a null expiration counts as a miss.
            CacheType.PrivateRAMOnly -> {
                if (config.expiration != null && DateUtil.isExpired(config.expiration!!)) {
                    return null
                }
            }
            CacheType.FullCache -> {
                if (config.expiration == null || DateUtil.isExpired(config.expiration!!)) {
                    return null
                }
            }
        }

        // Get from memory, if it's there.
        val memoryContent = memoryCache[config.key]
        // Blank memory content is treated as absent and falls through to the disk copy.
        if (memoryContent != null && memoryContent.isNotBlank()) {
            return config.toResponse(memoryContent)
        }

        // If not there, check disk.
        val dataFile = File(getCacheDirectory(), "${config.key}.data")
        if (dataFile.exists()) {
            val content = dataFile.readText(Charsets.UTF_8)
            if (content.isNotBlank()) {
                // Putting disk content back in memory lets the next hit skip the file read, until
                // the LRU evicts it again.
                memoryCache.put(config.key, content)
                return config.toResponse(content)
            }
        }

        return null
    }

    private fun shouldCache(request: WebResourceRequest): Boolean {
        if (noCacheUrls.contains(request.url.toString())) {
            return false
        }

        var urlMatches = false
        urlPrefixes.forEach {
            // The match ignores case, and any single prefix is enough.
            if (request.url.toString().startsWith(it, true)) {
                urlMatches = true
            }
        }

        if (!urlMatches) {
            return false
        }

        var cacheMatches = false
        // A request needs a prefix match and at least one resource match; with no prefixes added,
        // nothing is cached.
        cachableResources.forEach { cacheResource ->
            if (cacheResource.matchesRequest(request)) {
                cacheMatches = true
            }
        }
        return cacheMatches
    }

    private fun loadDiskConfigs() {
        val cacheDir = getCacheDirectory() ?: return
        cacheDir.listFiles()?.forEach { configFile ->
            if (configFile.name.contains(".config")) {
                val config: WebResourceConfig = GsonUtil.getGson().fromJson(configFile.readText(Charsets.UTF_8), WebResourceConfig::class.java)
                val dataFile = File(cacheDir, "${config.key}.data")
                if (!dataFile.exists()) {
                    deleteFile(configFile)
                } else {
                    val content = dataFile.readText(Charsets.UTF_8)
                    if (config.expiration == null || DateUtil.isExpired(config.expiration!!)) {
                        deleteFile(configFile)
                        deleteFile(dataFile)
                    } else {
                        // Surviving entries are restored under their URL, and their content is
                        // preloaded so hits skip the disk.
                        resourceConfigs[config.url] = config
                        memoryCache.put(config.key, content)
                    }
                }
            }
        }
    }

    private fun deleteFile(file: File) {
        // The size is read before deletion, because afterwards the file reports length 0.
        currentBytes -= file.length()
        file.delete()
    }

    private fun cacheResource(webResource: WebResource) {
        val cacheType = webResource.config.cacheType
        if (cacheType == CacheType.NoCache) {
            // Nothing is stored for NoCache; the URL is only remembered so shouldCache rejects it.
            noCacheUrls.add(webResource.config.url)
            return
        }

        resourceConfigs[webResource.config.url] = webResource.config
        memoryCache.put(webResource.config.key, webResource.content)

        // PrivateRAMOnly stays in memory only and is lost on restart or removePrivateRamEntries;
        // only FullCache goes to disk.
        if (cacheType == CacheType.FullCache) {
            saveToDisk(webResource)
        }
    }

    private fun saveToDisk(webResource: WebResource) {
        val cacheDir = getCacheDirectory() ?: return
        // Estimates the write at two bytes a char: with 99,990,000 bytes used, a 100,000,000 limit
        // and 6,000 chars, the total is 100,002,000, so the save is skipped.
        val pessimisticTotal = currentBytes + webResource.content.length * 2
        if (pessimisticTotal >= maxCacheBytes) {
            return
        }

        val configFile = File(cacheDir, "${webResource.config.key}.config")
        val dataFile = File(cacheDir, "${webResource.config.key}.data")
        // A resource cached again replaces its files, so their old sizes no longer count.
        currentBytes -= configFile.length() + dataFile.length()
        try {
            configFile.writeText(webResource.config.toJson(), Charsets.UTF_8)
            dataFile.writeText(webResource.content, Charsets.UTF_8)
        } catch (_: Exception) {
            return
        }

        // Real file lengths replace the estimate, and if they push the total over the limit the
        // pair is removed again.
        addFileSizes(listOf(configFile, dataFile))
        if (currentBytes > maxCacheBytes) { // Safety belts.
            deleteFile(configFile)
            deleteFile(dataFile)
        }
    }

    private fun addFileSizes(files: List<File>) {
        files.forEach { file -> currentBytes += file.length() }
    }

    private fun calculateDiskSize(): Long {
        val cacheDir = getCacheDirectory() ?: return 0L
        var result: Long = 0
        cacheDir.listFiles()?.forEach { file ->
            result += file.length()
        }
        return result
    }

    private fun removePrivateRamConfigs() {
        val privateRAMEntries = mutableListOf<String>()
        // Keys are collected first and removed in a second pass, because removing from the map
        // while forEach iterates it would throw ConcurrentModificationException.
        resourceConfigs.forEach { (key, value) ->
            if (value.cacheType == CacheType.PrivateRAMOnly) {
                privateRAMEntries.add(key)
            }
        }

        privateRAMEntries.forEach { key ->
            val config = resourceConfigs[key]
            resourceConfigs.remove(key)
            memoryCache.remove(config?.key)
        }
    }

    private fun deleteDiskFiles() {
        val cacheDir = getCacheDirectory() ?: return
        // Deleting through deleteFile brings currentBytes down to match.
        cacheDir.listFiles()?.forEach { file: File -> deleteFile(file) }
    }

    private fun getApplicationContext(): Context? {
        val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return applicationComponentAPI?.getContext()
    }

    private fun getCacheDirectory(): File? {
        // Without an application context, most disk operations return early.
        val context = getApplicationContext() ?: return null
        // Cache lives in the app's private permanent storage, so it survives restarts and is
        // size-tracked across them, and no other app can read it.
        val cacheDir = File(context.filesDir, "WebCache")
        cacheDir.mkdirs()
        return cacheDir
    }
}
