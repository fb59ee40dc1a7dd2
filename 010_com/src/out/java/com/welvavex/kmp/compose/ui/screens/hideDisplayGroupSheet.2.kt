package com.welvavex.kmp.compose.ui.screens

/**
 * Only clears the flag. Unlike hideDpdDocumentTreeSheet, it waits for no sheet animation.
 */
internal suspend fun hideDisplayGroupSheet(
    updateDisplayGroupSheet: (Boolean) -> Unit
) {
    // Hide the sheet by updating state
    updateDisplayGroupSheet(false)
}
