package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey

/**
 * A delegate that encapsulates the logic for handling the execution of
 * various quick actions.
 */
class QuickActionDelegate(
    val domainItemRepository: DomainItemRepositoryInterface,
    val mapHelperInterface: MapHelperInterface,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val actionsDrillDownHelper: ActionsDrillDownHelper,
    private val analytics: AnalyticsInterface
) {
    /**
     * The predefined item for "Create Related Activity" quick action.
     */
    val relatedActivityQuickActionItem: QuickActionItems
        get() = Companion.relatedActivityQuickActionItem

    /**
     * Handles the driving direction quick action.
     *
     * @param geometry The JSON geometry string to be parsed and used for starting driving directions.
     * @param onError Callback function to be executed in case of an error.
     */
    fun handleDrivingDirections(geometry: String?, onError: () -> Unit) {
        // A null geometry goes straight to onError without tracking any analytics event.
        geometry?.let { jsonGeometry ->
            val mapGeometry = MapGeometry.parseJsonGeometry(jsonGeometry)

            analytics.trackEvent(
                ProductArea.ActivityDetails,
                ProductFeature.QuickActions,
                SubFeature.Directions,
                emptyMap()
            )
            // onError runs when the geometry cannot be parsed. The event above is tracked before
            // this check, so unparseable geometry is still recorded as a Directions use.
            mapGeometry?.launchDrivingDirections(mapHelperInterface) ?: onError()
        } ?: onError()
    }

    /**
     * Handles the Advance Locate item quick action on the Activity Details Screen.
     *
     * @param domainItemId The identifier of the current domain item.
     * @param onError Callback function to be executed in case of an error.
     * @param onNavigate Callback function to be executed for navigation.
     */
    fun handleAdvanceLocate(domainItemId: Long, onError: () -> Unit, onNavigate: (String) -> Unit) {
        val domainItem = getDomainItemData(domainItemId)
        val geometry = domainItem?.geometry

        // A non-null geometry implies the item was found, but the compiler cannot infer that, so
        // domainItem.internalid is read with a safe call. A missing item or geometry leads to onError.
        geometry?.let {
            val route =
                "/advance-locate-map-view".addQueryParamToRoutePath(
                    "domainItemId",
                    domainItem?.internalid.toString()
                ).addQueryParamToRoutePath(
                    "geometry",
                    geometry
                )
            onNavigate(route)
        } ?: onError()
    }

    /**
     * Handles the Advance Locate quick action for Asset details on the Activity Details Screen.
     *
     * @param featureId The identifier of the GIS feature.
     * @param mapGeometry The JSON geometry string of the GIS feature.
     * @param onError Callback function to be executed in case of an error.
     * @param onNavigate Callback function to be executed for navigation.
     */
    fun handleGisAssetAdvanceLocate(
        featureId: String,
        mapGeometry: String?,
        onError: () -> Unit,
        onNavigate: (String) -> Unit
    ) {
        mapGeometry?.let {
            val route =
                "/gis-feature-advance-locate-map-view".addQueryParamToRoutePath(
                    "gisFeatureId",
                    featureId
                ).addQueryParamToRoutePath(
                    "gisFeatureGeometry",
                    mapGeometry
                )
            onNavigate(route)
        } ?: onError()
    }

    /**
     * Starts the create related activity flow.
     *
     * @param columnName The column name for the related domain item.
     * @param domainItemId The identifier of the current domain item.
     */
    suspend fun handleCreateRelatedActivity(columnName: String, domainItemId: Long) {
        actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, domainItemId)
    }

    /**
     * Handles the Discard Draft quick action item on the Activity Details Screen.
     * The domain item tree is always discarded; a drafted domain item is also deleted.
     * @param domainItemId The identifier of the current domain item.
     * @param onSuccess Callback function to be executed to navigate when domain item is a draft.
     */
    fun handleDiscardDraft(domainItemId: Long, onSuccess: () -> Unit) {
        val domainItem = getDomainItemData(domainItemId)
        // Only an exact "DRAFT" status counts, and a missing item is treated as not a draft.
        val isDraftItem = domainItem?.status == "DRAFT"

        if (isDraftItem) {
            // The draft row is deleted before the tree is discarded, and onSuccess fires only
            // after both, so navigation never happens with the draft still present.
            domainItem?.internalid?.let { domainItemRepository.deleteDraftedDomainItem(it) }
        }
        // The tree is discarded for every item, including non-drafts and ids with no stored item.
        createDomainItemHelper.discardDomainItemTree(
            domainItemId = domainItemId
        )

        if (isDraftItem) {
            onSuccess()
        }
    }

    /**
     * Adds the domain item internal ID to the quick action data of the CREATE_RELATED_ACTIVITY item.
     * @param domainItemId The domain item internal ID parsed as a string.
     */
    fun setRelatedActivityQuickActionItem(domainItemId: String) {
        // This writes into the single companion-held item, so every delegate instance shares the
        // same quickActionData, and the last call's id wins.
        relatedActivityQuickActionItem.quickActionData.put(
            ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
            domainItemId
        )
    }

    private fun getDomainItemData(domainItemId: Long): DomainItemData? {
        // Returns null when the repository has no entry for this id.
        return domainItemRepository.getDomainItem(domainItemId)?.domainItem
    }

    /**
     * Opens the '/asset-details' in the web app in the browser.
     *
     * @param gisFeatureId The gisFeatureId (entityUid) of associated feature.
     * @param mapLayerName The GIS layer name corresponding to the entity data.
     * @param openUriHandler Callback that opens the built asset details URL.
     */
    fun openInWebAppAction(
        gisFeatureId: String,
        mapLayerName: String,
        openUriHandler: ((String) -> Unit)) {
        val layersToWrite = arrayListOf(mapLayerName)
        val layerNameToEntityData =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(layersToWrite)
        // If the layer has no entity data, nothing opens, nothing is tracked and no error is
        // reported.
        val cwEntityData = layerNameToEntityData[mapLayerName]
        cwEntityData?.let {
            val url =
                (UnityApiConfiguration.cityworksBaseURL + "apps/respond/gis/asset-details?EntityType=" + it.code + "&EntitySids=" + gisFeatureId)
            analytics.trackEvent(
                ProductArea.ActivityDetails,
                ProductFeature.AssociatedAssets,
                SubFeature.ViewOnMap,
                mapOf("url" to url)
            )
            openUriHandler(url)
        }
    }

    /** navigate to the feature detail screen */
    fun navigateToFeatureDetailScreen(featureItem: FeatureItem, onNavigate: (String) -> Unit) {
        // Only GIS features with an id, a layer name and a description navigate. Anything else is
        // silently ignored.
        if (featureItem.featureType == FeatureType.GISFEATURE && featureItem.featureId != null
            && featureItem.layerName != null && featureItem.description != null
        ) {

            // entityName and description are URL-encoded, while featureId and displayValue are
            // appended as given. displayValue prefers entityUidValue and falls back to
            // displayValue when that is empty.
            val featureDetailRoute =
                "/gis-feature-screen".addQueryParamToRoutePath(
                    "featureId",
                    featureItem.featureId!!
                ).encodeQueryParamAndAddToRoutePath(
                    "entityName",
                    featureItem.layerName!!,
                ).encodeQueryParamAndAddToRoutePath(
                    "description",
                    featureItem.description!!
                ).addQueryParamToRoutePath(
                    "displayValue",
                    featureItem.entityUidValue.ifEmpty { featureItem.displayValue },
                ).let {
                    // featureGeometry is appended only when the geometry exists and formats to
                    // non-null. Otherwise the route is left unchanged.
                    featureItem.mapGeometry?.formatJsonGeometry()
                        ?.let { formatted -> it.addQueryParamToRoutePath("featureGeometry", formatted) }
                        ?: it
                }
            onNavigate(featureDetailRoute)
        }
    }

    /**
     * One shared instance backs relatedActivityQuickActionItem for all delegates, which is why the
     * setter's put affects every caller.
     */
    companion object {
        /**
         * The predefined item for "Create Related Activity" quick action.
         */
        val relatedActivityQuickActionItem = QuickActionItems.CREATE_RELATED_ACTIVITY
    }
}
