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
import com.welvavex.kmp.compose.theme.BorderStrokeNormalColor
import com.welvavex.kmp.compose.theme.WarningBadgeBackground
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Radio-style action row; an unsupported action gets a shaded background
// and a warning badge at its end.
@Composable
fun Action(label: String, isSupported: Boolean = false, onClick: () -> Unit = {}) {
    // isSupported defaults to false, so a caller that omits it gets the shaded, unsupported look.
    val modifier = Modifier
        .fillMaxWidth()
        .then(if (!isSupported) Modifier.background(color = BorderStrokeNormalColor) else Modifier)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The test tag is built from the label, so two actions with the same label share a tag.
        // selected is always false, so the button never shows as chosen.
        ModusRadioButton(
            text = label,
            modifier = kmpTestTag(Modifier.fillMaxWidth(), "action_$label"),
            size = RadioButtonSize.LARGE,
            selected = false,
            isError = false,
            onClick = onClick,
        )
        if (!isSupported) {
            // Declared after the radio button, so the badge draws over its end. Padding follows
            // the background, so the padding falls inside the tinted shape.
            Text(
                modifier = Modifier
                    .background(
                        color = WarningBadgeBackground,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(8.dp)
                    .align(Alignment.CenterEnd),
                text = SharedRes.strings.unsupported_action.text(),
                fontWeight = FontWeight.W700,
            )
        }
    }
}
