/*
 * Builds a full-size centred column holding a shared image above the caller's message text,
 * tagging the column and both children for UI tests.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Empty-state placeholder: an icon and a centred message shown when there are no projects.
@Composable
fun EmptyPlaceHolder(placeHolder: String) {
    // Filling the whole parent and centring both ways places the image and text group in the
    // middle of the available space.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxSize().kmpTestTag("emptyProjects"),
    ) {
        val darkMode = isSystemInDarkTheme()
        // The image is drawn at 40% opacity when the system is in dark theme and fully opaque
        // otherwise.
        val alphaValue = if (darkMode) 0.4f else 1f
        // A null content description marks the image as decorative, so only the text carries
        // meaning.
        Image(
            painter = painterResource(resource = SharedRes.images.empty_placeholder),
            contentDescription = null,
            modifier = Modifier.kmpTestTag("emptyProjectsIcon"),
            alpha = alphaValue,
        )
        // The body2 style is copied with this colour so its other typography settings stay
        // unchanged.
        val textColor = ModusTheme.colors.onSurface
        // The fixed 300dp width makes long messages wrap onto centred lines.
        Text(
            text = placeHolder,
            modifier = Modifier.width(300.dp).padding(vertical = 8.dp).kmpTestTag("emptyProjectsText"),
            style = ModusTheme.typography.body2.copy(textColor),
            textAlign = TextAlign.Center,
        )
    }
}
