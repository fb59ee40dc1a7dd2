/*
 * Builds and keeps the state of a collapsible two-level list of identified map features, and turns
 * taps on that list into selection changes, map events and navigation. At creation it resolves
 * each NavFeatureItem in expandableListMap through IdentifyFeaturesHelper into categories and
 * sub-items and publishes the result in listUiState. When a related-feature search is started, one
 * coroutine runs the query while another rebuilds the list each time more than 5 seconds have
 * passed since the last update, then rebuilds once more when the search finishes. Checkbox events
 * merge checked sub-items into the helper's selected features, and drill-down events push
 * breadcrumb titles and open a deeper level of the same screen with a JSON-encoded model.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.collections.immutable.immutableListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.encodeToString
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Each key of expandableListMap becomes one category and is also used as the lookup key into
 * identifyQueryResults when no spatial layer name is given. currentDrillDownLevel is the depth of
 * this screen and is used to number the route and breadcrumbs of the next level. As a data class,
 * equality and copy cover only these six constructor properties, not the state fields below.
 */
data class ExpandableListViewModel(
    val expandableListMap: Map<String, List<NavFeatureItem>>?,
    val parentLayerName: String? = null,
    val navDataModel: NavExpandableListDataModel?,
    val identifyFeaturesHelper: IdentifyFeaturesHelper,
    val currentDrillDownLevel: Int = 0,
    val createDomainItemHelper: CreateDomainItemHelperInterface
) : ViewModel() {

    /**
     * A non-null value marks this screen as a related-feature view (see isRelatedFeatureItemView).
     * It also replaces every map key when looking up query results and naming category layers.
     */
    private val spatialLayerName: String? = navDataModel?.spatialLayerName

    /**
     * When non-null, it is the name of every category and the breadcrumb title for drill-downs
     * started from a related-feature view.
     */
    val title: String? = navDataModel?.title

    /**
     * Every writer goes through update, which retries its copy against the latest value, so one
     * writer's field changes are not overwritten by another's stale copy.
     */
    private val _listUiState = MutableStateFlow(ExpandableListUIState())
    val listUiState: StateFlow<ExpandableListUIState> = _listUiState

    /**
     * Epoch milliseconds of the last list rebuild sent to the UI. It stays null until
     * loadExpandableListData finishes, and while it is null the refresh loop in
     * initRelatedFeatureSearch never rebuilds.
     */
    private var lastUpdatedUI: Long? = null

    /**
     * Set from the IO coroutine to the boolean returned by queryRelatedFeatures. The refresh loop
     * polls it to know when to stop, and once true it stops initRelatedFeatureSearch from
     * launching anything again.
     */
    private val _relatedFeatureSearchComplete = mutableStateOf(false)
    val relatedFeatureSearchComplete: State<Boolean> = _relatedFeatureSearchComplete

    /**
     * Created with no replay and no buffer, so each emit waits until every current collector has
     * taken the value, and a value emitted with no collector is dropped.
     */
    private val _locateOnMap =
        MutableSharedFlow<Pair<Boolean, ExpandableListUIEvent.SubCategoryLocateClickEvent>>()

    /**
     * Event is used to emit events related to clicking locate on map
     */
    val locateOnMap: SharedFlow<Pair<Boolean, ExpandableListUIEvent.SubCategoryLocateClickEvent>> =
        _locateOnMap.asSharedFlow()

    /**
     * The list starts from the default ExpandableListUIState and is only filled once this
     * coroutine finishes the first transform.
     */
    init {
        viewModelScope.launch {
            info("ExpandableListViewModel - init")
            loadExpandableListData()
        }
    }

    /**
     * Any Exception thrown while building the list is logged and turned into null, which
     * loadExpandableListData replaces with an empty list.
     */
    private suspend fun getExpandableListData(): ExpandableListData? {
        try {
            return transformFeatureItemToExpandableListData()
        } catch (e: Exception) {
            errorLog("getExpandableListData - Something else went wrong: $e")
        }
        return null
    }

    /**
     * Builds the list and reads the open-in-web-app flag off the main thread, then writes both
     * into the state in a single update on Main so the UI never sees one without the other.
     */
    suspend fun loadExpandableListData() {
        info("LoadExpandableListData - init")
        // Fallback when building failed: no categories and a total of 0.
        val expandableListData = getExpandableListData() ?: ExpandableListData(immutableListOf(), 0)
        val shouldShowOpenInWebApp = identifyFeaturesHelper.shouldShowOpenInWebapp()
        withContext(Dispatchers.Main) {
            _listUiState.update {
                it.copy(
                    expandableListData = expandableListData,
                    shouldShowOpenInWebApp = shouldShowOpenInWebApp
                )
            }
        }
        // Stamped after the write, which also arms the periodic refresh in
        // initRelatedFeatureSearch.
        lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
    }

    /**
     * Both coroutines run in the caller's scope, so their lifetime follows that scope rather than
     * viewModelScope. Nothing is launched when the search has already completed.
     */
    private fun initRelatedFeatureSearch(scope: CoroutineScope) {
        if (!relatedFeatureSearchComplete.value) {
            scope.launch(Dispatchers.IO) {
                expandableListMap?.let { expandableListUIMap ->
                    _relatedFeatureSearchComplete.value =
                        identifyFeaturesHelper.queryRelatedFeatures(
                            expandableListUIMap,
                            spatialLayerName,
                            parentLayerName,
                            scope
                        )
                }
            }
            // Refresh the list every 5 seconds until the related feature search completes
            scope.launch(Dispatchers.Default) {
                // The loop ends only when the IO coroutine stores true in
                // relatedFeatureSearchComplete.
                while (!relatedFeatureSearchComplete.value) {
                    val currentTime = Clock.System.now().toEpochMilliseconds()
                    val lastUpdatedTime = lastUpdatedUI
                    // Example: last update at 10,000 ms and now 15,001 ms gives 5,001 > 5000, so
                    // the list is rebuilt; at exactly 15,000 ms it is not. A null timestamp counts
                    // as not elapsed.
                    val isElapsed = lastUpdatedTime?.let { updatedTime ->
                        (currentTime - updatedTime) > 5000L
                    } ?: false
                    if (isElapsed) {
                        val expandableListData = transformFeatureItemToExpandableListData()
                        withContext(Dispatchers.Main) {
                            _listUiState.update {
                                it.copy(expandableListData = expandableListData)
                            }
                            lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
                        }
                    }
                }
                // One more rebuild after the search completes, so features found since the last
                // periodic refresh still appear.
                val expandableListData = transformFeatureItemToExpandableListData()
                withContext(Dispatchers.Main) {
                    _listUiState.update {
                        it.copy(expandableListData = expandableListData)
                    }
                }
            }
        }
    }

    fun isRelatedFeatureItemView(): Boolean {
        return spatialLayerName != null
    }

    /**
     * Runs on the IO dispatcher. Map entries become categories in map order; items that cannot be
     * resolved are skipped, and a category with no resolved items is dropped without using up an
     * index, so categoryIndex values stay contiguous. Example: key A with 2 resolved items, key B
     * with 1 unresolved item and key C with 1 of 3 resolved gives A at index 0, C at index 1 and
     * total 3.
     */
    private suspend fun transformFeatureItemToExpandableListData(): ExpandableListData {
        return withContext(Dispatchers.IO) {
            val expandableListItem = mutableListOf<ExpandableListCategoryItem>()
            var categoryIndex = 0
            var itemsCount = 0
            // IDs of features already added, used below to turn selection off for those items.
            val existingAddedAssets = identifyFeaturesHelper.getExistingFeatureItems(
                expandableListMap
            )
            expandableListMap?.forEach { (featureId, navFeatureItems) ->
                val categoryList = mutableListOf<ExpandableListSubCategoryItem>()
                var hasAllowSelect = false

                navFeatureItems.forEachIndexed { index, navFeatureItem ->
                    val identifyQueryResults = identifyFeaturesHelper.identifyQueryResults
                    // In a related-feature view every category reads the results of the one
                    // spatial layer; otherwise the map key is the layer key.
                    val featureItemList =
                        identifyQueryResults?.get(spatialLayerName ?: featureId)
                    // The parent feature ID is passed only in a related-feature view, where the
                    // map key is the parent's feature ID.
                    val featureItem =
                        identifyFeaturesHelper.findFeatureItemForFeatureId(
                            navFeatureItem = navFeatureItem,
                            featureItemsList = featureItemList,
                            parentFeatureId = if (isRelatedFeatureItemView()) featureId else null,
                            parentSpatialLayerName = parentLayerName
                        )
                    if (featureItem == null) {
                        errorLog("Cannot find feature for feature Id ${navFeatureItem.featureId}")
                        return@forEachIndexed
                    }
                    // Decided per item: selectable only if the helper allows adding it and its ID
                    // is not among the already added assets.
                    hasAllowSelect = identifyFeaturesHelper.canAddToDomainItem(featureItem) &&
                        !existingAddedAssets.contains(featureItem.featureId)
                    // positionIndex is the item's index in navFeatureItems, not in categoryList,
                    // so skipped items leave gaps: if item 0 is unresolved, the first sub-item
                    // gets "1".
                    val subCategoryItem = ExpandableListSubCategoryItem(
                        subCategoryParentFeatureId = featureItem.parentFeatureId,
                        subCategoryParentFeatureLayerName = featureItem.parentFeatureLayerName,
                        categoryIndex = categoryIndex,
                        positionIndex = index.toString(),
                        featureId = featureItem.featureId,
                        featureLayerName = featureItem.layerName,
                        subCategoryLine1 = featureItem.displayValue,
                        subCategoryLine2 = featureItem.description,
                        isChecked = identifyFeaturesHelper.selectedFeatures.value.contains(featureItem),
                        allowSelect = hasAllowSelect,
                        showMoreActions = true,
                        allowLocate = true,
                        relatedFeatureExist = featureItem.relatedFeatureItems.isNotEmpty(),
                        featureType = featureItem.featureType
                    )
                    categoryList.add(subCategoryItem)
                }
                // The total counts resolved sub-items only.
                itemsCount += categoryList.size
                if (categoryList.isNotEmpty()) {
                    // A category is checked only when all its sub-items are checked, and
                    // selectable when any one of them is.
                    val expandableListCategoryItem = ExpandableListCategoryItem(
                        categoryIndex = categoryIndex,
                        categoryName = title ?: featureId,
                        spatialLayerName = spatialLayerName ?: featureId,
                        isChecked = categoryList.all { it.isChecked },
                        allowSelect = categoryList.any { it.allowSelect },
                        subCategoryItems = categoryList.toPersistentList()
                    )
                    expandableListItem.add(expandableListCategoryItem)
                    categoryIndex++
                }
            }
            ExpandableListData(
                categoryItems = expandableListItem.toPersistentList(),
                total = itemsCount
            )
        }
    }

    /**
     * The category passed in already carries the user's toggled isChecked values, and this method
     * brings the helper's selection in line with it. Every FeatureItem matching a checked sub-item
     * is added, searching related items at any depth. Every selected item matching an unchecked
     * sub-item is removed. The category then replaces the one at categoryIndex, and the new
     * selection is pushed to the helper last.
     */
    private fun updateIdentifyFeaturesListUiState(
        categoryIndex: Int,
        category: ExpandableListCategoryItem
    ) {
        val featureItemsList = identifyFeaturesHelper.selectedFeatures.value.toMutableList()
        val ids = category.subCategoryItems.filter { it.isChecked }
        val removedIds = category.subCategoryItems.filter { !it.isChecked }
        identifyFeaturesHelper.identifyQueryResults?.values?.flatten().let { featureItems ->
            ids.forEach { subCategoryItem ->
                selectedFeatureList(subCategoryItem, featureItems, featureItemsList)
            }
        }
        // Matching uses feature ID plus description, the same pair that selectedFeatureList uses.
        // Two features with the same ID but different descriptions are therefore treated as
        // different entries.
        featureItemsList.removeAll { featureItem ->
            removedIds.any { removedId ->
                removedId.featureId == featureItem.featureId && removedId.subCategoryLine2 == featureItem.description
            }
        }
        _listUiState.update {
            // categoryIndex must be a valid index of the current categories, because set on a
            // persistent list throws for an index outside its range.
            val updatedExpandableList =
                it.expandableListData.categoryItems.toPersistentList().set(categoryIndex, category)
            it.copy(
                expandableListData = it.expandableListData.copy(
                    categoryItems = updatedExpandableList
                )
            )
        }
        identifyFeaturesHelper.updateSelectedFeatures(featureItemsList)
    }

    /**
     * Reset current expandableListData to default isChecked.
     *
     * Note: This method shouldn't emit an event to save selected feature list to be disposed.
     */
    fun resetFeaturesListUiState() {
        val currentState = _listUiState.value
        val expandableListData = currentState.expandableListData
        val defaultCategories = currentState.expandableListData.categoryItems.map { category ->
            val defaultSubItems = category.subCategoryItems.map { subCategory ->
                subCategory.copy(isChecked = false)
            }.toImmutableList()
            category.copy(
                isChecked = false,
                subCategoryItems = defaultSubItems
            )
        }.toImmutableList()
        val updatedExpandableListData = expandableListData.copy(
            categoryItems = defaultCategories
        )
        _listUiState.update {
            it.copy(expandableListData = updatedExpandableListData)
        }
    }

    /**
     * Searches featureList depth-first for the item matching the sub-item's feature ID and
     * description (subCategoryLine2). A match is added unless an entry with the same pair is
     * already present, so repeated calls add it once. An item that does not match has its
     * relatedFeatureItems searched recursively. The related items of a matching item are not
     * searched.
     */
    fun selectedFeatureList(
        subCategoryItem: ExpandableListSubCategoryItem,
        featureList: List<FeatureItem>?,
        selectedFeatureList: MutableList<FeatureItem>
    ) {
        featureList?.forEach { featureItem ->
            if (featureItem.featureId == subCategoryItem.featureId &&
                featureItem.description == subCategoryItem.subCategoryLine2
            ) {
                if (!selectedFeatureList.any { it.featureId == subCategoryItem.featureId &&
                        it.description == subCategoryItem.subCategoryLine2
                }
                ) {
                    selectedFeatureList.add(featureItem)
                }
            } else {
                if (featureItem.relatedFeatureItems.isNotEmpty()) {
                    selectedFeatureList(
                        subCategoryItem,
                        featureItem.relatedFeatureItems,
                        selectedFeatureList
                    )
                }
            }
        }
    }

    /**
     * Routes each list event; onNavigate is used for drill-down routes, and onNavigateForResult is
     * only passed on to the feature detail navigation.
     */
    fun onExpandableListUIEvent(
        event: ExpandableListUIEvent,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        when (event) {
            is ExpandableListUIEvent.InitRelatedFeatureSearch -> {
                initRelatedFeatureSearch(scope = event.scope)
            }

            is ExpandableListUIEvent.CategoryClickEvent -> {
                // Changes only the expand/collapse state; the list data is untouched.
                _listUiState.update {
                    it.copy(categoryListState = event.newCategoryListState)
                }
            }

            is ExpandableListUIEvent.CategoryCheckBoxClickEvent -> {
                info("CategoryCheckBoxClickEvent - ${event.category.categoryName}")
                // Checkbox taps on a category and on a sub-item take the same path, because both
                // events carry the whole updated category.
                updateIdentifyFeaturesListUiState(
                    categoryIndex = event.categoryIndex,
                    category = event.category
                )
            }

            is ExpandableListUIEvent.SubCategoryCheckBoxClickEvent -> {
                info(
                    "SubCategoryCheckBoxClickEvent - Category : ${event.category.categoryName}" +
                        " - Sub category : ${event.subCategory}"
                )
                updateIdentifyFeaturesListUiState(
                    categoryIndex = event.categoryIndex,
                    category = event.category
                )
            }

            is ExpandableListUIEvent.SubCategoryDetailsClickEvent -> {
                info(
                    "SubCategoryDetailsClickEvent - Category : ${event.category.categoryName}" +
                        " - Sub category : ${event.subCategory}"
                )
                // Resolves the feature with the same rules used when building the list. In a
                // related-feature view the parent ID and parent layer come from the sub-item;
                // otherwise there is no parent ID and the category's spatial layer is the parent
                // layer. Nothing happens if no feature is found.
                val featureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
                    NavFeatureItem(event.subCategory.featureId, event.subCategory.featureLayerName),
                    identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                    parentFeatureId = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureId else null,
                    parentSpatialLayerName = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureLayerName else event.category.spatialLayerName
                )
                if (featureItem != null) {
                    identifyFeaturesHelper.onIdentifyFeaturesEvent(
                        IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                            featureItem = featureItem,
                            allowSelect = event.subCategory.allowSelect,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult
                        )
                    )
                }
            }

            is ExpandableListUIEvent.SubCategoryOpenInWebAppClickEvent -> {
                info(
                    "SubCategoryOpenInWebAppClickEvent - Category : ${event.category.categoryName} " +
                        "- Sub category : ${event.subCategory}"
                )
                val featureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
                    NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                    identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                    parentFeatureId = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureId else null,
                    parentSpatialLayerName = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureLayerName else event.category.spatialLayerName
                )

                // A feature that is not a domain item is opened through its layer's entity mapping
                // from the helper's createDomainItemHelper. A domain item is opened through the
                // URL stored on its matching domain item.
                featureItem?.also { feature ->
                    if (feature.featureType != FeatureType.DOMAINITEM) {
                        identifyFeaturesHelper.createDomainItemHelper.getLayerNameToEntityUidFieldName(
                            layerIds = arrayListOf(feature.layerName ?: "")
                        ).get(feature.layerName)?.also { cwEntity ->
                            with(UnityApiConfiguration) {
                                // The base URL from UnityApiConfiguration is combined with the
                                // entity type code of the layer and the feature ID; nothing opens
                                // when the layer has no mapping.
                                val cityworksUrl =
                                    "$cityworksBaseURL" +
                                        "apps/respond/gis/asset-details" +
                                        "?EntityType=${cwEntity.code}" +
                                        "&EntitySids=${feature.featureId}"
                                viewModelScope.launch {
                                    openCityworksAssetDetails(event, cityworksUrl)
                                }
                            }
                        }
                    } else {
                        // A domain item matches when the feature ID parses as a Long equal to its
                        // id, so a non-numeric feature ID never matches.
                        identifyFeaturesHelper.domainItems?.firstOrNull { domain ->
                            feature.featureId?.toLongOrNull() == domain.id
                        }?.also { domainItemListItem ->
                            domainItemListItem.domainItem?.get("cw_url")?.let { url ->
                                val cityworksUrl = url as? String
                                // Opens only when the stored value is a String; any other type is
                                // ignored.
                                cityworksUrl?.let {
                                    viewModelScope.launch {
                                        openDomainItemInCityworks(event, it)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            is ExpandableListUIEvent.SubCategoryLocateClickEvent -> {
                info(
                    "SubCategoryLocateClickEvent - Category : ${event.category.categoryName} " +
                        "- Sub category : ${event.subCategory}"
                )
                // Emitted from viewModelScope because emit may suspend until collectors take the
                // value.
                viewModelScope.launch {
                    _locateOnMap.emit(Pair(true, event))
                }
            }

            is ExpandableListUIEvent.MoreActionHierarchyClickEvent -> {
                // The resolved feature may be null and is passed on to the helper as it is.
                val featureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
                    NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                    identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                    parentFeatureId = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureId else null,
                    parentSpatialLayerName = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureLayerName else event.category.spatialLayerName
                )

                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                    IdentifyFeatureUIEvents.MoreActionHierarchy(
                        isOpenInWebAppEnabled = event.isOpenInWebAppEnabled,
                        selectedFeatureItem = featureItem
                    )
                )
            }

            is ExpandableListUIEvent.SubCategoryDrillDownClickEvent -> {
                info(
                    "SubCategoryDrillDownClickEvent - Category : ${event.category.categoryName} " +
                        "- Sub category : ${event.subCategory}"
                )
                val featureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
                    NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                    identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                    parentFeatureId = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureId else null,
                    parentSpatialLayerName = if (isRelatedFeatureItemView()) event.subCategory.subCategoryParentFeatureLayerName else event.category.spatialLayerName
                )
                // A single-entry map for the next level: the key is the resolved feature's ID
                // (null if unresolved) and the values are its related features. The next screen
                // receives a non-null spatial layer name, so it opens as a related-feature view.
                val expandableListUIMap =
                    mapOf(
                        featureItem?.featureId to (
                            featureItem?.relatedFeatureItems?.map {
                                NavFeatureItem(it.featureId, it.layerName)
                            } ?: emptyList()
                        )
                    )
                val spatialLayerName = event.category.spatialLayerName
                val itemParentLayerName = featureItem?.layerName
                val tileDescription = featureItem?.displayValue ?: featureItem?.featureId ?: ""

                // The breadcrumb for the level being left is named after the category's spatial
                // layer in a plain view, or after this screen's title in a related-feature view.
                val newNavTitle = if (!isRelatedFeatureItemView()) {
                    DrillDownNavTitle(spatialLayerName, currentDrillDownLevel)
                } else {
                    DrillDownNavTitle(this.title, currentDrillDownLevel)
                }

                // Example at level 0 tapping "Pump 7": the breadcrumbs become the existing
                // clickable titles, then (layer name, 0), then ("Pump 7", 1, not clickable).
                // Filtering on clickable drops the previous unclickable tail before the new one is
                // added.
                val unClickableDrillDownNavTitle =
                    DrillDownNavTitle(tileDescription, currentDrillDownLevel + 1, false)

                val existingDrillDownNavTitles = identifyFeaturesHelper.drillDownNavTitles.value
                val drillDownNavTitles = mutableListOf<DrillDownNavTitle>()
                drillDownNavTitles.addAll(existingDrillDownNavTitles.filter { it.clickable })
                drillDownNavTitles.add(newNavTitle)
                drillDownNavTitles.add(unClickableDrillDownNavTitle)
                identifyFeaturesHelper.drillDownNavTitles.value = drillDownNavTitles

                val navExpandableListDataModel = NavExpandableListDataModel(
                    expandableListData = expandableListUIMap,
                    parentLayerName = itemParentLayerName,
                    spatialLayerName = spatialLayerName,
                    title = tileDescription
                )

                // The model travels as a JSON query parameter on the route, for example
                // "/expandableList/1" when leaving level 0.
                val navExpandableListDataModelString =
                    json.encodeToString(navExpandableListDataModel)
                onNavigate(
                    "/expandableList/{drillDownLevelId}"
                        .replace(
                            oldValue = "{drillDownLevelId}",
                            newValue = (currentDrillDownLevel + 1).toString()
                        )
                        .addQueryParamToRoutePath<String>(
                            paramName = "navExpandableListDataModel",
                            paramValue = navExpandableListDataModelString
                        )
                )
            }
        }
    }

    /**
     * Looks up the entity UID field for the layer, reads the UID and entity type code from the
     * feature's attributes, and builds the model. The display name falls back to "Feature " plus
     * the feature ID.
     */
    fun createGisAssetModel(layerName: String, featureItem: FeatureItem): GisAssetModel {
        val entityUidFieldName =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(
                layerIds = arrayListOf(layerName)
            )

        val (entityUid, entityTypeCode) =
            createDomainItemHelper.getUiFieldValueEntityTypeCode(
                entityUidField = entityUidFieldName,
                featureLayerName = layerName,
                attributes = featureItem.attributes
            )

        return createDomainItemHelper.createGisAssetModel(
            featureId = featureItem.featureId,
            featureDisplayName = featureItem.displayValue
                ?: "Feature ${featureItem.featureId}",
            jsonFeatureGeometry = featureItem.mapGeometry?.formatJsonGeometry(),
            featureLayerName = featureItem.layerName,
            featureLayerCode = entityTypeCode,
            featureUid = entityUid,
            featureDescription = featureItem.description
        )
    }

    /**
     * The route always carries the serialized asset model. It gets parentDomainItemId when the
     * feature has a parent feature ID, and otherwise the name of gisFeatureMode.
     */
    suspend fun navigateToFeatureMapScreen(
        gisAssetModelString: String,
        featureItem: FeatureItem?,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        val gisFeatureMode = GISFeatureMode.GIS_FEATURE_MODE
        var mapViewRoute =
            "/gis-feature-map-view"
                .addQueryParamToRoutePath<String>(
                    paramName = "navGisFeatureItemProperties",
                    paramValue = gisAssetModelString
                )

        featureItem?.parentFeatureId?.also { parentDomainItemId ->
            mapViewRoute =
                mapViewRoute.addQueryParamToRoutePath<String>(
                    paramName = "parentDomainItemId",
                    paramValue = parentDomainItemId.toString()
                )
        } ?: run {
            mapViewRoute =
                mapViewRoute.addQueryParamToRoutePath<String>(
                    paramName = "gisFeatureMode",
                    paramValue = gisFeatureMode.name
                )
        }

        if (gisFeatureMode == GISFeatureMode.ADD_CHILD_MODE) {
            onNavigateForResult(mapViewRoute)
        } else {
            onNavigateForResult(mapViewRoute)
        }
    }
}
