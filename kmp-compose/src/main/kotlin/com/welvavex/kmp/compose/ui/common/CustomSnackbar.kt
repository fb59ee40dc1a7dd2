/*
 * Shows a snackbar message in a popup anchored to the bottom centre, styled by the optional
 * severity type. The type is first mapped to one icon and a set of five colours. A SnackbarHost
 * then draws that styling around whatever message its host state currently holds. Tapping outside
 * the popup and pressing the close button both dismiss the snackbar and then call onDismiss, so
 * the caller hears of either kind of dismissal through that one callback.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.HorizontalDivider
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

@Composable
fun CustomSnackbar(
    type: SnackbarType? = null,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
) {
    // This starting icon is kept when type is null, because the else branch below leaves iconImage
    // unchanged.
    var iconImage: ImageResource = SharedRes.images.ic_error_rounded_exclamation
    // Each listed branch does two things: it reassigns iconImage as a side effect and it yields
    // the colours. A null type falls through to else, which gives neutral colours and a white
    // indicator.
    val colors = when (type) {
        SnackbarType.ERROR -> {
            iconImage = SharedRes.images.ic_error_rounded_exclamation
            CustomSnackbarColors(
                backgroundColor = ModusTheme.colors.modusErrorBackground,
                borderColor = errorIndicatorColor,
                indicatorColor = errorIndicatorColor,
                messageTextColor = ModusTheme.colors.onError,
                iconTintColor = ModusTheme.colors.onError
            )
        }

        // WARNING tints the icon with its indicator colour. ERROR tints the icon with onError
        // instead.
        SnackbarType.WARNING -> {
            iconImage = SharedRes.images.ic_error_rounded_exclamation
            CustomSnackbarColors(
                backgroundColor = customSnackbarBackgroundWarning,
                borderColor = warningIndicatorColor,
                indicatorColor = warningIndicatorColor,
                messageTextColor = ModusTheme.colors.onSurface,
                iconTintColor = warningIndicatorColor,
            )
        }

        SnackbarType.SUCCESS -> {
            iconImage = SharedRes.images.ic_sucess_rounded_checkmark
            CustomSnackbarColors(
                backgroundColor = ModusTheme.colors.modusSuccessBackground,
                borderColor = ModusTheme.colors.modusSuccessIndicator,
                indicatorColor = ModusTheme.colors.modusSuccessIndicator,
                messageTextColor = ModusTheme.colors.modusSuccessTint,
                iconTintColor = ModusTheme.colors.modusSuccessTint
            )
        }

        // INFO keeps the default snackbar background and the onSurface border. Only the indicator,
        // the text and the icon take the info palette.
        SnackbarType.INFO -> {
            iconImage = SharedRes.images.ic_exclamation_filled
            CustomSnackbarColors(
                backgroundColor = SnackbarDefaults.color,
                borderColor = ModusTheme.colors.onSurface,
                indicatorColor = ModusTheme.colors.modusInfoIndicator,
                messageTextColor = ModusTheme.colors.modusInfoTint,
                iconTintColor = ModusTheme.colors.modusInfoTint
            )
        }

        else -> CustomSnackbarColors(
            backgroundColor = SnackbarDefaults.color,
            borderColor = ModusTheme.colors.onSurface,
            indicatorColor = Color.White,
            messageTextColor = ModusTheme.colors.onSurface,
            iconTintColor = ModusTheme.colors.onSurface,
        )
    }

    // SnackbarHost runs the content lambda only while its state holds a current snackbar. The data
    // parameter is that snackbar, and data.message supplies the shown text.
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = modifier
    ) { data ->
        val dismiss: () -> Unit = remember(snackbarHostState, onDismiss) {
            {
                // The current data is read when the lambda runs, not captured at composition time.
                // An outside tap therefore dismisses whichever snackbar is showing at that moment.
                // If none is showing, the safe call skips dismiss, but onDismiss still runs.
                snackbarHostState.currentSnackbarData?.dismiss()
                onDismiss()
            }
        }
        // The popup's dismiss request, for example a click outside it, goes to the host-level
        // dismiss lambda above.
        Popup(
            alignment = Alignment.BottomCenter,
            onDismissRequest = dismiss
        ) {
            Snackbar(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                backgroundColor = colors.backgroundColor
            ) {
                // IntrinsicSize.Min fixes the row height to its content, which is mostly the
                // message text. Without it, the indicator bar's fillMaxHeight would have no
                // bounded height to fill.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .border(2.dp, colors.borderColor, RoundedCornerShape(5.dp))
                        .background(colors.backgroundColor),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the icon and message all the width left after the close
                    // button is measured, which keeps the button at the right edge.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The divider is used as a vertical bar 10dp wide that fills the row's
                        // height. Its background is the border colour and its line colour is the
                        // indicator colour.
                        HorizontalDivider(
                            modifier = Modifier
                                .padding(1.dp)
                                .fillMaxHeight()
                                .border(2.dp, colors.borderColor, RoundedCornerShape(3.dp))
                                .background(colors.borderColor)
                                .width(10.dp),
                            color = colors.indicatorColor
                        )

                        Image(
                            painter = painterResource(iconImage),
                            contentDescription = null,
                            modifier = Modifier.padding(start = 10.dp)
                                .size(24.dp)
                                .align(Alignment.CenterVertically),
                            colorFilter = ColorFilter.tint(colors.iconTintColor),
                        )

                        // weight(1f, fill = false) caps the text at the remaining width, so a long
                        // message wraps within it. A short message takes only its own width.
                        Text(
                            modifier = Modifier.padding(
                                start = 10.dp,
                                top = 10.dp,
                                bottom = 10.dp
                            ).weight(1f, fill = false).wrapContentSize()
                                .background(colors.backgroundColor).align(Alignment.CenterVertically),
                            text = data.message,
                            color = colors.messageTextColor,
                            style = ModusTheme.typography.body2
                        )
                    }

                    // Unlike the popup's dismiss lambda, this one dismisses the exact data it was
                    // built for. It is keyed on data, so each new message gets its own lambda.
                    val dismissSnackbar: () -> Unit = remember(data, onDismiss) {
                        {
                            data.dismiss()
                            onDismiss()
                        }
                    }
                    IconButton(onClick = dismissSnackbar,
                        modifier = Modifier.padding(end = 12.dp).size(24.dp)) { // Dismiss button
                        // The close icon is white for INFO and for a null type, and onSurface for
                        // every other type. For example, WARNING gives onSurface and a null type
                        // gives white through the elvis fallback.
                        val iconTint =
                            type?.let {
                                if(type == SnackbarType.INFO)
                                    Color.White
                                else
                                    ModusTheme.colors.onSurface
                            }
                                ?: Color.White
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Close Snackbar",
                            tint = iconTint
                        )
                    }
                }
            }
        }
    }
}
