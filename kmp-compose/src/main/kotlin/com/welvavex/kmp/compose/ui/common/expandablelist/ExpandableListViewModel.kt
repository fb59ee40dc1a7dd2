/*
 * Builds and drives the state of a two-level expandable list of identified map features, with
 * categories grouped by parent feature id and one row per feature. On creation it resolves a root
 * feature from the identify results held by IdentifyFeaturesHelper and fills expandableListData
 * from that root's related items or from the raw results. It then turns that map into the
 * ExpandableListUIState published through listUiState. UI events arrive through
 * onExpandableListUIEvent, which records analytics first and then changes expansion or checkbox
 * state, syncs selections back to the helper, emits locate requests, opens web URLs or routes one
 * drill-down level deeper. expandableListData is the shared source that every list rebuild reads,
 * including the timed refreshes while the related-feature search runs.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.CategoryCheckBoxClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.CategoryClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.InitRelatedFeatureSearch
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.MoreActionHierarchyClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.SubCategoryCheckBoxClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.SubCategoryDetailsClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.SubCategoryDrillDownClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.SubCategoryLocateClickEvent
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListUIEvent.SubCategoryOpenInWebAppClickEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.collections.immutable.immutableListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds one screen of the list. A null expandableListDataModel leaves both spatialLayerName and
 * rootFeatureId null, which loadExpandableListData treats as the top level and fills from every
 * identify result. requestedExpandedItemId is this screen's drill-down depth.
 */
