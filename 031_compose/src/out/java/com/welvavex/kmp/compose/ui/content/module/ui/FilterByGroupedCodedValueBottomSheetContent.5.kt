/*
 * Two private composables draw the 60dp header rows of a grouped filter bottom sheet. One serves
 * the main sheet with Reset and Close buttons, and one serves a detail view with Back and Close
 * buttons. Each places three children in a Box, aligned to the start, the center and the end, so
 * the title is centered on the full width whatever the button widths. Neither keeps state: every
 * action comes in as a callback from the caller. Test tags mark each row and each button for UI
 * tests.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

/**
 * Detail view header with Back and Close buttons
 */
@Composable
private fun DetailViewHeader(
    title: String,
    onBack: () -> Unit,
    onClose: () -> Unit
) {
    // Box overlaps its children instead of laying them out in a row, so each child is placed only
    // by its own align modifier. The fixed 60dp height keeps this row the same size as the main
    // sheet header.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("Grouped_Filter_Detail_Header")
    ) {
        // Back button (left)
        IconButton(
            onClick = onBack,
            modifier =
                Modifier
                    .align(Alignment.CenterStart)
                    .kmpTestTag("Grouped_Filter_Detail_Back_Button")
        ) {
            // The AutoMirrored arrow flips in right-to-left layouts, and CenterStart also follows
            // layout direction, so the arrow points toward the start edge. Its description is a
            // fixed string, while the Reset label comes from shared string resources.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }

        // Center title
        ModusText(
            text = title,
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface
        )

        // Close button (right)
        ModusButton(
            text = "",
            onClick = onClose,
            buttonStyle = ButtonStyle.ICON_ONLY,
            leadingIcon = SharedRes.images.close,
            buttonSize = ButtonSize.X_SMALL,
            modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .kmpTestTag("Grouped_Filter_Detail_Close_Button")
        )
    }
}

/**
 * Main sheet header with Reset and Close buttons
 */
@Composable
private fun GroupedFilterSheetHeader(
    sheetTitle: String,
    onReset: () -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // Uses the same three-slot layout as the detail header. Here Reset is text only with a null
    // icon, and its label is resolved from shared resources during composition. Close passes empty
    // text with the ICON_ONLY style.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("Grouped_Filter_Header")
    ) {
        // Reset button (left)
        ModusButton(
            text = SharedRes.strings.reset.text(),
            onClick = onReset,
            buttonStyle = ButtonStyle.TEXT_ONLY,
            leadingIcon = null,
            modifier =
                Modifier
                    .align(Alignment.CenterStart)
                    .kmpTestTag("Grouped_Filter_Reset_Button")
        )

        // Center title
        ModusText(
            text = sheetTitle,
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface
        )

        // Close button (right)
        ModusButton(
            text = "",
            onClick = onHideBottomSheet,
            buttonStyle = ButtonStyle.ICON_ONLY,
            leadingIcon = SharedRes.images.close,
            buttonSize = ButtonSize.X_SMALL,
            modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .kmpTestTag("Grouped_Filter_Close_Button")
        )
    }
}
