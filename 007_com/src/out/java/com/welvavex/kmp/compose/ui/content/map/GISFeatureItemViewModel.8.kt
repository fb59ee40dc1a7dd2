/*
 * Turns one GIS map feature into domain-item creation dialogs and navigation.
 * createDomainItemWithFeaturesAction asks the helper for a dialog state built from the stored
 * feature and its attributes. It pushes that state and a drill-down history to dialogDelegate.
 * List selections, dialog actions and screen events each launch a coroutine in viewModelScope that
 * hands work to the helper, the delegate or the run functions. getCreateDomainItemRouteWithParams
 * either saves drafts or builds a create route, depending on how many child assets the domain type
 * allows.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class GISFeatureItemViewModel(
    private val gisFeatureId: String,
    private val entityName: String,
    private val mapLayerName: String,
    private val parentDomainItemId: Long?,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    val dialogDelegate: DomainItemDialogDelegate,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val analytics: AnalyticsInterface,
) : ViewModel() {
    /**
     * Feature shown by this screen; it is passed to the helper as is and may be null.
     */
    private var featureItem: FeatureItem? = null
    /**
     * Attribute values keyed by definition; both builders rekey them by columnName, and mapKeys
     * keeps only the last value when two definitions share a column name.
     */
    private var featureAttributes: Map<AttributeDefinitionData, Any?> = emptyMap()
    private var gisFeatureGeometry: MapGeometry? = null

    /**
     * Looks up the entity UID field for this single layer, then asks the helper for a pair of
     * field value and entity type code. The second element must be a String or the cast throws.
     * When the item is null the display name falls back to the id, so id "42" gives "Feature 42".
     * When the geometry is null the JSON geometry is also null.
     */
    private fun createGisAssetModel(
        levelName: String,
        gisFeatureItem: FeatureItem?,
    ): GisAssetModel {
        val layerNameList = arrayListOf(levelName)
        val layerNameToCWEntityData =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(layerNameList)
        val featureId = gisFeatureId
        val columnToValue = featureAttributes.mapKeys { it.key.columnName }
        val uiFieldName =
            createDomainItemHelper.getUiFieldValueEntityTypeCode(
                layerNameToCWEntityData,
                levelName,
                columnToValue,
            )
        val fieldValue = uiFieldName.first
        val entityTypeCode = uiFieldName.second as String
        return createDomainItemHelper.createGisAssetModel(
            featureId,
            gisFeatureItem?.displayValue ?: "Feature $featureId",
            gisFeatureGeometry?.formatJsonGeometry(),
            entityName,
            entityTypeCode,
            fieldValue,
            mapLayerName,
        )
    }

    /**
     * Returns without changing any dialog state when classificationId is null or empty.
     */
    fun createDomainItemWithFeaturesAction(
        classificationId: String?,
        selectedFeatures: List<FeatureItem> = emptyList(),
        isCreateRelatedActivity: Boolean = false,
    ) {
        if (classificationId.isNullOrEmpty()) {
            info("ClassificationId is null")
            return
        }

        val columnToValue = featureAttributes?.mapKeys { it.key.columnName }
        val stateModel =
            createDomainItemHelper.getDialogStateAndGisAssetModels(
                createDomainItemHelper,
                classificationId,
                featureItem,
                columnToValue,
                selectedFeatures,
                isCreateRelatedActivity,
            )

        val resultModel = stateModel.first
        // A related activity needs a parent; without one the method returns before the dialog
        // state is updated.
        if (isCreateRelatedActivity) {
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }
            // The parent id and hierarchy flag are stored, and the analytics event is tracked,
            // only when the helper's model already carries an extraArgs map.
            resultModel.extraArgs?.apply {
                set(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID, parentDomainItemId)
                set(ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL, "true")
                analytics.trackEvent(
                    productArea = ProductArea.ActivityDetails,
                    productFeature = ProductFeature.AssociatedAssets,
                    subFeature = SubFeature.AddAsset,
                    properties = emptyMap(),
                )
            }
        }
        // The delegate receives the dialog state before the drill-down history is built from the
        // same model.
        dialogDelegate.updateDialogState(resultModel)
        val dialogListItems = resultModel.listContent
        // With no list content the hierarchy dialog starts at root parent "0", and a null helper
        // result leaves the history empty. Otherwise drill-down starts from the first list item's
        // itemId.
        val dialogStates =
            if (dialogListItems.isNullOrEmpty()) {
                val parentId = "0"
                val extraArgs = resultModel.extraArgs ?: mutableMapOf()
                val dialogStateItem =
                    createDomainItemHelper.createDomainItemHierarchyDialogState(
                        parentId,
                        extraArgs,
                    )
                dialogStateItem?.let { listOf(it) } ?: emptyList()
            } else {
                val parentId = resultModel.listContent?.get(0)?.itemId
                val extraArgs = resultModel.extraArgs ?: mutableMapOf()
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                    parentId,
                    extraArgs,
                )
            }
        dialogDelegate.updateDrillDownHistory(dialogStates)
    }

    /**
     * A null selection is ignored. The helper lookup runs in a coroutine, and the navigation
     * callback is wrapped by createFunWithCast before the delegate gets it.
     */
    fun onDialogListItemSelected(
        dialogState: DialogState,
        selectedItem: DialogListContentItem?,
        extraArgs: Map<ExtraArgKey, Any>?,
        onNavigateWithResult: suspend (String) -> Any?,
    ) {
        selectedItem?.let {
            viewModelScope.launch {
                val selectedData =
                    createDomainItemHelper.getUpdatedCreateDomainItemModel(
                        dialogState.tag,
                        it.itemId,
                        extraArgs,
                    )
                dialogDelegate.updateOnItemSelected(selectedData, createFunWithCast(onNavigateWithResult))
            }
        }
    }

    /**
     * Dialog actions run in viewModelScope, so they are cancelled together with the view model.
     */
    fun handleDialogActions(dialogState: DialogState) {
        viewModelScope.launch {
            runHandleDialogActions(dialogState, this@GISFeatureItemViewModel)
        }
    }

    /**
     * Elements that are not GisAssetModel are dropped, and a missing or non-list value yields no
     * assets. A missing or non-String domain type id returns null before any lookup.
     */
    internal suspend fun getCreateDomainItemRouteWithParams(dialogState: DialogState): String? {
        val allowedToSelectGisAssets =
            dialogState.extraArgs
                ?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL)
                ?.let { it as? List<*> }
                ?.filterIsInstance<GisAssetModel>() ?: emptyList()

        val domainTypeId =
            dialogState.extraArgs
                ?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID)
                ?.let { it as? String } ?: return null
        val childDomainItemCount =
            createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainTypeId)
        // A null maximum means no limit. With a maximum of 1 and 3 assets, a draft is saved per
        // asset, navigation goes to module detail, and the method returns null instead of a route.
        if (childDomainItemCount != null && allowedToSelectGisAssets.size > childDomainItemCount) {
            // Too many assets for one domain item: save a draft domain item for each asset
            domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(
                domainTypeId,
                allowedToSelectGisAssets,
            )
            updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")
            return null
        } else {
            val navModel =
                createDomainItemHelper.getCreateDomainItemParams(
                    domainTypeId,
                    null,
                    childGisAssetModel = allowedToSelectGisAssets,
                )
            // The route first gets isCreate=true, and navModel is appended after it.
            val route = addQueryParamToRoutePath("/domain-item", "isCreate", "true")
            return addQueryParamToRoutePath(route, "navModel", navModel)
        }
    }

    /**
     * Returns the launched Job, and onNavigateForResult is passed to runRaiseEvent as
     * onItemSelected.
     */
    @Suppress("CyclomaticComplexMethod", "MaxLineLength")
    fun raiseEvent(
        event: GISFeatureItemScreenEvents,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
    ): Job =
        viewModelScope.launch {
            runRaiseEvent(
                gisFeatureEvent = event,
                viewModel = this@GISFeatureItemViewModel,
                onItemSelected = onNavigateForResult,
                onNavigate = onNavigate,
            )
        }
}
