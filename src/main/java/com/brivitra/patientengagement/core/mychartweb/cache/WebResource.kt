package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * A fetched resource: how it may be cached, and its text.
 */
internal class WebResource(val config: WebResourceConfig, val content: String)
