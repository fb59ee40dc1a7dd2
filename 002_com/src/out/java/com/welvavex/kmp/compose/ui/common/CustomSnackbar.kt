/*
 * Shows the messages queued in a SnackbarHostState as a styled snackbar in a bottom-centred popup,
 * with a coloured indicator bar, an icon, the message text and a close button. The SnackbarType is
 * resolved once per composition into local colours and an icon, which the snackbar lambda
 * captures. Closing through the button or through the popup's dismiss request first dismisses the
 * snackbar data and then calls onDismiss, so the host state and the caller's state change
 * together.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.customSnackbarBackgroundWarning
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.theme.warningIndicatorColor
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * The caller owns snackbarHostState and puts messages into it; this function only renders them. A
 * null type gives the neutral style from the else branch.
 */
@Composable
fun CustomSnackbar(
    type: SnackbarType? = null,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
) {
    val backgroundColor: Color
    val borderColor: Color
    val indicatorColor: Color
    val messageTextColor: Color
    val iconTintColor: Color
    // Starts with a default because the else branch never assigns an icon. The five colour vals
    // carry no default, so Kotlin's definite-assignment check requires every branch to set each of
    // them.
    var iconImage: ImageResource = SharedRes.images.ic_error_rounded_exclamation

    // A nullable enum subject sends null to the else branch. For example, type = null gives
    // SnackbarDefaults.color as the background, an onSurface border and text, and a White
    // indicator.
    when (type) {
        SnackbarType.ERROR -> {
            iconImage = SharedRes.images.ic_error_rounded_exclamation
            backgroundColor = ModusTheme.colors.modusErrorBackground
            borderColor = errorIndicatorColor
            indicatorColor = errorIndicatorColor
            messageTextColor = ModusTheme.colors.onError
            iconTintColor = ModusTheme.colors.onError
        }

        SnackbarType.WARNING -> {
            iconImage = SharedRes.images.ic_error_rounded_exclamation
            backgroundColor = customSnackbarBackgroundWarning
            borderColor = warningIndicatorColor
                indicatorColor = warningIndicatorColor
            messageTextColor = ModusTheme.colors.onSurface
            iconTintColor = warningIndicatorColor
        }

        SnackbarType.SUCCESS -> {
            iconImage = SharedRes.images.ic_sucess_rounded_checkmark
            backgroundColor = ModusTheme.colors.modusSuccessBackground
            borderColor = ModusTheme.colors.modusSuccessIndicator
            indicatorColor = ModusTheme.colors.modusSuccessIndicator
            messageTextColor = ModusTheme.colors.modusSuccessTint
            iconTintColor = ModusTheme.colors.modusSuccessTint
        }

        // INFO shares the default background and onSurface border with the else branch, but uses
        // its own info colours for the indicator, text and icon.
        SnackbarType.INFO -> {
            iconImage = SharedRes.images.ic_exclamation_filled
            backgroundColor = SnackbarDefaults.color
            borderColor = ModusTheme.colors.onSurface
            indicatorColor = ModusTheme.colors.modusInfoIndicator
            messageTextColor = ModusTheme.colors.modusInfoTint
            iconTintColor = ModusTheme.colors.modusInfoTint
        }

        else -> {
            backgroundColor = SnackbarDefaults.color
            borderColor = ModusTheme.colors.onSurface
            indicatorColor = Color.White
            messageTextColor = ModusTheme.colors.onSurface
            iconTintColor = ModusTheme.colors.onSurface
        }
    }

    // The host calls the snackbar lambda only while a message is current, so nothing below is
    // composed when the queue is empty.
    SnackbarHost(
        modifier = modifier,
        hostState = snackbarHostState,
        snackbar = { data ->
            val onDismissRequest = remember(snackbarHostState, onDismiss) {
                {
                    // Reads currentSnackbarData when the popup requests dismissal rather than
                    // using the captured data. If nothing is showing, the safe call skips the
                    // dismiss, but onDismiss still runs.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    onDismiss()
                }
            }

            Popup(
                alignment = Alignment.BottomCenter,
                onDismissRequest = onDismissRequest
            ) {
                // Padding is applied to the start, end and bottom only, which lifts the card 16dp
                // off the bottom edge of the popup.
                Snackbar(
                    modifier = Modifier.padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 16.dp
                    ),
                    backgroundColor = backgroundColor
                ) {
                    // IntrinsicSize.Min fixes the row height to its tallest child, normally the
                    // padded text. The indicator's fillMaxHeight then matches that height instead
                    // of taking the whole popup.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .border(
                                2.dp,
                                borderColor,
                                RoundedCornerShape(5.dp)
                            )
                            .background(backgroundColor),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f gives this inner row all the width left after the close
                        // button, which keeps the button at the far end.
                        Row(
                            modifier = Modifier.weight(
                                weight = 1f
                            ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Builds a 10dp-wide bar that fills the row height inside 1dp of
                            // padding. The bar has a 2dp border in borderColor and takes its fill
                            // from indicatorColor through the Divider below.
                            val dividerModifier = Modifier
                                .padding(1.dp)
                                .fillMaxHeight()
                                .border(
                                    2.dp,
                                    borderColor,
                                    RoundedCornerShape(3.dp)
                                )
                                .width(10.dp)

                            Divider(
                                modifier = dividerModifier,
                                color = indicatorColor
                            )

                            // A null contentDescription marks the icon as decorative, and the tint
                            // recolours the drawable to match the type.
                            Image(
                                painter = painterResource(iconImage),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 10.dp)
                                    .size(24.dp)
                                    .align(alignment = Alignment.CenterVertically),
                                colorFilter = ColorFilter.tint(iconTintColor)
                            )

                            // With fill = false the text takes only the width it needs, up to the
                            // remaining space, so long messages wrap rather than pushing the
                            // indicator or the close button out.
                            Text(
                                modifier = Modifier
                                    .padding(
                                        start = 10.dp,
                                        top = 10.dp,
                                        bottom = 10.dp
                                    )
                                    .weight(weight = 1f, fill = false)
                                    .wrapContentSize()
                                    .background(backgroundColor)
                                    .align(Alignment.CenterVertically),
                                text = data.message,
                                color = messageTextColor,
                                style = ModusTheme.typography.button2
                            )
                        }

                        // Remembered per message, so each snackbar gets a callback tied to its own
                        // data, and the callback is rebuilt only when the data or onDismiss
                        // changes.
                        val onClick = remember(data, onDismiss) {
                            {
                                data.dismiss()
                                onDismiss()
                            }
                        }

                        IconButton(
                            modifier = Modifier
                                .padding(
                                    end = 12.dp
                                )
                                .size(24.dp),
                            onClick = onClick
                        ) {
                            // The close icon is onSurface for ERROR, WARNING and SUCCESS, and
                            // White for INFO and for a null type. For example, SnackbarType.INFO
                            // makes the condition false and gives White.
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "Close Snackbar",
                                tint = if (type != null && type != SnackbarType.INFO) ModusTheme.colors.onSurface else Color.White
                            )
                        }
                    }
                }
            }
        }
    )
}
