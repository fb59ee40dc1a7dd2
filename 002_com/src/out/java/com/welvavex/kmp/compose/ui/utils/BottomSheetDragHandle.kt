package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Renders a drag handle with title and close button.
 *
 * @param content The content of the drag handle.
 * @param title The title of the drag handle.
 * @param selectedCount The selected count.
 * @param showClose Boolean to show or hide close icon button.
 * @param showDivider Boolean to show and hide divider.
 * @param onClose Lambda function invoked when the close button is pressed.
 * @param testTag Test tag applied to the title text.
 */
@Composable
public fun DragHandleWithTitleAndClose(
    content: @Composable () -> Unit = {},
    title: String? = null,
    selectedCount: Int? = null,
    showClose: Boolean,
    showDivider: Boolean = true,
    onClose: () -> Unit,
    testTag: String? = null
) {
    // The surface background covers the header and the divider area alike.
    Column(modifier = Modifier.background(ModusTheme.colors.surface)) {
        // The centered column and the end-aligned close button share this Box. Children declared
        // later are drawn above earlier ones.
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                content()
                // A null or empty title falls back to the standard drag handle, so the header
                // always shows exactly one of the two. Any content() is placed above whichever is
                // chosen.
                if (!title.isNullOrEmpty()) {
                    // A null testTag becomes an empty tag rather than leaving the title untagged.
                    ModusText(
                        text = title,
                        style = ModusTheme.typography.h5,
                        modifier = Modifier.kmpTestTag(testTag ?: ""),
                        color = ModusTheme.colors.onSurface,
                        align = TextAlign.Center
                    )
                }else {
                    BottomSheetDefaults.DragHandle(Modifier)
                }
                // A null count is treated as -1, so the line appears only for a positive count and
                // stays hidden for null, zero or negative values. For a count of 3 the test tag
                // becomes "selectedCountText 3".
                if ((selectedCount ?: -1) > 0)
                    ModusText(
                        text = text(SharedRes.strings.items_selected, selectedCount.toString()),
                        style = ModusTheme.typography.smallText,
                        modifier = Modifier.kmpTestTag("selectedCountText $selectedCount"),
                        color = ModusTheme.colors.onSurface,
                        align = TextAlign.Center
                    )
            }
            if (showClose) {
                // The empty title with ICON_ONLY style shows just the clear icon.
                ModusButton(
                    title = "",
                    icon = Icons.Default.Clear,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .kmpTestTag("closeButton"),
                    buttonStyle = ButtonStyle.ICON_ONLY,
                ) { onClose() }
            }
        }
        // The divider sits below the whole header row, outside the Box.
        if(showDivider) {
            HorizontalDivider(
                Modifier.background(
                    ModusTheme.colors.outline
                )
            )
        }
    }
}

/**
 * Renders a drag handle with title and back button.
 *
 * @param title The title of the drag handle.
 * @param selectedCount The selected count.
 * @param showClose Boolean to show or hide close icon button.
 * @param showDivider Boolean to show and hide divider.
 * @param isBackEnabled Boolean to enable disable back icon button.
 * @param onBack Lambda function invoked when the back button is pressed.
 * @param testTag Test tag applied to the title text.
 * @param onClose Lambda function invoked when the close button is pressed.
 */
@Composable
public fun DragHandleWithTitleAndBack(
    title: String?,
    selectedCount: Int? = null,
    showClose: Boolean,
    showDivider: Boolean = true,
    isBackEnabled: Boolean,
    onBack: () -> Unit,
    testTag: String? = null,
    onClose: () -> Unit,
) {
    Column(modifier = Modifier.background(ModusTheme.colors.surface)) {
        // The back button, the centered column and the close button share this Box. They are drawn
        // in declaration order, so later children appear above earlier ones.
        Box(modifier = Modifier.fillMaxWidth()) {
            // The back button is always shown. isBackEnabled only disables it and never hides it.
            ModusButton(
                title = "",
                icon = Icons.AutoMirrored.Filled.ArrowBack,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .kmpTestTag("backButton"),
                isEnabled = isBackEnabled,
                buttonStyle = ButtonStyle.ICON_ONLY,
            ) { onBack() }
            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null or empty title shows the standard drag handle instead, so exactly one of
                // the two appears.
                if (!title.isNullOrEmpty()) {
                    ModusText(
                        text = title,
                        style = ModusTheme.typography.h5,
                        modifier = Modifier.kmpTestTag(testTag ?: ""),
                        color = ModusTheme.colors.onSurface,
                        align = TextAlign.Center
                    )
                } else {
                    BottomSheetDefaults.DragHandle(Modifier)
                }
                // A null count is treated as -1, so only a positive count shows this line. Zero,
                // negative or null hide it.
                if ((selectedCount ?: -1) > 0) {
                    ModusText(
                        text = text(SharedRes.strings.items_selected, selectedCount.toString()),
                        style = ModusTheme.typography.smallText,
                        modifier = Modifier.kmpTestTag("selectedCountText $selectedCount"),
                        color = ModusTheme.colors.onSurface,
                        align = TextAlign.Center
                    )
                }
            }
            if (showClose) {
                ModusButton(
                    title = "",
                    icon = Icons.Default.Clear,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .kmpTestTag("closeButton"),
                    buttonStyle = ButtonStyle.ICON_ONLY,
                ) { onClose() }
            }
        }
        if(showDivider) {
            HorizontalDivider(
                Modifier.background(
                    ModusTheme.colors.outline
                )
            )
        }
    }
}
