/*
 * Receiver-style wrappers that delegate to the same-named top-level date functions.
 */
package com.welvavex.data.repository.util

import kotlinx.datetime.Instant

fun Instant.truncateToSeconds(): Instant = truncateToSeconds(this)

fun String.iso8601TimestampToLocalDateTimeString(): String = iso8601TimestampToLocalDateTimeString(this)
