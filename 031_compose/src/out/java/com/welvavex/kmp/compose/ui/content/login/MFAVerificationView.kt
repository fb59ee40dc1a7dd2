/*
 * Builds a multi-factor verification screen in which the user types a code and submits it to the
 * caller through handleMfaChange. The typed text and the button's enabled flag live in remembered
 * local state, so they survive recomposition but belong to this composable alone. Submitting the
 * code runs through one of two paths: the keyboard's Done action or the verify button. Each path
 * first clears focus and hides the keyboard, then passes the current text with false. When isError
 * is true, a dismissible error banner is shown above the rest, and closing it passes null with
 * false.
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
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
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * The caller owns the error state. It sets isError and receives every submission or dismissal
 * through handleMfaChange. The first argument is the code, or null on dismissal, and the second is
 * always false here.
 */
@Composable
fun MFAVerificationView(
    isError: Boolean,
    handleMfaChange: (String?, Boolean) -> Unit,
    onDismissClicked: () -> Unit
) {
    // This holds the code exactly as typed. It starts empty each time the composable enters
    // composition.
    var mFAText by remember { mutableStateOf("") }
    // This is kept in step with mFAText by onTextChange, so the verify button is off until at
    // least one character exists.
    var isButtonEnabled by remember { mutableStateOf(false) }
    val placeholder = text(SharedRes.strings.mfaPlaceholder)
    val maxLines = 1
    // Any width class other than Compact (Medium or Expanded) counts as tablet. This choice drives
    // the button layout and the divider further down.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    val mfaTextColor = ModusTheme.colors.onSurface
    val mfaSecondaryTextColor = ModusTheme.colors.modusMfaSecondaryText
    val mfaErrorLabelBorderColor = mfaBorderIndicator
    val mfaErrorLabelTextColor = ModusTheme.colors.onError
    val mfaErrorIndicatorColor = mfaBorderIndicator
    val mfaErrorTextColor = ModusTheme.colors.onError
    val mfaDividerBg = ModusTheme.colors.outlineVariant
    val mfaBg = ModusTheme.colors.surfaceContainerLowest

    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    // The column children are spaced 8dp apart and centred horizontally, except where a child
    // fills the width or sets its own alignment.
    Column(
        modifier = Modifier.fillMaxWidth().background(mfaBg),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The banner's visibility depends only on isError. Its close button does not hide it
        // directly; it reports null to the caller, which must clear isError for the banner to go
        // away.
        if (isError) {
            // IntrinsicSize.Min makes the row exactly as tall as its tallest child. This gives the
            // fillMaxHeight strip below a bounded height to fill.
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .height(IntrinsicSize.Min)
                    .border(
                        width = 2.dp,
                        color = mfaErrorLabelBorderColor,
                        shape = RoundedCornerShape(5.dp)
                    )
                    .background(mfaBg),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // This is a narrow 10dp-wide coloured strip along the banner's left edge,
                // stretched to the row's height, not a horizontal rule.
                HorizontalDivider(
                    color = mfaErrorIndicatorColor,
                    modifier =
                        Modifier
                            .padding(1.dp)
                            .fillMaxHeight()
                            .border(
                                width = 2.dp,
                                color = mfaErrorLabelBorderColor,
                                shape = RoundedCornerShape(3.dp)
                            )
                            .width(10.dp)
                )
                Image(
                    painter = painterResource(SharedRes.images.ic_error_rounded_exclamation),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .align(Alignment.CenterVertically),
                    colorFilter = ColorFilter.tint(mfaErrorTextColor)
                )
                // With weight(1f, fill = false), the message may shrink and wrap in a narrow row.
                // The close icon then keeps its place instead of being pushed off the edge.
                androidx.compose.material.Text(
                    modifier = Modifier.padding(10.dp)
                        .weight(1f, fill = false)
                        .wrapContentSize()
                        .background(mfaBg)
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("mfaInvalid"),
                    text = text(SharedRes.strings.mfaInvalid),
                    color = mfaErrorLabelTextColor,
                    style = ModusTheme.typography.button2
                )
                // This is keyed on handleMfaChange, so a new callback from the caller rebuilds the
                // lambda rather than leaving a stale one in place.
                val onDismissClick = remember(handleMfaChange) { { handleMfaChange(null, false) } }
                IconButton(
                    modifier = Modifier.padding(10.dp)
                        .size(24.dp)
                        .align(Alignment.CenterVertically),
                    onClick = onDismissClick
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = text(SharedRes.strings.close),
                        tint = mfaTextColor
                    )
                }
            }
        }
        Image(
            modifier = Modifier
                .height(80.dp)
                .padding(vertical = 10.dp),
            alignment = Alignment.Center,
            painter = painterResource(SharedRes.images.mfaVerification),
            contentScale = ContentScale.Fit,
            contentDescription = null,
            colorFilter = ColorFilter.tint(mfaImageTint)
        )
        Text(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 12.dp)
                .kmpTestTag("verificationCode"),
            text = text(SharedRes.strings.verificationCode),
            color = mfaTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Start
        )
        // The requester is remembered, so the same instance stays attached to the text field
        // across recompositions.
        val focusRequester = remember { FocusRequester() }
        // This is remembered without keys because it writes only this composable's own state. For
        // example, typing "4" sets the flag true, and deleting back to "" sets it false again.
        val onTextChange = remember { { text: String ->
            mFAText = text
            isButtonEnabled = mFAText.isNotEmpty()
        } }
        // The Done action submits whatever is in the field. It does not consult isButtonEnabled,
        // so it also fires when the text is empty.
        val onKeyboardAction =
            remember(focusManager, softwareKeyboardController, handleMfaChange) { {
                focusManager.clearFocus()
                softwareKeyboardController?.hide()
                handleMfaChange(mFAText, false)
            } }
        // These options ask for a password-style keyboard whose action key shows Done, which
        // routes to onKeyboardAction through keyboardActions.
        val keyboardOptions = remember {
            KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            )
        }
        // This is rebuilt only when onKeyboardAction changes, which in turn follows focusManager,
        // the keyboard controller and handleMfaChange.
        val keyboardActions = remember(onKeyboardAction) { KeyboardActions(onDone = { onKeyboardAction() }) }
        // This is a controlled field: it shows mFAText and reports each edit through onTextChange.
        // Passing isError switches it to the error colours while the banner is up.
        OutlinedTextField(
            value = mFAText,
            onValueChange = onTextChange,
            modifier = Modifier.focusRequester(focusRequester)
                .height(62.dp)
                .padding(horizontal = 12.dp, vertical = 5.dp)
                .fillMaxWidth()
                .kmpTestTag("verificationCodeEditTextField"),
            placeholder = {
                Text(
                    text = placeholder,
                    color = ModusTheme.colors.onSurfaceVariant,
                    style = ModusTheme.typography.body2
                )
            },
            isError = isError,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            maxLines = maxLines,
            colors =
                TextFieldDefaults.textFieldColors(
                    textColor = ModusTheme.colors.onSurface,
                    backgroundColor = ModusTheme.colors.surfaceContainerLowest,
                    cursorColor = ModusTheme.colors.onSurface,
                    focusedIndicatorColor = ModusTheme.colors.primary,
                    unfocusedIndicatorColor = mfaUnfocusedIndicator,
                    errorLabelColor = ModusTheme.colors.error
                )
        )

        // Keyed on Unit, this runs once when the view enters composition. Effects start after the
        // composition is applied, so focusRequester is already attached to the field, and the
        // field gains focus on first display.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        Text(
            modifier = Modifier.padding(12.dp).kmpTestTag("mfaDescription"),
            text = text(SharedRes.strings.mfaDescription),
            color = mfaSecondaryTextColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        // This inner column holds the bottom section. Its children align to the start unless they
        // override it, as the tablet button does.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // On phones, the weighted spacer takes the column's spare height and pushes the
            // divider and button downward. On tablets it is an unsized spacer, so the button
            // follows the content directly.
            Spacer(
                modifier = if (isTablet) {
                    Modifier
                } else {
                    Modifier.weight(1f)
                }
            )
            // The divider above the button is drawn only on phone-width layouts.
            if (!isTablet) {
                HorizontalDivider(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth(),
                    color = mfaDividerBg
                )
            }
            // This does the same work as onKeyboardAction, in the same order: clear focus, hide
            // the keyboard, then send mFAText with false.
            val onMfaVerifyClick = remember(focusManager, softwareKeyboardController, handleMfaChange) {
                {
                    focusManager.clearFocus()
                    softwareKeyboardController?.hide()
                    handleMfaChange(mFAText, false)
                }
            }
            // The third positional argument is passed as null between the modifier and the named
            // arguments. The button is clickable only while isButtonEnabled is true.
            ModusButton(
                text = text(SharedRes.strings.mfaVerify),
                modifier = if (isTablet) {
                    Modifier
                        .wrapContentWidth()
                        .align(Alignment.End)
                        .padding(10.dp)
                        .kmpTestTag("mfaVerify")
                } else {
                    Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                        .kmpTestTag("mfaVerify")
                },
                null,
                enabled = isButtonEnabled,
                onClick = onMfaVerifyClick
            )
        }
    }
}
