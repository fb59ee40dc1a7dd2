/*
 * Backs a domain item screen by keeping screen flags in state flows and reacting to Identify
 * Feature UI events. To create an item, it asks createDomainItemHelper for a dialog state built
 * from a classification id, the selected features, featureItem and the attribute values currently
 * held in featureAttributesUIState. That state goes to dialogDelegate, followed by a drill-down
 * history derived from its list content. For an existing GIS feature it builds a query-parameter
 * route and hands it to the event's onNavigate callback. featureItem and featureAttributesUIState
 * are read only when a creation event is handled, so they should be current by then.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * parentDomainItemId decides two paths: related-activity creation stops early without it, and the
 * detail route gets a parentDomainItemId parameter only when it is set.
 */
public class DomainItemViewModel(
    public val parentDomainItemId: Long?,
    public val dialogDelegate: DomainItemDialogDelegate,
    public val createDomainItemHelper: CreateDomainItemHelperInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val _enableSaveButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val _showAttributesEditorView: MutableStateFlow<Boolean> =
        MutableStateFlow(false)
    /**
     * Read-only view of the private flow, so only showAttributesEditorView(Boolean) can change it.
     */
    public val showAttributesEditorView: StateFlow<Boolean> = _showAttributesEditorView

    /**
     * Starts with a default DisplayGroupsDisplayItem until setSelectedDisplayGroupItem replaces
     * it.
     */
    private val _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem> =
        MutableStateFlow(DisplayGroupsDisplayItem())

    private val _showHierarchyListMoreOptionsSheet: MutableStateFlow<Boolean> =
        MutableStateFlow(false)

    public var featureAttributesUIState: AttributesUiState? = null
    public var featureItem: FeatureItem? = null

    /**
     * Compose state rather than a flow, so composables that read it recompose when a
     * BottomSheetExpandState event writes it.
     */
    public val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Each branch either updates state at once or launches its work in viewModelScope, so the
     * caller returns without waiting for dialog creation.
     */
    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        when (event) {
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                viewModelScope.launch {
                    createDomainItemWithFeaturesAction(
                        event.classificationId,
                        event.selectedFeatures,
                    )
                }
            }
            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                viewModelScope.launch {
                    // This event carries no feature list, so the selection is read from
                    // identifyFeaturesHelper when the event is handled, and true selects the
                    // related-activity path.
                    val selectedFeatures = identifyFeaturesHelper.selectedFeatures.value
                    createDomainItemWithFeaturesAction(
                        event.classificationId,
                        selectedFeatures,
                        true,
                    )
                }
            }
            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                // This event is only logged here; no state changes.
                warn("GISFeatureItemViewModel only $event event was called in $this")
            }
            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                navigateToFeatureDetailScreen(
                    event.featureItem,
                    event.onNavigate,
                )
            }
            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                halfExpand.value = event.state
            }
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                viewModelScope.launch { }
            }
            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                viewModelScope.launch {
                    // The child item is set before the sheet flag turns true, so the sheet already
                    // has its item when it shows.
                    setChildFeatureItem(event.featureItem)
                    updateShowHierarchyListMoreOptionsSheet(true)
                }
            }
        }
    }

    /**
     * Updates "_showHierarchyListMoreOptionsSheet" with `true` or `false`
     * to display or hide the modal on UI
     * @param shouldShow : Boolean
     */
    public fun updateShowHierarchyListMoreOptionsSheet(shouldShow: Boolean) {
        _showHierarchyListMoreOptionsSheet.value = shouldShow
    }

    /**
     * Creates a Domain Item from the selected GIS asset features
     * and updates the dialog state and the drill down history.
     */
    private fun createDomainItemWithFeaturesAction(
        classificationId: String = "",
        selectedFeatureItems: List<FeatureItem> = emptyList(),
        isCreateRelatedActivity: Boolean = false,
    ) {
        // Cannot create Domain Item without classificationId
        if (classificationId.isEmpty()) {
            info("ClassificationId is null")
            return
        }
        // Parse the current state of domain item attribute UI elements
        val previousAttributes = featureAttributesUIState?.domainItemAttributes?.mapValues {
            it.value.value
        }

        // Create a dialog state depending on:
        // selected feature from Identify Feature
        // user attribute modifications (if any)
        val (dialogState, _) =
            createDomainItemHelper.getDialogStateAndGisAssetModels(
                createDomainItemHelper,
                classificationId = classificationId,
                featureItem = featureItem,
                previousAttributes = previousAttributes,
                selectedFeatureItems = selectedFeatureItems,
                isCreateRelatedActivity = isCreateRelatedActivity,
            )

        if (isCreateRelatedActivity) {
            // Returning here comes after the dialog state is built but before the delegate is
            // updated, so the visible dialog and history stay unchanged.
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }

            // When extraArgs is null the parent id and the child flag are not recorded, and the
            // dialog state is used as is.
            dialogState.extraArgs?.let {
                it[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = parentDomainItemId
                it[ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL] = "true"
            }
        }

        // Set the current dialog state
        dialogDelegate.updateDialogState(
            dialogState = dialogState,
        )

        // Update the drillDownHistory
        val dialogStates =
            if (dialogState.listContent.isNullOrEmpty()) {
                listOfNotNull(
                    createDomainItemHelper.createDomainItemHierarchyDialogState(
                        classificationId = "0",
                        extraArgs = dialogState.extraArgs ?: mutableMapOf(),
                    ),
                )
            } else {
                val firstPageClassificationId = dialogState.listContent?.get(0)?.itemId
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                    classificationId = firstPageClassificationId,
                    extraArgs = dialogState.extraArgs ?: mutableMapOf(),
                )
            }

        // Runs after updateDialogState, so the history is set for the dialog that was just shown.
        dialogDelegate.updateDrillDownHistory(dialogStates)
    }

    /**
     * Navigates to the feature detail screen for an existing GIS feature
     */
    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem?,
        onNavigate: ((String) -> Unit)?,
    ) {
        // Only a GISFEATURE item with a featureId and a description produces a route; any other
        // item, or null, leaves onNavigate uncalled.
        featureItem?.let { item ->
            if (item.featureType == FeatureType.GISFEATURE &&
                item.featureId != null &&
                item.description != null
            ) {
                // Each addQueryParamToRoutePath call returns a new path that the next call
                // extends, giving the order featureId, entityName, description, displayValue, then
                // the optional parent id and geometry.
                var route = "/gis-feature-screen"
                route = addQueryParamToRoutePath(route, "featureId", item.featureId!!)
                route = addQueryParamToRoutePath(route, "entityName", item.layerName!!)
                route = addQueryParamToRoutePath(route, "description", item.description!!)
                route = addQueryParamToRoutePath(route, "displayValue", item.displayValue)
                parentDomainItemId?.let {
                    route = addQueryParamToRoutePath(
                        route,
                        "parentDomainItemId",
                        it.toString(),
                    )
                }
                // Geometry is added only when the item has mapGeometry and formatting it yields a
                // value.
                item.mapGeometry?.formatJsonGeometry()?.let {
                    route = addQueryParamToRoutePath(route, "featureGeometry", it)
                }
                // With a null callback the route is built but nothing navigates.
                onNavigate?.invoke(route)
            }
        }
    }

    public fun enableSaveButton(isEnabled: Boolean) {
        // Written directly; callers can set the same value again without any effect.
        _enableSaveButtonState.value = isEnabled
    }

    public fun showAttributesEditorView(shouldShow: Boolean) {
        _showAttributesEditorView.value = shouldShow
    }

    public fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }
}
