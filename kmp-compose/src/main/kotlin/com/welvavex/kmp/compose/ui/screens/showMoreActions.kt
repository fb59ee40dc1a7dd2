/*
 * Opens the more-actions sheet by setting its shared visibility state to true.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState

internal fun showMoreActions(
    showMoreActionsSheet: MutableState<Boolean>
) {
    showMoreActionsSheet.value = true
}
