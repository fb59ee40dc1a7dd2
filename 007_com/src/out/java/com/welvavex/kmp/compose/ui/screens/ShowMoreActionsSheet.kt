/*
 * Sets the given flag to true, which recomposes any composable reading it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState

internal fun showMoreActionsSheet(showMoreActionsSheet: MutableState<Boolean>) {
    showMoreActionsSheet.value = true
}
