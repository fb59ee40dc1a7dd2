package com.almefen.flow.core.domain.utils

import java.net.URI
import java.net.URLDecoder

/**
 * Splits a link such as "com.almefen.flow://payment-success?session_id=cs_1" into its parts.
 */
object UriParser {
    data class UriData(
        val scheme: String,
        val host: String,
        val path: String,
        val queryParams: Map<String, String>,
    )

    /** Gives null for text that is not an absolute URI with a host. */
    fun parse(uri: String): UriData? {
        val parsed = runCatching { URI(uri.trim()) }.getOrNull() ?: return null
        val scheme = parsed.scheme ?: return null
        val host = parsed.host ?: parsed.authority ?: return null
        val query = parsed.rawQuery.orEmpty()
        val params = query.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            decode(key) to decode(value)
        }
        return UriData(scheme, host, parsed.path.orEmpty(), params)
    }

    private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)
}
