/*
 * Holds constant route and title strings, and Content, which forwards its arguments and the title
 * to ScreenWrapper around TypeViewIntegerSamplesContent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewIntegerScreen {

    /**
     * As a const val, it is a compile-time constant and can be used where a constant expression is
     * required, such as annotation arguments.
     */
    const val route: String = "/type-view-integer"
    const val title: String = "TypeView Integer"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            TypeViewIntegerSamplesContent()
        }
    }
}
