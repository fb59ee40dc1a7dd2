/*
 * Draws the snackbar currently held by a SnackbarHostState as one rounded, themed row. The row
 * holds the message and, only when that snackbar has an action label, an underlined clickable
 * label. Callers show a snackbar through hostState, and SnackbarHost hands its SnackbarData to the
 * content lambda. Clicking the label calls the caller's onAction, not snackbarData.performAction.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.permissionDisabledSnackbarBackground

import kotlinx.coroutines.Job

/**
 * modifier is applied to the SnackbarHost, not to the inner Row, so it places the host while the
 * row keeps its own padding and shape.
 */
@Composable
public fun PermissionDisabledSnackbar(
    modifier: Modifier = Modifier,
    hostState: SnackbarHostState,
    onAction: () -> Job,
) {

    SnackbarHost(
        modifier = modifier,
        hostState = hostState,
    ) { snackbarData ->
        Row(
            modifier = Modifier
                .padding(16.dp)
                .height(IntrinsicSize.Min)
                .clip(ModusTheme.shapes.standardButton)
                .background(permissionDisabledSnackbarBackground),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {

            // CenterVertically overrides the Row's Top alignment for this child.
            // height(IntrinsicSize.Min) sizes the row to its tallest child, which leaves room for
            // that centering.
            Text(
                modifier =
                    Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .wrapContentSize()
                        .align(Alignment.CenterVertically),
                text = snackbarData.message,
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onPrimary,
            )

            // With a null action label only the message is drawn, and SpaceBetween leaves it at
            // the start.
            snackbarData.actionLabel?.let { actionLabel ->
                // The returned Job is ignored; the click handler only triggers the action.
                val onActionPress: () -> Unit = remember(onAction) { { onAction() } }
                // The handler is remembered with onAction as the key, so it is rebuilt only when
                // onAction changes.
                Text(
                    text = actionLabel,
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .wrapContentSize()
                        .clickable(onClick = onActionPress)
                        .align(Alignment.CenterVertically),
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onPrimary,
                    textDecoration = TextDecoration.Underline,
                )
            }
        }
    }
}
