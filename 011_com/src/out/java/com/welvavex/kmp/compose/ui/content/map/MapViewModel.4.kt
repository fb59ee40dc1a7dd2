/*
 * Holds the map screen's state as state flows and Compose states, and tracks which domain item and
 * map activity are selected. The domain item id falls back to the initial id when nothing is
 * selected. The details header and default highlight fall back from the selected map activity to
 * the initial one kept in the UI state. onAuthenticate fills the shared login config from the
 * chosen web map, then runs OAuth in viewModelScope and either emits a reset event on the
 * companion's shared flow or closes the access dialog. Each lateinit property must be assigned
 * before its first read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.presenter.domainitem.DialogState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig
import unnamed.OAuthFlowFactory

open class MapViewModel :
    ViewModel() {

    private lateinit var _webMapAccessRestrictedDialogState: MutableStateFlow<WebMapAccessRestrictedDialogState>

    // Signs in against the portal of the currently selected web map and reloads the map data on success.
    fun onAuthenticate() {
        // The chosen id comes from the "pk_selected_webmap" preference and is matched against the
        // dialog's availableWebMaps. If that list is null or has no match, clientId and baseUrl
        // are both set to empty strings.
        val configuredWebMapId = UserPrefUtils.getStringPref("pk_selected_webmap")
        val currentState = _webMapAccessRestrictedDialogState.value
        val selectedWebMap = currentState.availableWebMaps?.firstOrNull {
            it.webmapid == configuredWebMapId
        }
        val authConfig = loginAuthConfig
        authConfig.clientId = selectedWebMap?.clientId ?: ""
        authConfig.baseUrl = selectedWebMap?.portalurl ?: ""
        viewModelScope.launch {
            val oAuthFlowInterface = OAuthFlowFactory.getOAuthFlowInterface()
            // The two-argument callback passed to authenticate ignores both of its values.
            val authenticationResponse = oAuthFlowInterface.authenticate { _, _ -> }
            // Any status other than SUCCESS closes the dialog. On success, emit suspends until the
            // companion's MutableSharedFlow accepts the ResetMapDataSource event.
            if (authenticationResponse.status == AuthenticationStatus.SUCCESS) {
                globalMapEventFlow.emit(GlobalMapEvent.ResetMapDataSource)
            } else {
                dismissWebMapAccessRestrictedDialog()
            }
        }
    }

    // A web map counts as permitted when its enabled flag is stored as 1.
    internal fun findFirstPermittedWebMap(webMaps: List<Application_WebMapConfig>): Application_WebMapConfig? =
        webMaps.firstOrNull { webMap ->
            webMap.webmapenabled?.toInt() == 1
        }

    /**
     * Returns null when the id is null, when the repository finds no item, or when neither key is
     * present. "level_Id" is checked before "levelId", so an item holding levelId = 5 yields "5".
     */
    fun getDomainItemLevelId(domainItemId: Long?): String? =
        domainItemId?.let {
            domainItemRepository.getDomainItem(it)?.domainItem?.let { domainItem ->
                (domainItem.get("level_Id") ?: domainItem.get("levelId"))?.toString()
            }
        }

    private lateinit var domainItemRepository: DomainItemRepositoryInterface

    /**
     * Stays null until a subclass or caller assigns it.
     */
    protected var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    lateinit var uiState: StateFlow<CommonMapUiState>
        private set

    lateinit var topAppBarUiState: StateFlow<TopAppBarState>
        private set

    /**
     * The fallback id used by getDomainItemId and _domainItemIdFlow while no item is selected.
     */
    private var initialDomainItemId: Long? = null

    private lateinit var _uiState: MutableStateFlow<CommonMapUiState>

    lateinit var identifyButtonState: StateFlow<Boolean>
        private set

    lateinit var advancedLocateButtonState: StateFlow<Boolean>
        private set

    lateinit var locationPermissionState: StateFlow<LocationPermissionState>
        private set

    lateinit var moduleSplitContent: StateFlow<ModuleSplitContent>
        private set

    lateinit var baseMapListState: State<PersistentList<BasemapListItem>>
        private set

    lateinit var bottomSheetContent: State<BottomSheetContent>
        private set

    lateinit var halfExpand: MutableState<Boolean>
        private set

    lateinit var discardChangesDialogState: State<DialogState>
        private set

    lateinit var progressBarState: State<Boolean>
        private set

    lateinit var canCreateDomainItemFromGIS: StateFlow<Boolean>
        private set

    lateinit var showBottomSheetInModuleView: SharedFlow<BottomSheetContent>
        private set

    lateinit var performActionOnSelectedFeatures: SharedFlow<Pair<String, MutableList<FeatureItem>>>
        private set

    lateinit var showProjectDocuments: State<Boolean>
        private set

    lateinit var attachmentUpdated: State<Boolean>
        private set

    lateinit var useMetricUnits: MutableState<Boolean>

    lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper

    private lateinit var _domainItemIdFlow: MutableStateFlow<Long?>

    lateinit var domainItemIdFlow: StateFlow<Long?>
        private set

    private lateinit var expandableListNavigationRequestState: MutableState<Boolean>

    /**
     * Backed by Compose state, so composables that read it recompose when the private setter
     * changes it.
     */
    var expandableListNavigationRequest: Boolean
        get() = expandableListNavigationRequestState.value
        private set(value) {
            expandableListNavigationRequestState.value = value
        }

    private var _selectedDomainItemId: Long? = null

    private lateinit var featureItemsAddRequestState: MutableState<MutableList<FeatureItem>?>

    var featureItemsAddRequest: MutableList<FeatureItem>?
        get() = featureItemsAddRequestState.value
        private set(value) {
            featureItemsAddRequestState.value = value
        }

    var selectedDomainItemId: Long?
        get() = _selectedDomainItemId
        /**
         * Each write also updates _domainItemIdFlow. With an initial id of 10, setting 42 makes
         * the flow emit 42, and clearing back to null makes it emit 10 again.
         */
        internal set(value) {
            _selectedDomainItemId = value
            _domainItemIdFlow.value = _selectedDomainItemId ?: initialDomainItemId
        }

    lateinit var mapModified: MutableState<Boolean>

    internal lateinit var _baseMapDisplayItemsFlow: MutableStateFlow<List<BaseMapDisplayItem>>
        private set

    fun getDomainItemId() = selectedDomainItemId ?: initialDomainItemId

    fun clearSelectedDomainItemId() {
        selectedDomainItemId = null
    }

    private fun getInitialMapActivityValue() = _uiState.value.initialMapActivity

    /**
     * Reads and writes go through the object currently held in _uiState. Changing its field does
     * not replace that object, so the StateFlow emits nothing new.
     */
    private var selectedMapActivityValue: SelectedMapActivityUiState?
        get() = _uiState.value.selectedMapActivity
        set(value) {
            _uiState.value.selectedMapActivity = value
        }

    /**
     * Replaces any earlier selected activity with a fresh default one and returns it.
     */
    fun initSelectedMapActivityState(): SelectedMapActivityUiState {
        selectedMapActivityValue = SelectedMapActivityUiState()
        return selectedMapActivityValue!!
    }

    fun getDefaultHighlightDomainItem() =
        selectedMapActivityValue?.defaultHighlightDomainItem
            ?: getInitialMapActivityValue().defaultHighlightDomainItem

    /**
     * Writes to the selected activity only when its highlight is already non-null. Otherwise the
     * initial activity's highlight is overwritten, even when a selected activity exists whose
     * highlight is null.
     */
    private fun setDefaultHighlightDomainItem(value: Pair<Long, Boolean>?) =
        if (selectedMapActivityValue?.defaultHighlightDomainItem != null) {
            selectedMapActivityValue?.defaultHighlightDomainItem = value
        } else {
            getInitialMapActivityValue().defaultHighlightDomainItem = value
        }

    internal fun getDetailsHeader() =
        selectedMapActivityValue?.header?.value
            ?: getInitialMapActivityValue().header.value

    /**
     * Uses the same rule as the highlight: the selected activity's header is updated only when it
     * already has a value. Otherwise the initial activity's header takes the new value.
     */
    internal fun setDetailsHeader(value: DetailsHeader?) =
        if (selectedMapActivityValue?.header?.value != null) {
            selectedMapActivityValue?.header?.value = value
        } else {
            getInitialMapActivityValue().header.value = value
        }

    /**
     * Returns a read-only view of whichever header flow is chosen. The choice depends on whether a
     * selected activity exists, not on whether its header holds a value.
     */
    fun getDetailsHeaderState() =
        selectedMapActivityValue?.header?.asStateFlow()
            ?: getInitialMapActivityValue().header.asStateFlow()
    companion object {
        // Lives in the companion, so every MapViewModel instance shares this one flow.
        // onAuthenticate emits ResetMapDataSource to it.
        lateinit var globalMapEventFlow: MutableSharedFlow<GlobalMapEvent>
            private set

    }
}
