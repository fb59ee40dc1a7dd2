/*
 * Renders a full-width progress panel: a title row with an optional close icon, a linear progress
 * bar with a message beneath it, and an optional text cancel button. The close icon and the cancel
 * button share one handler shape: each sets a remembered cancelled flag and then calls onClose.
 * The component therefore tracks cancellation locally, while the caller decides what closing
 * actually does. A non-null percentComplete draws a determinate bar, and null switches to the
 * indeterminate animation.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * percentComplete is passed through unchanged, with no clamping here. Its default of 0f shows an
 * empty determinate bar, while an explicit null selects the indeterminate bar. When
 * showCancelButton is false, both the close icon and the cancel button are omitted, so onClose has
 * no caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomLinearProgressBar(
    progressTitle: String,
    progressMessage: String,
    percentComplete: Float? = 0f,
    showCancelButton: Boolean = true,
    onClose: () -> Unit = {},
) {
    // remember keeps this flag across recompositions, but it lives only as long as this composable
    // stays in the composition. No code here sets it back to false, so once cancelled, the panel
    // stays in the cancelling state until it is removed.
    var isCancelled by remember { mutableStateOf(false) }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(space = 16.dp, alignment = Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier =
                Modifier
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Title Text
            Text(
                text = progressTitle,
                modifier =
                    Modifier
                        .wrapContentSize()
                        .align(alignment = Alignment.CenterVertically)
                        .padding(start = 8.dp, end = 8.dp),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4,
            )
            // The icon sets the flag before calling onClose, so the cancel button's label and
            // enabled state update on the next recomposition. IconButton is given no enabled
            // argument, so the icon stays tappable after cancellation and calls onClose again on
            // each tap.
            if (showCancelButton) {
                IconButton(
                    onClick = {
                        isCancelled = true
                        onClose()
                    },
                    modifier =
                        Modifier
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 8.dp)
                            .size(24.dp)
                            .align(alignment = Alignment.CenterVertically)
                            .kmpTestTag(testTag = "syncProgressDialogClose"),
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close Sync Progress Dialog",
                        tint = ModusTheme.colors.onSurface,
                    )
                }
            }
        }
        Column(
            modifier =
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // remember(percentComplete) rebuilds the progress lambda only when the value changes.
            // For example, 0.4f fills 40% of the track width. The empty drawStopIndicator draws no
            // end marker, and the negative gapSize is handed to the Material3 indicator as is.
            if (percentComplete != null) {
                LinearProgressIndicator(
                    progress = remember(percentComplete) { { percentComplete } },
                    modifier =
                        Modifier
                            .kmpTestTag(testTag = "linearProgressIndicator")
                            .padding(vertical = 3.dp)
                            .fillMaxWidth()
                            .height(14.dp)
                            .background(color = ModusTheme.colors.modusProgressIndicatorBackground),
                    color = ModusTheme.colors.primary,
                    gapSize = (-10).dp,
                    drawStopIndicator = {},
                )
            } else {
                // Without a progress argument, the indicator animates indefinitely. It reuses the
                // same test tag and styling as the determinate bar, so tests find the bar by the
                // same tag in either mode.
                LinearProgressIndicator(
                    modifier =
                        Modifier
                            .kmpTestTag(testTag = "linearProgressIndicator")
                            .padding(vertical = 3.dp)
                            .fillMaxWidth()
                            .height(14.dp)
                            .background(color = ModusTheme.colors.modusProgressIndicatorBackground),
                    color = ModusTheme.colors.primary,
                )
            }
            // The message sits under the bar in both modes, and its text is not tied to
            // percentComplete.
            Text(
                text = progressMessage,
                modifier =
                    Modifier
                        .wrapContentSize()
                        .align(alignment = Alignment.Start),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.button3,
            )
        }
        // The label comes from shared string resources and switches from the cancel string to the
        // cancelling string once either control has been tapped.
        if (showCancelButton) {
            val cancelButtonLabel =
                if (isCancelled) {
                    text(SharedRes.strings.cancelling)
                } else {
                    text(SharedRes.strings.cancel)
                }
            Box(
                modifier =
                    Modifier
                        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                        .fillMaxWidth(),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // enabled = !isCancelled disables this button after its first tap, so it calls
                // onClose at most once. Only the close icon above can call onClose again after
                // that.
                ModusButton(
                    text = cancelButtonLabel,
                    style = ButtonStyle.TEXT_ONLY,
                    enabled = !isCancelled,
                    onClick = {
                        isCancelled = true
                        onClose()
                    },
                )
            }
        }
    }
}
