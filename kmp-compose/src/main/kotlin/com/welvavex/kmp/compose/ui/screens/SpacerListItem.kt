package com.welvavex.kmp.compose.ui.screens

/**
 * Blank row at the end of a scrollable page of fields, so the last field clears the workflow
 * action buttons drawn over the bottom of the page.
 */
class SpacerListItem(index: Int, uniqueKey: String) : BaseListItem(index, uniqueKey)
