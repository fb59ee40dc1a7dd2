package com.welvavex.data.repository.util

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * [value] made safe as one navigation route parameter (a path segment or a query value): UTF-8 percent
 * encoding with spaces as `%20`, so `/`, `?`, `&`, `=` and `#` never cut the route.
 */
fun encodeURLParam(value: String): String = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")

/** The text [encodeURLParam] encoded; a lone `%` or `+` stays as it is. */
fun decodeURLParam(value: String): String = try {
    URLDecoder.decode(value.replace("+", "%2B"), Charsets.UTF_8)
} catch (e: IllegalArgumentException) {
    value
}
