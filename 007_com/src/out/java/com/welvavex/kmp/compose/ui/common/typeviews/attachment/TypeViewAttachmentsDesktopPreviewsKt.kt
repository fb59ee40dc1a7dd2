/*
 * Defines two desktop previews of TypeViewAttachmentsList: one with a single default-constructed
 * item and one with an empty list. Each preview builds its list inside remember, so the same list
 * instance survives recomposition. Every callback is a no-op, so the previews show layout only and
 * cannot react to user input.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Composable
fun TypeViewAttachmentsPreviewAllItems() {
    DesktopPreviewLayout {
        // The single item uses only constructor defaults. It therefore has an empty value, a null
        // attachment list and canAddAttachments set to true.
        val stateList = remember {
            listOf(
                TypeViewAttachmentDisplayItem(),
            )
        }
        TypeViewAttachmentsList(
            displayList = stateList,

            onClearAll = { },
            onFillButtonClick = { _ -> },
            onTextFieldFocusChange = { _, _ -> },
            onValueChanged = { _, _ -> },
            onDateTimePickerValueChosen = { _, _, _ -> },
            onDateTimeFieldClicked = { _, _, _ -> },
            onRemoveAttachment = { _, _ -> },
            onAddAttachment = { })
    }
}

/**
 * Shows the list with zero items, which exercises the empty case of TypeViewAttachmentsList.
 */
@Composable
fun TypeViewAttachmentsPreviewNoItems() {
    DesktopPreviewLayout {
        // The explicit type argument is needed because an empty listOf() gives the compiler no
        // element type to infer.
        val stateList = remember {
            listOf<TypeViewAttachmentDisplayItem>()
        }
        TypeViewAttachmentsList(
            displayList = stateList,
            onClearAll = { },
            onFillButtonClick = { _ -> },
            onTextFieldFocusChange = { _, _ -> },
            onValueChanged = { _, _ -> },
            onDateTimePickerValueChosen = { _, _, _ -> },
            onDateTimeFieldClicked = { _, _, _ -> },
            onRemoveAttachment = { _, _ -> },
            onAddAttachment = { })
    }
}
