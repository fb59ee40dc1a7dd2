/*
 * Backs the screen for a single GIS feature: an IdentifyFeaturesHelper is built with this view
 * model's onIdentifyFeatureResultsUIEvent as its callback, so each event the helper raises comes
 * back here. The handler turns each event into navigation, domain item creation, a bottom sheet
 * expand flag, or a pending UI event in _uiEvents that the screen clears with resetEvent.
 * Navigation builds route paths by adding query parameters one at a time, and the GISFeatureMode
 * given at construction decides whether a route is opened for a result or opened plainly.
 * Attachment load errors become a dialog or a snackbar unless the feature exists only on the
 * device.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.cityworks.CWEntityData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.Instant
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The feature, its layer and the services it uses come in through the constructor; the state
 * fields start with their values.
 */
class GISFeatureItemViewModel(
    private val mapRepository: MapRepository,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val gisFeatureId: String,
    private val mapLayerName : String,
    private val title : String,
    private val parentDomainItemId: Long? = null,
    private val mode: GISFeatureMode,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val analytics : AnalyticsInterface,
) : ViewModel() {
    /**
     * Holds at most one pending event, with null meaning none; as a StateFlow it does not emit
     * again when a value equal to the current one is set, so screens should call resetEvent after
     * handling each event.
     */
    private val _uiEvents: MutableStateFlow<IdentifyFeatureUIEvents?> = MutableStateFlow(null)
    /**
     * Starts with no query results; getUpdatedIdentifyFeaturesHelper fills them from featureItem
     * before the helper is handed out.
     */
    private val identifyFeaturesHelper : IdentifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        identifyQueryResults = null,
        onIdentifyFeaturesEvent = ::onIdentifyFeatureResultsUIEvent,
        createDomainItemHelper = createDomainItemHelper
    )
    /**
     * Supplies the related features for the helper; it is null until assigned.
     */
    private var featureItem : FeatureItem? = null
    /**
     * The preference key joins the feature id and layer name, so id "42" on layer "Hydrant" reads
     * "GEODATABASE-CREATE-42--Hydrant"; when that flag is true, the error is not shown, and a
     * missing key defaults to false, so the error is shown.
     */
    private fun handleAttachmentSyncError(error: String) {
        val isOnlyLocal = UserPrefUtils.getBooleanPref("GEODATABASE-CREATE-$gisFeatureId" +
                "--$mapLayerName", false)
        if (!isOnlyLocal) {
            // Map the error code to a localized message
            if (error == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
                // Only this exact error string gets the dialog; any other string falls through to
                // the snackbar.
                dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_attachments_body)
            } else {
                // Fallback to generic load failure snackbar
                showSnackBarMessage(text(SharedRes.strings.failed_to_load_feature_attachments), SnackbarType.ERROR)
            }
        }
    }
    /**
     * Mirrors the bottom sheet state reported by BottomSheetExpandState events.
     */
    private val halfExpand: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Method to get the helper instance in the viewModel, loaded with the related features of the current feature item.
     */
    fun getUpdatedIdentifyFeaturesHelper(): IdentifyFeaturesHelper {
        // The same helper instance is reused on every call, so it is cleared before the new
        // results are set.
        identifyFeaturesHelper.clearState()
        // Results form a single group keyed by the screen title; this throws if featureItem is
        // still null.
        identifyFeaturesHelper.setIdentifyQueryResults(mapOf(title to featureItem!!.relatedFeatureItems))
        return identifyFeaturesHelper
    }

    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        // Suspending work is launched in viewModelScope, so it is cancelled when the view model is
        // cleared.
        when (event) {
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                viewModelScope.launch {
                    createDomainItemWithFeaturesAction(
                        event.classificationId,
                        event.selectedFeatures
                    )
                }
            }
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                viewModelScope.launch {
                }
            }
            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                navigateToFeatureDetailScreen(
                    event.featureItem,
                    event.allowSelectFeature,
                    event.onNavigate,
                    event.onNavigateForResult
                )
            }

            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                halfExpand.value = event.state
            }

            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                // The event is re-emitted through _uiEvents so that the observing screen can show
                // the more-actions menu for that feature.
                _uiEvents.value =  IdentifyFeatureUIEvents.MoreActionHierarchy(
                    event.isOpenInWebAppEnabled,
                    featureItem = event.featureItem
                )
            }

            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                viewModelScope.launch {
                    viewModelScope.launch {
                        onCreateRelatedActivity(event)
                    }
                }
            }

            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                setFeatureItemsAddRequest(event.selectedFeatures)
            }

        }
    }

    /**
     * Reset the [IdentifyFeatureUIEvents] flow.
     */
    fun resetEvent(){
        _uiEvents.value = null
    }

    /**
     * Method to check and navigate to feature detail screen. Navigation is used based on mode.
     */
    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem,
        allowSelectFeature: Boolean,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ){
        // Only GIS features that have both an id and a description navigate; any other item is
        // ignored without feedback.
        if (featureItem.featureType == FeatureType.GISFEATURE &&
            featureItem.featureId != null && featureItem.description != null) {
            // Each call returns a new path with one more parameter, so the result must be
            // reassigned every time.
            var routePath: String = addQueryParamToRoutePath(
                "/gis-feature-screen",
                "featureId",
                featureItem.featureId!!
            )
            routePath = addQueryParamToRoutePath(
                routePath,
                "entityName",
                featureItem.layerName!!
            )
            routePath = addQueryParamToRoutePath(
                routePath,
                "description",
                featureItem.description!!
            )
            routePath = addQueryParamToRoutePath(
                routePath,
                "displayValue",
                featureItem.displayValue
            )
            // The geometry parameter is added only when the item has geometry and it formats to a
            // non-null string.
            featureItem.mapGeometry?.let { mapGeometry ->
                mapGeometry.formatJsonGeometry()?.let { geometry ->
                    routePath = addQueryParamToRoutePath(routePath, "featureGeometry", geometry)
                }
            }

            // In either add-child mode, the mode sent on follows allowSelectFeature: for example,
            // ADD_CHILD_MODE_DISABLED with allowSelectFeature true sends ADD_CHILD_MODE.
            // onNavigateForResult suspends, so it runs in a coroutine, and its result is not used.
            // In all other modes the route opens through onNavigate.
            when (mode) {
                GISFeatureMode.ADD_CHILD_MODE,
                GISFeatureMode.ADD_CHILD_MODE_DISABLED -> {
                    val mode = if (allowSelectFeature) GISFeatureMode.ADD_CHILD_MODE
                    else GISFeatureMode.ADD_CHILD_MODE_DISABLED
                    routePath = addQueryParamToRoutePath(
                        routePath,
                        "gisFeatureMode", mode.name
                    )
                    viewModelScope.launch {
                        onNavigateForResult(routePath)
                    }
                }

                else -> onNavigate(routePath)
            }
        }

    }


    /**
     * Suspends until the opened map route returns its result.
     */
    internal suspend fun navigateToFeatureMapScreen(gisFeatureItemModel: String,
                                                   featureItem: FeatureItem? = null,
                                                   onNavigateForResult: suspend (String) -> Any?){
        var routePath: String = addQueryParamToRoutePath(
            "/gis-feature-map-view",
            "navGisFeatureItemProperties",
            gisFeatureItemModel
        )
        // For example, a parentDomainItemId of 7 adds parentDomainItemId "7" and replaces the
        // constructor mode with CREATE_RELATED_ACTIVITY; without a parent id, the constructor
        // mode's name is sent.
        routePath = if(parentDomainItemId != null) addQueryParamToRoutePath(
            routePath,
            "parentDomainItemId",
            parentDomainItemId.toString()
        ).let {
            // With a parent domain item the map is opened to create a related activity
            addQueryParamToRoutePath(it,
                "gisFeatureMode",
                "CREATE_RELATED_ACTIVITY"
            )
        } ?: addQueryParamToRoutePath(routePath,
            "gisFeatureMode",
            mode.name
        ) else addQueryParamToRoutePath(routePath,
            "gisFeatureMode",
            mode.name
        )
        // This switches on the constructor mode, not on the mode written into the route, so
        // ADD_CHILD_MODE still waits for a result even when a parent id sent
        // CREATE_RELATED_ACTIVITY.
        when (mode){
            GISFeatureMode.ADD_CHILD_MODE -> {
                // Only a GisAssetModel response, together with a non-null featureItem argument,
                // leads to that item being requested for adding; any other response is dropped.
                val response = onNavigateForResult(routePath)
                when (response) {
                    is GisAssetModel -> {
                        featureItem?.also {
                            setFeatureItemsAddRequest(listOf(featureItem))
                        }
                    }
                }
            }
            else -> onNavigateForResult(routePath)
        }
    }

    /**
     * The quick actions depend on whether the helper reports that the open-in-web-app action
     * should be shown.
     */
    suspend fun getQuickActions() : QuickActions? = mapRepository.getGisFeatureItemQuickActions(
       identifyFeaturesHelper.shouldShowOpenInWebapp()
    )

    /**
     * Maps a runtime value to a field type: Float widens to the double type, Long to the integer
     * type, and null or any unlisted type becomes the string type.
     */
    private fun getFieldType(value: Any?): FieldType {
        return when (value) {
            is String -> FieldType.FieldTypeString
            is Int -> FieldType.FieldTypeInteger
            is Boolean -> FieldType.FieldTypeBoolean
            is Double -> FieldType.FieldTypeDouble
            is Float -> FieldType.FieldTypeDouble
            is Long -> FieldType.FieldTypeInteger
            is Instant -> FieldType.FieldTypeDate
            else -> FieldType.FieldTypeString
        }
    }

    fun openInWebAppAction(localUriHandler: UriHandler) {
        // Looks up entity data only for this view model's own layer.
        val layerNameToEntityUidFieldName = createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(mapLayerName))
        val cwEntityData : CWEntityData? = layerNameToEntityUidFieldName[mapLayerName]
        // When the layer has no entry, nothing happens: no analytics event is sent and no URL is
        // opened.
        cwEntityData?.let { data ->
            val url = UnityApiConfiguration.cityworksBaseURL + "apps/respond/gis/asset-details?" +
                    "EntityType=" + data.code + "&EntitySids=" + gisFeatureId
            // With entity code "X" and feature id "42", the URL is the base URL followed by
            // "apps/respond/gis/asset-details?EntityType=X&EntitySids=42"; the event is tracked
            // before the URL is opened.
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                productFeature = ProductFeature.AssociatedAssets,
                subFeature = SubFeature.ViewOnMap,
                metaData = mapOf("url" to url)
            )
            // The URI is opened from a coroutine in viewModelScope, so it is skipped if the scope
            // has already been cancelled.
            viewModelScope.launch {
                localUriHandler.openUri(url)
            }
        }
    }
}
