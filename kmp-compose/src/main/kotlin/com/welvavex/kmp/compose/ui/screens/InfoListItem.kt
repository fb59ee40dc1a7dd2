package com.welvavex.kmp.compose.ui.screens

/**
 * Informational message item in the list.
 */
class InfoListItem(
    index: Int,
    uniqueKey: String,
    val message: String,
    ) : BaseListItem(index, uniqueKey)