data class ExpandableListViewModel(
    val expandableListDataModel: NavExpandableListDataModel?,
    val identifyFeaturesHelper: IdentifyFeaturesHelper,
    val requestedExpandedItemId: Int = 0,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val analytics: AnalyticsInterface,
) : ViewModel() {

    // The Koin definition passes the nav model and this screen's drill-down level under these
    // names.
    private val navDataModel: NavExpandableListDataModel? get() = expandableListDataModel
    /**
     * A drill-down from this screen routes to level currentDrillDownLevel + 1 and tags its two nav
     * titles with this level and the next, so a screen at the default 0 opens level 1.
     */
    val currentDrillDownLevel: Int get() = requestedExpandedItemId

    /**
     * Null at the top level. A drill-down then labels the parent title with the category's layer
     * name, and each category falls back to its parent id as its layer name.
     */
    private val spatialLayerName: String? = navDataModel?.spatialLayerName
    /**
     * When set, it replaces the parent id as the name of every category this screen builds.
     */
    val title = navDataModel?.title
    /**
     * Keyed by parent feature id, or by the identify-result keys when the raw results are copied
     * in, each value listing one group's features. Every rebuild reads this map, and
     * related-feature queries receive it as NavFeatureItems.
     */
    val expandableListData = mutableMapOf<String, List<FeatureItem>>()
    private val _listUiState = MutableStateFlow(ExpandableListUIState())
    val listUiState: StateFlow<ExpandableListUIState> = _listUiState
    /**
     * Epoch millis of the last full list publish. The refresh loop in initRelatedFeatureSearch
     * does nothing until loadExpandableListData has set it.
     */
    private var lastUpdatedUI: Long? = null
    /**
     * Once true, later InitRelatedFeatureSearch events do nothing and the refresh loop stops.
     */
    private val _relatedFeatureSearchComplete: MutableState<Boolean> = mutableStateOf(false)
    val relatedFeatureSearchComplete: State<Boolean> = _relatedFeatureSearchComplete
    /**
     * In the shown code the first value is always true. The collector receives the whole locate
     * event, so it can read both the category and the sub-category.
     */
    private val _locateOnMap = MutableSharedFlow<Pair<Boolean, SubCategoryLocateClickEvent>>()
    val locateOnMap = _locateOnMap.asSharedFlow()
    /**
     * Set by loadExpandableListData, and null when no feature matches the nav model's root id and
     * layer.
     */
    var rootFeatureItem: FeatureItem? = null

    /**
     * Until this launch finishes, listUiState holds the default ExpandableListUIState.
     */
    init {
        viewModelScope.launch {
            info("ExpandableListViewModel - init")
            loadExpandableListData()
        }
    }

    /**
     * Any Exception thrown while building is logged and turned into null, which
     * loadExpandableListData replaces with an empty list and a count of 0.
     */
    private suspend fun getExpandableListData(): ExpandableListData? {
        return try {
            transformFeatureItemToExpandableListData()
        } catch (e: Exception) {
            errorLog("getExpandableListData - Something else went wrong: $e")
            null
        }
    }

    /**
     * Steps run in a fixed order: resolve the root, fill expandableListData, build the list,
     * publish it on Main, then stamp lastUpdatedUI. Calling it again uses putAll, which overwrites
     * groups with the same key and keeps the others.
     */
    suspend fun loadExpandableListData() {
        info("LoadExpandableListData - init")
        val identifyQueryResults = identifyFeaturesHelper.identifyQueryResults
        // Null when spatialLayerName is null or no result exists under that key. The lookup below
        // then gets no layer list.
        val layerList = identifyQueryResults?.get(spatialLayerName)

        // The parent id and layer name are passed with the root so the helper can tell features
        // apart by where they sit in the hierarchy.
        this.rootFeatureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
            NavFeatureItem(navDataModel?.rootFeatureId, navDataModel?.rootLayerName),
            layerList,
            navDataModel?.parentFeatureId,
            navDataModel?.parentLayerName
        )

        if (rootFeatureItem != null) {
            // Features with a null parent id are grouped under "". For example, related items
            // whose parents are A, A and B give group A with two items and group B with one.
            val listMap = rootFeatureItem?.relatedFeatureItems?.groupBy { it.parentFeatureId.orEmpty() }
            if (listMap != null && listMap.isNotEmpty()) {
                expandableListData.putAll(listMap)
            }
        } else {
            // Only the top-level case, with neither a layer nor a root id, copies all identify
            // results, one group per key. Any other failed lookup is logged and leaves the map
            // empty, which yields an empty list.
            if (navDataModel?.spatialLayerName == null && navDataModel?.rootFeatureId == null) {
                identifyFeaturesHelper.identifyQueryResults?.let { expandableListData.putAll(it) }
            } else {
                errorLog("Cannot find feature for feature Id ${navDataModel?.rootFeatureId}")
            }
        }

        // An empty list with a count of 0 stands in when building fails.
        val data = getExpandableListData() ?: ExpandableListData(immutableListOf(), 0)
        // The result of shouldShowOpenInWebapp sets isOpenInWebAppEnabled in the published state.
        val selectedFeatures = identifyFeaturesHelper.shouldShowOpenInWebapp()

        withContext(Dispatchers.Main) {
            // When there is exactly one category, its name, or "" if the name is null, goes into
            // expandedCategoryList. With more categories the list starts empty.
            _listUiState.update {
                it.copy(
                    expandableListData = data,
                    expandedCategoryList = if (data.categoryItems.size == 1) listOf(data.categoryItems[0].categoryName ?: "") else emptyList(),
                    isOpenInWebAppEnabled = selectedFeatures
                )
            }
        }

        // Stamped after the first publish, which starts the five-second interval that the refresh
        // loop measures against.
        lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
    }


    /**
     * Starts two coroutines in the caller's scope. The IO coroutine runs the helper's
     * related-feature query and stores the value it returns as the completion flag; an empty map
     * marks the search complete at once. The Default coroutine republishes the list while the flag
     * is false.
     */
    private fun initRelatedFeatureSearch(scope: CoroutineScope) {
        if (!relatedFeatureSearchComplete.value) {
            scope.launch(Dispatchers.IO) {
                if (expandableListData.isNotEmpty()) {
                    // The same scope is handed to the helper, and the flag takes whatever Boolean
                    // queryRelatedFeatures returns.
                    _relatedFeatureSearchComplete.value = identifyFeaturesHelper.queryRelatedFeatures(expandableListData.toNavFeatureItems(), spatialLayerName, scope = scope)
                } else {
                    _relatedFeatureSearchComplete.value = true
                }
            }

            // Refreshes the list at most every 5 seconds until the related feature search completes
            scope.launch(Dispatchers.Default) {
                while (!relatedFeatureSearchComplete.value) {
                    if (lastUpdatedUI != null) {
                        // Example: with lastUpdatedUI at 10000 and now at 15001, diff is 5001 and
                        // the list is rebuilt. At exactly 15000, diff is 5000 and nothing is
                        // rebuilt.
                        val diff = Clock.System.now().toEpochMilliseconds() - lastUpdatedUI!!
                        if (diff > 5000) {
                            val data = transformFeatureItemToExpandableListData()
                            withContext(Dispatchers.Main) {
                                _listUiState.update { it.copy(expandableListData = data) }
                                // The stamp is renewed on Main after each refresh, so the next
                                // refresh waits another five seconds.
                                lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
                            }
                        }
                    }
                }
                // One last rebuild after the loop shows the finished search results. lastUpdatedUI
                // is not renewed here.
                val data = transformFeatureItemToExpandableListData()
                withContext(Dispatchers.Main) {
                    _listUiState.update { it.copy(expandableListData = data) }
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.IO. It gives each non-empty group a categoryId equal to its position and
     * gives each row its index within the group as subId. Example: {A:[f1,f2], B:[], C:[f3]} gives
     * category 0 for A with subIds "0" and "1", category 1 for C, and count 3.
     */
    private suspend fun transformFeatureItemToExpandableListData(): ExpandableListData {
        return withContext(Dispatchers.IO) {
            val categoryItems = ArrayList<ExpandableListCategoryItem>()
            var totalSubCategoryCount = 0
            // A feature the helper reports as already existing cannot be selected, even when
            // canAddToDomainItem allows it.
            val existingAssets = identifyFeaturesHelper.getExistingFeatureItems(expandableListData.toNavFeatureItems())

            for ((parentFeatureId, featureItems) in expandableListData) {
                // categoryItems.size is read before this group's category is added, so it equals
                // the id the category will receive. A row is editable only if the helper allows
                // adding it and its featureId is not among the existing assets.
                val subCategoryItems = featureItems.mapIndexed { index, featureItem ->
                    val isEditable =
                        identifyFeaturesHelper.canAddToDomainItem(featureItem) && !existingAssets.contains(
                            featureItem.featureId
                        )
                    // isChecked depends on the helper's current selectedFeatures containing this
                    // FeatureItem. The drill-down arrow shows only for features that have related
                    // items.
                    ExpandableListSubCategoryItem(
                        subCategoryParentFeatureId = featureItem.parentFeatureId,
                        subCategoryParentFeatureLayerName = featureItem.parentFeatureLayerName,
                        categoryId = categoryItems.size,
                        subId = index.toString(),
                        featureId = featureItem.featureId,
                        featureLayerName = featureItem.layerName,
                        subCategoryName = featureItem.displayValue,
                        subCategoryLine2 = featureItem.description,
                        isChecked = identifyFeaturesHelper.selectedFeatures.value.contains(featureItem),
                        allowSelect = isEditable,
                        canViewDetails = true,
                        canViewOnMap = true,
                        showDrillDown = featureItem.relatedFeatureItems.isNotEmpty(),
                        featureType = featureItem.featureType
                    )
                }.toPersistentList() // Convert to PersistentList

                // Empty groups add no category and no count, so category ids stay consecutive.
                if (subCategoryItems.isNotEmpty()) {
                    totalSubCategoryCount += subCategoryItems.size
                    // A category counts as checked only when all of its sub-items are checked.
                    // allowSelect is true if any one sub-item is selectable. The screen
                    // title, when set, overrides the parent id as the name.
                    categoryItems.add(
                        ExpandableListCategoryItem(
                            categoryId = categoryItems.size,
                            categoryName = title ?: parentFeatureId,
                            spatialLayerName = spatialLayerName ?: parentFeatureId,
                            isChecked = subCategoryItems.all { it.isChecked },
                            allowSelect = subCategoryItems.any { it.allowSelect },
                            subCategoryItems = subCategoryItems
                        )
                    )
                }
            }

            // count is the total number of rows across all categories, not the number of
            // categories.
            ExpandableListData(
                categoryItems = categoryItems.toPersistentList(), // Convert to PersistentList
                count = totalSubCategoryCount
            )
        }
    }

    /**
     * The category passed in already carries the new checkbox values. Checked rows are added to
     * the helper's selection, searching nested related items, and unchecked rows are removed. The
     * category then replaces the one at categoryIndex, which must be a valid index. The helper's
     * selection is updated last.
     */
    private fun updateIdentifyFeaturesListUiState(categoryIndex: Int, category: ExpandableListCategoryItem) {
        val featureItemsList = identifyFeaturesHelper.selectedFeatures.value.toMutableList()
        val newIds = category.subCategoryItems.filter { it.isChecked }
        val removedIds = category.subCategoryItems.filter { !it.isChecked }
        // Only the top level of every layer is flattened here; selectedFeatureList reaches nested
        // related items itself.
        val features = identifyFeaturesHelper.identifyQueryResults?.values?.flatten()

        for (subCategoryItem in newIds) {
            selectedFeatureList(subCategoryItem, features, featureItemsList)
        }

        // A selected feature is removed only when both its featureId and its description match an
        // unchecked row, the same key used for adding.
        featureItemsList.removeAll { featureItem ->
            removedIds.any { it.featureId == featureItem.featureId && it.subCategoryLine2 == featureItem.description }
        }

        _listUiState.update { uiState ->
            uiState.copy(
                expandableListData = uiState.expandableListData.copy(
                    categoryItems = uiState.expandableListData.categoryItems.toPersistentList().set(categoryIndex, category)
                )
            )
        }

        identifyFeaturesHelper.updateSelectedFeatures(featureItemsList)
    }

    /**
     * Clears every category and row checkbox in the UI state only. The helper's selected features
     * are left unchanged.
     */
    fun resetFeaturesListUiState() {
        val currentState = _listUiState.value

        val updatedExpandableListData = currentState.expandableListData.copy(
            categoryItems = currentState.expandableListData.categoryItems.map { categoryItem ->
                val resetSubCategoryItems = categoryItem.subCategoryItems.map { subCategoryItem ->
                    subCategoryItem.copy(isChecked = false)
                }

                categoryItem.copy(
                    isChecked = false,
                    subCategoryItems = resetSubCategoryItems.toImmutableList()
                )
            }.toImmutableList()
        )
        _listUiState.update { it.copy(expandableListData = updatedExpandableListData) }
    }

    /**
     * Depth-first search of featureList for items whose featureId and description match the row.
     * Every match not already in selectedFeatureList by that key is appended, and a null list adds
     * nothing. Example: for [P with related [C]] and row C, P does not match, the search recurses,
     * and C is added.
     */
    fun selectedFeatureList(
        subCategoryItem: ExpandableListSubCategoryItem,
        featureList: List<FeatureItem>?,
        selectedFeatureList: MutableList<FeatureItem>
    ) {
        featureList?.forEach { featureItem ->
            if (featureItem.featureId == subCategoryItem.featureId && featureItem.description == subCategoryItem.subCategoryLine2) {
                if (!selectedFeatureList.any { it.featureId == subCategoryItem.featureId && it.description == subCategoryItem.subCategoryLine2 }
                ) {
                    selectedFeatureList.add(featureItem)
                }
            } else {
                if (featureItem.relatedFeatureItems.isNotEmpty()) {
                    // Only non-matching items are searched further, so the children of a matched
                    // feature are never visited.
                    selectedFeatureList(subCategoryItem, featureItem.relatedFeatureItems, selectedFeatureList)
                }
            }
        }
    }

    /**
     * Analytics are recorded before any branch runs, so a tracked event is counted even when its
     * lookup finds nothing.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun onExpandableListUIEvent(
        event: ExpandableListUIEvent,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        trackAnalyticsEvent(event)
        when (event) {
            is InitRelatedFeatureSearch -> {
                // The search runs in the scope carried by the event, not in viewModelScope.
                initRelatedFeatureSearch(event.scope)
            }

            is CategoryClickEvent -> {
                // The event's list replaces the whole set of expanded category names.
                _listUiState.update {
                    it.copy(
                        expandedCategoryList = event.newCategoryListState
                    )
                }
            }

            is CategoryCheckBoxClickEvent -> {
                info("CategoryCheckBoxClickEvent - ${event.category.categoryName}")
                // The category checkbox and the row checkbox share this path, because the event's
                // category already holds the toggled values.
                updateIdentifyFeaturesListUiState(event.categoryIndex, event.category)
            }

            is SubCategoryCheckBoxClickEvent -> {
                info("SubCategoryCheckBoxClickEvent - Category : ${event.category.categoryName} - Sub category : ${event.subCategory}")
                updateIdentifyFeaturesListUiState(event.categoryIndex, event.category)
            }

            is SubCategoryDetailsClickEvent -> {
                info("SubCategoryDetailsClickEvent - Category : ${event.category.categoryName} - Sub category : ${event.subCategory}")
                // The category's spatialLayerName selects the identify-result list to search.
                // Navigation to details is passed to the helper's event callback only when a
                // feature is found; otherwise nothing happens.
                val featureItem =
                    identifyFeaturesHelper.findFeatureItemForFeatureId(
                        NavFeatureItem(event.subCategory.featureId, event.subCategory.featureLayerName),
                        identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                        event.subCategory.subCategoryParentFeatureId,
                        event.subCategory.subCategoryParentFeatureLayerName,
                    )
                if (featureItem != null) {
                    identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                        IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                            featureItem = featureItem,
                            allowSelectFeature = event.subCategory.allowSelect,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult
                        )
                    )
                }
            }

            is SubCategoryOpenInWebAppClickEvent -> {
                info("SubCategoryOpenInWebAppClickEvent - Category : ${event.category.categoryName} - Sub category : ${event.subCategory}")
                // The !! throws a NullPointerException when the row has no featureId.
                val featureItem = identifyFeaturesHelper.findFeatureItemForFeatureId(
                    NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                    identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                    event.subCategory.subCategoryParentFeatureId,
                    event.subCategory.subCategoryParentFeatureLayerName,
                )

                if (featureItem != null) {
                    // Non-domain features get a URL built from the configured base URL, the entity
                    // code for the feature's layer and the feature id. A null layer name is looked
                    // up as "", and nothing opens when the layer has no entity mapping.
                    if (featureItem.featureType != FeatureType.DOMAINITEM) {
                        val layerNameToCWEntityData =
                            identifyFeaturesHelper.createDomainItemHelper.getLayerNameToEntityUidFieldName(
                                arrayListOf(
                                    featureItem.layerName ?: ""
                                )
                            )

                        val cwEntityData = layerNameToCWEntityData[featureItem.layerName]

                        if (cwEntityData != null) {
                            val url =
                                "${UnityApiConfiguration.cityworksBaseURL}apps/respond/gis/asset-details?EntityType=${cwEntityData.code}&EntitySids=${featureItem.featureId}"
                            viewModelScope.launch {
                                event.localUriHandler.openUri(url)
                            }
                        }
                    } else {
                        // Domain items are matched by numeric id, so a featureId that is not a
                        // number matches nothing. Only a String stored under the URL key is
                        // opened.
                        val domainItem =
                            identifyFeaturesHelper.domainItems?.firstOrNull { it.id == featureItem.featureId?.toLongOrNull() }

                        if (domainItem != null) {
                            (domainItem.domainItem?.get("cw_url") as? String)?.let { url ->
                                viewModelScope.launch {
                                    event.localUriHandler.openUri(url)
                                }
                            }
                        }
                    }
                }
            }

            is SubCategoryLocateClickEvent -> {
                info("SubCategoryLocateClickEvent - Category : ${event.category.categoryName} - Sub category : ${event.subCategory}")
                // emit runs in viewModelScope, so the event handler itself never suspends.
                viewModelScope.launch {
                    _locateOnMap.emit(Pair(true, event))
                }
            }

            is SubCategoryDrillDownClickEvent -> {
                info("SubCategoryDrillDownClickEvent - Category : ${event.category.categoryName} - Sub category : ${event.subCategory}")

                val featureItem =
                    identifyFeaturesHelper.findFeatureItemForFeatureId(
                        NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                        identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                        event.subCategory.subCategoryParentFeatureId,
                        event.subCategory.subCategoryParentFeatureLayerName,
                    )

                // The clicked feature becomes the next screen's root, with its parent given for
                // the lookup. The title falls back from displayValue to featureId to "".
                val expandableListData = NavExpandableListDataModel(
                    parentLayerName = event.subCategory.subCategoryParentFeatureLayerName,
                    parentFeatureId = event.subCategory.subCategoryParentFeatureId,
                    rootLayerName = featureItem?.layerName,
                    rootFeatureId = featureItem?.featureId,
                    spatialLayerName = event.category.spatialLayerName,
                    title = featureItem?.displayValue ?: featureItem?.featureId ?: ""
                )

                // The parent title gets a random id and the current title gets null as its first
                // value.
                val uniqueIdTitle = Uuid.random().toString()
                val newNavTitle =
                    if (spatialLayerName == null) {
                        DrillDownNavTitle(uniqueIdTitle, event.category.spatialLayerName, currentDrillDownLevel)
                    } else {
                        DrillDownNavTitle(uniqueIdTitle, title, currentDrillDownLevel)
                    }

                val unClickableDrillDownNavTitle = DrillDownNavTitle(
                    null,
                    featureItem?.displayValue ?: featureItem?.featureId ?: "",
                    currentDrillDownLevel + 1
                )

                // Non-clickable titles are dropped before the new pair is added. Example: at level
                // 1 with [p0, current1], the list becomes [p0, p1, current2].
                val navTitleList = ArrayList(identifyFeaturesHelper.drillDownNavTitles.value.filter { it.clickable })
                navTitleList.add(newNavTitle) // Clickable parent
                navTitleList.add(unClickableDrillDownNavTitle) // Non-clickable current

                // The helper's title list is updated before navigation, so the next screen can
                // read its titles.
                identifyFeaturesHelper.drillDownNavTitles.value = navTitleList

                // The whole nav model travels as JSON in a query parameter and is read back as the
                // next screen's NavExpandableListDataModel.
                val navModelString = json.encodeToString(NavExpandableListDataModel.serializer(), expandableListData)

                // Example: at level 0 the path becomes /expandableList/1, with the JSON added
                // under navExpandableListDataModel.
                val route = addQueryParamToRoutePath(
                    "/expandableList/{drillDownLevelId}".replace("{drillDownLevelId}", (currentDrillDownLevel + 1).toString()), "navExpandableListDataModel", navModelString
                )

                onNavigate(route)

            }

            is MoreActionHierarchyClickEvent -> {
                // featureItem can be null here, and it is passed to the helper as it is.
                val featureItem =
                    identifyFeaturesHelper.findFeatureItemForFeatureId(
                        NavFeatureItem(event.subCategory.featureId!!, event.subCategory.featureLayerName),
                        identifyFeaturesHelper.identifyQueryResults?.get(event.category.spatialLayerName),
                        event.subCategory.subCategoryParentFeatureId,
                        event.subCategory.subCategoryParentFeatureLayerName,
                    )

                identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                    IdentifyFeatureUIEvents.MoreActionHierarchy(event.isOpenInWebAppEnabled, featureItem)
                )
            }

        }
    }

    /**
     * Looks up the entity mapping for layerName and takes the UI field value and entity type code
     * from the feature's attributes. The description falls back to "Feature <id>", and geometry is
     * JSON-formatted only when present. The model's layerName comes from the feature, not from the
     * parameter.
     */
    fun createGisAssetModel(layerName: String, featureItem: FeatureItem): GisAssetModel  {
        val layerNameToCWEntityData = createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(layerName))

        val (uiFieldValue, entityTypeCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            layerNameToCWEntityData,
            layerName,
            featureItem.attributes
        )

        val description = featureItem.displayValue ?: "Feature ${featureItem.featureId}" // Provide a default value

        return createDomainItemHelper.createGisAssetModel(
            featureId = featureItem.featureId,
            featureDisplayValue = description,
            geometry = featureItem.mapGeometry?.formatJsonGeometry(),
            layerName = featureItem.layerName,
            entityTypeCode = entityTypeCode,
            uiFieldValue = uiFieldValue,
        )
    }

    /**
     * Adds parentDomainItemId when the feature has a parent id and gisFeatureMode otherwise. The
     * route is then passed to onNavigateForResult, and its result is not used.
     */
    suspend fun navigateToFeatureMapScreen(
        gisAssetModelString: String, featureItem: FeatureItem?,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        val mode = GISFeatureMode.GIS_FEATURE_MODE
        var route = addQueryParamToRoutePath(
            "/gis-feature-map-view", "navGisFeatureItemProperties", gisAssetModelString
        )

        val parentFeatureId = featureItem?.parentFeatureId

        route = when {
            parentFeatureId != null ->
                addQueryParamToRoutePath(route, "parentDomainItemId", parentFeatureId.toString())

            else ->
                addQueryParamToRoutePath(route, "gisFeatureMode", mode.name)
        }

        when (mode) {
            GISFeatureMode.ADD_CHILD_MODE ->
                onNavigateForResult(route)

            else ->
                onNavigateForResult(route)
        }
    }

    /**
     * Only the details, open-in-web-app and locate events are tracked, each with an empty property
     * map; every other event sends nothing.
     */
    fun trackAnalyticsEvent(event: ExpandableListUIEvent) {
        when (event) {
            is SubCategoryDetailsClickEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.ViewAssetDetails,
                    mapOf()
                )
            }

            is SubCategoryOpenInWebAppClickEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.OpenInWebApp,
                    mapOf()
                )
            }

            is SubCategoryLocateClickEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.ViewOnMap,
                    mapOf()
                )
            }

            else -> {}
        }
    }
}

/**
 * The helper looks features up by id and layer: the same groups as ids only.
 */
private fun Map<String, List<FeatureItem>>.toNavFeatureItems(): Map<String?, List<NavFeatureItem>> =
    mapValues { (_, items) -> items.map { NavFeatureItem(it.featureId, it.layerName) } }
