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
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.warningBadgeBackground
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * An Action in the Settings input or output fields
 * @param label The text to show with Radio Button
 * @param isSupported Determines whether is an action that is supported or not
 * @param onClick Click Listener to allow selecting the action
 */
@Composable
fun Action(label: String, isSupported: Boolean = false, onClick: () -> Unit = {}) {
    // The Box lets the badge overlay the full-width radio row. Unsupported actions get a shaded
    // background, while supported ones add an empty Modifier that leaves the chain unchanged.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!isSupported) Modifier.background(borderStrokeNormalColor) else Modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // The test tag comes from the label, so two actions with the same label share a tag.
        ModusRadioButton(
            modifier = Modifier.fillMaxWidth().kmpTestTag("action_$label"),
            size = RadioButtonSize.LARGE,
            label = label,
            onClick = onClick
        )
        // Drawn after the radio button so it sits on top of it inside the Box, and CenterEnd
        // overrides the Box's TopStart default for this child only.
        if (!isSupported) {
            val noSupportBadgeLabel = text(SharedRes.strings.unsupported_action)
            // Badge at the end of the row marking the action as unsupported
            Text(
                text = noSupportBadgeLabel,
                modifier = Modifier.background(
                    warningBadgeBackground,
                    RoundedCornerShape(4.dp)
                ).padding(8.dp).align(Alignment.CenterEnd),
                fontWeight = FontWeight.W700,
            )
        }
    }
}
