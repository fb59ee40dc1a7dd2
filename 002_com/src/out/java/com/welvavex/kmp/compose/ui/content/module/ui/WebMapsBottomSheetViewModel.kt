/*
 * Keeps the selected web map id in a StateFlow of UI state for a bottom sheet, saves new
 * selections to user preferences and loads web map thumbnails from document storage. The init
 * block collects the stored selection, and collectLatest drops the work for an older value once a
 * newer one arrives.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.UserPrefUtils
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.toImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

class WebMapsBottomSheetViewModel(
    private val webmapconfiglist: List<Application_WebMapConfig>,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
) : ViewModel() {
    /**
     * Mutable backing state; callers only read it through uiState.
     */
    private val _uiState = MutableStateFlow(WebMapsBottomSheetUiState())
    val uiState: StateFlow<WebMapsBottomSheetUiState>
        get() = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            UserPrefUtils.getStringPrefFlow(
                "pk_selected_webmap",
                ""
            ).collectLatest { prefWebMapId ->
                // No stored selection: fall back to the first configured web map and persist it
                val selectedWebMapId: String = if (prefWebMapId.isBlank()) {
                    (webmapconfiglist.firstOrNull() ?: return@collectLatest).apply {
                        // Requires the first config's webmapid to be non-null. The id is saved in
                        // the background while the state takes the same id right away.
                        updateSelectedWebMap(webmapid!!)
                    }.webmapid!!
                } else {
                    prefWebMapId
                }
                // Not reached when the config list is empty, so selectedWebMapId keeps its
                // default.
                _uiState.update {
                    it.copy(
                        selectedWebMapId = selectedWebMapId
                    )
                }

            }
        }
    }

    /**
     * Builds the path from documentRoot, the separator, the name and ".png", so "roads" gives
     * documentRoot + separator + "roads.png". Returns null for a null name or a missing file, and
     * otherwise decodes the bytes off the main thread.
     */
    suspend fun getThumbnail(name: String?): ImageBitmap? {
        return withContext(Dispatchers.Default) {
            if (name == null) return@withContext null

            val extension = "png"

            val path = documentRoot + FILE_PATH_SEPARATOR +
                    name + "." + extension

            if (!fileDependenciesHelper.getFileStorage()
                    .doesFileExist(path)
            ) return@withContext null

            fileDependenciesHelper.getFileStorage()
                .getFileByteArray(path).toImageBitmap()
        }
    }

    fun updateSelectedWebMap(webMapId: String) {
        // Fire-and-forget write on the IO dispatcher that ends if viewModelScope is cancelled.
        viewModelScope.launch(Dispatchers.IO) {
            UserPrefUtils.setPref("pk_selected_webmap", webMapId)
        }
    }

}
