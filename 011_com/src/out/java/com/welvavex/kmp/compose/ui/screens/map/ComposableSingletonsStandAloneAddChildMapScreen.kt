/*
 * Holds ready-made composable icon lambdas, each drawing one Material icon with an accessibility
 * description.
 */
package com.welvavex.kmp.compose.ui.screens.map

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Uses the auto-mirrored arrow, so it flips to point the other way in right-to-left layouts.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

internal val secondaryCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Close")
}

internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Close")
}
