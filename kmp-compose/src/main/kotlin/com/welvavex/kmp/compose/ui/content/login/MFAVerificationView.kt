/*
 * Renders a multi-factor verification screen: a header with a close button, an optional error
 * banner, an illustration, a single code input field and a verify button. The code typed by the
 * user is held in local state and only leaves this composable through handleMfaChange, which is
 * called from the keyboard Done action, the verify button and the banner's close button. Whether
 * the error banner shows is decided entirely by the caller through isError; nothing here changes
 * it. The width size class switches the layout between a phone style (centred title, dividers,
 * full-width button at the bottom) and a tablet style (no dividers, compact button aligned to the
 * end).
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
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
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
 * MFA Verification View
 *
 * Compose Multiplatform implementation of the MFA verification UI.
 *
 * @param isError Whether an error should be displayed
 * @param handleMfaChange Callback when MFA is verified with the code
 * @param onDismissClicked Callback when the close button is clicked
 */
@Composable
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
fun MFAVerificationView(
    isError: Boolean,
    handleMfaChange: (String?, Boolean) -> Unit,
    onDismissClicked: () -> Unit,
) {
    // Holds the code as typed. It is kept with remember, not rememberSaveable, so it survives
    // recomposition but is reset to empty whenever this view leaves and re-enters composition.
    var mfaText by remember { mutableStateOf("") }
    // Mirrors whether mfaText is non-empty. It is updated only inside onValueChange, so both start
    // out consistent: empty text with the button disabled.
    var isButtonEnabled by remember { mutableStateOf(false) }
    // Resolved during composition and read later inside the placeholder lambda of the text field.
    val placeholder = text(SharedRes.strings.mfaPlaceholder)
    
    // Compact width = mobile, Medium/Expanded = tablet
    val windowSizeClass = calculateWindowSizeClass()
    // This one flag drives five layout branches below: the header spacer, the top divider, the
    // bottom divider, the weight on the bottom spacer and the verify button modifier.
    val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
    
    // Theme colors
    val textColor = ModusTheme.colors.onSurface
    val secondaryTextColor = ModusTheme.colors.modusMfaSecondaryText // description text
    // borderColor and indicatorColor both resolve to mfaBorderIndicator, so the banner outline and
    // its side bar share one colour, and messageTextColor and iconTintColor are both onError.
    val borderColor = mfaBorderIndicator // error border
    val messageTextColor = ModusTheme.colors.onError // error text color
    val indicatorColor = mfaBorderIndicator // error indicator
    val iconTintColor = ModusTheme.colors.onError // error icon tint
    val dividerColor = ModusTheme.colors.outlineVariant
    val backgroundColor = ModusTheme.colors.surfaceContainerLowest // page background
    // The focus manager and keyboard controller are captured here so the Done action and the
    // verify button can drop focus and hide the keyboard before submitting. The keyboard
    // controller can be null, which is why it is called with ?. below.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Outermost container filling the full width
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header row: title and close button
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
                // Left spacer on mobile
                if (!isTablet) {
                    // A zero-size spacer. With SpaceBetween and three children it makes the title
                    // the middle child, so the title sits roughly centred between the start edge
                    // and the close button. On tablets only the title and button remain, so the
                    // title moves to the start.
                    Spacer(modifier = Modifier)
                }

                // Title text
                Text(
                    text = text(SharedRes.strings.mfaTitle),
                    color = textColor,
                    modifier = Modifier.align(Alignment.CenterVertically)
                        .kmpTestTag("mfaTitle"),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W600,
                )

                // Close button
                IconButton(
                    onClick = { onDismissClicked() },
                    modifier = Modifier.size(size = 16.dp)
                ) {
                    // The icon and its IconButton are both set to 16dp, so the glyph fills the
                    // whole button.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = text(SharedRes.strings.close),
                        modifier = Modifier.size(16.dp),
                        tint = textColor
                    )
                }
        }

        // Divider - only show on mobile
        if (!isTablet) {
            // Separates the header from the content on phones only; tablets show no divider here.
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(),
                color = dividerColor
            )
        }

        // The banner is shown only while the caller passes isError = true. The same flag also puts
        // the text field into its error state, so both change together.
        if (isError) {
            // Error row with border container
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .height(IntrinsicSize.Min)
                    .border(
                        width = 2.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(5.dp)
                    )
                    .background(backgroundColor),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
            ){
                    // Vertical error indicator bar
                    HorizontalDivider(modifier = Modifier
                            .padding(1.dp)
                            .fillMaxHeight()
                            .border(
                                width = 2.dp,
                                color = borderColor,
                                shape = RoundedCornerShape(3.dp)
                            )
                            .width(10.dp),
                            color = indicatorColor
                    )

                        // Error icon
                        Image(
                            painter = painterResource(SharedRes.images.ic_error_rounded_exclamation),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .size(24.dp)
                                .align(Alignment.CenterVertically),
                            colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(iconTintColor)
                        )

                        // Error message text
                            androidx.compose.material.Text(
                                text = text(SharedRes.strings.mfaInvalid),
                                color = messageTextColor,
                                modifier = Modifier.padding(10.dp)
                                    .weight(1f, false)
                                    .wrapContentSize()
                                    .background(backgroundColor)
                                    .align(Alignment.CenterVertically)
                                    .kmpTestTag("mfaInvalid"),
                                    style = ModusTheme.typography.button2
                            )
                        
                        // Close button
                        IconButton(
                            onClick = { handleMfaChange(null, false) }, // clear the error
                            modifier = Modifier.padding(10.dp)
                                .size(24.dp)
                                .align(Alignment.CenterVertically)
                        ) {
                            // No size modifier is set here, so the glyph uses the Icon default
                            // inside the 24dp IconButton. Its click calls handleMfaChange(null,
                            // false); the code is null here, unlike the two submit paths, and the
                            // outcome depends on how the caller handles that call.
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = text(SharedRes.strings.close),
                                tint = textColor
                            )
                        }
                    }
            
        }
        // MFA Vector Image
        Image(
        painter = painterResource(SharedRes.images.mfaVerification),
        contentDescription = null,
        modifier = Modifier
            .height(80.dp)
            .padding(vertical = 10.dp),
        alignment = Alignment.Center,
                contentScale = ContentScale.Fit,
                colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(mfaImageTint)
    )
        // "Verification Code" label
        Text(
            text = text(SharedRes.strings.verificationCode),
            modifier = Modifier.fillMaxWidth()
                .padding(start = 12.dp)
                .kmpTestTag("verificationCode"),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Start,
        )
        
        // OutlinedTextField for MFA code, with a focus requester for auto-focus
        val mfaFieldFocusRequester = remember { FocusRequester() }
        
        // Accepts any characters with no length limit. The Password keyboard type only changes the
        // soft keyboard. The verify button is enabled exactly when the text is non-empty. The Done
        // action applies the same check, so Done submits nothing while the text is empty.
        OutlinedTextField(
            value = mfaText,
            onValueChange = {
                mfaText = it
                isButtonEnabled = mfaText.isNotEmpty()
            },
            modifier = Modifier
                .focusRequester(mfaFieldFocusRequester)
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
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    // Clears focus, hides keyboard, calls handleMfaChange when the code is non-empty
                    focusManager.clearFocus()
                    keyboardController?.hide()
                    if (mfaText.isNotEmpty()) {
                        // Sends the current text. All three handleMfaChange calls in this view
                        // pass false as the second argument; the only difference between them is
                        // whether the code argument is the text or null.
                        handleMfaChange(mfaText, false)
                    }
                }
            ),
            maxLines = 1,
            colors = TextFieldDefaults.textFieldColors(
                textColor = ModusTheme.colors.onSurface,
                backgroundColor = ModusTheme.colors.surfaceContainerLowest,
                cursorColor = ModusTheme.colors.onSurface,
                focusedIndicatorColor = ModusTheme.colors.primary,
                unfocusedIndicatorColor = mfaUnfocusedIndicator,
                errorLabelColor = ModusTheme.colors.error
            )
        )
        
        // Request focus once on initial composition
        LaunchedEffect(Unit) {
            // Keyed on Unit, so this runs once when the view enters composition and not on every
            // recomposition. Effects run after the composition is applied, so the focusRequester
            // modifier is already attached when requestFocus is called, and the field receives
            // focus and usually opens the keyboard.
            mfaFieldFocusRequester.requestFocus()
        }

        // Description text
        Text(
            text = text(SharedRes.strings.mfaDescription),
            modifier = Modifier.padding(12.dp)
            .kmpTestTag("mfaDescription"),
            color = secondaryTextColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        
            // Bottom spacer, divider and button column
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // On phones the weighted spacer takes up the leftover height, which pushes the
                // divider and the button to the bottom when the surrounding height is bounded. On
                // tablets it is a plain zero-size spacer, so the button follows directly after the
                // description.
                Spacer(
                    modifier = if (isTablet) Modifier else Modifier.weight(1f)
                )
                
                // Bottom Divider - only show on mobile
                if (!isTablet) {
                    // Marks off the button area from the content above it on phones, matching the
                    // divider under the header.
                    HorizontalDivider(
                        modifier = Modifier
                            .height(1.dp)
                            .fillMaxWidth(),
                        color = dividerColor
                    )
                }
                
                // Verify button, laid out differently for tablet and mobile
                val verifyButtonModifier = if (isTablet) {
                    // On tablets the button is only as wide as its content and is aligned to the
                    // end edge of the column. The test tag is the same in both branches, so tests
                    // find the button by one tag whatever the layout.
                    Modifier
                        .wrapContentWidth()
                        .align(Alignment.End)
                        .padding(10.dp)
                        .kmpTestTag("mfaVerify")
                } else {
                    // On phones the button spans the full width, minus 10dp of padding on each
                    // side.
                    Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                        .kmpTestTag("mfaVerify")
                }
                
                // Unlike the Done action, this click handler does not check the text itself; it
                // relies on enabled being false while mfaText is empty. For example, after typing
                // "1" and then deleting it, isButtonEnabled goes back to false and the button
                // cannot send an empty code.
                ModusButton(
                    text = text(SharedRes.strings.mfaVerify),
                    modifier = verifyButtonModifier,
                    enabled = isButtonEnabled,
                    onClick = {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                        handleMfaChange(mfaText, false)
                    }
                )
            }
    }
}
