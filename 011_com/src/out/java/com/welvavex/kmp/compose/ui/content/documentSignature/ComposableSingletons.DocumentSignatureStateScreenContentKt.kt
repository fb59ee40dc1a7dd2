/*
 * Holds one reusable composable that draws the Material clear icon, labelled for accessibility
 * with the shared close string.
 */
package com.welvavex.kmp.compose.ui.content.documentSignature

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * As a top-level value it is created once, so every caller gets the same lambda instance.
 */
internal val closeIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = text(SharedRes.strings.close)
    )
}
