package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun SheetHeaderView(
    sheetTitle: String,
    onReset: () -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // Each child sets its own align, so the title stays centred in the 60dp row whatever the
    // widths of the reset and close buttons. contentAlignment only affects children without an
    // align modifier.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("Date Filter SubList Header"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Test tags find these nodes by exact string, so renaming one breaks any lookup that uses
        // the old tag.
        ModusButton(
            text = text(resource = SharedRes.strings.reset),
            modifier = Modifier.align(Alignment.CenterStart).kmpTestTag("Date Filter SubList Reset Button"),
            style = ButtonStyle.TEXT_ONLY,
            onClick = onReset,
        )
        // Text heading
        ModusText(
            text = sheetTitle,
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface,
        )
        // With empty text and ICON_ONLY, the close icon is the button's only visible content.
        ModusButton(
            text = "",
            leadingIcon = SharedRes.images.close,
            modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("Date Filter SubList BottomSheet Close Button"),
            style = ButtonStyle.ICON_ONLY,
            size = ButtonSize.X_SMALL,
            onClick = onHideBottomSheet,
        )
    }
}

@Composable
private fun Divider() {
    // Full width with a fixed 1dp height draws a single hairline between sections.
    HorizontalDivider(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}

@Composable
private fun DoneButton(onClick: () -> Unit) {
    // The button spans the full width minus 16dp on each side.
    ModusButton(
        text = text(resource = SharedRes.strings.done),
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 12.dp,
                    end = 16.dp,
                    bottom = 6.dp,
                ).kmpTestTag("Date Filter Done Button"),
        style = ButtonStyle.PRIMARY,
        onClick = onClick,
    )
}

@Composable
private fun DialogConfirmButton(onClick: () -> Unit) {
    // Confirm and cancel use the same h6 text style, so the paired dialog actions match.
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogConfirmButton"),
    ) {
        ModusText(
            text = text(resource = SharedRes.strings.confirm),
            style = ModusTheme.typography.h6,
        )
    }
}

@Composable
private fun DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogCancelButton"),
    ) {
        ModusText(
            text = text(resource = SharedRes.strings.cancel),
            style = ModusTheme.typography.h6,
        )
    }
}
