/*
 * Supplies three full-screen state views: a dimmed overlay with a spinner, a plain centred spinner
 * for mobile layouts, and a mobile error message with a retry button. None of them holds state;
 * the error view only shows the text it is given and hands taps to its caller.
 */
package com.almefen.flow.ui.foundation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.retry
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.stringResource

/** A dimmed layer over the whole screen with a spinner, shown while the app syncs. */
@Composable
fun LoadingView() {
    // The black layer at 35% alpha fills the whole screen, so content under it still shows
    // through, dimmed.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = AppTheme.extendedColorScheme.primaryVariant)
    }
}

/**
 * The same spinner as LoadingView with no dim layer, centred in whatever space it is given.
 */
@Composable
fun MobileLoadingView() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppTheme.extendedColorScheme.primaryVariant)
    }
}

/**
 * Shows error as given and calls onRetry on each tap; what a retry does is left to the caller.
 */
@Composable
fun MobileErrorView(error: String, onRetry: () -> Unit) {
    // spacedBy with CenterVertically keeps 12 dp between the text and the button and centres the
    // pair vertically.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = error, color = AppTheme.colorScheme.error, textAlign = TextAlign.Center)
        TextButton(onClick = onRetry) { Text(stringResource(Res.string.retry)) }
    }
}
