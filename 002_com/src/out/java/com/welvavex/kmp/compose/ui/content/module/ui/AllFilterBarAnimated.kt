/*
 * Exposes AllFilterBar as an AnimatedVisibilityScope extension for use inside animated visibility
 * content, passing the view model through unchanged.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

@Composable
internal fun AnimatedVisibilityScope.AllFilterBarAnimated(moduleViewModel: ModuleViewModel) {
    AllFilterBar(moduleViewModel)
}
