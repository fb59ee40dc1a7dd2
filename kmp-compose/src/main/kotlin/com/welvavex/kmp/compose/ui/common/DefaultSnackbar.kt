/*
 * Shows the messages queued in a SnackbarHostState inside a popup at the bottom centre, styled by
 * the SnackbarType from an optional SnackbarDelegate. For each shown snackbar the type is mapped
 * to a text colour, an icon tint, a container colour and an optional leading icon, and all four
 * fall back to defaults when no delegate is given. Dismissal runs through onDismiss, which the
 * popup's dismiss request, the weather close icon and the action button all call.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.snackbarBackgroundAlternativeError
import com.welvavex.kmp.compose.theme.snackbarBackgroundError
import com.welvavex.kmp.compose.theme.snackbarBackgroundInfo
import com.welvavex.kmp.compose.theme.snackbarBackgroundSuccess
import com.welvavex.kmp.compose.theme.snackbarBackgroundWarning
import com.welvavex.kmp.compose.theme.snackbarSuccessGreen
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Renders only what snackbarHostState is showing, so callers must enqueue messages with
 * showSnackbar on that same state; delegate is read again on each recomposition, so changing its
 * type restyles the current message.
 */
@Composable
fun DefaultSnackbar(
    delegate: SnackbarDelegate? = null,
    snackbarHostState: SnackbarHostState,
    onDismiss: () -> Unit
) {
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier.kmpTestTag("DefaultSnackbarHost")
    ) { snackbarData ->
        val snackbarType = delegate?.snackbarType
        // Every enum case is listed, so adding a SnackbarType forces this mapping to be updated; a
        // null delegate gives onPrimary text.
        val textColor = when (snackbarType) {
            SnackbarType.INFO -> ModusTheme.colors.primary
            SnackbarType.WEATHER_INFO,
            SnackbarType.SUCCESS, SnackbarType.SUCCESS_VIEW, SnackbarType.Positive -> ModusTheme.colors.surface
            SnackbarType.ERROR -> Color.Black
            SnackbarType.WARNING -> Color.Black
            SnackbarType.DOCUMENT_SUCCESS,
            SnackbarType.DOCUMENT_ERROR -> ModusTheme.colors.onPrimary
            SnackbarType.DOCUMENT_INFO -> ModusTheme.colors.tertiaryContainer
            null -> ModusTheme.colors.onPrimary
        }
        // Unlike textColor this falls through to black, so for example SUCCESS_VIEW and Positive
        // get surface text but a black icon tint.
        val iconTintColor = when (snackbarType) {
            SnackbarType.SUCCESS,
            SnackbarType.WEATHER_INFO -> ModusTheme.colors.surface
            SnackbarType.INFO -> ModusTheme.colors.primary
            SnackbarType.WARNING -> Color.Black
            SnackbarType.ERROR -> snackbarBackgroundAlternativeError
            else -> Color.Black
        }
        // The remembered lambda keeps one instance while the host state and onDismiss stay the
        // same, so the popup gets a stable callback across recompositions.
        Popup(
            alignment = Alignment.BottomCenter,
            onDismissRequest = remember(snackbarHostState, onDismiss) {
                {
                    // Dismisses the visible message first so the host can move on to the next
                    // queued one, then notifies the caller.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    onDismiss()
                }
            }
        ) {
            // The elvis binds after the whole chain, so a delegate modifier replaces the test tag
            // and the 16 dp padding rather than adding to them.
            Snackbar(
                modifier = delegate?.modifier ?: Modifier
                    .kmpTestTag("DefaultSnackbarMessage")
                    .padding(16.dp),
                action = {
                    if (snackbarType == SnackbarType.WEATHER_INFO) {
                        // Only WEATHER_INFO swaps the action label for a close icon; every other
                        // type uses the label from the snackbar visuals.
                        Box(
                            modifier = Modifier
                                .height(IntrinsicSize.Min)
                                .padding(vertical = 8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Tapping the icon calls only onDismiss; it does not touch
                            // snackbarData, so closing the message is up to that callback.
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = null,
                                modifier = Modifier
                                    .clickable(
                                        onClick = remember(onDismiss) { { onDismiss() } }
                                    )
                                    .padding(6.dp)
                                    .align(Alignment.Center),
                                tint = iconTintColor
                            )
                        }
                    } else {
                        // No button is drawn when the message was shown without an action label;
                        // the test tag includes the label so tests can find a specific button.
                        snackbarData.visuals.actionLabel?.let { actionLabel ->
                            TextButton(
                                onClick = remember(onDismiss) { { onDismiss() } },
                                modifier = Modifier.kmpTestTag("SnackbarActionButton-$actionLabel")
                            ) {
                                // Uses the type-based textColor, so the label matches the message
                                // text.
                                Text(
                                    text = actionLabel,
                                    color = textColor
                                )
                            }
                        }
                    }
                },
                containerColor = when (snackbarType) {
                    // Every enum case is listed again here; a null type uses the Material default
                    // container colour.
                    SnackbarType.WEATHER_INFO -> ModusTheme.colors.primary
                    SnackbarType.INFO -> snackbarBackgroundInfo
                    SnackbarType.SUCCESS, SnackbarType.SUCCESS_VIEW, SnackbarType.Positive -> snackbarBackgroundSuccess
                    SnackbarType.ERROR -> snackbarBackgroundError
                    SnackbarType.WARNING -> snackbarBackgroundWarning
                    SnackbarType.DOCUMENT_SUCCESS -> snackbarSuccessGreen
                    SnackbarType.DOCUMENT_ERROR -> snackbarBackgroundAlternativeError
                    SnackbarType.DOCUMENT_INFO -> ModusTheme.colors.onTertiary
                    null -> SnackbarDefaults.color
                }
            ) {
                // The 10 dp bottom padding applies to the icon and the message together.
                Row(
                    modifier = Modifier.padding(bottom = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon appears only when a delegate exists and asks for it, so the default
                    // call shows text alone.
                    if (delegate?.showIcon == true) {
                        Icon(
                            painter = when (snackbarType) {
                                // INFO, WARNING, WEATHER_INFO and every unlisted type share the
                                // exclamation image, so only SUCCESS and ERROR get a distinct
                                // icon.
                                SnackbarType.INFO -> painterResource(SharedRes.images.ic_exclamation_filled)
                                SnackbarType.SUCCESS -> painterResource(SharedRes.images.ic_check_circle)
                                SnackbarType.WARNING -> painterResource(SharedRes.images.ic_exclamation_filled)
                                SnackbarType.ERROR -> painterResource(SharedRes.images.ic_text_clear)
                                SnackbarType.WEATHER_INFO -> painterResource(SharedRes.images.ic_exclamation_filled)
                                else -> painterResource(SharedRes.images.ic_exclamation_filled)
                            },
                            contentDescription = "DefaultSnackbarIcon",
                            modifier = Modifier.padding(end = 8.dp),
                            tint = iconTintColor
                        )
                    }
                    // The message comes from the host's current data, not from the delegate, which
                    // only controls styling.
                    ModusText(
                        text = snackbarData.visuals.message,
                        color = textColor,
                        modifier = Modifier.kmpTestTag("SnackbarMessageText"),
                        style = ModusTheme.typography.body2
                    )
                }
            }
        }
    }
}
