/*
 * Draws a static loading screen with no state: a full-size background surface with a centred
 * column of the given logo, a fixed name and a small indeterminate spinner.
 */
package com.almefen.flow.ui.features.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almefen.flow.ui.foundation.theme.AppTheme

/** Shown while the root decides where to start: the logo, the name and a spinner. */
@Composable
fun SplashScreen(logo: Painter) {
    Surface(modifier = Modifier.fillMaxSize(), color = AppTheme.colorScheme.background) {
        // spacedBy with CenterVertically centres the group vertically with 12 dp gaps, and
        // CenterHorizontally centres each child across.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The logo painter is tinted with onSurface, so the theme colour replaces the
            // painter's own colours.
            Icon(logo, contentDescription = "Logo", modifier = Modifier.size(56.dp), tint = AppTheme.colorScheme.onSurface)
            Text(text = "oravo", color = AppTheme.colorScheme.onSurface, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
            // No progress value is passed, so the spinner is indeterminate; the screen has no exit
            // of its own.
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }
}
