/*
 * Turns identify-list UI events and selections into map actions, screen navigation and domain item
 * creation dialogs. Constructor callbacks carry the simple events outward, while the public
 * methods build route paths with addQueryParamToRoutePath and hand them to navigate callbacks
 * supplied per call. GIS feature navigation runs in a coroutine on the injected scope, so its
 * route is built and sent after the call returns. getUpdatedIdentifyFeaturesHelper writes into the
 * IdentifyFeaturesHelper it is given, so every helper-based check sees the state left by the most
 * recent call.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handler for GIS feature events
 * Manages navigation to GIS feature screens and related data operations
 */
class GisFeatureEventHandler(
    private val scope: CoroutineScope,
    private val onHighlightFeatureOnMap: (FeatureItem) -> Unit,
    private val onNavigateToFeatureDetailScreen: (FeatureItem, (String) -> Unit, suspend (String) -> Any?) -> Unit,
    private val onBottomSheetExpandState: (Boolean) -> Unit,
    private val onPerformActionOnSelectedFeatures: (String, List<FeatureItem>) -> Unit,
    private val onCreateRelatedActivity: (String, Boolean) -> Unit
) {
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    fun handleEvent(event: IdentifyFeatureUIEvents) {
        // Each handled event maps to exactly one callback; OnCreateRelatedActivityEvent always
        // passes true as the flag, so this path always requests the related-activity variant.
        when(event) {
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                onHighlightFeatureOnMap(event.featureItem)
            }
            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                onNavigateToFeatureDetailScreen(
                    event.featureItem,
                    event.onNavigate,
                    event.onNavigateForResult
                )
            }
            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                onBottomSheetExpandState(event.state)
            }
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                onPerformActionOnSelectedFeatures(event.classificationId, event.selectedFeatures)
            }
            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                onCreateRelatedActivity(event.classificationId, true)
            }
            // The map handles no other identify events.
            else -> {}
        }
    }

    /*
    This function is used to determine if a feature item should be enabled in UI
     1. Check whether the feature item can be added to the domain item
     2. Check that the feature item is not among the assets already added
     3. If both hold we return true else return false
     */
    fun featureItemEnabled(
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        featureItem: FeatureItem,
        domainItems: List<DomainItemListItem>?,
        childDomainItems: Map<String, List<DomainItemDisplayItem>>?
    ): Boolean {
        // No featureType is passed, so query results are not filtered here, but the helper's
        // domainItems and childDomainItems are still overwritten with the given values.
        val updatedIdentifyFeaturesHelper = getUpdatedIdentifyFeaturesHelper(
            identifyFeaturesHelper = identifyFeaturesHelper,
            domainItems = domainItems,
            childDomainItems = childDomainItems
        )
        // Reduces every result to its id and layer name, keyed by the same layer key, as the input
        // getExistingFeatureItems expects; a null result map stays null.
        val expandableListMap =  updatedIdentifyFeaturesHelper.identifyQueryResults?.mapValues { (_, items) ->
            items.map { item ->
                NavFeatureItem(
                    featureId = item.featureId,
                    featureLayerName = item.layerName
                )
            }
        }
        val existingAddedAssets = updatedIdentifyFeaturesHelper.getExistingFeatureItems(expandableListMap)
        // canAddToDomainItem is checked first, so the membership test only runs when the item is
        // addable; the test compares featureId values only.
        return updatedIdentifyFeaturesHelper.canAddToDomainItem(featureItem) && !existingAddedAssets.contains(featureItem.featureId)
    }

    /**
     * Mutates and returns the same helper instance rather than a copy, so callers holding that
     * helper see the new results and domain items.
     */
    fun getUpdatedIdentifyFeaturesHelper(
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        featureType: FeatureTypeData? = null,
        domainItems: List<DomainItemListItem>?,
        childDomainItems: Map<String, List<DomainItemDisplayItem>>?
    ): IdentifyFeaturesHelper {
        // The filtered map replaces the stored results, so layers removed by one typed call are
        // not restored by a later call without featureType. A null featureType keeps the results
        // as they are.
        val filteredIdentifyQueryResults = featureType?.let { getFeatureItemsForType(it.type, identifyFeaturesHelper.identifyQueryResults) } ?: identifyFeaturesHelper.identifyQueryResults
        identifyFeaturesHelper.identifyQueryResults = filteredIdentifyQueryResults
        identifyFeaturesHelper.domainItems = domainItems
        identifyFeaturesHelper.childDomainItems = childDomainItems
        return identifyFeaturesHelper
    }

    /**
     * Helper function to filter feature items based on feature type.
     */
    private fun getFeatureItemsForType(
        featureType: FeatureType?,
        featureItemMap: Map<String, List<FeatureItem>>?
    ): Map<String, List<FeatureItem>>? {
        if (featureItemMap == null) return null
        // Whole layers are kept or dropped with all their items. Example: {A: [GISFEATURE,
        // DOMAINITEM], B: [GISFEATURE]} with type DOMAINITEM, or with a null type, keeps only A.
        return if (featureType != null) {
            // Filter to include only layers with the given feature type
            featureItemMap.filter { (_, items) ->
                items.any { it.featureType == featureType }
            }
        } else {
            // Filter to include only layers with at least one item that is not a GISFEATURE
            featureItemMap.filter { (_, items) ->
                items.any { it.featureType != FeatureType.GISFEATURE }
            }
        }
    }

    /**
     * Navigate to feature detail screen based on feature type
     * Handles DOMAIN ITEM navigation and GIS feature navigation for 
     * identify list.
     */
    fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem,
        allowSelectFeature: Boolean,
        domainItemId: Long?,
        mapMode: MapMode,
        addFeatureAddRequest: (List<FeatureItem>) -> Unit,
        dialogDelegate: DomainItemDialogDelegate,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Only domain item and GIS feature types navigate; any other type returns without effect.
        when(featureItem.featureType) {
            FeatureType.DOMAINITEM, FeatureType.CHILDDOMAINITEM -> {
                // only check and show conformation dialog while draft is available
                val hasDraftAndShowConfirmation = featureItem.featureId?.let {
                    checkIfDraftAvailableAndShowConfirmation(dialogDelegate, it.toLong(),
                        if (featureItem.featureType == FeatureType.CHILDDOMAINITEM) domainItemId else null, featureItem.isDraft, onNavigate)

                } ?: false
                // When a draft dialog was shown, navigation is left to the dialog, which received
                // onNavigate through its extra args.
                if (!hasDraftAndShowConfirmation) {
                    featureItem.featureId?.let {
                        navigateToDomainItemScreen(
                            it, if (featureItem.featureType == FeatureType.CHILDDOMAINITEM) domainItemId else null,
                            onNavigate
                        )
                    }
                }
            }

            FeatureType.GISFEATURE -> {
                // Runs asynchronously in the handler's scope because geometry formatting suspends;
                // the caller is not told when navigation happens.
                scope.launch {
                    // Without an id or description nothing is built or navigated.
                    if (featureItem.featureId != null && featureItem.description != null) {
                        val uEntityName= featureItem.layerName!!
                        // Parameters are appended in a fixed order: featureId, entityName,
                        // description, displayValue, then featureGeometry only when geometry
                        // exists.
                        var uriWithParams = addQueryParamToRoutePath("/gis-feature-screen", "featureId", featureItem.featureId)
                        uriWithParams = addQueryParamToRoutePath(uriWithParams, "entityName", uEntityName)
                        uriWithParams = addQueryParamToRoutePath(uriWithParams, "description", featureItem.description)
                        uriWithParams = addQueryParamToRoutePath(uriWithParams, "displayValue", featureItem.displayValue)

                        getGeometryForFeatureItem(featureItem)?.let {
                            uriWithParams = addQueryParamToRoutePath(uriWithParams, "featureGeometry", it)
                        }
                        joinAll(*arrayOf<Job>(
                        ))

                        // Only add-child map mode sets gisFeatureMode and waits for a result;
                        // allowSelectFeature picks between the enabled and disabled add-child
                        // modes.
                        if (mapMode == MapMode.ADD_CHILD_MAP_MODE) {
                            if (allowSelectFeature) {
                                uriWithParams = addQueryParamToRoutePath(
                                    uriWithParams,
                                    "gisFeatureMode",
                                    GISFeatureMode.ADD_CHILD_MODE.name
                                )
                            } else {
                                uriWithParams = addQueryParamToRoutePath(
                                    uriWithParams,
                                    "gisFeatureMode",
                                    GISFeatureMode.ADD_CHILD_MODE_DISABLED.name
                                )
                            }
                            // Suspends until the target screen returns a value; anything that is
                            // not a MutableList becomes null and no add request is made.
                            val selectedAssets =
                                onNavigateForResult(uriWithParams) as? MutableList<FeatureItem>
                            selectedAssets?.let {
                                addFeatureAddRequest(it)

                            }
                        } else {
                            // In other map modes the screen is opened without waiting for a
                            // result.
                            onNavigate(uriWithParams)
                        }
                    }
                }
            }
            else -> Unit // Do nothing for other types
        }
    }

    /**
     * Formats the geometry on the Default dispatcher so the JSON work stays off the caller's
     * thread; returns null when the item has no mapGeometry.
     */
    internal suspend fun getGeometryForFeatureItem(featureItem: FeatureItem): String?{
        return withContext(Dispatchers.Default) {
            val geometryMap = featureItem.mapGeometry?.formatJsonGeometry()
            geometryMap
        }
    }

    /**
     * Returns true only for drafts, after asking the delegate to show the apply-or-discard dialog;
     * non-drafts return false with no side effects.
     */
    private fun checkIfDraftAvailableAndShowConfirmation(
        dialogDelegate: DomainItemDialogDelegate,
        domainItemId: Long,
        parentDomainItemInternalId: Long?,
        isDraft: Boolean,
        onNavigate: (String) -> Unit
    ): Boolean {
        if(isDraft) {
            // The dialog receives the navigate callback and ids, which lets it open the item
            // itself once the user decides.
            val dialogExtraArgs = mutableMapOf<ExtraArgKey, Any>()
            dialogExtraArgs[ExtraArgKey.ON_NAVIGATE] = onNavigate
            dialogExtraArgs[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID] = domainItemId
            parentDomainItemInternalId?.let {
                dialogExtraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = it
            }

            dialogDelegate.showApplyDraftOrDiscardDialog(
                domainItemId = domainItemId,
                extraArgs = dialogExtraArgs
            )
            return true
        }
        return false
    }

    fun navigateToDomainItemScreen(
        domainItemId: String,
        parentDomainItemId: Long?,
        onNavigate: ((String) -> Unit)?
    ) {
        // Builds the detail route for an existing item (isCreate is false), then adds internalId
        // and, when present, parentDomainItemInternalId in that order.
        var uriToDomainItemDetailScreen = addQueryParamToRoutePath(
            "/domain-item",
            "isCreate",
            "false"
        )
        uriToDomainItemDetailScreen = addQueryParamToRoutePath(
            uriToDomainItemDetailScreen,
            "internalId",
            domainItemId
        )
        parentDomainItemId?.let {
            uriToDomainItemDetailScreen = addQueryParamToRoutePath(
                uriToDomainItemDetailScreen,
                "parentDomainItemInternalId",
                it.toString()
            )
        }
        // With a null callback the route is built but nothing navigates.
        onNavigate?.invoke(uriToDomainItemDetailScreen)
    }

    /**
     * Builds the domain item type dialog for one GIS asset, then pushes the drill-down history
     * that starts the type hierarchy.
     */
    fun createDomainItemWithFeaturesAction(
        classificationId: String?,
        isCreateRelatedActivity: Boolean = false,
        dialogDelegate: DomainItemDialogDelegate,
        createDomainItemHelper: CreateDomainItemHelperInterface,
        gisAssetModel: GisAssetModel?,
        parentDomainItemId: Long?
    ) {
        // A missing classification or asset model logs and returns before the delegate is touched.
        val classId = classificationId ?: run {
            info("ClassificationId is null")
            return
        }
        if (gisAssetModel == null) {
            info("GisAssetModel is null")
            return
        }
        val layerName = gisAssetModel.featureLayerName ?: ""
        // Create dialogState for single layer with single asset
        val updatedGisAssetModels = listOf(gisAssetModel)
        // The layer list and asset list each hold a single entry, so the helper builds the dialog
        // state for that one asset and layer.
        val dialogState = createDomainItemHelper
            .getDomainItemTypeDialogStateByLayerNames(
                classId,
                listOf(layerName),
                updatedGisAssetModels
            )

        // For OnCreate Related parent is required to create related activity
        if (isCreateRelatedActivity) {
            // This check runs before updateDialogState, so a missing parent leaves the dialog
            // unchanged.
            if(parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }
            // When extraArgs is null the parent id and hierarchy flag are dropped silently, but
            // the dialog is still shown.
            dialogState.extraArgs?.let {extraArgs ->
                extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = parentDomainItemId
                extraArgs[ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL] = "true"
            }
        }
        // The dialog state is set before the history is computed; both use the same extraArgs map,
        // so entries added above reach the hierarchy states too.
        dialogDelegate.updateDialogState(dialogState)

        //By using the previously found classification, display hierarchy of Domain Item types
        val domainItemHierarchy =
            if (dialogState.listContent.isNullOrEmpty()) {
                // With no type list, a single top-level hierarchy state is built, or an empty
                // history if the helper returns null.
                val extraArgs = dialogState.extraArgs
                createDomainItemHelper.createDomainItemHierarchyDialogState("0", extraArgs ?: mutableMapOf())
                    ?.let { listOf(it) } ?: listOf()
            } else{
                // Otherwise drill-down starts from the first listed type; an absent itemId is
                // passed on as null.
                val itemId = dialogState.listContent?.firstOrNull()?.itemId
                val extraArgs = dialogState.extraArgs
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(itemId, extraArgs ?: mutableMapOf())
            }

        // The history is replaced with the computed list, which may be empty.
        dialogDelegate.updateDrillDownHistory(domainItemHierarchy)
    }
}
