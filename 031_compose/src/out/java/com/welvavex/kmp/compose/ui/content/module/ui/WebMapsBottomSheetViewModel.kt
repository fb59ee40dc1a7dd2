/*
 * Keeps the selected web map for a bottom sheet in a state flow and loads package thumbnails from
 * disk. The selection lives in the user preferences under "pk_selected_webmap".
 * updateSelectedWebMap writes the id there. The collector started in init reads each new value
 * back, looks it up in the config list passed to the constructor and copies the match into the UI
 * state. getThumbnail searches the package folder on a background dispatcher and falls back to a
 * blank bitmap whenever something goes wrong.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageBitmapConfig
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import tables.apps.Application_WebMapConfig

class WebMapsBottomSheetViewModel(
    private val webmapconfiglist: List<Application_WebMapConfig>,
    private val fileDependenciesHelper: FileDependenciesHelperInterface
) : ViewModel(), KoinComponent {
    /**
     * Backing state that only the init collector writes to; callers get a read-only view through
     * uiState.
     */
    private val _uiState = MutableStateFlow(WebMapsBottomSheetUiState())

    /**
     * Koin injects this lazily with the USER qualifier, so it is first resolved when the init
     * block starts collecting.
     */
    private val userPreferences: PrefUtilsInterface by inject(named(PreferenceType.USER))


    init {

        viewModelScope.launch {
            // collectLatest drops work on an older id when a newer one arrives. A null id, or one
            // that matches no webmapid in the list, sets selectedWebMap to null.
            userPreferences.getStringPrefFlow("pk_selected_webmap", "").collectLatest { selectedWebMapId ->
                _uiState.update { state ->
                    val expandedValues = selectedWebMapId?.let { webmapId ->
                        webmapconfiglist.firstOrNull { it.webmapid == webmapId }
                    }
                    state.copy(
                        selectedWebMap = expandedValues
                    )
                }
            }
        }
    }

    /**
     * Each access returns a read-only view of the same underlying flow.
     */
    val uiState: StateFlow<WebMapsBottomSheetUiState>
        get() = _uiState.asStateFlow()

    /**
     * Loads the package thumbnail from disk for the given web map folder name.
     * Runs on Dispatchers.Default.
     */
    suspend fun getThumbnail(name: String?): ImageBitmap? =
        withContext(Dispatchers.Default) {

            try {
                val extDir = fileDependenciesHelper.getExternalPackagesFileDirectoryPath()
                val normalizedFolderName = name
                var packageName = ""
                // The folder named by the argument sits under the external packages directory.
                val basePath = Path(extDir, "$normalizedFolderName")
                // Takes the first entry in the folder whose name ends in one of the package
                // extensions, ignoring case; if none matches, packageName keeps its initial value.
                val matchingFile =
                    SystemFileSystem.list(basePath).firstOrNull { file ->
                        val fileName = file.name
                        // Check all supported extensions case insensitively
                        fileName.endsWith(".cwgeopak", true) ||
                                fileName.endsWith(".rasmpk", true) ||
                                fileName.endsWith(".rwcwgeopak", true) ||
                                fileName.endsWith(".rwrasmpk", true) ||
                                fileName.endsWith(".cwmobile_webmap_pak", true) ||
                                fileName.endsWith(".ras_mobile_webmap_pak", true) ||
                                fileName.endsWith(".rwcwmobile_webmap_pak", true) ||
                                fileName.endsWith(".rwras_mobile_webmap_pak", true)

                    }
                if (matchingFile != null) {
                    packageName = matchingFile.name
                }
                // Inside the package, thumbnail.png is preferred and config.json is the fallback.
                // If neither is listed, first() throws and the catch returns the placeholder.
                val thumbnailPath: Path =
                    SystemFileSystem.list(
                        Path(
                            Path(
                                extDir,
                                "$normalizedFolderName"
                            ), packageName
                        )
                    )
                        .filter { it.name == "thumbnail.png" }
                        .ifEmpty {
                            SystemFileSystem.list(
                                Path(
                                    Path(
                                        extDir,
                                        "$normalizedFolderName"
                                    ), packageName
                                )
                            )
                                .filter {
                                    it.name == "config.json"
                                }
                        }
                        .first()

                val img = SystemFileSystem.source(thumbnailPath).buffered().use { source ->
                    source.readByteArray()
                }
                // A config.json is parsed down to the type of the first baseMaps entry. Every
                // outcome, including "prt", an empty file or a missing array, returns a blank 20
                // by 20 ARGB bitmap. An empty baseMaps array makes first() throw, which also ends
                // in the placeholder.
                if (thumbnailPath.name == "config.json") {
                    if (img.isNotEmpty()) {
                        val jsonParsed = Json.parseToJsonElement(img.decodeToString())
                        val jsonObject: JsonObject? = jsonParsed as? JsonObject
                        if (jsonObject != null) {
                            val baseMap = jsonObject["baseMaps"] as? JsonArray
                            if (baseMap != null) {
                                val mapConfig = baseMap.first() as? JsonObject
                                if (mapConfig != null && mapConfig["type"]?.jsonPrimitive?.content == "prt") {
                                    ImageBitmap(20, 20, ImageBitmapConfig.Argb8888)
                                } else {
                                    ImageBitmap(20, 20, ImageBitmapConfig.Argb8888)
                                }
                            } else {
                                ImageBitmap(20, 20, ImageBitmapConfig.Argb8888)
                            }
                        } else {
                            ImageBitmap(20, 20, ImageBitmapConfig.Argb8888)
                        }
                    } else {
                        ImageBitmap(20, 20, ImageBitmapConfig.Argb8888)
                    }
                } else {

                    // Only the bytes of a thumbnail.png are decoded into the returned image.
                    img.toImageBitmap()
                }
            } catch (e: Exception) {
                // Any exception, such as a missing folder or malformed JSON, is printed and
                // replaced by the same blank 20 by 20 bitmap.
                e.printStackTrace()
                ImageBitmap(20, 20, ImageBitmapConfig.Argb8888)
            }


        }

    fun updateSelectedWebMap(webmap: Application_WebMapConfig) {
        viewModelScope.launch(Dispatchers.IO) {
            // This only persists the id on the IO dispatcher; uiState changes later, when the
            // preference flow delivers the new value to the init collector.
            userPreferences.setPref("pk_selected_webmap", webmap.webmapid!!)

        }

    }
}
