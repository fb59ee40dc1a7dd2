/*
 * Turns quick-action requests from detail screens into route strings, external URLs, analytics
 * events and repository deletes, and hands each result to a callback the caller supplies (onError,
 * onNavigate, openUriHandler, onNavigateForResult). Domain items are loaded by id through the
 * repository. GIS features arrive as FeatureItem values and are resolved through
 * createDomainItemHelper into entity codes and GisAssetModel objects. The related-activity quick
 * action item is one object reached through the companion, so data stored on it by
 * setRelatedActivityQuickActionItem is seen through every delegate instance. Discarding a draft
 * blocks the calling thread until its deletes finish.
 */
package com.welvavex.kmp.compose.ui.content.module

import kotlinx.coroutines.runBlocking
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository

class QuickActionDelegate(
    val domainItemRepository: DomainItemRepositoryInterface,
    val mapHelperInterface: MapHelperInterface,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val actionsDrillDownHelper: ActionsDrillDownHelper,
    private val analytics: AnalyticsInterface,
) {
    companion object {
        /**
         * Held once in the companion rather than per instance, so every delegate refers to the
         * same QuickActionItems value.
         */
        val relatedActivityQuickActionItem = QuickActionItems.CREATE_RELATED_ACTIVITY
    }

    /**
     * Forwards to the companion value, so mutating quickActionData through any instance affects
     * all of them.
     */
    val relatedActivityQuickActionItem: QuickActionItems
        get() = Companion.relatedActivityQuickActionItem

    /**
     * A null geometry calls onError and returns before any analytics event is sent.
     */
    fun handleDrivingDirections(geometry: String?, onError: () -> Unit) {
        @Suppress("NAME_SHADOWING")
        val geometry = geometry ?: run {
            onError()
            return
        }
        val mapGeometry = MapGeometry.parseJsonGeometry(geometry)
        // The event is tracked before the parse result is checked, so geometry that fails to parse
        // is still counted and then reported through onError.
        analytics.trackEvent(
            ProductArea.ActivityDetails,
            ProductFeature.QuickActions,
            SubFeature.Directions,
            emptyMap()
        )
        if (mapGeometry != null) {
            launchDrivingDirections(mapGeometry, mapHelperInterface)
        } else {
            onError()
        }
    }

    /**
     * Calls onError when the repository has no item for the id or the item has no geometry;
     * otherwise it navigates once.
     */
    fun handleAdvanceLocate(domainItemId: Long, onError: () -> Unit, onNavigate: (String) -> Unit) {
        val domainItemData = getDomainItemData(domainItemId)
        @Suppress("NAME_SHADOWING")
        val geometry = domainItemData?.geometry ?: run {
            onError()
            return
        }
        // Uses the loaded item's internalid, not the id argument, for the domainItemId query
        // parameter.
        val route = "/advance-locate-map-view"
            .addQueryParamToRoutePath("domainItemId", domainItemData.internalid.toString())
            .addQueryParamToRoutePath("geometry", geometry)
        onNavigate(route)
    }

    fun handleGisAssetAdvanceLocate(
        featureId: String,
        mapGeometry: String?,
        onError: () -> Unit,
        onNavigate: (String) -> Unit,
    ) {
        // Only a missing geometry is an error; featureId is passed into the route unchecked.
        @Suppress("NAME_SHADOWING")
        val mapGeometry = mapGeometry ?: run {
            onError()
            return
        }
        val route = "/gis-feature-advance-locate-map-view"
            .addQueryParamToRoutePath("gisFeatureId", featureId)
            .addQueryParamToRoutePath("gisFeatureGeometry", mapGeometry)
        onNavigate(route)
    }

    /**
     * Writes the id under DOMAIN_ITEM_INTERNAL_ID on the shared item, so it should run before that
     * item's data is read for the related-activity action.
     */
    fun setRelatedActivityQuickActionItem(domainItemId: String) {
        relatedActivityQuickActionItem.quickActionData.put(
            ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
            domainItemId
        )
    }

    suspend fun handleCreateRelatedActivity(columnName: String, domainItemId: Long) {
        actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, domainItemId)
    }

    fun handleDiscardDraft(
        domainItemId: Long,
        onSuccess: () -> Unit,
    ) {
        val domainItemData = getDomainItemData(domainItemId)
        // Only a status exactly equal to "DRAFT" counts; a missing item or any other status skips
        // the repository delete.
        val shouldDeleteDraftedDomainItem = domainItemData?.status == "DRAFT"
        // Called from UI event handlers outside a coroutine, so the deletes run blocking.
        runBlocking {
            if (shouldDeleteDraftedDomainItem) {
                // The flag is only true when domainItemData was found, so the non-null assertion
                // holds here.
                domainItemRepository.deleteDraftedDomainItem(domainItemData!!.internalid)
            }
            // The domain item tree is discarded whether or not the item was a draft.
            createDomainItemHelper.discardDomainItemTree(domainItemId)
        }

        // Runs after runBlocking returns, so onSuccess sees both deletes finished; non-draft items
        // never trigger it.
        if(shouldDeleteDraftedDomainItem) {
            onSuccess()
        }
    }

    /**
     * Returns null both when the repository finds nothing and when the display item carries no
     * domainItem.
     */
    private fun getDomainItemData(domainItemId: Long): DomainItemData? {
        val domainItemDisplayItem = domainItemRepository.getDomainItem(domainItemId)
        return domainItemDisplayItem?.domainItem
    }

    fun openInWebAppAction(
        gisFeatureId: String,
        mapLayerName: String,
        openUriHandler: (url: String) -> Unit,
    ) {
        val layerNameToCWEntityData =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(mapLayerName))
        // A layer with no entity mapping leaves cwEntityData null, so no URL is built, no event is
        // tracked and openUriHandler is not called.
        val cwEntityData = layerNameToCWEntityData[mapLayerName]
        cwEntityData?.apply {
            // For code "X" and gisFeatureId "42", the URL ends
            // "apps/respond/gis/asset-details?EntityType=X&EntitySids=42" after the configured
            // base URL.
            val url = UnityApiConfiguration.cityworksBaseURL +
                    "apps/respond/gis/asset-details?EntityType=${cwEntityData.code}" +
                    "&EntitySids=$gisFeatureId"
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AssociatedAssets,
                SubFeature.ViewOnMap, mapOf("url" to url)
            )
            openUriHandler(url)
        }
    }

    fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem,
        onNavigate: (String) -> Unit,
    ) {
        // Only GIS features with an id, a layer name and a description navigate; any other item is
        // ignored without calling onNavigate.
        if (featureItem.featureType == FeatureType.GISFEATURE && featureItem.featureId != null && featureItem.layerName != null && featureItem.description != null) {
            // featureGeometry is appended only when mapGeometry exists and formatJsonGeometry
            // returns non-null; otherwise the route stops at displayValue.
            val route =
                "/gis-feature-screen"
                    .addQueryParamToRoutePath(
                        "featureId",
                        featureItem.featureId!!,
                    )
                    .addQueryParamToRoutePath(
                        "entityName",
                        featureItem.layerName!!,
                    )
                    .addQueryParamToRoutePath(
                        "description",
                        featureItem.description!!,
                    )
                    .addQueryParamToRoutePath(
                        "displayValue",
                        featureItem.displayValue,
                    )
                    .let { baseRoute ->
                        featureItem.mapGeometry
                            ?.formatJsonGeometry()
                            ?.let { geo ->
                                baseRoute.addQueryParamToRoutePath(
                                    "featureGeometry",
                                    geo,
                                )
                            } ?: baseRoute
                    }
            onNavigate(route)
        }
    }

    suspend fun onGisViewOnMap(
        featureItem: FeatureItem,
        mapRepository: MapRepository,
        onNavigateForResult: suspend (String) -> Any,
    ) {
        // The asset model is serialized to JSON so it can travel as a single route query
        // parameter.
        val gisAssetModel =
            json.encodeToString(
                GisAssetModel.serializer(),
                createGisAssetModel(
                    mapRepository,
                    featureItem,
                ),
            )
        navigateToFeatureMapScreen(
            gisAssetModelString = gisAssetModel,
            featureItem = featureItem,
            onNavigateForResult,
        )
    }

    /**
     * Navigates to the feature map screen.
     *
     * @param gisAssetModelString The GIS asset model as a JSON string.
     */
    private suspend fun navigateToFeatureMapScreen(
        gisAssetModelString: String,
        featureItem: FeatureItem?,
        onNavigateForResult: suspend (String) -> Any,
    ) {
        val gisFeatureMode = GISFeatureMode.GIS_FEATURE_MODE
        // A parentFeatureId adds parentDomainItemId and omits gisFeatureMode; without one,
        // gisFeatureMode=GIS_FEATURE_MODE is added instead, so the route never carries both.
        val route = "/gis-feature-map-view".addQueryParamToRoutePath(
            "navGisFeatureItemProperties",
            gisAssetModelString
        ).let {
            featureItem?.parentFeatureId?.let { parentFeatureId ->
                it.addQueryParamToRoutePath(
                    "parentDomainItemId",
                    parentFeatureId.toString()
                )
            } ?: it.addQueryParamToRoutePath(
                "gisFeatureMode",
                gisFeatureMode.name
            )
        }

        // The value returned by onNavigateForResult is not used.
        onNavigateForResult(route)
    }

    suspend fun createGisAssetModel(
        mapRepository: MapRepository,
        featureItem: FeatureItem?,
    ): GisAssetModel {
        // Attributes are fetched only when both layerName and featureId are present; listOfNotNull
        // drops a null description, and a null lookup result becomes an empty map.
        val childFeatureAttributes =
            if (featureItem?.layerName != null && featureItem.featureId != null) {
                mapRepository.getGISFeatureAttributes(
                    listOfNotNull(
                        featureItem.layerName,
                        featureItem.description,
                    ),
                    featureItem.featureId!!,
                )?.mapKeys { (key, _) ->
                    key.columnName
                }.orEmpty()
            } else {
                emptyMap()
            }

        // A null featureItem or layerName looks up the empty string instead of skipping the
        // lookup.
        val layerNameToCWEntityData =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(
                arrayListOf(featureItem?.layerName.orEmpty()),
            )

        // The helper returns a pair whose first value becomes uiFieldValue and whose second
        // becomes entityTypeCode.
        val (uid, code) =
            createDomainItemHelper.getUiFieldValueEntityTypeCode(
                layerNameToCWEntityData,
                featureItem?.layerName,
                childFeatureAttributes,
            )

        // Without a display value, the text falls back to "Feature " followed by the feature id;
        // featureUID is filled from the description.
        return createDomainItemHelper.createGisAssetModel(
            featureId = featureItem?.featureId,
            featureDisplayValue = featureItem?.displayValue ?: "Feature ${featureItem?.featureId}",
            geometry = featureItem?.mapGeometry?.formatJsonGeometry(),
            layerName = featureItem?.layerName,
            entityTypeCode = code,
            uiFieldValue = uid,
            featureUID = featureItem?.description,
        )
    }
}
