/*
 * Turns user interactions on a domain item's details screen into events, sheet flags and
 * navigation, and lays out the details content. A tapped quick action is dispatched by kind: most
 * become AttributeEditorUiEvent values passed to onUiEvent, duplication goes through raiseEvent,
 * some set MutableState flags, and the 3D model action builds a route for onNavigate.
 * DomainItemContent stacks the header, the display group list and the fields outside display
 * groups in a column, and it sends a display group tap to onDisplayGroupSelected, which both
 * raises the selection event and scrolls the pager. The object holds no state of its own; all
 * shared state lives in the MutableState, PagerState and view model values the caller passes in.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Quick action handling, the weather state helpers, the display group selection and the
// composable that lays out the domain item details.
object DomainItemScreen {

    /**
     * Maps one tapped quick action to its effect. Work launched in coroutineScope is not awaited,
     * so this returns before those branches finish. Any kind not matched below is ignored.
     */
    private fun onQuickActionItemClicked(
        quickActionItems: QuickActionItems,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        coroutineScope: CoroutineScope,
        viewModel: DomainItemViewModel,
        raiseEvent: (DomainItemEvents) -> Unit,
        onNavigate: (String) -> Unit,
        onAttachEvent: Function2<*, *, *>,
        onAttachQuickActionClicked: Function1<*, *>,
        attachmentsSheetState: SheetState,
        showMoreActionsSheet: MutableState<Boolean>,
        showCreatableClassificationsSheet: MutableState<Boolean>,
        uriHandler: UriHandler,
    ) {
        when (quickActionItems) {
            QuickActionItems.ATTACH -> {
                // The attach handling runs in a coroutine and receives the attachments SheetState;
                // its result is not awaited.
                coroutineScope.launch {
                    onAttachQuickAction(
                        onAttachEvent = onAttachEvent,
                        onAttachQuickActionClicked = onAttachQuickActionClicked,
                        attachmentsSheetState = attachmentsSheetState,
                    )
                }
            }

            QuickActionItems.MAP -> {
                onUiEvent(AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent)
            }

            QuickActionItems.MORE -> {
                coroutineScope.launch {
                    showMoreActionsSheet.value = true
                }
            }

            QuickActionItems.DIRECTIONS -> {
                onUiEvent(AttributeEditorUiEvent.OnDirectionEvent)
            }

            QuickActionItems.LOCATE -> {
                onUiEvent(AttributeEditorUiEvent.OnAdvanceLocateEvent)
            }

            QuickActionItems.CREATE_RELATED_ACTIVITY -> {
                // Setting the flag is the whole effect here; whatever reads
                // showCreatableClassificationsSheet decides what appears.
                showCreatableClassificationsSheet.value = true
            }

            QuickActionItems.MANUAL_SYNC -> {
                onUiEvent(AttributeEditorUiEvent.ManualSyncEvent)
            }

            QuickActionItems.OPEN_IN_WEB_APP -> {
                // The URL comes from the view model's current domain item; when getOpenInWebAppUrl
                // returns null, an empty string is sent in the event.
                onUiEvent(
                    AttributeEditorUiEvent.OnOpenExternalUrlEvent(
                        viewModel.getOpenInWebAppUrl(viewModel.domainItemData) ?: ""
                    )
                )
            }

            QuickActionItems.DISCARD_DRAFT -> {
                onUiEvent(AttributeEditorUiEvent.OnDiscardDraftEvent)
            }

            QuickActionItems.DUPLICATE -> {
                raiseEvent(DomainItemEvents.DuplicateDomainItemEvent)
            }

            QuickActionItems.MODEL_3D -> {
                // Opens the 3D viewer, on the associated model view when the item has one.
                val valueMap = viewModel.domainItemData?.valuesMap
                // The as? cast gives null for a missing key or a value that is not a JsonObject,
                // which leads to the route without view parameters.
                val associatedModels = valueMap?.get("associated_models") as? JsonObject
                // contentOrNull gives null for a JSON null, while jsonPrimitive throws
                // IllegalArgumentException if the stored value is an object or array.
                val viewId = associatedModels?.get("viewId")?.jsonPrimitive?.contentOrNull
                val viewName = associatedModels?.get("viewName")?.jsonPrimitive?.contentOrNull
                // Both values must be present; with only {"viewId":"v1"} stored, neither is added
                // and the route carries only projectId.
                if (viewId != null && viewName != null) {
                    onNavigate(
                        "/3dViewerWebView"
                            .addQueryParamToRoutePath("viewId", viewId)
                            .addQueryParamToRoutePath("viewName", viewName)
                            .addQueryParamToRoutePath("projectId", "PROJECT_ID_PLACEHOLDER"),
                    )
                } else {
                    onNavigate(
                        "/3dViewerWebView".addQueryParamToRoutePath("projectId", "PROJECT_ID_PLACEHOLDER"),
                    )
                }
            }

            QuickActionItems.OPEN_BCF_TOPIC_IN_WEB_APP -> {
                coroutineScope.launch {
                    // Opening the BCF topic runs in its own coroutine and is handed the uriHandler
                    // and the same scope.
                    onOpenBcfTopicInWebApp(viewModel, coroutineScope, uriHandler)
                }
            }

            else -> Unit
        }
    }

    private fun onActionSelected(
        actionId: String,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // The log line is written before the event is forwarded, so every selection is logged even
        // if the handler then throws.
        info("Action selected: $actionId")
        onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(actionId))
    }

    private fun weatherInformationState(state: State<WeatherInformationState>): WeatherInformationState =
        state.value

    private fun addChildDomainItem(onUiEvent: (AttributeEditorUiEvent) -> Unit, quickActionItem: QuickActionItems) {
        // Sends nothing when the quick action's data has no RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME
        // entry; otherwise the value is converted with toString().
        quickActionItem.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]?.let {
            onUiEvent(AttributeEditorUiEvent.OnAddChildDomainItemEvent(it.toString()))
        }
    }

    private fun createRelatedActivity(onUiEvent: (AttributeEditorUiEvent) -> Unit, relatedClassificationId: String) {
        // The event carries the classification id plus a callback; when that callback receives a
        // quick action item, addChildDomainItem turns its column name into an add child event.
        onUiEvent(
            AttributeEditorUiEvent.OnCreateRelatedActivityEvent(
                relatedClassificationId,
            ) { quickActionItem ->
                addChildDomainItem(onUiEvent, quickActionItem)
            },
        )
    }

    /**
     * Plain read of the flag; the setter below writes the same MutableState, which notifies any
     * Compose reader of it.
     */
    private fun isWeatherWidgetDisplayed(state: MutableState<Boolean>): Boolean = state.value

    private fun setWeatherWidgetDisplayed(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    private fun onDisplayGroupSelected(
        displayGroupFilterItem: DisplayGroupsDisplayItem,
        coroutineScope: CoroutineScope,
        raiseEvent: (DomainItemEvents) -> Unit,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
    ) {
        // Three steps are started in this order. The notification runs on Dispatchers.IO and is
        // not awaited. The selection event is raised synchronously. The scroll is then launched on
        // the scope's own dispatcher because scrolling a PagerState suspends.
        coroutineScope.launch(Dispatchers.IO) {
            notifyDisplayGroupSelected(raiseEvent)
        }
        raiseEvent(
            DomainItemEvents.OnDisplayGroupSelectedEvent(
                displayGroupFilterItem,
            ),
        )
        coroutineScope.launch {
            scrollToDisplayGroup(pagerState, attributesUiState, displayGroupFilterItem)
        }
    }

    @Composable
    private fun DomainItemContent(
        header: DetailsHeader?,
        viewModel: DomainItemViewModel,
        onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
        attributesUiState: AttributesUiState,
        coroutineScope: CoroutineScope,
        raiseEvent: (DomainItemEvents) -> Unit,
        pagerState: PagerState,
        onFieldValueChanged: (Any?) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        isOpenInWebEnabled: MutableState<Boolean>,
    ) {
        // A null header skips DetailsHeaderView, so no quick actions are shown. Excluded actions
        // are computed only when domainItemData is non-null; otherwise null is passed. Reading
        // onQuickActionItemsClicked.value here means a handler placed in that MutableState is the
        // one the header calls.
        Column(modifier = Modifier.fillMaxSize()) {
            if (header != null) {
                DetailsHeaderView(
                    header,
                    viewModel.domainItemData?.let { getExcludedActions(it) },
                    viewModel.isAssociatedModelsAvailable(),
                    isOpenInWebEnabled.value,
                    onQuickActionItemsClicked.value,
                )
            }

            // Each tap is routed through onDisplayGroupSelected with the attributesUiState
            // captured at this composition.
            DisplayGroupList(attributesUiState.displayGroupList) { displayGroupFilterItem ->
                onDisplayGroupSelected(
                    displayGroupFilterItem = displayGroupFilterItem,
                    coroutineScope = coroutineScope,
                    raiseEvent = raiseEvent,
                    pagerState = pagerState,
                    attributesUiState = attributesUiState,
                )
            }

            // The fields outside any display group are rendered below the list and are given the
            // same displayGroupList to compare against.
            ShowNonDisplayGroupFields(
                displayGroupList = attributesUiState.displayGroupList,
                state = attributesUiState,
                onUiEvent = onUiEvent,
                onFieldValueChanged = onFieldValueChanged,
            )
        }
    }

    /**
     * Only wraps the group in an OnUpdateDisplayGroupEvent; unlike onDisplayGroupSelected it
     * neither notifies on IO nor scrolls the pager.
     */
    private fun onUpdateDisplayGroup(raiseEvent: (DomainItemEvents) -> Unit, displayGroup: DisplayGroupsDisplayItem) {
        raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(displayGroup))
    }
}
