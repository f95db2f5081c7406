package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * How long a fetched resource is kept: not at all, in memory only, or in memory and on disk.
 */
internal enum class CacheType {
    NoCache,
    /**
     * Chosen for Cache-Control private, and never written to disk.
     */
    PrivateRAMOnly,
    FullCache
}
