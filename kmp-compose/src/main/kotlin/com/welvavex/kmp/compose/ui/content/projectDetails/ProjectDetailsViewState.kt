/*
 * Immutable snapshot of what the project details screen renders; as a data class it is updated
 * through copy, so each change yields a new state.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.screens.BaseListItem
import tables.apps.Application

/**
 * Most fields start null, while attributesUiState defaults to AttributesUiState(true) and both
 * dialogs start hidden.
 */
data class ProjectDetailsViewState(
    val project: Application? = null,
    val attributesUiState: AttributesUiState? = AttributesUiState(true),
    val showProgressDialog: Boolean = false,
    val geometry: MapGeometry? = null,
    val projectPictureBitmap: ImageBitmap? = null,
    val detailFields: List<BaseListItem>? = null,
    val showNoInternetDialog: Boolean = false
)
