/*
 * Base list entry that pairs a position with a string key.
 */
package com.welvavex.kmp.compose.ui.screens

open class BaseListItem(
    val index: Int,
    val uniqueKey: String
)
