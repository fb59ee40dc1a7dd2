/*
 * Holds three fixed composable lambdas: two that draw nothing and one that draws the default Close
 * icon, whose content description is "Back".
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletons {
    internal val emptyLambdaFirst: @Composable () -> Unit = {
        // Empty composable
    }

    /**
     * This is the only lambda here that emits any UI.
     */
    internal val closeIconLambda: @Composable () -> Unit =
        @Composable {
            Icon(imageVector = Icons.Default.Close, contentDescription = "Back")
        }

    internal val emptyLambdaSecond: @Composable () -> Unit = {
        // Empty composable
    }
}
