/*
 * Shows a placeholder filling all the space its parent gives, with a shared image centred above
 * caller-supplied text. Test tags on the column, image and text let UI tests find each part
 * separately.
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Empty-state placeholder: centres an icon above a line of placeholder text.
@Composable
fun EmptyPlaceHolder(placeHolder: String) {
    // fillMaxSize together with centred arrangement and alignment puts the pair in the middle of
    // the available space, not at the top.
    Column(
        modifier = Modifier.fillMaxSize().kmpTestTag("emptyProjects"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription marks the image as decorative, so accessibility services skip
        // it. In dark theme the alpha drops to 0.4 to dim it, while light theme draws it fully
        // opaque.
        Image(
            painter = painterResource(SharedRes.images.empty_placeholder),
            contentDescription = null,
            modifier = Modifier.kmpTestTag("emptyProjectsIcon"),
            alpha = if (isSystemInDarkTheme()) 0.4f else 1f
        )
        // The fixed 300dp width makes long text wrap at that width, with each line centred. The
        // positional argument to copy sets the colour, so body2 is drawn in onSurface.
        Text(
            text = placeHolder,
            modifier = Modifier.width(300.dp)
                .padding(vertical = 8.dp).kmpTestTag("emptyProjectsText"),
            style = ModusTheme.typography.body2.copy(
                ModusTheme.colors.onSurface
            ),
            textAlign = TextAlign.Center
        )
    }
}
