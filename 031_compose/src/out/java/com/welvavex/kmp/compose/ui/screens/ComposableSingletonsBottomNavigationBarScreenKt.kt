/*
 * Holds a single composable instance, built once and then shared, that draws the bottom navigation
 * bar with no arguments.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.welvavex.kmp.compose.ui.common.BottomNavigationBar

object `ComposableSingletons$BottomNavigationBarScreenKt` {
    internal val `lambda$-1710179592`: (Composer, Int) -> Unit = composableLambdaInstance(-1710179592, false) @Composable {
        BottomNavigationBar()
    } as (Composer, Int) -> Unit
}
