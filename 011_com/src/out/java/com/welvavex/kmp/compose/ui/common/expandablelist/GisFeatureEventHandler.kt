/*
 * Turns identify-feature UI events and feature selections into navigation routes, dialog states
 * and callback calls for the map's expandable feature list. handleEvent hands each event straight
 * to one of the constructor lambdas. The other public methods take their collaborators as
 * arguments: the identify helper, the dialog delegate, the navigation lambdas and the domain-item
 * creation helper. The identify helper is changed in place, so the caller's instance carries the
 * new results and domain lists afterwards. Domain-item navigation runs synchronously. GIS-feature
 * navigation runs in a coroutine on the injected scope, because the geometry lookup and
 * navigation-for-result both suspend.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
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
 * All side effects go through the constructor lambdas or the objects passed into each call; scope
 * is used only to launch the GIS-feature navigation coroutine.
 */
class GisFeatureEventHandler(
    private val scope: CoroutineScope,
    private val onHighlightFeatureOnMap: (FeatureItem) -> Unit,
    private val onNavigateToFeatureDetailScreen: (
        FeatureItem,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any
    ) -> Unit,
    private val onBottomSheetExpandState: (Boolean) -> Unit,
    private val onPerformActionOnSelectedFeatures: (String, List<FeatureItem>) -> Unit,
    private val onCreateRelatedActivity: (String, Boolean) -> Unit
) {
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    /**
     * Passes each of five event kinds to its matching constructor callback, unpacking the event's
     * fields as arguments; any other event subtype falls into the empty else branch and is
     * ignored.
     */
    fun handleEvent(event: IdentifyFeatureUIEvents) {
        when (event) {
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                onHighlightFeatureOnMap.invoke(event.featureItem)
            }
            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                onNavigateToFeatureDetailScreen.invoke(
                    event.featureItem,
                    event.onNavigate,
                    event.onNavigateForResult
                )
            }
            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                onBottomSheetExpandState.invoke(event.state)
            }
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                onPerformActionOnSelectedFeatures.invoke(
                    event.classificationId,
                    event.selectedFeatures
                )
            }
            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                // The Boolean argument is fixed to true on this path.
                onCreateRelatedActivity.invoke(event.classificationId, true)
            }
            else -> {}
        }
    }

    /**
     * A feature is enabled only when the refreshed helper allows adding it and its featureId is
     * not among the existing items. For example, if "42" is already among the existing items, a
     * feature with id "42" returns false whatever canAddToDomainItem says.
     */
    fun featureItemEnabled(
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        featureItem: FeatureItem,
        domainItems: List<DomainItemListItem>?,
        childDomainItems: Map<String, List<DomainItemDisplayItem>>?
    ): Boolean {
        // No featureType is passed, so the query results stay unfiltered. The caller's helper is
        // still changed as a side effect.
        val updatedIdentifyFeaturesHelper = getUpdatedIdentifyFeaturesHelper(
            identifyFeaturesHelper = identifyFeaturesHelper,
            domainItems = domainItems,
            childDomainItems = childDomainItems
        )
        val existingAddedAssets = updatedIdentifyFeaturesHelper.getExistingFeatureItems(
            updatedIdentifyFeaturesHelper.identifyQueryResults
        )
        val isEnabled = updatedIdentifyFeaturesHelper.canAddToDomainItem(featureItem) &&
            !existingAddedAssets.contains(featureItem.featureId)
        return isEnabled
    }

    /**
     * Returns the same helper instance it receives, not a copy. When featureType is given, the
     * query results are narrowed to the classifications that hold a matching feature. Without it,
     * they are written back unchanged along with the new domain lists.
     */
    fun getUpdatedIdentifyFeaturesHelper(
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        featureType: FeatureTypeData? = null,
        domainItems: List<DomainItemListItem>?,
        childDomainItems: Map<String, List<DomainItemDisplayItem>>?
    ): IdentifyFeaturesHelper {
        val features = if (featureType != null) {
            // get featureType specific features for each classification
            getFeatureItemsForType(
                featureType = featureType.type,
                featureItemMap = identifyFeaturesHelper.identifyQueryResults
            ) ?: identifyFeaturesHelper.identifyQueryResults
        } else {
            identifyFeaturesHelper.identifyQueryResults
        }

        // Because this writes into the passed instance, a second call with a featureType filters
        // the already-filtered map.
        identifyFeaturesHelper.apply {
            this.identifyQueryResults = features
            this.domainItems = domainItems
            this.childDomainItems = childDomainItems
        }
        return identifyFeaturesHelper
    }

    /**
     * Keeps or drops whole classification entries but never trims the lists inside them. For
     * example, {"A": [GISFEATURE, DOMAINITEM], "B": [GISFEATURE]} with DOMAINITEM gives {"A": both
     * items}. With a null type it keeps entries that hold any non-GISFEATURE item, which here also
     * gives just "A".
     */
    private fun getFeatureItemsForType(
        featureType: FeatureType?,
        featureItemMap: Map<String, List<FeatureItem>>?
    ): Map<String, List<FeatureItem>>? {
        if (featureItemMap == null) {
            return null
        }
        return if (featureType != null) {
            featureItemMap.filter { (_, items) ->
                items.any { it.featureType == featureType }
            }
        } else {
            featureItemMap.filter { (_, items) ->
                items.any { it.featureType != FeatureType.GISFEATURE }
            }
        }
    }

    /**
     * Domain and child-domain items either open the draft dialog or navigate straight to the
     * domain-item screen. GIS features build a detail route in a coroutine. Every other feature
     * type does nothing.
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
        when (featureItem.featureType) {
            FeatureType.DOMAINITEM,
            FeatureType.CHILDDOMAINITEM -> {
                // Does nothing if the featureId is null
                featureItem.featureId?.let { featureId ->
                    val parentDomainId = if (featureItem.featureType == FeatureType.CHILDDOMAINITEM) {
                        domainItemId
                    } else {
                        null
                    }
                    // if the domain item has unpublished draft changes, show a dialog to apply or discard them
                    if (!checkIfDraftAvailableAndShowConfirmation(
                            dialogDelegate = dialogDelegate,
                            domainItemId = featureId.toLong(),
                            parentDomainItemId = parentDomainId,
                            isDraft = featureItem.isDraft,
                            onNavigate = onNavigate
                        )
                    ) {
                        // Reached only when no draft dialog was shown. Otherwise the dialog
                        // receives onNavigate through its extra args instead.
                        navigateToDomainItemScreen(
                            domainItemId = featureId,
                            parentDomainItemId = parentDomainId,
                            onNavigate = onNavigate
                        )
                    }
                }
            }
            FeatureType.GISFEATURE -> {
                // Runs in a coroutine because getGeometryForFeatureItem switches dispatcher and
                // onNavigateForResult suspends.
                scope.launch {
                    val description = featureItem.description
                    // Nothing is navigated when either featureId or description is null.
                    if (featureItem.featureId != null && description != null) {
                        // Each step takes the route built so far and returns the extended one.
                        // featureId and geometry go through addQueryParamToRoutePath, while the
                        // text fields go through the encoding variant.
                        var params =
                            addQueryParamToRoutePath("/gis-feature-screen", "featureId", featureItem.featureId!!)
                        params = encodeQueryParamAndAddToRoutePath(
                            params,
                            "entityName",
                            featureItem.layerName!!
                        )
                        params = encodeQueryParamAndAddToRoutePath(
                            params,
                            "description",
                            description
                        )
                        // Prefer the entity UID, falling back on the display value when it is empty
                        params = encodeQueryParamAndAddToRoutePath(
                            params,
                            "displayValue",
                            featureItem.entityUidValue.ifEmpty { featureItem.displayValue }
                        )

                        // The featureGeometry parameter is left out entirely when no geometry is
                        // returned.
                        getGeometryForFeatureItem(featureItem)?.let {
                            params = addQueryParamToRoutePath(
                                params,
                                "featureGeometry",
                                it
                            )
                        }

                        // Joins an empty job list
                        listOf<Job>().joinAll()
                        // Only add-child map mode navigates for a result. allowSelectFeature picks
                        // between the enabled and disabled add-child mode names.
                        if (mapMode == MapMode.ADD_CHILD_MAP_MODE) {
                            val mode = if (allowSelectFeature) {
                                GISFeatureMode.ADD_CHILD_MODE
                            } else {
                                GISFeatureMode.ADD_CHILD_MODE_DISABLED
                            }
                            params = addQueryParamToRoutePath(
                                params,
                                "gisFeatureMode",
                                mode.name
                            )
                            // Suspends until the destination returns. Only a List result is passed
                            // to addFeatureAddRequest; any other value is dropped.
                            val result = onNavigateForResult(params)

                            (result as? List<FeatureItem>)?.let { addFeatureAddRequest(it) }
                        } else {
                            // In every other map mode the route is opened without waiting for a
                            // result.
                            onNavigate(params)
                        }
                    }
                }
            }
            else -> {
                // do nothing but satisfy the compiler for this 'when'
            }
        }
    }

    /**
     * Moves the geometry lookup onto the Default dispatcher so it does not run on the caller's
     * dispatcher. A null result makes the caller omit the geometry parameter.
     */
    private suspend fun getGeometryForFeatureItem(featureItem: FeatureItem) = withContext(Dispatchers.Default) {
        geometryForFeatureItem(featureItem)
    }

    /**
     * Check if the domain item has unpublished changed draft. If so, show a dialog to apply or discard them.
     */
    private fun checkIfDraftAvailableAndShowConfirmation(
        dialogDelegate: DomainItemDialogDelegate,
        domainItemId: Long,
        parentDomainItemId: Long?,
        isDraft: Boolean,
        onNavigate: (String) -> Unit
    ): Boolean {
        // Returns true when the dialog was shown, which tells the caller not to navigate itself.
        // The dialog gets onNavigate and the ids through extra args so it can navigate later.
        if (isDraft) {
            val dialogExtraArgs = mutableMapOf<ExtraArgKey, Any?>().apply {
                put(ExtraArgKey.ON_NAVIGATE, onNavigate)
                put(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID, domainItemId)
                // The parent key is added only for child items, so top-level items carry no parent
                // entry.
                parentDomainItemId?.let {
                    put(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID, it)
                }
            }

            dialogDelegate.showApplyDraftOrDiscardDialog(
                internalId = domainItemId,
                dialogExtraArgs = dialogExtraArgs
            )
            return true
        }
        return false
    }

    /**
     * Builds the domain-item route with isCreate=false and internalId, then adds
     * parentDomainItemInternalId only when a parent is given. For example, id "17" with parent 5
     * gets all three parameters. A null onNavigate builds the route and discards it.
     */
    fun navigateToDomainItemScreen(
        domainItemId: String,
        parentDomainItemId: Long?,
        onNavigate: ((String) -> Unit)?
    ) {
        var params = addQueryParamToRoutePath(
            route = "/domain-item",
            key = "isCreate",
            value = "false"
        )
        params = addQueryParamToRoutePath(
            route = params,
            key = "internalId",
            value = domainItemId
        )
        if (parentDomainItemId != null) {
            params = addQueryParamToRoutePath(
                route = params,
                key = "parentDomainItemInternalId",
                value = parentDomainItemId.toString()
            )
        }
        onNavigate?.invoke(params)
    }

    /**
     * Checks its inputs, asks the helper for a type-selection dialog state based on the asset's
     * layer names, and for related activities adds the parent details to that state. It then
     * pushes the state to the delegate and builds the drill-down history.
     */
    suspend fun createDomainItemWithFeaturesAction(
        classificationId: String?,
        isCreateRelatedActivity: Boolean = false,
        dialogDelegate: DomainItemDialogDelegate,
        createDomainItemHelper: CreateDomainItemHelperInterface,
        gisAssetModel: GisAssetModel?,
        parentDomainItemId: Long?
    ) {
        // Both early returns only log and leave the dialog delegate untouched.
        if (classificationId == null) {
            info("ClassificationId is null")
            return
        }
        if (gisAssetModel == null) {
            info("GisAssetModel is null")
            return
        }

        // A null layer name becomes an empty string and is appended after the helper-derived
        // names, so layerNames always holds at least one entry.
        val layerName = gisAssetModel.featureLayerName.orEmpty()
        val gisAssetModels = listOf(gisAssetModel)
        val layerNames = createDomainItemHelper.getLayerAndSubTypeNamesForGisAssetModels(
            gisAssetModels
        ).toMutableList()
        layerNames.add(layerName)
        val dialogState =
            createDomainItemHelper.getDomainItemTypeDialogStateByLayerNames(
                helper = createDomainItemHelper,
                classificationId = classificationId,
                layerNames = layerNames,
                gisAssets = gisAssetModels,
                launchHierarchyDialog = isCreateRelatedActivity
            )

        // This check runs after the dialog state is computed but before it is pushed, so a missing
        // parent returns without showing anything.
        if (isCreateRelatedActivity) {
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }
            // Changes the extra args in place before updateDialogState so the delegate sees them.
            // When extraArgs is null, no parent details are recorded.
            dialogState.extraArgs?.apply {
                put(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID, parentDomainItemId)
                put(ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL, "true")
            }
        }
        dialogDelegate.updateDialogState(dialogState)

        // With no list content, history is a single hierarchy state linked to "0", or empty when
        // the helper returns null. Otherwise the drill-down starts from the first item's id. A
        // fresh empty map stands in for null extraArgs.
        val drillDownHistory = dialogState.listContent.let {
            if (it.isNullOrEmpty()) {
                (dialogState.extraArgs ?: mutableMapOf()).let { extraArgs ->
                    listOfNotNull(
                        createDomainItemHelper.createDomainItemHierarchyDialogState(
                            linkedDomainItemId = "0",
                            extraArgs = extraArgs
                        )
                    )
                }
            } else {
                // A null itemId on the first entry is passed through to the helper as null.
                val created = it.firstOrNull()?.itemId
                (dialogState.extraArgs ?: mutableMapOf()).let { extraArgs ->
                    createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                        created = created,
                        extraArgs = extraArgs
                    )
                }
            }
        }

        // Handle drill down history
        dialogDelegate.updateDrillDownHistory(drillDownHistory)
    }
}
