/*
 * Builds the parts of a date-filter bottom sheet: a header with reset, title and close actions, a
 * full-width primary done button, a thin themed divider, and a confirm text button for a dialog.
 * None of these composables holds state. The caller passes the click callbacks and decides what
 * reset, close, done and confirm do. Test tags on the header and buttons let UI tests find them.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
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

// Header row of the date filter sheet: reset on the left, title in the middle, close on the right.
@Composable
private fun SheetHeaderView(
    sheetTitle : String,
    onReset : () -> Unit,
    onHideBottomSheet : () -> Unit
){
    // The box is fixed at 60dp high. Every child sets its own align, so the TopStart content
    // alignment does not move any of them.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .kmpTestTag("Date Filter SubList Header"),
        contentAlignment = Alignment.TopStart
    ) {
        // Reset only forwards the click, so clearing the chosen dates is left to the caller's
        // onReset.
        ModusButton(
            text = text(SharedRes.strings.reset),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .kmpTestTag("Date Filter SubList Reset Button"),
            icon = null,
            style = ButtonStyle.TEXT_ONLY,
            onClick = onReset
        )
        ModusText(
            text = sheetTitle,
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface
        )
        // The text is empty and the style is ICON_ONLY, so only the close image shows.
        ModusButton(
            text = "",
            icon = SharedRes.images.close,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .kmpTestTag("Date Filter SubList BottomSheet Close Button"),
            size = ButtonSize.X_SMALL,
            style = ButtonStyle.ICON_ONLY,
            onClick = onHideBottomSheet
        )
    }
}

/**
 * The button fills the width minus 16dp on each side, with 12dp above and 6dp below.
 */
@Composable
private fun DoneButton(onClick: () -> Unit) {
    ModusButton(
        text = text(SharedRes.strings.done),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 6.dp)
            .kmpTestTag("Date Filter Done Button"),
        style = ButtonStyle.PRIMARY,
        onClick = onClick
    )
}

@Composable
private fun Divider() {
    // A 1dp line across the full width in the theme's outlineVariant colour.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}

@Composable
private fun DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .kmpTestTag("dialogConfirmButton")
    ) {
        // The label is a literal string, not read from SharedRes like the other button labels.
        Text(text = "Confirm")
    }
}
