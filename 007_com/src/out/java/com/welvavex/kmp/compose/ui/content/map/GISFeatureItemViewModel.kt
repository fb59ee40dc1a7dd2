/*
 * Holds the state for a screen that shows one GIS feature: the feature's id, geometry, layer,
 * title and mode, plus the repositories and helpers it works with, all come in through the
 * constructor. Most state is kept in pairs: a mutable flow that the view model writes and a
 * read-only StateFlow or SharedFlow view of it. A few values are Compose MutableState, so
 * composables that read them recompose when they change. Nearly every holder is lateinit and has
 * to be assigned before its first read.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * The feature, its layer and the services it uses come in through the constructor. Every lateinit
 * property below must be assigned before it is first read; an earlier read throws
 * UninitializedPropertyAccessException.
 */
class GISFeatureItemViewModel(
    private val mapRepository: MapRepository,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    val gisFeatureId: String,
    private val featureGeometry: String,
    private val entityName: String,
    private val mapLayerName: String,
    private val title: String,
    // Null when the feature is not opened from a parent domain item.
    private val parentDomainItemId: Long? = null,
    private val mode: GISFeatureMode,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    val dialogDelegate: DomainItemDialogDelegate,
    private val mapHelperInterface: MapHelperInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val analytics: AnalyticsInterface,
    private val locationManager: UnityLocationManagerInterface,
    val gisFeatureHelper: GISFeatureHelper,
    private val searchManager: SearchManager
) : ViewModel() {

    /**
     * Shared by every instance of the view model, so it carries no per-feature state.
     */
    companion object {
        /**
         * This is a plain val rather than const val, so it is read through the companion object at
         * runtime.
         */
        val LOG_PREFIX = "GISFeatureItemViewModel"
    }

    /**
     * This holder is internal rather than private, so other code in the same module can assign or
     * update it directly.
     */
    internal lateinit var _featureEditAttributesUIState: MutableStateFlow<AttributesUiState>
    private lateinit var featureEditAttributesUIState: StateFlow<AttributesUiState>
    private lateinit var _documentsUiState: MutableStateFlow<DocumentsState>
    private lateinit var documentsUiState: StateFlow<DocumentsState>
    private lateinit var _showProgressView: MutableStateFlow<Boolean>
    private lateinit var showProgressView: StateFlow<Boolean>
    /**
     * A lateinit String, so reading it before any message has been set throws rather than
     * returning an empty string.
     */
    private lateinit var progressMessage: String
    private lateinit var _readOnlyView: MutableStateFlow<Boolean>
    private lateinit var readonlyView: StateFlow<Boolean>
    private lateinit var _attachmentsUIState: MutableStateFlow<AttributesUiState>
    private lateinit var attachmentsUIState: StateFlow<AttributesUiState>
    private lateinit var _readOnlyUIState: MutableStateFlow<AttributesUiState>
    private lateinit var readOnlyUIState: StateFlow<AttributesUiState>

    /**
     * Nullable, so null is a valid state alongside any string target. StateFlow drops a value
     * equal to the current one, so setting the same target twice in a row emits only once.
     */
    private lateinit var _navigationTarget: MutableStateFlow<String?>
    private lateinit var navigationTarget: StateFlow<String?>

    /**
     * Boolean? gives three states: null, true and false. Null is distinct from false, so code that
     * reads it should handle all three.
     */
    private lateinit var _showAttributesEditorView: MutableStateFlow<Boolean?>
    private lateinit var showAttributesEditorView: StateFlow<Boolean?>

    private lateinit var _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem>
    private lateinit var selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem>

    /**
     * Null is a valid value here, separate from the non-null selection that
     * selectedDisplayGroupItem holds.
     */
    private lateinit var _selectedDisplayGroupItemInEditMode: MutableStateFlow<DisplayGroupsDisplayItem?>
    private lateinit var selectedDisplayGroupItemInEditMode: StateFlow<DisplayGroupsDisplayItem?>
    /**
     * A SharedFlow, unlike a StateFlow, needs no initial value and does not drop an event equal to
     * the previous one. Two identical snackbar events in a row both reach collectors.
     */
    internal lateinit var _snackbarFlow: MutableSharedFlow<GISFeatureItemScreenEvents.SnackbarEvent?>
    private lateinit var snackbarFlow: SharedFlow<GISFeatureItemScreenEvents.SnackbarEvent?>

    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    /**
     * Stays null until a feature item is assigned, so every read must handle null.
     */
    private var featureItem: FeatureItem? = null

    private lateinit var showHierarchyButton: MutableState<Boolean>
    private lateinit var halfExpand: MutableState<Boolean>
    private lateinit var _uiEvents: MutableStateFlow<IdentifyFeatureUIEvents?>
    private lateinit var uiEvents: StateFlow<IdentifyFeatureUIEvents?>
    /**
     * Internal and lateinit, so reading it before the attributes are assigned throws.
     */
    internal lateinit var featureAttributes: Map<AttributeDefinitionData, Any>
    /**
     * Stays null until a geometry is assigned.
     */
    private var gisFeatureGeometry: MapGeometry? = null
    /**
     * Delegated to Compose state, so a composable that reads it recomposes when it is reassigned.
     * Its type is Any?, so a read gives no type information about the request.
     */
    private var featureItemsAddRequest by mutableStateOf<Any?>(null)
    private lateinit var _canCreateDomainItemFromGISState: MutableStateFlow<Boolean>
    private lateinit var canCreateDomainItemFromGIS: StateFlow<Boolean>
    private lateinit var canEdit: MutableState<Boolean>
    /**
     * Created eagerly with false, unlike the lateinit holders, so it can be read at any time.
     */
    private var isUnsynced: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Internal, so code elsewhere in the module can switch between metric and non-metric units.
     * isUseMetricState below exposes the read-only view.
     */
    internal lateinit var isUseMetric: MutableStateFlow<Boolean>
    private lateinit var isUseMetricState: StateFlow<Boolean>
}
