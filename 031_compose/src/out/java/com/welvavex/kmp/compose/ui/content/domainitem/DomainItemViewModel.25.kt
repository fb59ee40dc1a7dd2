/*
 * Holds the UI state for a domain item screen and turns identify-feature UI events into actions.
 * Those actions start creating a domain item from selected features, build a GIS feature detail
 * route for a navigation callback, or flip sheet and expansion flags. Creation asks the helper for
 * a dialog state, may tag it with the parent domain item id for a related activity, and pushes it
 * to the dialog delegate. It then derives a drill-down history from that state and pushes the
 * history to the delegate as well.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

internal class DomainItemViewModel(
    featureItem: FeatureItem?,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val parentDomainItemId: Long?
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * When this is null, the helper receives null domain item attributes during creation.
     */
    private var featureAttributesUIState: AttributesUiState? = null
    private var featureItem: FeatureItem? = featureItem
    /**
     * Starts half expanded and is overwritten only by BottomSheetExpandState events.
     */
    private val halfExpand = mutableStateOf(true)
    private val _enableSaveButtonState = MutableStateFlow(false)
    private val _showAttributesEditorView = MutableStateFlow(false)
    private val showAttributesEditorView: StateFlow<Boolean> = _showAttributesEditorView

    private val _selectedDisplayGroupItem = MutableStateFlow<DisplayGroupsDisplayItem>(
        DisplayGroupsDisplayItem.ItemAll
    )

    private val _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
    /**
     * Both creation events run in viewModelScope. The related-activity event takes the identify
     * helper's current selection, not a list carried by the event.
     */
    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        when (event) {
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                viewModelScope.launch {
                    createDomainItemWithFeaturesAction(
                        classificationId = event.classificationId,
                        event.selectedFeatures
                    )
                }
            }

            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                warn("GISFeatureItemViewModel only $event event was called in $this")
            }

            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                viewModelScope.launch {
                }
            }

            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                navigateToFeatureDetailScreen(event.featureItem, event.onNavigate)
            }

            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                halfExpand.value = event.state
            }

            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                // The child feature item is set before the more-options sheet is shown, in the
                // same coroutine.
                viewModelScope.launch {
                    setChildFeatureItem(event.featureItem)
                    updateShowHierarchyListMoreOptionsSheet(shouldShow = true)
                }
            }

            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                viewModelScope.launch {
                    createDomainItemWithFeaturesAction(
                        classificationId = event.classificationId,
                        getIdentifyFeaturesHelper().selectedFeatures.value,
                        isCreateRelatedActivity = true
                    )
                }
            }
        }
    }
    /**
     * Calls onNavigate only for GISFEATURE items whose featureId, description and layerName are
     * all non-null. Otherwise the callback is never invoked.
     */
    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem?,
        onNavigate: ((String) -> Unit)?
    ) {
        featureItem?.let {
            if (it.featureType == FeatureType.GISFEATURE) {
                val featureId = it.featureId
                val description = it.description
                val entityName = it.layerName
                if (featureId != null && description != null && entityName != null) {
                    // featureId is added with the plain helper, while entityName and description
                    // go through the encoding helper. For example, featureId "12" and entityName
                    // "Poles" are added to "/gis-feature-screen".
                    var routePath = "/gis-feature-screen"
                        .addQueryParamToRoutePath("featureId", featureId).encodeQueryParamAndAddToRoutePath(
                            "entityName",
                            entityName
                        )
                        .encodeQueryParamAndAddToRoutePath(
                            "description",
                            description
                        )
                    // An empty entityUidValue falls back to displayValue. For example,
                    // entityUidValue "" and displayValue "Pole 7" give "Pole 7".
                    val displayValue = it.entityUidValue.ifEmpty { it.displayValue }
                    routePath = routePath.encodeQueryParamAndAddToRoutePath(
                        "displayValue",
                        displayValue
                        )
                    // Added only when a parent domain item id was passed to the constructor.
                    parentDomainItemId?.let { it ->
                        routePath = routePath.addQueryParamToRoutePath("parentDomainItemId", it.toString())
                    }
                    val mapGeometry = it.mapGeometry
                    // Geometry is added only when mapGeometry exists and its formatted form is
                    // non-null.
                    mapGeometry?.formatJsonGeometry()?.let {
                        routePath = routePath.addQueryParamToRoutePath(
                            "featureGeometry",
                            it
                            )
                    }
                    onNavigate?.invoke(routePath)
                }
            }
        }
    }

    /**
     * The classificationId default of "" means a call without a classification returns at once.
     */
    private fun createDomainItemWithFeaturesAction(
        classificationId: String = "",
        selectedFeatureItems: List<FeatureItem> = emptyList(),
        isCreateRelatedActivity: Boolean = false
    ) {
        // Returns before the helper is called, so the dialog delegate is not updated at all.
        if (classificationId.isEmpty()) {
            info("ClassificationId is null")
            return
        }
        // Unwraps each attribute's state holder, so the helper receives plain values keyed by
        // attribute.
        val domainItemAttributes = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
        val result = createDomainItemHelper.getDialogStateAndGisAssetModels(
            createDomainItemHelper,
            classificationId = classificationId,
            featureItem = featureItem,
            domainItemAttributes = domainItemAttributes,
            selectedFeatureItems = selectedFeatureItems,
            isCreateRelatedActivity = isCreateRelatedActivity
        )
        // Only the dialog state is taken from the helper's result.
        val dialogState = result.component1()

        if (isCreateRelatedActivity) {
            // Returns before updateDialogState, so neither the dialog nor its drill-down history
            // changes.
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }
            // When extraArgs is null, the parent id and the child flag are silently not recorded.
            // The flag is stored as the string "true".
            dialogState.extraArgs?.let {
                it[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = parentDomainItemId
                it[ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL] = true.toString()
            }
        }
        // The dialog state is published before the drill-down history is built from it.
        dialogDelegate.updateDialogState(dialogState)
        // With no list content, the history holds one hierarchy state for item "0", or is empty if
        // the helper returns null. With list content, the drill-down starts from the first item's
        // id. A missing extraArgs is replaced by a new empty map.
        val items: List<DialogState> = if (dialogState.listContent.isNullOrEmpty()) {
            createDomainItemHelper.createDomainItemHierarchyDialogState(
                itemId = "0",
                map = dialogState.extraArgs ?: mutableMapOf(),
            )?.let { listOf(it) } ?: emptyList()
        } else {
            val dialogListContentItem = dialogState.listContent?.get(0)
            val itemId = dialogListContentItem?.itemId

            createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                itemId = itemId,
                map = dialogState.extraArgs ?: mutableMapOf()
            )
        }
        dialogDelegate.updateDrillDownHistory(drillDownHistory = items)
    }
    /**
     * Starts false. This setter is the only writer of the save button state.
     */
    fun enableSaveButton(isEnabled: Boolean) {
        _enableSaveButtonState.value = isEnabled
    }
    fun showAttributesEditorView(shouldShow: Boolean) {
        _showAttributesEditorView.value = shouldShow
    }

    /**
     * Starts at ItemAll until a display group is selected here.
     */
    fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    fun updateShowHierarchyListMoreOptionsSheet(shouldShow: Boolean) {
        _showHierarchyListMoreOptionsSheet.value = shouldShow
    }

}
