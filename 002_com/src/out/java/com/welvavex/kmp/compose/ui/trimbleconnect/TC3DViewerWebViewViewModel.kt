/*
 * Holds the 3D viewer's UI state: the bottom-sheet content, decoded model layers, the selected
 * object's details and a flag for the object-details floating window. JSON from the bridge
 * handlers comes in through setModelLayers and setSelectedObjectProperties, which decode it with
 * the shared json instance. A selection also raises the window flag and switches the sheet to a
 * header that cannot be closed. Compose reads the exposed State fields, and onCleared resets the
 * sheet and the flag.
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

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class TC3DViewerWebViewViewModel : ViewModel() {
    protected val uiEventFlow = MutableSharedFlow<TCWebViewEvent>()
    private val _bottomSheetContent: MutableState<BottomSheetContent> = mutableStateOf(BottomSheetContent.None)
    val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent

    private val _modelLayers = mutableStateOf(ModelLayers())
    val modelLayers: State<ModelLayers> = _modelLayers

    private val _modelObjectDetails = mutableStateOf(ModelObjectDetails())
    val modelObjectDetails: State<ModelObjectDetails> = _modelObjectDetails

    private var _showObjectDetailsFloatingWindow = MutableStateFlow(false)
    val showObjectDetailsFloatingWindow: StateFlow<Boolean> = _showObjectDetailsFloatingWindow.asStateFlow()
    val halfExpand = mutableStateOf(false)

    init {
        viewModelScope.launch {
            uiEventFlow.collect { }
        }
    }

    /**
     * The old content goes to onBottomSheetClose before it is overwritten, so this check must stay
     * ahead of the assignment.
     */
    fun updateBottomSheetState(bottomSheetContent: BottomSheetContent) {
        if(bottomSheetContent is BottomSheetContent.None)
            onBottomSheetClose(bottomSheetContent = _bottomSheetContent.value)
        _bottomSheetContent.value = bottomSheetContent
    }

    fun hideShowObjectDetailsFloatingWindow() {
        _showObjectDetailsFloatingWindow.value = false
    }

    private fun onBottomSheetClose(bottomSheetContent: BottomSheetContent) {
        when(bottomSheetContent) {
            is BottomSheetContent.TCModelObjectSelectionHeaderContent -> {

            }
            else -> Unit
        }
    }

    fun setModelLayers(layersJson: String) {
        // Malformed JSON makes decodeFromString throw, which leaves the previous layers in place.
        val modelLayers = json.decodeFromString<ModelLayers>(layersJson)
        _modelLayers.value = modelLayers
    }

    fun setSelectedObjectProperties(objectPropertiesJson: String, viewId: String, viewName: String) {
        // The flag is raised before decoding, so if the JSON fails to decode it stays true while
        // the details and sheet content keep their old values.
        _showObjectDetailsFloatingWindow.value = true
        val modelObjectDetails = json.decodeFromString<ModelObjectDetails>(objectPropertiesJson)
        // The viewId and viewName from the caller replace any values the decoded JSON held.
        _modelObjectDetails.value = modelObjectDetails.copy(viewId = viewId, viewName = viewName)
        updateBottomSheetState(bottomSheetContent = BottomSheetContent.TCModelObjectSelectionHeaderContent(closable = false))
    }

    override fun onCleared() {
        super.onCleared()
        // Going through updateBottomSheetState lets the close hook see the content being cleared.
        updateBottomSheetState(BottomSheetContent.None)
        hideShowObjectDetailsFloatingWindow()
        info("TC3DViewerWebViewViewModel onCleared")
    }
}
