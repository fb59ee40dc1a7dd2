package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icons of the screen wrapper's app bar.
 */
object ComposeAssets {
    /** The back arrow, mirrored in right-to-left layouts. */
    fun scaffoldBackIcon(): ImageVector = Icons.AutoMirrored.Filled.ArrowBack

    fun scaffoldCloseIcon(): ImageVector = Icons.Filled.Close
}
