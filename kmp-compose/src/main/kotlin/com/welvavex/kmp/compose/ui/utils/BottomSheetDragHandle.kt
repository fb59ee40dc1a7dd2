/*
 * Builds two bottom-sheet headers, each a Column on the surface color holding a top row and an
 * optional divider. In the top row a Box layers a centered column (the title or the standard drag
 * handle, then an optional selected-count line) under icon-only buttons pinned to the row's edges.
 * The close variant adds a content slot drawn above the title and keeps the row at least 56 dp
 * tall. The back variant always adds a back button at the start. Both take all behavior from
 * parameters and hold no state.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Held as one stored lambda so DragHandleWithTitleAndClose can compare content by identity and
 * avoid drawing a second drag handle when the caller kept the default slot.
 */
private val DefaultDragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }

/**
 * With default arguments and no title, this draws exactly one standard drag handle, and it comes
 * from the content slot.
 */
@Composable
fun DragHandleWithTitleAndClose(
    content: @Composable () -> Unit = DefaultDragHandle,
    title: String? = null,
    selectedCount: Int? = null,
    showClose: Boolean,
    showDivider: Boolean = true,
    onClose: () -> Unit,
    testTag: String? = null,
) {
    Column(
        modifier = Modifier.background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 56 dp minimum keeps the row at least that tall even when the centered column holds
        // only the small drag handle.
        Box(modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp)) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The slot always draws first, so with the default slot and a title the drag
                // handle sits above the title.
                content()
                // Without a title, the standard drag handle is shown instead, unless the default
                // slot has already drawn it.
                if (!title.isNullOrEmpty())
                    ModusText(
                        text = title,
                        style = ModusTheme.typography.h5,
                        modifier = Modifier.kmpTestTag(testTag ?: ""),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Center,
                    )
                else if (content !== DefaultDragHandle) BottomSheetDefaults.DragHandle()

                // A null count maps to -1, so null, zero and negative counts all hide the line;
                // for 3 it formats items_selected with "3" and tags the text "selectedCountText
                // 3".
                if ((selectedCount ?: -1) > 0) {
                    ModusText(
                        text = text(SharedRes.strings.items_selected, selectedCount.toString()),
                        style = ModusTheme.typography.smallText,
                        modifier = Modifier.kmpTestTag("selectedCountText $selectedCount"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Composed after the column, so within the Box it is placed over the row's right edge
            // rather than beside the title.
            if (showClose) {
                ModusButton(
                    text = "",
                    modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("closeButton"),
                    leftIcon = Icons.Filled.Clear,
                    style = ButtonStyle.ICON_ONLY,
                    onClick = onClose,
                )
            }
        }

        // The divider sits below the whole row and spans the outer Column.
        if (showDivider)
            HorizontalDivider(modifier = Modifier.background(ModusTheme.colors.outline))
        else Unit
    }
}

/**
 * This variant has no content slot, and title has no default; a null or empty title still falls
 * back to the drag handle.
 */
@Composable
fun DragHandleWithTitleAndBack(
    title: String?,
    selectedCount: Int? = null,
    showClose: Boolean,
    showDivider: Boolean = true,
    isBackEnabled: Boolean,
    onBack: () -> Unit,
    testTag: String? = null,
    onClose: () -> Unit,
) {
    Column(
        modifier = Modifier.background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Unlike the close variant, this row has no minimum height, so it is as tall as its
        // tallest child.
        Box(modifier = Modifier.fillMaxWidth()) {
            // The back button is composed regardless of isBackEnabled; that flag is only forwarded
            // as the button's enabled state.
            ModusButton(
                text = "",
                modifier = Modifier.align(Alignment.CenterStart).kmpTestTag("backButton"),
                leftIcon = Icons.AutoMirrored.Filled.ArrowBack,
                style = ButtonStyle.ICON_ONLY,
                enabled = isBackEnabled,
                onClick = onBack,
            )
            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Without a title, the standard drag handle is shown instead.
                if (!title.isNullOrEmpty())
                    ModusText(
                        text = title,
                        style = ModusTheme.typography.h5,
                        modifier = Modifier.kmpTestTag(testTag ?: ""),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Center,
                    )
                else BottomSheetDefaults.DragHandle()

                // Same rule as the close variant: only a positive count shows the line.
                if ((selectedCount ?: -1) > 0) {
                    ModusText(
                        text = text(SharedRes.strings.items_selected, selectedCount.toString()),
                        style = ModusTheme.typography.smallText,
                        modifier = Modifier.kmpTestTag("selectedCountText $selectedCount"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            if (showClose) {
                ModusButton(
                    text = "",
                    modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("closeButton"),
                    leftIcon = Icons.Filled.Clear,
                    onClick = onClose,
                    style = ButtonStyle.ICON_ONLY,
                )
            }
        }

        if (showDivider)
            HorizontalDivider(modifier = Modifier.background(ModusTheme.colors.outline))
        else Unit
    }
}
