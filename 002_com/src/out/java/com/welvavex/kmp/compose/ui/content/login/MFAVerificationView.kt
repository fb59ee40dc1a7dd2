/*
 * Shows a verification-code entry panel and reports the outcome only through callbacks, never by
 * navigating itself. The typed code and the verify button's enabled flag live in local remembered
 * state, while the caller owns the error flag and decides what happens next. Pressing the keyboard
 * Done key or the verify button clears focus, hides the keyboard and passes the current code to
 * handleMfaChange. Closing the error banner passes null instead. The window width class changes
 * the layout: compact windows get a leading spacer, dividers and a full-width button, and wider
 * windows get an end-aligned button.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.mfaBorderIndicator
import com.welvavex.kmp.compose.theme.mfaImageTint
import com.welvavex.kmp.compose.theme.mfaUnfocusedIndicator
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * isError turns on the error banner and the field's error styling. Every call to handleMfaChange
 * here passes false as isVisible, with either the typed code or null. onDismissClicked is reached
 * only from the header's close icon.
 */
@Composable
internal fun MFAVerificationView(
    isError: Boolean,
    handleMfaChange: (String?, isVisible: Boolean) -> Unit,
    onDismissClicked: () -> Unit,
) {
    // Starts empty and is held only while this composable stays in the composition, so re-entering
    // the screen starts with a blank field.
    var mfaValue by remember { mutableStateOf("") }
    // Recomputed only inside onValueChange, so the button stays disabled until the first character
    // is typed and goes back to disabled when the field is cleared.
    var isEnabled by remember { mutableStateOf(false) }
    val mfaHintValue = text(SharedRes.strings.mfaPlaceholder)
    // Any width class other than Compact, that is Medium or Expanded, is treated as a tablet.
    val isTabletView = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    val textColor = ModusTheme.colors.onSurface
    val subTextColor = ModusTheme.colors.modusMfaSecondaryText
    val borderColor = mfaBorderIndicator
    val cancelColor = ModusTheme.colors.onError
    val vertLineColor = mfaBorderIndicator
    val cancelTintColor = ModusTheme.colors.onError
    val separatorColor = ModusTheme.colors.outlineVariant
    val bgColor = ModusTheme.colors.surfaceContainerLowest
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = Modifier.fillMaxWidth().background(bgColor),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With SpaceBetween, this zero-size first child moves the title off the start edge
            // toward the middle. On wider windows only two children remain, so the title sits at
            // the start and the close icon at the end.
            if (!isTabletView) {
                Spacer(modifier = Modifier)
            }
            Text(
                text = text(SharedRes.strings.mfaTitle),
                modifier = Modifier.align(Alignment.CenterVertically).kmpTestTag("mfaTitle"),
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600
            )
            // The button is shrunk to 16dp, the icon's own size, so the header row is not padded
            // out to the default touch-target size.
            IconButton(
                onClick = { onDismissClicked() }, modifier = Modifier.size(16.dp)
            ) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = text(SharedRes.strings.close),
                    modifier = Modifier.size(16.dp),
                    tint = textColor
                )
            }
        }

        if (!isTabletView) {
            Divider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = separatorColor
            )
        }
        // The banner is shown only while the caller passes isError. This composable cannot hide it
        // on its own; it asks the caller through handleMfaChange(null, false).
        if (isError) {
            // IntrinsicSize.Min gives the row a definite height taken from its tallest child.
            // Without it, the accent bar's fillMaxHeight would stretch to whatever maximum height
            // the parent allows.
            Row(
                modifier = Modifier.padding(16.dp).height(IntrinsicSize.Min)
                    .border(2.dp, borderColor, RoundedCornerShape(5.dp)).background(bgColor),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A 10dp-wide Divider is used as a vertical accent bar on the banner's leading
                // edge, sized by the row's intrinsic height.
                Divider(
                    modifier = Modifier.padding(all = 1.dp).fillMaxHeight()
                        .border(2.dp, borderColor, RoundedCornerShape(3.dp)).width(10.dp),
                    color = vertLineColor
                )
                Image(
                    painter = painterResource(SharedRes.images.ic_error_rounded_exclamation),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 10.dp).size(24.dp)
                        .align(Alignment.CenterVertically),
                    colorFilter = ColorFilter.tint(cancelTintColor)
                )
                // weight(1f, false) lets a long message take the leftover width without forcing
                // the row to fill it. This keeps the trailing close button on screen.
                androidx.compose.material.Text(
                    text = text(SharedRes.strings.mfaInvalid),
                    modifier = Modifier.padding(10.dp).weight(1f, false).wrapContentSize()
                        .background(bgColor).align(Alignment.CenterVertically)
                        .kmpTestTag("mfaInvalid"),
                    color = cancelColor,
                    style = ModusTheme.typography.button2
                )
                // Passes null rather than the typed text, which tells the caller that the banner
                // was closed, not that a code was submitted.
                IconButton(
                    onClick = { handleMfaChange(null, false) },
                    modifier = Modifier.padding(10.dp).size(24.dp)
                        .align(Alignment.CenterVertically)
                ) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = text(SharedRes.strings.close),
                        tint = textColor
                    )
                }
            }
        }

        Image(
            painter = painterResource(SharedRes.images.mfaVerification),
            contentDescription = null,
            modifier = Modifier.height(80.dp).padding(vertical = 10.dp),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(mfaImageTint)
        )
        Text(
            text = text(SharedRes.strings.verificationCode),
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp)
                .kmpTestTag("verificationCode"),
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Start
        )
        val prompt = remember { FocusRequester() }
        // onValueChange stores every edit unfiltered, with no trimming, digit check or length
        // limit. The Done key action runs the same steps as the verify button (clear focus, hide
        // the keyboard if a controller exists, send mfaValue), but it does not check isEnabled, so
        // it can send an empty string. keyboardController may be null, hence the safe call.
        OutlinedTextField(value = mfaValue,
            onValueChange = {
                mfaValue = it
                isEnabled = mfaValue.isNotEmpty()
            },
            modifier = Modifier.focusRequester(prompt).height(62.dp)
                .padding(horizontal = 12.dp, vertical = 5.dp).fillMaxWidth()
                .kmpTestTag("verificationCodeEditTextField"),
            placeholder = {
                Text(
                    text = mfaHintValue,
                    color = ModusTheme.colors.onSurfaceVariant,
                    style = ModusTheme.typography.body2
                )
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password, imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                keyboardController?.hide()
                handleMfaChange(mfaValue, false)
            }),
            maxLines = 1,
            isError = isError,
            colors = TextFieldDefaults.textFieldColors(
                textColor = ModusTheme.colors.onSurface,
                backgroundColor = ModusTheme.colors.surfaceContainerLowest,
                cursorColor = ModusTheme.colors.onSurface,
                errorLabelColor = ModusTheme.colors.error,
                focusedIndicatorColor = ModusTheme.colors.primary,
                unfocusedIndicatorColor = mfaUnfocusedIndicator
            )
        )
        // Keyed on Unit, so it runs once when the view enters the composition. Effects run after
        // the composition is applied, so the requester is already attached to the field through
        // focusRequester and requestFocus does not fail for lack of a target.
        LaunchedEffect(Unit) {
            prompt.requestFocus()
        }
        // A plain description line under the field, centred and in the secondary text colour.
        Text(
            text = text(SharedRes.strings.mfaDescription),
            modifier = Modifier.padding(12.dp).kmpTestTag("mfaDescription"),
            color = subTextColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )

        // On compact windows the weighted spacer takes whatever vertical space this column has
        // left, pushing the divider and button to its bottom. On wider windows the spacer gets a
        // plain Modifier, has zero size and adds nothing.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(
                modifier = if (!isTabletView) Modifier.weight(1f)
                else Modifier
            )
            if (!isTabletView) {
                Divider(
                    modifier = Modifier.height(1.dp).fillMaxWidth(),
                    color = separatorColor
                )
            }
            // Enabled only while the field is non-empty. Its click runs the same three steps as
            // the Done key, in the same order.
            ModusButton(
                btnText = text(SharedRes.strings.mfaVerify),
                modifier = if (isTabletView) {
                    // Tablet layout: the button wraps its text and is aligned to the end of the
                    // column.
                    Modifier.wrapContentWidth().align(Alignment.End).padding(10.dp)
                        .kmpTestTag("mfaVerify")
                } else {
                    // Compact layout: the button spans the full width below the divider.
                    Modifier.fillMaxWidth().padding(10.dp).kmpTestTag("mfaVerify")
                },
                null,
                isEnabled = isEnabled,
                clickHandler = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                    handleMfaChange(mfaValue, false)
                })
        }
    }
}
