package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AlertDialogUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

/**
 * Reads get null wherever no value has been provided above in the composition.
 */
private val DomainItemTypeId = compositionLocalOf<String?> { null }

/**
 * Returns the local itself, so callers can both read it and provide a value for it.
 */
fun getDomainItemTypeId() = DomainItemTypeId

@Composable
fun AlertDialog(alertDialogUiState: AlertDialogUiState) {
    val props = GenericDialogProperties(
        headline = alertDialogUiState.title,
        description = alertDialogUiState.message,
        annotateDescription = alertDialogUiState.annotatedMessage,
        confirmText = alertDialogUiState.confirmButtonText,
        dismissText = alertDialogUiState.cancelButtonText,
        confirmButtonStyle = ButtonStyle.PRIMARY,
        dismissButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
        headlineTypeStyle = ModusTheme.typography.h3,
        descriptionTypeStyle = ModusTheme.typography.body1,
        expandLayoutToFillAvailableSpace = true
    )

    GenericDialog(
        inputText = "",
        properties = props,
        onDismissRequest = alertDialogUiState.onCancel,
        primaryAction = remember(alertDialogUiState) {
            { value: String ->
                alertDialogUiState.onAction(value)
            }
        },
        content = {},
    )
}

@Composable
fun AttributeEditorView(
    showAttributesEditorView: Boolean,
    autoScrollToPageWithValidationError: Boolean,
    maxScreenHeight: Dp,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    OnUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    doneButtonText: String? = text(SharedRes.strings.done),
    doneButtonStyle: ButtonStyle? = ButtonStyle.SECONDARY,
    cancelButtonStyle: ButtonStyle? = ButtonStyle.OUTLINE_SECONDARY,
    onDone: () -> Unit,
    onCancel: (() -> Unit)? = {},
    showCancelButton: Boolean = false,
) {
    // The Dp is passed as its bare number truncated to an integer, so 640.7.dp becomes 640.
    VerticalSlideAnimatedVisibility(showAttributesEditorView, maxScreenHeight.value.toInt()) {
        // Arguments are passed by position in an order unlike this function's own parameters, so
        // they must follow AttributeEditorContent's parameter order.
        AttributeEditorContent(
            pagerState,
            selectedDisplayGroupItem,
            scope,
            attributesUiState,
            OnUpdateDisplayGroupEvent,
            autoScrollToPageWithValidationError,
            onUiEvent,
            onFieldValueChanged,
            doneButtonText,
            doneButtonStyle,
            onDone,
            showCancelButton,
            cancelButtonStyle,
            onCancel,
        )
    }
}
