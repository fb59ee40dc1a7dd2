/*
 * Holds the map screen's icon composables as values on one object, so callers reuse the same
 * lambda instances rather than building new ones.
 */
package com.welvavex.kmp.compose.ui.screens.map

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Pre-allocated singleton composable lambdas for standalone AddChild map
 * screen icons.
 */
object ComposableSingletonsStandAloneAddChildMapScreen {

    val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Clear, contentDescription = "Close")
    }

    /**
     * The auto-mirrored arrow flips horizontally in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }

    /**
     * Same icon and description as closeIcon, but a separate lambda instance.
     */
    val closeIconAlt: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Clear, contentDescription = "Close")
    }
}
