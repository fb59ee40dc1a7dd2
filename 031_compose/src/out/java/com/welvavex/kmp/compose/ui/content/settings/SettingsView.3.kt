/*
 * Renders the settings header as a row: the user's initials over a filled rounded background, then
 * a column holding username and organisation. All three texts read from the same SettingsUiState
 * snapshot through uiState.value. The background is painted in drawBehind by a private helper that
 * fills the label's bounds and sets the corner radius from the smaller side.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

// Settings header: the user's initials circle beside their name and organisation.
@Composable
internal fun SettingsHeader(uiState: State<SettingsUiState>) {
    // Width is capped at 665dp on wide screens; the bottom padding is zero, so only the top and
    // the sides get 14dp.
    Row(
        modifier = Modifier
            .widthIn(min = 0.dp, max = 665.dp)
            .kmpTestTag("settingsHeader")
            .padding(
                start = 14.dp,
                top = 14.dp,
                end = 14.dp,
                bottom = 0.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Resolved here and captured, because the drawBehind lambda runs later during drawing and
        // is not a composable context.
        val circleBackground = ModusTheme.colors.onSurfaceVariant
        // Padding comes before drawBehind, so the 12dp acts as an outer margin and the background
        // covers only the text's own bounds.
        Text(
            modifier = Modifier
                .padding(12.dp)
                .kmpTestTag("userInitialsLabel")
                .drawBehind {
                    settingsHeaderCircleBackground(
                        circleBackground = circleBackground,
                        drawScope = this,
                    )
                },
            text = uiState.value.user.initials,
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.background,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = uiState.value.user.username,
                modifier = Modifier.kmpTestTag("usernameLabel"),
                style = ModusTheme.typography.h3,
                color = ModusTheme.colors.onSurface,
            )
            Text(
                text = uiState.value.user.organisation,
                modifier = Modifier.kmpTestTag("organisationLabel"),
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
            )
        }
        // Takes the row's leftover width, so the initials and name column stay packed at the
        // start.
        Spacer(modifier = Modifier.weight(1f))
    }
}

private fun settingsHeaderCircleBackground(
    circleBackground: Color,
    drawScope: DrawScope,
) {
    with(drawScope) {
        // For a 40 by 30 label the radius is 30.
        drawRoundRect(
            color = circleBackground,
            topLeft = Offset.Zero,
            size = size,
            cornerRadius = CornerRadius(obtainMaxDimension()),
        )
    }
}

// Corner radius taken from the smaller side, so the shape is a circle or a pill.
private fun DrawScope.obtainMaxDimension() = when {
    size.width > size.height -> size.height
    // A 30 by 30 label gives 30. The else branch is reached only if both comparisons fail, as when
    // a side is NaN.
    size.width <= size.height -> size.width
    else -> Float.POSITIVE_INFINITY
}
