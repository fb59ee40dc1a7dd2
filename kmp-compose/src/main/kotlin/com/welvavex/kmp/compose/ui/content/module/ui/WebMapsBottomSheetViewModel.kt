/*
 * Keeps the bottom sheet's selected web map in step with the "pk_selected_webmap" preference and
 * pushes new choices back to storage and to a shared title state. On creation it watches the
 * preference. A blank value selects the first configured web map, and any other value becomes the
 * selected id. updateSelectedWebMap saves the id and sets the title in the SelectedWebMapUiState
 * flow passed in. getThumbnail loads a web map's PNG thumbnail from the document root.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.data.UserPrefUtils
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.toImageBitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

import tables.apps.Application_WebMapConfig

import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

class WebMapsBottomSheetViewModel(
    private val webmapconfiglist: List<Application_WebMapConfig>,
    private val selectedWebMapUiState: MutableStateFlow<SelectedWebMapUiState?>,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
): ViewModel() {

    /**
     * Only this class writes the state; uiState is the read-only view.
     */
    private val _uiState = MutableStateFlow(WebMapsBottomSheetUiState())
    val uiState: StateFlow<WebMapsBottomSheetUiState> get() = _uiState.asStateFlow()

    init {
        viewModelScope.launch {

            // With no stored selection, fall back to the first configured web map
            UserPrefUtils.getStringPrefFlow("pk_selected_webmap", "").collectLatest {
                if (it.isBlank()) {
                    webmapconfiglist.firstOrNull()?.let { webmap ->
                        updateSelectedWebMap(webmap)
                        // The first config must have a non-null webmapid, or the `!!` throws.
                        _uiState.update { state ->  state.copy(selectedWebMapId = webmap.webmapid!!) }
                    }
                }
                else {
                    _uiState.update { state -> state.copy(selectedWebMapId = it) }
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.Default. A null name gives null. The name "x" is looked up as
     * documentRoot + separator + "x.png", and a missing file also gives null.
     */
    suspend fun getThumbnail(name: String?): ImageBitmap? = withContext(Dispatchers.Default) {
        name?.let {
            val webmapThumbnailExtension = "png"
            val webmapFilePath =
                "$documentRoot$FILE_PATH_SEPARATOR$it.$webmapThumbnailExtension"
            val doesFileExist = fileDependenciesHelper.fileStorage.doesFileExist(webmapFilePath)
            if (doesFileExist) {
                return@withContext fileDependenciesHelper.fileStorage.getFileByteArray(webmapFilePath).toImageBitmap()
            }
            else {
                return@withContext null
            }
        }
    }

    fun updateSelectedWebMap(webmap: Application_WebMapConfig) {
        // Launched so the preference write runs on IO without blocking the caller. The title
        // update below does not wait for it.
        viewModelScope.launch (Dispatchers.IO){
            UserPrefUtils.setPref("pk_selected_webmap", webmap.webmapid!!)
        }
        // If the shared state is null, it stays null.
        selectedWebMapUiState.update { state -> state?.copy(selectedWebMapTitle = webmap.title) }
    }
}
