/*
 * Holds the UI state for a 3D model web view screen: which bottom sheet is open, the decoded model
 * layers, the selected object's details, and whether the object-details floating window is
 * visible. JSON strings passed in are decoded with the shared json instance and published as
 * Compose State for the screen to read. Selecting an object shows the floating window and switches
 * the sheet to the selection header. Clearing the view model resets the sheet and hides the
 * window.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import com.welvavex.trimbleconnect.api.models.ModelLayers
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class TC3DViewerWebViewViewModel : ViewModel() {
    /**
     * The collector started in init handles these events; an ObjectSelectionEvent swaps the bottom
     * sheet to the selection header built with true.
     */
    protected val uiEventFlow = MutableSharedFlow<TCWebViewEvent>()
    private val _bottomSheetContent: MutableState<BottomSheetContent> = mutableStateOf<BottomSheetContent>(BottomSheetContent.None)
    val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent
    private val _modelLayers = mutableStateOf(ModelLayers())
    val modelLayers: State<ModelLayers> = _modelLayers
    private val _modelObjectDetails = mutableStateOf(ModelObjectDetails())
    val modelObjectDetails: State<ModelObjectDetails> = _modelObjectDetails
    private var _showObjectDetailsFloatingWindow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showObjectDetailsFloatingWindow: StateFlow<Boolean> = _showObjectDetailsFloatingWindow.asStateFlow()
    val halfExpand: MutableState<Boolean> = mutableStateOf(false)
    init {
        viewModelScope.launch {
            uiEventFlow.collect {
                when(it) {
                    is TCWebViewEvent.ObjectSelectionEvent -> {
                        _bottomSheetContent.value = BottomSheetContent.TCModelObjectSelectionHeaderContent(true)
                    }
                }
            }
        }
    }

    /**
     * The close hook receives the content that was open before it is overwritten, so it never sees
     * None.
     */
    fun updateBottomSheetState(bottomSheetContent: BottomSheetContent) {
        if (bottomSheetContent is BottomSheetContent.None) {
            onBottomSheetClose(_bottomSheetContent.value)
        }
        _bottomSheetContent.value = bottomSheetContent
    }

    fun hideShowObjectDetailsFloatingWindow() {
        _showObjectDetailsFloatingWindow.value = false
    }

    private fun onBottomSheetClose(closable: BottomSheetContent) {
        when (closable) {
            is BottomSheetContent.TCModelObjectSelectionHeaderContent -> { }
            else -> { }
        }
    }

    /**
     * If decoding throws, the assignment is skipped and the previous layers stay published.
     */
    fun setModelLayers(layersJson: String) {
        val modelLayers: ModelLayers = json.decodeFromString(layersJson)
        _modelLayers.value = modelLayers
    }

    fun setSelectedObjectProperties(objectPropertiesJson: String, viewId: String, viewName: String) {
        // Set before decoding, so the window is shown even if decoding then throws and the old
        // details remain.
        _showObjectDetailsFloatingWindow.value = true
        val modelObjectDetails: ModelObjectDetails = json.decodeFromString(objectPropertiesJson)
        // The given view id and name override any values decoded from the JSON.
        val updatedModelObjectDetails = modelObjectDetails.copy(viewId = viewId, viewName = viewName);
        _modelObjectDetails.value = updatedModelObjectDetails
        // Passes false, whereas the event collector passes true.
        updateBottomSheetState(BottomSheetContent.TCModelObjectSelectionHeaderContent(false))
    }

    override fun onCleared() {
        super.onCleared()
        // Going through updateBottomSheetState fires the close hook for whatever sheet was open.
        updateBottomSheetState(BottomSheetContent.None)
        hideShowObjectDetailsFloatingWindow()
        info("TC3DViewerWebViewViewModel onCleared")
    }
}
