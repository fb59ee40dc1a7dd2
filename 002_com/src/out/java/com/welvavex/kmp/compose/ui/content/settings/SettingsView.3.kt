/*
 * Renders a settings header row with a circle-backed initials label, then a column holding the
 * username above the organisation, and a trailing weighted spacer. All three texts are read from
 * `uiState.value.user` during composition, so the header recomposes when that state changes. Test
 * tags on the row and each label let UI tests locate them.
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
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

// Header that shows the user's initials, name and organisation.
@Composable
fun SettingsHeader(uiState: State<SettingsUiState>) {
    // Width is capped at 665.dp and padding is left off the bottom edge.
    Row(
        modifier = Modifier
            .widthIn(
                min = 0.dp,
                max = 665.dp)
            .kmpTestTag("settingsHeader")
            .padding(
                start = 14.dp,
                top = 14.dp,
                end = 14.dp,
                bottom = 0.dp,),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Captured outside `drawBehind` so the draw lambda uses a plain colour value.
        val circleBackground = ModusTheme.colors.onSurfaceVariant

        // The initials use the background colour so they contrast with the circle drawn behind
        // them.
        Text(
            modifier = Modifier
                .padding(12.dp)
                .kmpTestTag("userInitialsLabel")
                .drawBehind {
                    // With default arguments the circle is centred in the text's bounds, inside
                    // the 12.dp padding, with radius half the smaller side; e.g. a 40×24 label
                    // gets a radius-12 circle.
                    drawCircle(
                        color = circleBackground,
                    )
                },
            text = uiState.value.user.initials,
            color = ModusTheme.colors.background,
            style = ModusTheme.typography.h5,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier
                    .kmpTestTag("usernameLabel"),
                text = uiState.value.user.username,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )

            Text(
                modifier = Modifier
                    .kmpTestTag("organisationLabel"),
                text = uiState.value.user.organisation,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body,
            )
        }

        // Takes all leftover row width, keeping the initials and name column packed at the start.
        Spacer(Modifier.weight(1f))
    }
}
