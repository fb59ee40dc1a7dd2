/*
 * Holds one interval choice: integer key, label and length in seconds.
 */
package com.welvavex.kmp.compose.data.model

data class IntervalOption(val key: Int, val label: String, val durationInSeconds: Long)
