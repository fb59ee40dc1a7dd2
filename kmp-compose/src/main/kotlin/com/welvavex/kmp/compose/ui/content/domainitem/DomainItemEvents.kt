/*
 * Gathers, in one sealed hierarchy, every event the domain item screen code can receive: saving,
 * editor and display group changes, document tree browsing, comments, hierarchy GIS feature
 * actions and dismissals. Cases without state are data objects, and the rest are data classes
 * carrying their payload, so a when expression over DomainItemEvents can be exhaustive.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem

sealed class DomainItemEvents {
    data object OnSaveAsLocalDraftEvent : DomainItemEvents()

    data class OnShowAttributesEditorViewEvent(
        val shouldShow: Boolean
    ) : DomainItemEvents()

    data class OnDisplayGroupSelectedEvent(
        val selectedDisplayGroup: DisplayGroupsDisplayItem
    ) : DomainItemEvents()

    data class OnUpdateDisplayGroupEvent(
        val selectedDisplayGroup: DisplayGroupsDisplayItem
    ) : DomainItemEvents()

    /**
     * closeScreen defaults to false, so a bare OnSaveDomainItemEvent() carries false.
     */
    data class OnSaveDomainItemEvent(
        val closeScreen: Boolean = false
    ) : DomainItemEvents()

    data class OpenPageWithValidationError(
        val shouldOpen: Boolean
    ) : DomainItemEvents()

    data class ToggleDPDDocumentTreeBottomSheetEvent(
        val open: Boolean
    ) : DomainItemEvents()

    data class OpenFolderEvent(
        val folderId: String
    ) : DomainItemEvents()

    data class SelectFileEvent(
        val file: File
    ) : DomainItemEvents()

    data class SelectFolderEvent(
        val folder: Folder
    ) : DomainItemEvents()

    data object GoUpOneFolderEvent : DomainItemEvents()

    /**
     * Both comment events wrap the same CommentsEvents type, so only the wrapper class tells a
     * receiver which one it got.
     */
    data class OnAddCommentsMenuEvent(val commentsEvent: CommentsEvents) : DomainItemEvents()

    data class AddCommentsFormEvent(val commentsEvent: CommentsEvents) : DomainItemEvents()

    data object OnHierarchyGisFeatureZoomEvent : DomainItemEvents()

    /**
     * Carries the UriHandler itself, so a receiver can open a URI through it.
     */
    data class OnHierarchyGisFeatureOpenInWebEvent(
        val localUriHandler: UriHandler
    ) : DomainItemEvents()

    data object HideSnackBar : DomainItemEvents()

    data object SyncCancelled : DomainItemEvents()

    data object CloseBottomSheet : DomainItemEvents()

    data class SetNonDisplayGroupErrorFieldScrollIndex(
        val index: Int
    ) : DomainItemEvents()

    data object DuplicateDomainItemEvent : DomainItemEvents()
}
