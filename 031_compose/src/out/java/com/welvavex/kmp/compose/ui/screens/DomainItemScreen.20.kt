/*
 * Builds the dialog and editor pieces of a domain item screen: a composition local that holds an
 * optional item type id, a dialog that copies an alert state into the shared generic dialog, and
 * an attribute editor panel. The editor slides in and out with a flag, shows display-group tabs
 * above a tabbed attributes view, and both share one pager state. Clicking a tab first reports the
 * group through the caller's callback, then moves the pager to that group's page in the caller's
 * coroutine scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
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
import kotlinx.coroutines.launch

/**
 * Reads give null unless an enclosing CompositionLocalProvider supplies a type id; with
 * compositionLocalOf, readers recompose when the provided value changes.
 */
val DomainItemTypeId = compositionLocalOf<String?> {
    null
}

/**
 * Copies each field of the alert state into the generic dialog's properties; the title and body
 * fonts come from the theme, not from the state.
 */
@Composable
fun AlertDialog(alertDialogUiState: AlertDialogUiState) {
    // The confirm button always calls onConfirm with an empty string, and the back press closes
    // the dialog only when the state is cancellable.
    GenericDialog(
        tag = "",
        dialogProperties = GenericDialogProperties(
            title = alertDialogUiState.title,
            message = alertDialogUiState.message,
            annotatedMessage = alertDialogUiState.annotatedMessage,
            positiveButtonText = alertDialogUiState.confirmButtonText,
            negativeButtonText = alertDialogUiState.cancelButtonText,
            positiveButtonStyle = alertDialogUiState.positiveButtonStyle,
            negativeButtonStyle = alertDialogUiState.negativeButtonStyle,
            titleFontStyle = ModusTheme.typography.h3,
            cellTextFontStyle = ModusTheme.typography.body1,
            usePlatformDefaultWidth = true,
            dismissOnBackPress = alertDialogUiState.isCancellable,
        ),
        onConfirmButtonClick = { alertDialogUiState.onConfirm("") },
        onDismiss = alertDialogUiState.onCancel,
    ) {}
}

@Composable
fun AttributeEditorView(
    showAttributesEditorView: Boolean,
    autoScrollToPageWithValidationError: Boolean,
    maxScreenHeight: Dp,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    OnUpdateDisplayGroupEvent: (displayGroupsDisplayItem: DisplayGroupsDisplayItem) -> Unit,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    onFieldValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    doneButtonText: String? = text(resource = SharedRes.strings.done),
    doneButtonStyle: ButtonStyle? = ButtonStyle.SECONDARY,
    cancelButtonStyle: ButtonStyle? = ButtonStyle.OUTLINE_SECONDARY,
    onDone: () -> Unit,
    onCancel: (() -> Unit)? = {},
    showCancelButton: Boolean = false,
) {
    // The Dp height is passed as a whole number: 640.7.dp becomes 640, since toInt drops the
    // fraction.
    VerticalSlideAnimatedVisibility(
        visible = showAttributesEditorView,
        maxHeight = maxScreenHeight.value.toInt()
    ) {
        // While displayGroupsDisplayItem is null the panel can still be visible but draws nothing
        // inside it.
        attributesUiState.displayGroupsDisplayItem?.let {
            Column(
                modifier = Modifier.pointerInput(Unit) {},
            ) {
                // The tabs and the attributes view get the same pagerState, so picking a tab
                // changes which attribute page is shown.
                attributesUiState.displayGroupsDisplayItem.let {
                    DisplayGroupTabsAndDomainAttributesView(
                        modifier = Modifier.padding(top = 2.dp),
                        pagerState = pagerState,
                        itemDisplayItems = attributesUiState.displayGroupsDisplayItem,
                        selectedDisplayGroupItem = selectedDisplayGroupItem,
                        clickable = true,
                        onClickDisplayGroup = {
                            OnUpdateDisplayGroupEvent(it)
                            scope.launch {
                                // scrollToPage suspends, so it runs in the caller's scope after
                                // the group callback has fired. It jumps to the page without
                                // animation, and the page is the group's position in the list: the
                                // third group goes to page 2.
                                pagerState.scrollToPage(
                                    attributesUiState.displayGroupsDisplayItem.indexOf(it)
                                )
                            }
                        },
                        containerModifier = Modifier.padding(top = 16.dp),
                    )
                }

                // The next button gets the save icon only when the group list is empty; with one
                // or more groups it gets no icon.
                AttributesAndDisplayGroupsTabbedView(
                    modifier = Modifier.fillMaxWidth(),
                    autoScrollToPageWithValidationError = autoScrollToPageWithValidationError,
                    pagerState = pagerState,
                    attributesUiState = attributesUiState,
                    onFieldValueChanged = onFieldValueChanged,
                    onUiEvent = onUiEvent,
                    doneButtonText = doneButtonText,
                    doneButtonStyle = doneButtonStyle,
                    onDone = onDone,
                    showCancelButton = showCancelButton,
                    cancelButtonStyle = cancelButtonStyle,
                    onCancel = onCancel,
                    nextButtonInCircleIcon = if (attributesUiState.displayGroupsDisplayItem.isEmpty()) Res.drawable.ic_save else null
                )
            }
        }
    }
}
