package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

// Header of the settings screen: the user's initials, name and organisation in a row with a spacer.
@Composable
fun SettingsHeader(uiState: State<SettingsUiState>) {
    Row(
        modifier = Modifier
            .widthIn(min = 0.dp, max = 665.dp)
            .kmpTestTag(testTag = "settingsHeader")
            .padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The theme colour is read here, in composable scope, because the drawBehind lambda is not
        // composable and cannot read ModusTheme itself.
        val circleBackground = ModusTheme.colors.onSurfaceVariant
        Text(
            modifier = Modifier
                .padding(12.dp)
                .kmpTestTag(testTag = "userInitialsLabel")
                .drawBehind {
                    // padding comes before drawBehind, so the circle is sized to the text inside
                    // the 12dp inset. It is centred, with a radius of half the smaller side.
                    drawCircle(color = circleBackground)
                },
            text = uiState.value.user.initials,
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.background,
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                modifier = Modifier.kmpTestTag(testTag = "usernameLabel"),
                text = uiState.value.user.username,
                style = ModusTheme.typography.h3,
                color = ModusTheme.colors.onSurface,
            )
            Text(
                modifier = Modifier.kmpTestTag(testTag = "organisationLabel"),
                text = uiState.value.user.organisation,
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
            )
        }
        // As the weighted last child, this takes all leftover width, so the row stretches to its
        // full width, up to 665dp.
        Spacer(modifier = Modifier.weight(1f).background(color = Color.Yellow))
    }
}
