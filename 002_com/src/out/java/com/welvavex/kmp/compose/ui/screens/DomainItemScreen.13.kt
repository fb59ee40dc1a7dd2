/*
 * Two stateless composables render action choices: a full-width primary button, and a radio-style
 * row that flags unsupported actions with a grey background and a warning badge. Both build a test
 * tag from the label, so two actions with the same label on one screen share a tag. Clicks go
 * straight to the caller's callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.BorderStrokeNormalColor
import com.welvavex.kmp.compose.theme.WarningBadgeBackground
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * A caller-supplied modifier replaces the default padding entirely, and the test tag is appended
 * to whichever modifier is used; label "Save" gives "floating_action_Save".
 */
@Composable
fun SingleAction(
    label: String,
    modifier: Modifier =
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 21.dp),
    showExpandIcon: Boolean = false,
    size: ButtonSize = ButtonSize.DEFAULT,
    onClick: () -> Unit = {},
) {
    ModusButton(
        text = label,
        modifier = modifier.kmpTestTag("floating_action_$label"),
        rightIcon = if (showExpandIcon) SharedRes.images.chevron_right else null,
        buttonSize = size,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.PRIMARY,
        onClick = onClick,
    )
}

/**
 * isSupported defaults to false, so a call that omits it gets the unsupported styling.
 */
@Composable
fun Action(
    label: String,
    isSupported: Boolean = false,
    onClick: () -> Unit = {},
) {
    var modifier = Modifier.fillMaxWidth()
    // The grey background sits on the Box, so it spans behind both the radio button and the badge.
    if (!isSupported) {
        modifier = modifier.then(Modifier.background(BorderStrokeNormalColor))
    }
    Box(modifier = modifier) {
        // The radio is never shown as checked or disabled, so unsupported actions still fire
        // onClick.
        ModusRadioButton(
            modifier = Modifier.fillMaxWidth().kmpTestTag("action_$label"),
            buttonSize = RadioButtonSize.LARGE,
            checked = false,
            text = label,
            disabled = false,
            onClick = onClick,
        )
        if (!isSupported) {
            // Declared after the radio inside the Box, the badge draws on top of it at the right
            // end and can cover a long label.
            Text(
                text = text(SharedRes.strings.unsupported_action),
                modifier =
                    Modifier
                        .background(WarningBadgeBackground, RoundedCornerShape(4.dp))
                        .padding(8.dp)
                        .align(Alignment.CenterEnd),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
