/*
 * Drives the map screen's state. It keeps the shared map state, plus separate documents and
 * barcode states, in StateFlows. It sets the screen up for a domain item, a child domain item or a
 * selected GIS feature. The domain item and GIS feature entry points first record selection and
 * highlight data, then hand the rest of the setup to a block launched in viewModelScope, passing
 * this view model alongside the activity state. Document uploads go through documentsFileDelegate,
 * and their result replaces the documents state.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Open so that subclasses can override createEnvelopeForParentAndChildDomainItems and
 * resetIdentifiedFeatures; the base versions return null and drop cached identify results.
 */
open class MapViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    val documentsFileDelegate: DocumentsFileDelegate,
) : ViewModel() {
    /**
     * Holds the current snackbar message, or null when none is shown; resetSnackBarState sets it
     * back to null.
     */
    private var _snackBarState = MutableStateFlow<SnackbarState?>(null)
    private val _uiState = MutableStateFlow(CommonMapUiState())
    private val uiState = _uiState.asStateFlow()
    /**
     * Identify results keyed by string, null when nothing is cached; resetIdentifiedFeatures
     * clears it.
     */
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null
    /**
     * Built with null, then given the selected feature list by initGisFeatureMap before
     * featureItemEnabled reads it.
     */
    private var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(null)
    private val gisFeatureEventHandler: GisFeatureEventHandler =
        getPlatformGisFeatureEventHandler()
    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState: StateFlow<DocumentsState> = _documentsUiState.asStateFlow()
    private val _barcodeUiState = MutableStateFlow(BarcodeState())
    val barcodeUiState: StateFlow<BarcodeState> = _barcodeUiState.asStateFlow()

    suspend fun initDomainItemMap(
        domainItemId: Long?,
        highlightChildDomainItemId: Long? = null,
        bottomSheetIsClosable: Boolean = false,
        uiState: MapActivityUiState = getInitialMapActivityValue(),
        showChildDomainItems: Boolean = true,
        showDomainItemCard: Boolean = true,
        gisAssetModelString: String?,
    ) {
        // With no domain item id, no default highlight is set. In the nested let, it is the child
        // id, so child 7 gives Pair(7, true); without a child, the run branch uses the outer
        // domain item id, e.g. Pair(42, false).
        domainItemId?.let {
            highlightChildDomainItemId?.let { // Initializing child
                uiState.setDefaultHighlightDomainItem(Pair(it, true))
            } ?: run { // Initializing parent
                uiState.setDefaultHighlightDomainItem(Pair(it, false))
            }
        }
        // Only an InitialMapActivityUiState triggers loading the child list, and the selected
        // child id is set before updateChildDomainItems runs.
        if (showChildDomainItems && uiState is InitialMapActivityUiState) {
            // Assigning a property of the current value does not emit a new StateFlow value, so
            // collectors are not notified by this line alone.
            _uiState.value.selectedChildDomainItemId = highlightChildDomainItemId
            updateChildDomainItems()
        }
        // The function returns once the block is launched, without waiting for it; the named
        // uiState = this passes the view model, while the activity state goes in as
        // activityUiState.
        viewModelScope.launch(
            block = initDomainItemMapBlock(
                domainItemId,
                showDomainItemCard,
                highlightChildDomainItemId,
                gisAssetModelString,
                uiState = this,
                activityUiState = uiState,
                bottomSheetIsClosable = bottomSheetIsClosable,
            )
        )
    }

    suspend fun initChildDomainItemMap(domainItemId: Long?) {
        domainItemId?.let {
            detailsHeader = getDetailsHeader(it, FeatureType.CHILDDOMAINITEM)
            uiState.value.actions = getActions(it)
        }
        // The bottom sheet switches to the child header even when domainItemId is null, in which
        // case the header and actions keep their previous values.
        updateBottomSheetState(
            BottomSheetContent.ChildDomainItemHeaderContent(
                false
            )
        )
    }

    fun initGisFeatureMap(featureItem: FeatureItem) {
        uiState.value.selectedFeatureItem.value = featureItem
        // Selection is recorded before conversion, so it stays set even when the early return
        // below is taken.
        identifyFeaturesHelper.updateSelectedFeatures(listOf(featureItem))
        val gisModel = createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem))
        // No GIS model could be built from the feature, so the map is not set up again.
        if (gisModel.isEmpty()) {
            return
        }
        // Only the first model is used; it is encoded to JSON because the other overload takes the
        // asset as a string.
        val gisAssetModelString = json.encodeToString(GisAssetModel.serializer(), gisModel.first())
        val isFeatureItemEnabled = gisFeatureEventHandler.featureItemEnabled(
            identifyFeaturesHelper = identifyFeaturesHelper,
            featureItem = featureItem,
            filteredDomainItem = uiState.value.filteredDomainItemList.value,
            childDomainItems = uiState.value.childDomainItems.value
        )
        // In ADD_CHILD_MAP_MODE, a feature that featureItemEnabled rejects yields
        // ADD_CHILD_MODE_DISABLED; every other map mode gives GIS_FEATURE_MODE whatever the
        // enabled result.
        val gisFeatureMode = when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE -> if (isFeatureItemEnabled) GISFeatureMode.ADD_CHILD_MODE else GISFeatureMode.ADD_CHILD_MODE_DISABLED
            else -> GISFeatureMode.GIS_FEATURE_MODE
        }
        // Opened from a single feature, the sheet is closable and there is no parent id.
        initGisFeatureMap(
            gisAssetModelString = gisAssetModelString,
            parentDomainItemId = null,
            gisFeatureMode = gisFeatureMode,
            bottomSheetIsClosable = true,
            uiState = initSelectedMapActivityState(),
        )
    }

    fun initGisFeatureMap(
        gisAssetModelString: String?,
        parentDomainItemId: Long?,
        gisFeatureMode: GISFeatureMode,
        bottomSheetIsClosable: Boolean = false,
        uiState: MapActivityUiState = getInitialMapActivityValue()
    ) {
        // The parameter uiState shadows the uiState field here: the second positional argument is
        // the activity state, and the named uiState = this is the view model.
        viewModelScope.launch(
            block = initGisFeatureMapBlock(
                gisAssetModelString,
                uiState,
                parentDomainItemId,
                uiState = this,
                gisFeatureMode,
                bottomSheetIsClosable
            )
        )
    }

    open fun createEnvelopeForParentAndChildDomainItems(
        includeParent: Boolean = true,
        includeChildren: Boolean = true
    ): MapGeometry? {
        // The base class computes no envelope, so callers must handle null.
        return null
    }

    fun loadChildDomainItems(parentDomainItemId: Long, attributeId: String, selectedChildDomainItemId: Long?) {
        uiState.value.selectedChildDomainItemId = selectedChildDomainItemId
        // Replaces the child list with the repository result for this parent and attribute, on the
        // caller's thread and without a coroutine.
        uiState.value._childDomainItems.value =
            domainItemRepository.getRelatedDomainItemsByInternalIdAndAttributeId(
                parentDomainItemId,
                attributeId
            )
    }

    internal fun resetSnackBarState() {
        _snackBarState.update { null }
    }

    open fun resetIdentifiedFeatures() {
        identifyQueryResults = null
    }

    fun resetExpandableNavigationRequest() {
        setExpandableListNavigationRequest(false)
    }

    fun resetFeatureItemsAddRequest() {
        setFeatureItemsAddRequest(null)
    }

    fun updateDocumentsUiState(state: DocumentsState) {
        // Replaces the whole documents state rather than merging into it.
        _documentsUiState.update { state }
    }

    fun updateBarcodeUiState(state: BarcodeState) {
        _barcodeUiState.update { state }
    }

    fun DomainItemContextEvent(event: AttributeEditorUiEvent) {
        when (event) {
            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    // The current documents state is read when the coroutine runs, and the
                    // delegate's result replaces it, so changes made to the state while the
                    // delegate runs are overwritten.
                    val result = documentsFileDelegate.raiseDocumentAddEvent(
                        documentType = event.documentType,
                        currentDomainUiState = documentsUiState.value.copy(
                            gallerySelectionMode = if (event.actionTarget is DocumentActionTarget.ActivityFieldDocument) {
                                GallerySelectionMode.SINGLE
                            } else {
                                GallerySelectionMode.MULTIPLE
                            }
                        ),
                        actionTarget = event.actionTarget
                    )
                    updateDocumentsUiState(result)
                }
            }

            else -> {
                // Other events are only logged and change no state.
                info("Ignoring AttributeEditorUiEvent: $event")
            }
        }
    }
}
