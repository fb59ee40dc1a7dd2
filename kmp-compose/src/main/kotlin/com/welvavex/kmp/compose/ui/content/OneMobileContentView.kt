package com.welvavex.kmp.compose.ui.content

import androidx.compose.runtime.Composable
import org.koin.compose.KoinContext

/**
 * Root content view, hosted within the Koin context.
 */
@Composable
fun OneMobileContentView() {
    // Makes the app's Koin instance available to composables placed inside this block.
    KoinContext {
    }
}
