/*
 * Holds the project details screen state as one immutable value. Its defaults describe the initial
 * loading state: no project, and the attributes section showing its progress bar.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.screens.BaseListItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import tables.apps.Application

/**
 * The event collector reads project.description, project.id and geometry from this state to build
 * its navigation routes.
 */
data class ProjectDetailsViewState(
    val project: Application? = null,
    val attributesUiState: AttributesUiState? = AttributesUiState(showProgressBar = true),
    val showProgressDialog: Boolean = false,
    val progressDialogTitle: String = text(SharedRes.strings.fetching_project_documents),
    val geometry: MapGeometry? = null,
    val projectPictureBitmap: ImageBitmap? = null,
    val detailFields: List<BaseListItem>? = null,
    val showNoInternetDialog: Boolean = false
)
