/*
 * Renders a snackbar host for permission-disabled messages: the host state supplies the current
 * snackbar data, and the content lambda lays it out as a padded, rounded row on the theme's
 * snackbar background. The message sits on one side and the optional action label on the other.
 * Tapping the label calls the caller's onAction and does nothing else here.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.permissionDisabledSnackbarBackground
import kotlinx.coroutines.Job

@Composable
/**
 * A custom [SnackbarHost] which displays a Snackbar describing that a permission is disabled.
 * Besides the message it shows the snackbar's action label as an underlined, clickable text.
 *
 * @param modifier A modifier for this composable.
 * @param hostState The state of this component.
 * @param onAction Action to be invoked when the action label is clicked.
 */
public fun PermissionDisabledSnackbar(
    modifier: Modifier = Modifier,
    hostState: SnackbarHostState,
    onAction: () -> Job,
) {
    // The content lambda runs only while hostState holds a current snackbar, and `it` is that
    // snackbar's data.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
    ) {
        // Padding comes before clip and background, which leaves a transparent 16dp margin around
        // the coloured shape. height(IntrinsicSize.Min) makes the row as tall as its tallest
        // child, so both texts can be centred within it.
        val snackbarModifier =
            Modifier
                .padding(16.dp)
                .height(IntrinsicSize.Min)
                .clip(
                    ModusTheme.shapes.standardButton,
                ).background(
                    color = permissionDisabledSnackbarBackground,
                )

        // SpaceBetween pushes the action label to the far end when the row is wider than its
        // content. Each child overrides the Top alignment with CenterVertically.
        Row(
            modifier = snackbarModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                modifier =
                    Modifier
                        .padding(
                            horizontal = 16.dp,
                            vertical = 8.dp,
                        ).wrapContentSize()
                        .align(Alignment.CenterVertically),
                text = it.message,
                color = ModusTheme.colors.onPrimary,
                style = ModusTheme.typography.body,
            )

            // This inner `it` shadows the snackbar data and holds the label string. When
            // actionLabel is null, no label is drawn and onAction cannot be reached.
            it.actionLabel?.let {
                // clickable follows the padding, so only the text itself responds to taps, not its
                // 16dp by 8dp padding. The click handler discards the Job that onAction returns.
                Text(
                    modifier =
                        Modifier
                            .padding(
                                horizontal = 16.dp,
                                vertical = 8.dp,
                            ).wrapContentSize()
                            .clickable(
                                onClick = { onAction() },
                            ).align(Alignment.CenterVertically),
                    text = it,
                    color = ModusTheme.colors.onPrimary,
                    style = ModusTheme.typography.body,
                    textDecoration = TextDecoration.Underline,
                )
            }
        }
    }
}
