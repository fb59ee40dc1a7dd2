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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun EmptyPlaceHolder(placeHolder: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("emptyProjects"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val painter = painterResource(SharedRes.images.empty_placeholder)

        // Full opacity on a dark system theme would make the illustration stand out too much, so
        // it is dimmed to 0.4; the light theme keeps it at 1.
        val alpha = if (isSystemInDarkTheme()) {
            0.4f
        } else {
            1f
        }
        // A null contentDescription marks the image as decorative, so screen readers skip it and
        // read only the message below.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.kmpTestTag("emptyProjectsIcon"),
            alpha = alpha
        )
        // The fixed 300.dp width makes long messages wrap into centred lines instead of spanning
        // the whole screen.
        Text(
            text = placeHolder,
            modifier = Modifier
                .width(300.dp)
                .padding(vertical = 8.dp)
                .kmpTestTag("emptyProjectsText"),
            textAlign = TextAlign.Center,
            style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface),
        )
    }
}
