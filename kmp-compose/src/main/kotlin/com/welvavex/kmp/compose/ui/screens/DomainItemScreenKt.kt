/*
 * Lays out an attribute editor as a horizontal pager above a bottom bar of done and optional
 * cancel buttons. Two LaunchedEffects tie the pager to the selected display group. Each gets its
 * suspend block from a private factory that forwards its arguments to launchPageChanges or
 * scrollToSelectedPageIfEnabled. The caller's CoroutineScope is passed along, besides the effect's
 * own scope. Each page takes its tab from attributesUiState by index, and both event callbacks go
 * to every page.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

// Content of the attribute editor: the paged attribute fields, then the divider and the
// done and cancel buttons. The two effects keep the pager in step with the selected group.
@Composable
internal fun AnimatedVisibilityScope.attributeEditorContent(
    pagerState: PagerState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    scope: CoroutineScope,
    attributesUiState: AttributesUiState,
    onUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
    autoScrollToPageWithValidationError: Boolean,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    doneButtonText: String,
    doneButtonStyle: ButtonStyle,
    onDone: () -> Unit,
    showCancelButton: Boolean,
    cancelButtonStyle: ButtonStyle,
    onCancel: () -> Unit,
) {
    // This effect restarts, cancelling its previous run, only when the pager state or the selected
    // group changes. A new block that remember builds from changed inputs is not run until one of
    // these keys also changes.
    LaunchedEffect(
        pagerState, selectedDisplayGroupItem,
        block = remember(scope, pagerState, attributesUiState, onUpdateDisplayGroupEvent) {
            // Remembering the block keeps the same lambda instance across recompositions while
            // scope, pager state, UI state and callback stay equal.
            pageSyncEffect(scope, pagerState, attributesUiState, onUpdateDisplayGroupEvent)
        },
    )
    // This effect's keys are the auto-scroll flag and the selected group. Turning the flag on, or
    // selecting another group, cancels the running block and starts the current one.
    LaunchedEffect(
        autoScrollToPageWithValidationError, selectedDisplayGroupItem,
        block = remember(
            autoScrollToPageWithValidationError, scope, pagerState, attributesUiState,
            selectedDisplayGroupItem,
        ) {
            // The flag is handed to the forwarded call rather than checked here, so the effect
            // still launches when it is false.
            validationScrollEffect(
                autoScrollToPageWithValidationError, scope, pagerState, attributesUiState,
                selectedDisplayGroupItem,
            )
        },
    )
    // The pager takes all height left after the bottom bar, which keeps its natural height.
    Column {
        // Page count and current page both come from pagerState, shared with the two effects
        // above.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).background(ModusTheme.colors.background),
        ) { page: Int ->
            // Each page reads the tab at its own index, which is also passed separately as page.
            val currentTab = attributesUiState.getVisiblePageAtIndex(page)
            // Page content and both event callbacks are the same for every page; only the tab and
            // the index differ.
            AttributeEditorPage(
                currentTab, attributesUiState, onUiEvent, onFieldValueChanged, page,
            )
        }
        // The bar sits on the surface colour, set apart from the pager's background colour.
        Column(modifier = Modifier.background(ModusTheme.colors.surface)) {
            // The outline colour is applied through a background modifier, not the divider's own
            // colour parameter.
            HorizontalDivider(modifier = Modifier.background(ModusTheme.colors.outline))
            // The "Done" test tag, like "Cancel" below, lets UI tests find the buttons.
            ModusButton(
                text = doneButtonText,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).kmpTestTag("Done"),
                style = doneButtonStyle,
                onClick = onDone,
            )
            // When the flag is false, the cancel button is left out of the layout, not hidden, so
            // the bar is one button tall.
            if (showCancelButton) {
                // Unlike the done button, the cancel label is fixed to the shared cancel string;
                // only its style is set by the caller.
                ModusButton(
                    text = text(SharedRes.strings.cancel),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).kmpTestTag(
                        "Cancel"
                    ),
                    style = cancelButtonStyle,
                    onClick = onCancel,
                )
            }
        }
    }
}

// The pager reports the group of each page it settles on, until the effect is cancelled.
private fun pageSyncEffect(
    scope: CoroutineScope,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    onUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
): suspend CoroutineScope.() -> Unit = {
    launchPageChanges(scope, pagerState, attributesUiState, onUpdateDisplayGroupEvent)
}

// Moves the pager to the selected group's page when the validation scroll is asked for.
private fun validationScrollEffect(
    autoScrollToPageWithValidationError: Boolean,
    scope: CoroutineScope,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
): suspend CoroutineScope.() -> Unit = {
    scrollToSelectedPageIfEnabled(
        autoScrollToPageWithValidationError, scope, pagerState, attributesUiState, selectedDisplayGroupItem,
    )
}
