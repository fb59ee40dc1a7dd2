/*
 * Keeps the map screen's state in one CommonMapUiState behind a StateFlow, and decides which
 * bottom sheet the map shows. openMainBottomSheet picks the sheet from the current map mode and
 * the details header's feature type. It routes every choice through updateBottomSheetState, which
 * runs the close cleanup for the previous sheet when the new content is None. Filtering runs on
 * Dispatchers.Default and writes back into the state's filtered list. Actions for a domain item
 * come from the workflow repository by the item's type and status, with edit actions dropped.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel(
  private val domainItemRepository: DomainItemRepositoryInterface,
  private val workflowRepository: WorkflowRepositoryInterface,
  private val initialDomainItemId: Long?,
  private val filterConfigHelper: FilterConfigHelperInterface
) : ViewModel() {

  /**
   * Updates elsewhere write into holders inside this one state object instead of replacing it. For
   * those changes _uiState itself emits nothing new; only the inner holders change.
   */
  private val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())


  val uiState: StateFlow<CommonMapUiState> = _uiState

  /**
   * Starts false and is only flipped, never set directly, by updateIdentifyButtonUiState.
   */
  private val _identifyButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)

  /**
   * Read by openMainBottomSheet in ADVANCE_LOCATE_MODE, and reset to false when the advanced
   * locate sheet closes.
   */
  private val _advancedLocateButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)
  /**
   * updateBottomSheetState reads this previous value before overwriting it, so close cleanup runs
   * for the sheet being replaced.
   */
  internal val _bottomSheetContent: MutableState<BottomSheetContent> = mutableStateOf(BottomSheetContent.None)

  /**
   * Built with no replay, so a pair emitted while nobody collects is lost and late subscribers
   * never see it.
   */
  private var _performActionOnSelectedFeatures: MutableSharedFlow<Pair<String, List<FeatureItem>>> = MutableSharedFlow()

  // create an instance of the helper class
  private var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper()
  
  /**
   * Reads the current classification filter states and the unfiltered list, then runs the
   * filtering off the main thread.
   */
  suspend fun filterDomainItemsList() {
    val newClassificationFiltersStateMap = filterConfigHelper.getClassificationFilterOptionsStateMap()
    val value = _uiState.value.originalDomainItemList.value

    val result = withContext(Dispatchers.Default){
      filterDomainItemsListResult(value, this@MapViewModel, newClassificationFiltersStateMap)
    }
    // Assigns and redraws only when the result is non-null and unequal to the current filtered
    // list, so an unchanged filter causes no map update.
    if (result != _uiState.value.filteredDomainItemList.value && result != null) {
      _uiState.value.filteredDomainItemList.value = result
      updateDomainItemsInMap()
    }
  }

  /**
   * Returns false when the item's form has no map layer id or no selection model has that layer
   * id. For example, maplayer_id 5 with models [layer 5, hidden] gives false. The first model
   * matching the id decides.
   */
  internal fun belongsToVisibleMapLayer(
    domainItemListItem: DomainItemListItem,
    mapLayerSelectionModels: List<MapLayerSelectionModel>
  ): Boolean {
    val domainItemMapLayerId = domainItemListItem.formDefinition.maplayer_id ?: return false
    return mapLayerSelectionModels.find { it.layerId == domainItemMapLayerId }?.isVisible ?: false
  }


  /**
   * Updates the identify button state by toggling its current value.
   */
  fun updateIdentifyButtonUiState() {
    _identifyButtonState.value = !_identifyButtonState.value
  }

  suspend fun updatePerformActionOnSelectedFeatures(classificationId: String, featureItems: List<FeatureItem>) {
    _performActionOnSelectedFeatures.emit(classificationId to featureItems)
  }

  /**
   * Updates the advanced locate button UI state with the specified boolean value.
   * @param enabled Whether the advanced locate button should be enabled (true) or disabled (false)
   */
  fun updateAdvancedLocateButtonUiState(enabled: Boolean) {
    _advancedLocateButtonState.value = enabled
  }

  suspend fun updateChildDomainItems() {
    // Falls back to -1 when there is no details header, which getActions turns into an empty list.
    uiState.value.actions = getActions(getDetailsHeader()?.domainItemId ?: -1)
    // Becomes null when initialDomainItemId is null; graphics are refreshed after both values are
    // set.
    uiState.value._childDomainItems.value = initialDomainItemId?.let { domainItemRepository.getChildDomainItemsForParent(it) }
    updateChildDomainItemGraphics()
  }

  /**
   * Each branch undoes the state its sheet owned. Header sheets clear the selected feature and
   * reset the activity view. Identify sheets clear the helper. Other sheets, including None, need
   * no cleanup.
   */
  fun onBottomSheetClose(closable: BottomSheetContent) {
    when (closable) {
      is BottomSheetContent.IdentifyFeaturesType -> {
        identifyFeaturesHelper.clearState()
        resetIdentifiedFeatures()
      }
      is BottomSheetContent.IdentifyFeaturesContent -> {
        identifyFeaturesHelper.clearState()
        resetIdentifiedFeatures()
        onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
      }
      is BottomSheetContent.AdvancedLocateContent -> {
        _advancedLocateButtonState.value = false
      }
      is BottomSheetContent.GisItemHeaderContent -> {
        _uiState.value.selectedFeatureItem.value = null
        onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
      }
      is BottomSheetContent.DomainItemHeaderContent -> {
        setSelectedDomainItemId(null)
        _uiState.value.selectedFeatureItem.value = null
        onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
      }
      is BottomSheetContent.ChildDomainItemHeaderContent -> {
        setSelectedDomainItemId(null)
        _uiState.value.selectedFeatureItem.value = null
        onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
      }
      is BottomSheetContent.AssetItemsListContent -> {
        identifyFeaturesHelper.clearState()
        // Unlike the identify branches, this also drops the stored query results.
        identifyFeaturesHelper.setIdentifyQueryResults(null)
      }
      else -> {}
    }
  }

  /**
   * Clears the header details to reset the header's content.
   */
  fun clearHeaderContent() {
    setDetailsHeader(null)
    setSelectedMapActivityValue(null)
  }

  /**
   * Closing passes the outgoing content to onBottomSheetClose. Switching from None to None reaches
   * its empty else branch and does nothing.
   */
  fun updateBottomSheetState(bottomSheetContent: BottomSheetContent) {
    if (bottomSheetContent is BottomSheetContent.None) {

      onBottomSheetClose(_bottomSheetContent.value)

    }

    _bottomSheetContent.value = bottomSheetContent
  }

  fun openMainBottomSheet() {
    when (uiState.value.mapMode.value) {
      // In this mode every header sheet is opened with true, the same flag the modes below pass.
      MapMode.ADD_CHILD_MAP_MODE -> {
        when (getDetailsHeader()?.type) {
          FeatureType.GIS_ITEM -> updateBottomSheetState(
            BottomSheetContent.GisItemHeaderContent(
              true
            )
          )
          FeatureType.DOMAIN_ITEM -> updateBottomSheetState(
            BottomSheetContent.DomainItemHeaderContent(
              true
            )
          )
          FeatureType.CHILD_DOMAIN_ITEM -> updateBottomSheetState(
            BottomSheetContent.ChildDomainItemHeaderContent(
              true
            )
          )
          else -> updateBottomSheetState(BottomSheetContent.None)
        }
      }
      MapMode.DOMAIN_ITEM_MAP_MODE,
      MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
      MapMode.VIEW_ASSETS_MODE,
      MapMode.GIS_FILTER_MAP_MODE -> {
        // When the header is missing or of another type, this falls through to None, which closes
        // the current sheet.
        val bottomSheetIsClosable = true
        when (getDetailsHeader()?.type) {
          FeatureType.GIS_ITEM -> updateBottomSheetState(
            BottomSheetContent.GisItemHeaderContent(
              bottomSheetIsClosable
            )
          )
          FeatureType.DOMAIN_ITEM -> updateBottomSheetState(
            BottomSheetContent.DomainItemHeaderContent(
              bottomSheetIsClosable
            )
          )
          FeatureType.CHILD_DOMAIN_ITEM -> updateBottomSheetState(
            BottomSheetContent.ChildDomainItemHeaderContent(
              bottomSheetIsClosable
            )
          )
          else -> updateBottomSheetState(BottomSheetContent.None)
        }
      }
      MapMode.GIS_FEATURE_MAP_MODE -> {
       // Shows the GIS header as not closable, whatever the details header holds.
       updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(false))
      }

      MapMode.ADVANCE_LOCATE_MODE -> {
        // Shows the advanced locate sheet only while its button state is on; otherwise the current
        // sheet is closed.
        if (_advancedLocateButtonState.value) {
          updateBottomSheetState(BottomSheetContent.AdvancedLocateContent(true))
        } else {
          updateBottomSheetState(BottomSheetContent.None)
        }
      }
      MapMode.FEATURE_SELECTION_MODE -> {
        when (getDetailsHeader()?.type) {
          FeatureType.GIS_ITEM -> updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(true))
          FeatureType.DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(true))
          FeatureType.CHILD_DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(true))
          else -> updateBottomSheetState(BottomSheetContent.None)
        }
      }
      MapMode.DRAW_MODE -> {
        updateBottomSheetState(BottomSheetContent.CollectFeatureBottomSheetContent(false, true))
      }
      else -> updateBottomSheetState(BottomSheetContent.None)
    }
  }

  /**
   * -1 is the no-item value. An id not found in the repository also yields an empty list.
   */
  internal fun getActions(domainItemId: Long): List<ActionDisplayItem> {
    if (domainItemId == -1L){

      return emptyList()
    }
    var actions = emptyList<ActionDisplayItem>()
    domainItemRepository.getDomainItem(domainItemId)?.let {
      actions = workflowRepository.getActions(it.domainItem.domainitemtype_id, it.domainItem.domainitemstatus_id)
    }


    // Drops every action whose type string equals ActionType.EDIT.value.
    return actions.filterNot {  it.type == ActionType.EDIT.value }
  }

  // -------------------- Layer updates --------------------

  open suspend fun setMapLayers(){

  }

  /**
   * Saves the layer preferences.
   * @param scope The coroutine scope to launch the job.
   * @param layerList The list of map layer selection models to save.
   */
  fun saveLayerPreferences(scope: CoroutineScope, layerList: Collection<MapLayerSelectionModel>) {
    // Launches on the caller's scope and returns at once without waiting for the save. The same
    // scope is handed to the job.
    scope.launch(Dispatchers.IO) {
      saveLayerPreferencesJob(layerList, this@MapViewModel, scope)
    }

  }
}
