/*
 * Keeps three composable lambdas as fixed properties of one object, so the same instances can be
 * reused: two draw nothing, and one draws the default filled close icon.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Jetpack Compose image markup view - lambdas cache
 */
object ComposableSingletonsImageMarkupViewKt {
    val lambda1111661645: @Composable () -> Unit = { }

    val lambda3120915: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Back")
    }

    val lambda1197812850: @Composable () -> Unit = { }
}
