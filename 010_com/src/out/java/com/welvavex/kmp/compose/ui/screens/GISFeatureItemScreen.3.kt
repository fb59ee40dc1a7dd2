package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Every holder is passed in, and the helpers only read or write its
 * current value, so a read made during composition subscribes that composition to changes.
 */
class GISFeatureItemScreen {

    private fun readOnlyUIState(readOnlyUIState: State<AttributesUiState>): AttributesUiState =
        readOnlyUIState.value

    private fun readOnlyView(readOnlyView: State<Boolean>): Boolean =
        readOnlyView.value

    private fun showAttributesEditorView(showAttributesEditorView: State<Boolean>): Boolean =
        showAttributesEditorView.value

    internal fun uiEvents(uiEvents: State<IdentifyFeatureUIEvents>): IdentifyFeatureUIEvents =
        uiEvents.value

    private fun showCreatableClassificationsSheet(showCreatableClassificationsSheet: MutableState<Boolean>): Boolean =
        showCreatableClassificationsSheet.value

    internal fun setShowCreatableClassificationsSheet(
        showCreatableClassificationsSheet: MutableState<Boolean>,
        show: Boolean,
    ) {
        showCreatableClassificationsSheet.value = show
    }

    private fun showCreateRelatedActivityClassificationsSheet(
        showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
    ): Boolean = showCreateRelatedActivityClassificationsSheet.value

    private fun setShowCreateRelatedActivityClassificationsSheet(
        showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
        show: Boolean,
    ) {
        showCreateRelatedActivityClassificationsSheet.value = show
    }

    internal fun navigationTarget(navigationTarget: State<String>): String =
        navigationTarget.value

    private fun quickAction(quickAction: MutableState<QuickActions>): QuickActions =
        quickAction.value

    internal fun setQuickAction(quickAction: MutableState<QuickActions>, actions: QuickActions) {
        quickAction.value = actions
    }

    // Bottom sheet confirmValueChange: always accepts the new value.
    private fun confirmSheetValueChange(
        viewModel: GISFeatureItemViewModel,
        peekHeight: MutableState<Dp>,
        sheetValue: SheetValue,
    ): Boolean {
        info("confirmValueChange - sheetValue = $sheetValue")
        when (sheetValue) {
            SheetValue.Expanded -> viewModel.halfExpand.value = false
            // Collapsing to the partial position resets the peek height to 350.dp, and a full
            // expand clears the view model's halfExpand flag. Other sheet values change nothing
            // here.
            SheetValue.PartiallyExpanded -> peekHeight.value = 350.dp
            else -> {}
        }
        return true
    }

    private fun showActionButtons(showActionButtons: State<Boolean>): Boolean =
        showActionButtons.value

    private fun quickActionClick(
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        localUriHandler: UriHandler,
        it: QuickActionItems,
    ) {
        when (it) {
            QuickActionItems.ZOOM -> raiseEvent(GISFeatureItemScreenEvents.ZoomEvent)
            QuickActionItems.LOCATE -> raiseEvent(GISFeatureItemScreenEvents.LocateEvent)
            QuickActionItems.DIRECTIONS -> raiseEvent(GISFeatureItemScreenEvents.DirectionsEvent)
            // The UriHandler travels with the event so the handler can open the web app link.
            QuickActionItems.OPEN_IN_WEB_APP -> raiseEvent(GISFeatureItemScreenEvents.OpenInWebAppEvent(localUriHandler))
            else -> {}
        }
    }

    // Back closes the attribute editor first, if it is open.
    private fun onBackClick(
        viewModel: GISFeatureItemViewModel,
        onBack: () -> Unit,
        showAttributesEditorView: State<Boolean>,
    ) {
        if (showAttributesEditorView(showAttributesEditorView)) {
            viewModel.closeEditScreen()
        } else {
            onBack()
        }
    }

    @Composable
    private fun BoxWithConstraintsScope.attributeEditorContent(
        pagerState: PagerState,
        viewModel: GISFeatureItemViewModel,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        scope: CoroutineScope,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        attachmentsUiState: State<AttributesUiState?>,
        selectedDisplayGroupItem: State<DisplayGroupsDisplayItem>,
        focusRequester: FocusRequester,
    ) {
        val maxScreenHeight = maxHeight
        AttributeEditorView(
            true,
            true,
            maxScreenHeight,
            pagerState,
            attachmentsUiState.value!!,
            remember(viewModel) {
                { item: DisplayGroupsDisplayItem -> viewModel.updateSelectedDisplayGroupInReadOnlyMode(item) }
            },
            selectedDisplayGroupItem.value,
            onValueChanged,
            onUiEvent,
            scope,
            onClose = remember(raiseEvent) {
                {
                    // Focus is requested before the close event is raised.
                    focusRequester.requestFocus()
                    raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
                }
            },
        )
    }

    private fun onDisplayGroupSelected(
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiState: State<AttributesUiState?>,
        displayGroup: DisplayGroupsDisplayItem,
    ) {
        // The event is raised at once, while the pager scroll runs later in the coroutine scope.
        raiseEvent(GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent(displayGroup))
        scope.launch {
            // Moves the pager to the page of the selected display group.
            val page = attachmentsUiState.value?.displayGroups?.indexOf(displayGroup) ?: -1
            // indexOf gives -1 when the group is not in the list, and -1 is also used when the
            // state or its display groups are null. In both cases the pager stays where it is.
            if (page >= 0) {
                pagerState.animateScrollToPage(page)
            }
        }
    }

    // Read-only attribute list; shows a single "failed to load" row when there are no attributes.
    @Composable
    private fun readOnlyAttributes(
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        readOnlyUIState: State<AttributesUiState>,
    ) {
        val domainItemAttributes = readOnlyUIState(readOnlyUIState).domainItemAttributes
        // A null map and an empty map both show the single placeholder row.
        if (domainItemAttributes.isNullOrEmpty()) {
            // The placeholder row carries the shared "failed to load" text as its error message.
            val emptyState = AttributeUiState(
                FieldType.FieldTypeString,
                "Empty Text",
                "",
                false,
                false,
                errorMessage = text(SharedRes.strings.failed_to_load),
            )
            Attribute(
                emptyState,
                remember { { _: AttributeEditorUiEvent.ValueChangedEvent -> } },
                onUiEvent,
                ModusTheme.colors.onPrimary,
            )
        } else {
            readOnlyUIState(readOnlyUIState).domainItemAttributes?.forEach { entry ->
                key(entry.key) {
                    Attribute(
                        entry.value,
                        remember { { _: AttributeEditorUiEvent.ValueChangedEvent -> } },
                        onUiEvent,
                        ModusTheme.colors.onPrimary,
                    )
                }
            }
        }
    }
}
